// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a border of a cell; NO_BORDER (null) draws none.
package com.itextpdf.layout.borders;

public abstract class Border {
    public static final Border NO_BORDER = null;

    private final float width;

    protected Border(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }
}
