package com.melrerix.wabeandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF from the app's files directory page by page. The extra "filePath" names the file
 * relative to getFilesDir() (e.g. "/p1_local1.pdf"); without it the report preview
 * "/protocol.pdf" is shown.
 */
public class PdfViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_view);

        String filePath = getIntent().getStringExtra("filePath");
        if (filePath == null) {
            filePath = "/protocol.pdf";
        }
        File file = new File(getFilesDir(), filePath);

        LinearLayout pages = findViewById(R.id.linearLayout_pdfView_pages);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The renderer takes over the file descriptor and closes it.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Each page is scaled to the screen width, keeping its proportions.
                Bitmap bitmap = Bitmap.createBitmap(screenWidth, screenWidth * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Unpainted areas stay transparent, so the page gets a white background first.
                new Canvas(bitmap).drawColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pages.addView(imageView);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.pdfCouldNotLoaded, Toast.LENGTH_LONG).show();
        }
    }
}
