// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// the layout of a PdfDocument: blocks added in order flow onto pages within 36 pt margins.
// The blocks are kept and laid out when the document is closed.
package com.itextpdf.layout;

import com.itextpdf.kernel.geom.PageSize;
import com.itextpdf.kernel.pdf.PdfDocument;
import com.itextpdf.layout.element.BlockElement;
import com.itextpdf.layout.element.IBlockElement;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;

import java.util.ArrayList;
import java.util.List;

public class Document {
    private static final float MARGIN = 36f;

    private final PdfDocument pdfDocument;
    private final PageSize pageSize;
    private final List<IBlockElement> blocks = new ArrayList<>();

    public Document(PdfDocument pdfDocument, PageSize pageSize, boolean immediateFlush) {
        this.pdfDocument = pdfDocument;
        this.pageSize = pageSize;
    }

    public Document add(IBlockElement element) {
        blocks.add(element);
        return this;
    }

    public PdfDocument getPdfDocument() {
        return pdfDocument;
    }

    public float getTopMargin() {
        return MARGIN;
    }

    public float getBottomMargin() {
        return MARGIN;
    }

    public void close() {
        pdfDocument.write(pageSize, MARGIN, document -> {
            try {
                for (IBlockElement block : blocks) {
                    List<Element> fixed = new ArrayList<>();
                    document.add(((BlockElement<?>) block).toOpenPdf(fixed));
                    for (Element image : fixed) {
                        document.add(image);
                    }
                }
            } catch (DocumentException e) {
                throw new com.itextpdf.io.IOException("PDF content could not be laid out", e);
            }
        });
    }
}
