// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// an inline element (Image) of a Paragraph.
package com.itextpdf.layout.element;

public interface ILeafElement {
}
