// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// names of the standard PDF fonts.
package com.itextpdf.io.font.constants;

public final class StandardFonts {
    public static final String HELVETICA_BOLD = "Helvetica-Bold";

    private StandardFonts() {
    }
}
