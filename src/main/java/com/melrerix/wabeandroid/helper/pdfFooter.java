/*
 * An iText page event handler that writes "<pageReport> n <pageCountReport> total" in italic
 * Helvetica near the bottom right of each page it receives. The number of the event's page and the
 * document's page count are both read when the event fires, and the texts come from the app's
 * string resources. The position depends on the margins of the layout Document passed in.
 */
package com.melrerix.wabeandroid.helper;

import android.content.Context;

import com.itextpdf.io.IOException;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.PdfPage;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Document;
import com.melrerix.wabeandroid.R;

public class pdfFooter implements IEventHandler {
    Document doc;
    private Context context;
    PdfPage lastPage = null;

    /**
     * The Document supplies the margins and the PdfDocument used for page numbering; the Context
     * resolves the label strings.
     */
    public pdfFooter(Context context, Document doc) {
        this.doc = doc;
        this.context = context;
    }

    @Override
    public void handleEvent(Event currentEvent) {
        PdfDocumentEvent docEvent = (PdfDocumentEvent) currentEvent;
        PdfCanvas canvas = new PdfCanvas(docEvent.getPage());
        Rectangle pageSize = docEvent.getPage().getPageSize();
        canvas.beginText();
        try {
            // If the font cannot be created, the error is printed and the text is still drawn.
            canvas.setFontAndSize(PdfFontFactory.createFont("Helvetica-Oblique"), 12);
        } catch (IOException | java.io.IOException e) {
            e.printStackTrace();
        }
        // The second moveText is relative to the first, so the text ends at x = right - 120 and y
        // = bottom + bottomMargin - 30. With bottom 0 and a bottom margin of 36, the baseline sits
        // at y = 6, inside the margin. The total is the page count at the moment the event fires.
        canvas.moveText(pageSize.getRight() - 120, pageSize.getTop() - doc.getTopMargin() + 10).moveText(0, pageSize.getBottom() + doc.getBottomMargin() - (pageSize.getTop() - doc.getTopMargin()) - 40)
                .showText(context.getString(R.string.pageReport) + " " +String.valueOf(doc.getPdfDocument().getPageNumber(docEvent.getPage())) + " " + context.getString(R.string.pageCountReport) +" " + doc.getPdfDocument().getNumberOfPages())
                .endText().release();
    }
}
