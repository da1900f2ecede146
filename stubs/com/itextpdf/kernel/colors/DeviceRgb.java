// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// an RGB colour with components 0-255.
package com.itextpdf.kernel.colors;

public class DeviceRgb extends Color {
    public DeviceRgb(int red, int green, int blue) {
        super(red, green, blue);
    }
}
