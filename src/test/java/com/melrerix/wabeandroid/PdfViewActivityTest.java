/*
 * Checks that PdfViewActivity shows one view per PDF page, with ShadowPdfProcessor registered as a
 * shadow. writePdf builds a PDF with OpenPDF in the app's filesDir, and shownPages starts the
 * activity with a given intent and counts the children of the pages layout. A missing file gives
 * no pages and a toast.
 */
package com.melrerix.wabeandroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.LinearLayout;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.melrerix.wabeandroid.testing.ShadowPdfProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPdfProcessor.class)
public class PdfViewActivityTest {

    private static void writePdf(String name, int pages) throws Exception {
        Document document = new Document();
        // Written under filesDir, where the activity reads both the named file and protocol.pdf.
        PdfWriter.getInstance(document, new FileOutputStream(new File(RuntimeEnvironment.getApplication().getFilesDir(), name)));
        document.open();
        for (int i = 1; i <= pages; i++) {
            // newPage before each paragraph: on an empty document it adds no blank page, so pages
            // = 1 yields exactly one page.
            document.newPage();
            document.add(new Paragraph("Seite " + i));
        }
        document.close();
    }

    private static int shownPages(Intent intent) {
        PdfViewActivity activity = Robolectric.buildActivity(PdfViewActivity.class, intent).setup().get();
        return ((LinearLayout) activity.findViewById(R.id.linearLayout_pdfView_pages)).getChildCount();
    }

    // J48: the file named by "filePath" under filesDir, else the report preview protocol.pdf, one view per page.
    @Test
    public void showsTheNamedFileOrTheReportPreviewPageByPage() throws Exception {
        writePdf("protocol.pdf", 1);
        writePdf("p1_local1.pdf", 3);

        // With no extra, the activity shows protocol.pdf.
        assertEquals(1, shownPages(new Intent()));
        // filePath starts with a slash and is resolved against filesDir.
        assertEquals(3, shownPages(new Intent().putExtra("filePath", "/p1_local1.pdf")));

        assertEquals(0, shownPages(new Intent().putExtra("filePath", "/missing.pdf")));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.pdfCouldNotLoaded), ShadowToast.getTextOfLatestToast());
    }
}
