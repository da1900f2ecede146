// Stand-in for iText 7 (not usable here for its licence), written from the calls in helper/pdfCreator, pdfHeader and pdfFooter;
// the PDF being written. Layout (layout.Document) runs through OpenPDF; the page event handlers
// get START_PAGE / END_PAGE for each page. Content is kept until close and laid out twice, so that
// getNumberOfPages() gives the final page count while the pages are written.
package com.itextpdf.kernel.pdf;

import com.itextpdf.kernel.events.IEventHandler;
import com.itextpdf.kernel.events.PdfDocumentEvent;
import com.itextpdf.kernel.geom.Rectangle;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfPageEventHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class PdfDocument {
    private final PdfWriter writer;
    private final List<String> eventTypes = new ArrayList<>();
    private final List<IEventHandler> handlers = new ArrayList<>();
    private int pagesSoFar;
    private int totalPages;

    public PdfDocument(PdfWriter writer) {
        this.writer = writer;
    }

    public void addEventHandler(String type, IEventHandler handler) {
        eventTypes.add(type);
        handlers.add(handler);
    }

    public int getPageNumber(PdfPage page) {
        return page.number;
    }

    public int getNumberOfPages() {
        return Math.max(pagesSoFar, totalPages);
    }

    /** Lays the content out on pages of the given size and margin, and writes the result to the writer's file. */
    public void write(Rectangle pageSize, float margin, Consumer<Document> content) {
        try {
            byte[] pdf = null;
            for (int pass = 0; pass < 2; pass++) {
                pagesSoFar = 0;
                pdf = layOut(pageSize, margin, content);
                totalPages = pagesSoFar;
            }
            writer.out.write(pdf);
            writer.close();
        } catch (java.io.IOException | DocumentException e) {
            throw new com.itextpdf.io.IOException("PDF could not be written", e);
        }
    }

    private byte[] layOut(Rectangle pageSize, float margin, Consumer<Document> content) throws DocumentException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(new com.lowagie.text.Rectangle(pageSize.getWidth(), pageSize.getHeight()), margin, margin, margin, margin);
        com.lowagie.text.pdf.PdfWriter pdfWriter = com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
        pdfWriter.setPageEvent(new PdfPageEventHelper() {
            @Override
            public void onStartPage(com.lowagie.text.pdf.PdfWriter w, Document d) {
                fire(PdfDocumentEvent.START_PAGE, new PdfPage(w.getPageNumber(), pageSize, w.getDirectContent()));
            }

            @Override
            public void onEndPage(com.lowagie.text.pdf.PdfWriter w, Document d) {
                pagesSoFar++;
                fire(PdfDocumentEvent.END_PAGE, new PdfPage(w.getPageNumber(), pageSize, w.getDirectContent()));
            }
        });
        document.open();
        content.accept(document);
        document.close();
        return out.toByteArray();
    }

    private void fire(String type, PdfPage page) {
        for (int i = 0; i < handlers.size(); i++) {
            if (eventTypes.get(i).equals(type)) {
                handlers.get(i).handleEvent(new PdfDocumentEvent(page));
            }
        }
    }
}
