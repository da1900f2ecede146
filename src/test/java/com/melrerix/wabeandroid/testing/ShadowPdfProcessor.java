/*
 * create must run first, because it opens the OpenPDF reader that every query method uses. Page
 * indexes are zero-based here and one-based in OpenPDF, so each query adds one. Sizes are
 * truncated to whole points. renderPage leaves the bitmap as the caller made it, and the retain,
 * release and destroy hooks hold nothing.
 */
package com.melrerix.wabeandroid.testing;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.ParcelFileDescriptor;

import com.lowagie.text.pdf.PdfReader;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Robolectric has no PDF engine behind android.graphics.pdf.PdfRenderer: this test shadow reads the
 * page count and sizes with OpenPDF and draws nothing.
 */
@Implements(className = "android.graphics.pdf.PdfProcessor", isInAndroidSdk = false)
public class ShadowPdfProcessor {
    /**
     * Set by create; the page queries assume it is already set.
     */
    private PdfReader reader;

    @Implementation
    protected void create(ParcelFileDescriptor input, @ClassName("android.graphics.pdf.LoadParams") Object params) throws IOException {
        // Reads the document through the descriptor, so a file OpenPDF cannot parse makes create
        // throw IOException.
        reader = new PdfReader(new FileInputStream(input.getFileDescriptor()));
    }

    @Implementation
    protected int getNumPages() {
        return reader.getNumberOfPages();
    }

    @Implementation
    protected int getPageWidth(int index) {
        // Example: an A4 page 595.276 points wide gives 595.
        return (int) reader.getPageSize(index + 1).getWidth();
    }

    @Implementation
    protected int getPageHeight(int index) {
        return (int) reader.getPageSize(index + 1).getHeight();
    }

    /**
     * Nothing is rendered, so there is no per-page state to keep or free.
     */
    @Implementation
    protected void retainPage(int index) {
    }

    @Implementation
    protected void releasePage(int index) {
    }

    @Implementation
    protected void renderPage(int index, Bitmap bitmap, Rect clip, Matrix transform, @ClassName("android.graphics.pdf.RenderParams") Object params, boolean renderFormFields) {
    }

    @Implementation
    protected void ensurePdfDestroyed() {
    }
}
