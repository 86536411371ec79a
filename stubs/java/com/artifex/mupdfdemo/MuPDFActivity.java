// Stand-in for MuPDF's viewer activity (com.artifex.mupdfdemo, from the MuPDF Android viewer),
// which no package registry serves. It shows the PDF given as the intent's data (file or content
// URI) under the title from the extra "DOCUMENT_NAME" (Constants.TOP_BAR_DOCUMENT_NAME_KEY): each
// page is rendered by android.graphics.pdf.PdfRenderer into an ImageView, one below the other in a
// scrolling column. Where PdfRenderer can't draw (a host without its native part, as Robolectric),
// it shows the page count read from the file's page objects instead; a file that is no PDF shows
// "Cannot open document". Views are built in code, no layout.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class MuPDFActivity extends Activity {

    private static final String TAG = "MuPDFActivity";

    private ParcelFileDescriptor fileDescriptor;
    private PdfRenderer pdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(this);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, padding);
        String documentName = getIntent().getStringExtra(Constants.TOP_BAR_DOCUMENT_NAME_KEY);
        Uri uri = getIntent().getData();
        if (documentName == null && uri != null) {
            documentName = uri.getLastPathSegment();
        }
        titleView.setText(documentName);
        root.addView(titleView);

        ScrollView scrollView = new ScrollView(this);
        LinearLayout pages = new LinearLayout(this);
        pages.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(pages);
        root.addView(scrollView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        try {
            fileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            pdfRenderer = new PdfRenderer(fileDescriptor);
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < pdfRenderer.getPageCount(); i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();

                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                imageView.setPadding(0, 0, 0, padding);
                pages.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } catch (IOException | RuntimeException | LinkageError e) {
            // LinkageError: a host without PdfRenderer's native part (Robolectric) cannot render.
            int count = e instanceof LinkageError ? pageCount(uri) : -1;
            if (count < 0) {
                Log.e(TAG, "Cannot open document " + uri, e);
            }
            TextView messageView = new TextView(this);
            messageView.setPadding(padding, padding, padding, padding);
            messageView.setText(count < 0 ? "Cannot open document" : count == 1 ? "1 page" : count + " pages");
            pages.addView(messageView);
        }
    }

    /**
     * The pages of the PDF at uri: its page objects (/Type /Page), also those packed in compressed
     * streams (object streams); -1 when the file is no PDF or can't be read.
     */
    private int pageCount(Uri uri) {
        byte[] data;
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException | RuntimeException e) {
            return -1;
        }
        String text = new String(data, StandardCharsets.ISO_8859_1);
        int header = text.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            return -1;
        }
        StringBuilder objects = new StringBuilder(text);
        Matcher stream = Pattern.compile("(?<!end)stream\\r?\\n").matcher(text);
        while (stream.find()) {
            Inflater inflater = new Inflater();
            inflater.setInput(data, stream.end(), data.length - stream.end());
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = inflater.inflate(buffer)) > 0; ) {
                    objects.append(new String(buffer, 0, n, StandardCharsets.ISO_8859_1));
                }
            } catch (DataFormatException notCompressed) {
                // a stream that is not deflated: its text is read as it is
            } finally {
                inflater.end();
            }
        }
        Matcher page = Pattern.compile("/Type\\s*/Page(?![A-Za-z])").matcher(objects);
        int count = 0;
        while (page.find()) {
            count++;
        }
        return count;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pdfRenderer != null) {
            pdfRenderer.close();
        }
        try {
            if (fileDescriptor != null) {
                fileDescriptor.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "close", e);
        }
    }
}
