// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// the page events: START_PAGE when a page begins, END_PAGE when it is finished.
package com.itextpdf.kernel.events;

import com.itextpdf.kernel.pdf.PdfPage;

public class PdfDocumentEvent extends Event {
    public static final String START_PAGE = "StartPdfPage";
    public static final String END_PAGE = "EndPdfPage";

    private final PdfPage page;

    public PdfDocumentEvent(PdfPage page) {
        this.page = page;
    }

    public PdfPage getPage() {
        return page;
    }
}
