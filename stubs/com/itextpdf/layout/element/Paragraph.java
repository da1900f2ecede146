// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a paragraph of text, inline images and nested paragraphs.
package com.itextpdf.layout.element;

import com.lowagie.text.Chunk;
import com.lowagie.text.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike iText, a background colour here shades only the text chunks rather than the paragraph's
 * whole box. Any text alignment other than CENTER, RIGHT and JUSTIFIED included, comes out
 * left-aligned.
 */
public class Paragraph extends BlockElement<Paragraph> {
    private final List<Object> children = new ArrayList<>();

    public Paragraph() {
    }

    public Paragraph(String text) {
        children.add(text);
    }

    public Paragraph add(String text) {
        children.add(text);
        return this;
    }

    public Paragraph add(ILeafElement element) {
        children.add(element);
        return this;
    }

    public Paragraph add(IBlockElement element) {
        ((BlockElement<?>) element).parent = this;
        children.add(element);
        return this;
    }

    @Override
    float minWidth() {
        com.lowagie.text.Font font = openPdfFont();
        float min = 0;
        for (Object child : children) {
            if (child instanceof String) {
                for (String word : ((String) child).split("\\s+")) {
                    min = Math.max(min, font.getCalculatedBaseFont(false).getWidthPoint(word, font.getSize()));
                }
            } else if (child instanceof Image) {
                min = Math.max(min, ((Image) child).isFixed() ? 0 : ((Image) child).toOpenPdf().getScaledWidth());
            } else {
                min = Math.max(min, ((BlockElement<?>) child).minWidth());
            }
        }
        return min;
    }

    @Override
    public Element toOpenPdf(List<Element> fixed) {
        com.lowagie.text.Font font = openPdfFont();
        com.lowagie.text.Paragraph paragraph = new com.lowagie.text.Paragraph();
        paragraph.setFont(font);
        paragraph.setLeading(0, 1.2f);
        paragraph.setAlignment(openPdfAlignment());
        for (Object child : children) {
            if (child instanceof String) {
                Chunk chunk = new Chunk((String) child, font);
                if (backgroundColor != null) {
                    chunk.setBackground(backgroundColor.toAwt());
                }
                paragraph.add(chunk);
            } else if (child instanceof Image) {
                Image image = (Image) child;
                if (image.isFixed()) {
                    fixed.add(image.toOpenPdf());
                } else {
                    paragraph.add(new Chunk(image.toOpenPdf(), 0, 0, true));
                }
            } else {
                paragraph.add(((BlockElement<?>) child).toOpenPdf(fixed));
            }
        }
        if (marginTop != null) {
            paragraph.setSpacingBefore(marginTop);
        }
        if (marginBottom != null) {
            paragraph.setSpacingAfter(marginBottom);
        }
        return paragraph;
    }
}
