// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// horizontal text alignment.
package com.itextpdf.layout.property;

public enum TextAlignment {
    CENTER
}
