// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a table cell holding paragraphs and images; each side has a border (solid 0.5 unless set).
package com.itextpdf.layout.element;

import com.itextpdf.layout.borders.Border;
import com.itextpdf.layout.borders.SolidBorder;
import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike iText, a border here carries only a width, so every side that is drawn comes out black,
 * and a cell is only made with no arguments, so it cannot span rows or columns.
 */
public class Cell extends BlockElement<Cell> {
    private final List<Object> children = new ArrayList<>();
    private Border top = new SolidBorder(0.5f);
    private Border right = top;
    private Border bottom = top;
    private Border left = top;
    Float width;

    public Cell add(IBlockElement element) {
        ((BlockElement<?>) element).parent = this;
        children.add(element);
        return this;
    }

    public Cell add(Image image) {
        children.add(image);
        return this;
    }

    public Cell setBorder(Border border) {
        top = right = bottom = left = border;
        return this;
    }

    public Cell setBorderTop(Border border) {
        top = border;
        return this;
    }

    public Cell setBorderRight(Border border) {
        right = border;
        return this;
    }

    public Cell setBorderBottom(Border border) {
        bottom = border;
        return this;
    }

    public Cell setBorderLeft(Border border) {
        left = border;
        return this;
    }

    public Cell setWidth(float width) {
        this.width = width;
        return this;
    }

    @Override
    float minWidth() {
        float min = 0;
        for (Object child : children) {
            min = Math.max(min, child instanceof Image ? ((Image) child).toOpenPdf().getScaledWidth() : ((BlockElement<?>) child).minWidth());
        }
        // padding 2 on each side and 1 to spare, plus the borders
        return min + 5 + (left == null ? 0 : left.getWidth()) + (right == null ? 0 : right.getWidth());
    }

    @Override
    public Element toOpenPdf(List<Element> fixed) {
        PdfPCell cell = new PdfPCell();
        for (Object child : children) {
            if (child instanceof Image) {
                cell.addElement(((Image) child).toOpenPdf());
            } else {
                cell.addElement(((BlockElement<?>) child).toOpenPdf(fixed));
            }
        }
        cell.setHorizontalAlignment(openPdfAlignment());
        cell.setUseVariableBorders(true);
        cell.setBorderColor(java.awt.Color.BLACK);
        cell.setBorderWidthTop(top == null ? 0 : top.getWidth());
        cell.setBorderWidthRight(right == null ? 0 : right.getWidth());
        cell.setBorderWidthBottom(bottom == null ? 0 : bottom.getWidth());
        cell.setBorderWidthLeft(left == null ? 0 : left.getWidth());
        cell.setBorder((top == null ? 0 : Rectangle.TOP) | (right == null ? 0 : Rectangle.RIGHT)
                | (bottom == null ? 0 : Rectangle.BOTTOM) | (left == null ? 0 : Rectangle.LEFT));
        if (backgroundColor != null) {
            cell.setBackgroundColor(backgroundColor.toAwt());
        }
        return cell;
    }
}
