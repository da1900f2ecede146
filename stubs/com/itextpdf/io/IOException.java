// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// an unchecked error of the PDF library (the callers catch it beside java.io.IOException).
package com.itextpdf.io;

public class IOException extends RuntimeException {
    public IOException(String message, Throwable cause) {
        super(message, cause);
    }
}
