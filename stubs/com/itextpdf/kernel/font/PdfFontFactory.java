// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// makes a standard font (e.g. "Helvetica-Oblique") through OpenPDF, WinAnsi encoded for German text.
package com.itextpdf.kernel.font;

import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;

public final class PdfFontFactory {
    private PdfFontFactory() {
    }

    public static PdfFont createFont(String fontProgram) throws java.io.IOException {
        try {
            return new PdfFont(BaseFont.createFont(fontProgram, BaseFont.WINANSI, BaseFont.NOT_EMBEDDED));
        } catch (DocumentException e) {
            throw new java.io.IOException(e);
        }
    }
}
