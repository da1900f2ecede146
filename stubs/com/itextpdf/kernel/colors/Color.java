// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a colour, handed to OpenPDF as java.awt.Color.
package com.itextpdf.kernel.colors;

public class Color {
    private final java.awt.Color color;

    Color(int red, int green, int blue) {
        color = new java.awt.Color(red, green, blue);
    }

    public java.awt.Color toAwt() {
        return color;
    }
}
