// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a handler registered with PdfDocument.addEventHandler.
package com.itextpdf.kernel.events;

public interface IEventHandler {
    void handleEvent(Event event);
}
