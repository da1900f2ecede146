// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// a table: cells fill the rows left to right; column widths in points (0 = unset, shared out;
// a first-row cell's width is taken for its column), at least the longest word of the column,
// or the full width of the page.
package com.itextpdf.layout.element;

import com.lowagie.text.Element;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPTable;

import java.util.ArrayList;
import java.util.List;

public class Table extends BlockElement<Table> {
    /** Width between the page margins of the layout (A4 less 2 x 36). */
    static final float AVAILABLE_WIDTH = 595f - 72f;

    private final float[] widths;
    private final List<Cell> cells = new ArrayList<>();
    private boolean fullWidth;

    public Table(int columns) {
        this(new float[columns]);
    }

    public Table(float[] columnWidths) {
        widths = columnWidths.clone();
    }

    public Table useAllAvailableWidth() {
        fullWidth = true;
        return this;
    }

    /** Column widths follow the content; here the unset widths are shared out equally. */
    public Table setAutoLayout() {
        return this;
    }

    public Table addCell(Cell cell) {
        cell.parent = this;
        cells.add(cell);
        return this;
    }

    @Override
    public Element toOpenPdf(List<Element> fixed) {
        float[] columns = widths.clone();
        float set = 0;
        int unset = 0;
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == 0 && i < cells.size() && cells.get(i).width != null) {
                columns[i] = cells.get(i).width;
            }
            set += columns[i];
            unset += columns[i] == 0 ? 1 : 0;
        }
        for (int i = 0; i < columns.length; i++) {
            if (columns[i] == 0) {
                columns[i] = Math.max(AVAILABLE_WIDTH - set, unset * 20f) / unset;
            }
        }
        // As in an automatic layout, a column is widened to the longest word of its cells; a table
        // wider than the page is then narrowed to it, first where columns are wider than their words.
        float[] min = new float[columns.length];
        for (int i = 0; i < cells.size(); i++) {
            min[i % columns.length] = Math.max(min[i % columns.length], cells.get(i).minWidth());
        }
        float total = 0;
        float slack = 0;
        float minTotal = 0;
        for (int i = 0; i < columns.length; i++) {
            columns[i] = Math.max(columns[i], min[i]);
            total += columns[i];
            slack += columns[i] - min[i];
            minTotal += min[i];
        }
        for (int i = 0; total > AVAILABLE_WIDTH && i < columns.length; i++) {
            columns[i] = slack >= total - AVAILABLE_WIDTH
                    ? columns[i] - (columns[i] - min[i]) * (total - AVAILABLE_WIDTH) / slack
                    : min[i] * AVAILABLE_WIDTH / minTotal;
        }
        PdfPTable table = new PdfPTable(columns);
        table.setHorizontalAlignment(Element.ALIGN_LEFT);
        if (fullWidth) {
            table.setWidthPercentage(100);
        } else {
            table.setTotalWidth(columns);
            table.setLockedWidth(true);
        }
        table.getDefaultCell().setBorder(Rectangle.NO_BORDER);
        for (Cell cell : cells) {
            table.addCell((com.lowagie.text.pdf.PdfPCell) cell.toOpenPdf(fixed));
        }
        table.completeRow();
        if (marginTop != null) {
            table.setSpacingBefore(marginTop);
        }
        if (marginBottom != null) {
            table.setSpacingAfter(marginBottom);
        }
        return table;
    }
}
