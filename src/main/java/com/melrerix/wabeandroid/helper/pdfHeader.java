/*
 * An iText page event handler that opens an italic Helvetica text block on each page it receives
 * and shows two empty strings. The first sits at x = right - 140, y = top - topMargin + 10; the
 * second sits 15 units higher, so the handler adds no visible characters.
 */
package com.melrerix.wabeandroid.helper;

import com.itextpdf.io.IOException;
import com.itextpdf.kernel.events.Event;
import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.font.PdfFontFactory;
import com.itextpdf.kernel.geom.Rectangle;
import com.itextpdf.kernel.pdf.canvas.PdfCanvas;
import com.itextpdf.layout.Document;

public class pdfHeader implements IEventHandler {
    Document doc;

    public pdfHeader(Document doc) {
        this.doc = doc;
    }

    @Override
    public void handleEvent(Event currentEvent) {
        PdfDocumentEvent docEvent = (PdfDocumentEvent) currentEvent;
        PdfCanvas canvas = new PdfCanvas(docEvent.getPage());
        Rectangle pageSize = docEvent.getPage().getPageSize();
        canvas.beginText();
        try {
            canvas.setFontAndSize(PdfFontFactory.createFont("Helvetica-Oblique"), 12);
        } catch (IOException | java.io.IOException e) {
            e.printStackTrace();
        }
        // The second moveText is relative: 800 - 785 moves the line up by 15 units.
        canvas.moveText(pageSize.getRight() - 140, pageSize.getTop() - doc.getTopMargin() + 10)
                .showText("")
                .moveText(0, 800 - 785)
                .showText("")
                .endText().release();


    }
}
