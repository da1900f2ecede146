// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// one page while it is laid out: its number, size and OpenPDF canvas.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.geom.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;

public class PdfPage {
    final int number;
    private final Rectangle pageSize;
    private final PdfContentByte canvas;

    PdfPage(int number, Rectangle pageSize, PdfContentByte canvas) {
        this.number = number;
        this.pageSize = pageSize;
        this.canvas = canvas;
    }

    public Rectangle getPageSize() {
        return pageSize;
    }

    public PdfContentByte getOpenPdfCanvas() {
        return canvas;
    }
}
