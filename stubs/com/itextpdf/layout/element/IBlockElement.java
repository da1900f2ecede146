// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a block (Paragraph, Table, Cell) that a Document, Paragraph or Cell can hold.
package com.itextpdf.layout.element;

public interface IBlockElement {
}
