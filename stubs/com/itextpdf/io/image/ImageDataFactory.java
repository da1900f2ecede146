// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// loads an image (PNG, JPEG, ...) from bytes or a file path through OpenPDF.
package com.itextpdf.io.image;

public final class ImageDataFactory {
    private ImageDataFactory() {
    }

    public static ImageData create(byte[] bytes) {
        try {
            return new ImageData(com.lowagie.text.Image.getInstance(bytes));
        } catch (java.io.IOException | com.lowagie.text.BadElementException e) {
            throw new com.itextpdf.io.IOException("Image could not be read", e);
        }
    }

    public static ImageData create(String filename) {
        try {
            return new ImageData(com.lowagie.text.Image.getInstance(filename));
        } catch (java.io.IOException | com.lowagie.text.BadElementException e) {
            throw new com.itextpdf.io.IOException("Image could not be read: " + filename, e);
        }
    }
}
