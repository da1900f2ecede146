// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// drawing text straight on a page, handed to the page's OpenPDF content.
package com.itextpdf.kernel.pdf.canvas;

import com.itextpdf.kernel.font.PdfFont;
import com.itextpdf.kernel.pdf.PdfPage;
import com.lowagie.text.pdf.PdfContentByte;

public class PdfCanvas {
    private final PdfContentByte content;

    public PdfCanvas(PdfPage page) {
        content = page.getOpenPdfCanvas();
    }

    public PdfCanvas beginText() {
        content.beginText();
        return this;
    }

    public PdfCanvas setFontAndSize(PdfFont font, float size) {
        content.setFontAndSize(font.toOpenPdf(), size);
        return this;
    }

    /** Moves the text position by x, y relative to the start of the current line. */
    public PdfCanvas moveText(double x, double y) {
        content.moveText((float) x, (float) y);
        return this;
    }

    public PdfCanvas showText(String text) {
        content.showText(text);
        return this;
    }

    public PdfCanvas endText() {
        content.endText();
        return this;
    }

    public void release() {
    }
}
