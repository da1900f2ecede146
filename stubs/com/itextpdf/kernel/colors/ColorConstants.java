// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// named colours.
package com.itextpdf.kernel.colors;

public final class ColorConstants {
    public static final Color BLACK = new DeviceRgb(0, 0, 0);

    private ColorConstants() {
    }
}
