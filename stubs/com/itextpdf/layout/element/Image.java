// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// an image, at most maxWidth x maxHeight (scaled down keeping its proportions), either in the flow
// or at a fixed position (left, bottom) on the page.
package com.itextpdf.layout.element;

import com.itextpdf.io.image.ImageData;

public class Image implements ILeafElement {
    private final ImageData data;
    private float maxWidth = Float.MAX_VALUE;
    private float maxHeight = Float.MAX_VALUE;
    private Float left;
    private Float bottom;

    public Image(ImageData data) {
        this.data = data;
    }

    public Image setMaxWidth(float maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public Image setMaxHeight(float maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public Image setFixedPosition(float left, float bottom) {
        this.left = left;
        this.bottom = bottom;
        return this;
    }

    boolean isFixed() {
        return left != null;
    }

    com.lowagie.text.Image toOpenPdf() {
        com.lowagie.text.Image image = data.toOpenPdf();
        if (image.getWidth() > maxWidth || image.getHeight() > maxHeight) {
            image.scaleToFit(Math.min(maxWidth, image.getWidth()), Math.min(maxHeight, image.getHeight()));
        }
        if (isFixed()) {
            image.setAbsolutePosition(left, bottom);
        }
        return image;
    }
}
