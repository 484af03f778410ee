package hu.torlarix.register.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.io.IOException;

/**
 * Shows a PDF file's pages one under another, each rendered with PdfRenderer to a bitmap as wide
 * as the view. The renderer stays open until closePdfRenderer is called.
 */
public class PdfViewerView extends ScrollView {

    public interface PdfLoadListener {
        void onPdfLoaded(int pageCount);

        void onPdfError(String errorMessage);
    }

    LinearLayout pagesCont;
    PdfLoadListener listener;
    PdfRenderer pdfRenderer;
    ParcelFileDescriptor fileDescriptor;

    public PdfViewerView(Context context) {
        super(context);
        init();
    }

    public PdfViewerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        pagesCont = new LinearLayout(getContext());
        pagesCont.setOrientation(LinearLayout.VERTICAL);
        addView(pagesCont, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setListener(PdfLoadListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the pages shown before. The listener gets the page count, or the reason the file
     * could not be read.
     */
    public void loadPdf(File file) {
        closePdfRenderer();
        pagesCont.removeAllViews();

        if (file == null) {
            reportError("No PDF file.");
            return;
        }

        try {
            fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            pdfRenderer = new PdfRenderer(fileDescriptor);

            // The view may not be laid out yet when it has just been made visible; the screen's
            // width is used then.
            int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int pageGap = (int) (8 * getResources().getDisplayMetrics().density);

            int pageCount = pdfRenderer.getPageCount();
            for (int i = 0; i < pageCount; i++) {
                PdfRenderer.Page page = pdfRenderer.openPage(i);
                int height = Math.max(1, (int) ((float) width * page.getHeight() / page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // The page is transparent where nothing is printed on it.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                page.close();

                ImageView pageIv = new ImageView(getContext());
                pageIv.setAdjustViewBounds(true);
                pageIv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                pageIv.setImageBitmap(bitmap);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                params.bottomMargin = pageGap;
                pagesCont.addView(pageIv, params);
            }
            scrollTo(0, 0);

            if (listener != null) {
                listener.onPdfLoaded(pageCount);
            }
        } catch (IOException | SecurityException e) {
            Log.e("PdfViewerView", "Could not open PDF: " + file, e);
            closePdfRenderer();
            pagesCont.removeAllViews();
            reportError(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    private void reportError(String errorMessage) {
        if (listener != null) {
            listener.onPdfError(errorMessage);
        }
    }

    /**
     * Releases the renderer and its file. Safe to call more than once.
     */
    public void closePdfRenderer() {
        if (pdfRenderer != null) {
            pdfRenderer.close();
            pdfRenderer = null;
        }
        if (fileDescriptor != null) {
            try {
                fileDescriptor.close();
            } catch (IOException e) {
                Log.e("PdfViewerView", "Could not close PDF file", e);
            }
            fileDescriptor = null;
        }
    }
}
