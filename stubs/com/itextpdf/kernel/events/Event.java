// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// an event handed to an IEventHandler.
package com.itextpdf.kernel.events;

public class Event {
    protected Event() {
    }
}
