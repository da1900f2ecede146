// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a solid black line of the given width.
package com.itextpdf.layout.borders;

public class SolidBorder extends Border {
    public SolidBorder(float width) {
        super(width);
    }
}
