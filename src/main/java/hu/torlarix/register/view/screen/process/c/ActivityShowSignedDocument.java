/*
 * Shows a document that has already been signed. onCreate starts DownloadSignedDocumentPresenter
 * with the logged-in user's token, and the presenter reports back through showSuccess, with a path
 * that is appended to the base URL, or through showError. drawDocument then shows that URL either
 * natively (download, then PdfViewerView) or in the Drive web viewer, using the same growing-delay
 * reload loop as ActivityShowDocument. Success and error paths hide the loading overlay, and the
 * only control is the close button.
 */
package hu.torlarix.register.view.screen.process.c;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import hu.torlarix.register.R;
import hu.torlarix.register.constants.PdfViewerSettings;
import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.DownloadSignedDocumentPresenter;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FileHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.util.PdfDownloadHelper;
import hu.torlarix.register.view.custom.PdfViewerView;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ActivityShowSignedDocument extends ActivityStopBroadcast implements View.OnClickListener, MVPView {
    Toolbar toolbar;
    Button backBtn;
    WebView webView;
    PdfViewerView pdfViewer;
    ProgressBar progressBar;
    View hider;
    /**
     * Delay in milliseconds before the next reload check: 2000, then 4000, then 6000, growing by
     * 2000 after each load.
     */
    int increasingDelay = 2000;
    boolean usingNativeViewer = false;
    /**
     * Cleared by MyWebViewClient when a page starts, and by onDestroy; while it is true, the Drive
     * reload loop keeps reloading.
     */
    boolean needReload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_signed_document);

        toolbar = findViewById(R.id.toolbar);

        backBtn = findViewById(R.id.back_btn);
        backBtn.setText(getLocalizedString(R.string.close));

        webView = findViewById(R.id.web_view);
        pdfViewer = findViewById(R.id.pdf_viewer);
        progressBar = findViewById(R.id.progressbar);
        hider = findViewById(R.id.hider);

        Document document  = (Document) getIntent().getSerializableExtra("document");
        // The download request starts before the toolbar and overlay are set up; its results come
        // back through showSuccess or showError.
        new DownloadSignedDocumentPresenter(this).downloadSignedDocument(this, DatabaseHelper.getInstance().readLoggedInUser().getUserToken(), document);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(document.getName());
        backBtn.setOnClickListener(this);

        // The overlay stays up until one of the viewer paths or showError hides it.
        progressBar.setVisibility(View.VISIBLE);
        hider.setVisibility(View.VISIBLE);
    }

    /**
     * Only NATIVE uses the in-app renderer; any other effective mode goes to the Drive viewer.
     */
    private void drawDocument(String urlParam) {
        PdfViewerSettings.ViewerMode mode = PdfViewerSettings.getEffectiveMode(this);
        Log.i("SHOW_PDF", "Using PDF viewer mode: " + mode.name());

        if (mode == PdfViewerSettings.ViewerMode.NATIVE) {
            drawDocumentNative(urlParam);
        } else {
            drawDocumentGoogleDrive(urlParam);
        }
    }

    private void drawDocumentNative(String urlParam) {
        usingNativeViewer = true;
        pdfViewer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        // urlParam is appended as-is to the base URL to form the download address.
        String downloadUrl = URLS.GET_BASE_URL(ActivityShowSignedDocument.this) + urlParam;
        Log.i("SHOW_PDF", "Native mode - downloading PDF from: " + downloadUrl);
        PdfDownloadHelper.downloadPdf(this, downloadUrl, new PdfDownloadHelper.PdfDownloadCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
            }

            @Override
            public void onSuccess(File file) {
                Log.i("SHOW_PDF", "PDF downloaded, loading into viewer");
                pdfViewer.setListener(new PdfViewerView.PdfLoadListener() {
                    @Override
                    public void onPdfLoaded(int pageCount) {
                        Log.i("SHOW_PDF", "PDF loaded with " + pageCount + " pages");
                        // Unlike ActivityShowDocument, this screen has no button to unlock, so
                        // loading ends by hiding the overlay.
                        progressBar.setVisibility(View.GONE);
                        hider.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPdfError(String errorMessage) {
                        Log.e("SHOW_PDF", "PDF load error: " + errorMessage);
                        progressBar.setVisibility(View.GONE);
                        hider.setVisibility(View.GONE);
                        DialogHelper.showError(ActivityShowSignedDocument.this,
                                "Failed to display PDF: " + errorMessage);
                    }
                });
                pdfViewer.loadPdf(file);
            }

            @Override
            public void onError(String error) {
                Log.e("SHOW_PDF", "PDF download error: " + error);
                progressBar.setVisibility(View.GONE);
                hider.setVisibility(View.GONE);
                DialogHelper.showError(ActivityShowSignedDocument.this,
                        "Failed to download PDF: " + error);
            }
        });
    }

    /**
     * Loads the embedded viewer and re-posts itself, first after 2000 ms, then 4000 ms later, and
     * so on, reloading each time until MyWebViewClient sees a page start. The pass after that
     * hides the overlay. Example: a page that starts during the second load is revealed at about 6
     * s.
     */
    private void drawDocumentGoogleDrive(String urlParam) {
        usingNativeViewer = false;
        webView.setVisibility(View.VISIBLE);
        pdfViewer.setVisibility(View.GONE);

        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(needReload) {
                    webView.setWebViewClient(new MyWebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                    webView.getSettings().setAllowContentAccess(true);
                    webView.getSettings().setAllowFileAccessFromFileURLs(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    String link = URLS.GET_BASE_URL(ActivityShowSignedDocument.this) + urlParam;
                    Log.i("SHOW_PDF", "pdfUrlParam:" + urlParam);
                    Log.i("SHOW_PDF", "link:" + link);
                    Log.i("SHOW_PDF", "embedUrl:" + "https://drive.google.com/viewerng/viewer?embedded=true&url=");
                    String encodedURL = null;
                    try {
                        // Percent-encoding keeps the full PDF URL, including its own query string,
                        // inside the viewer's single url parameter.
                        encodedURL = URLEncoder.encode(link, StandardCharsets.UTF_8.toString());
                    } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                    String url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + encodedURL;
                    Log.i("SHOW_PDF", "FULL URL:" + url);
                    webView.loadUrl(url);
                    handler.postDelayed(this, increasingDelay);
                    increasingDelay += 2000;
                }else {
                    progressBar.setVisibility(View.GONE);
                    hider.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showSuccess(Object... objects) {
        // The presenter passes a tag first and the document path second; other tags are ignored.
        if(objects[0].equals("download_signed_document")){
            drawDocument((String)objects[1]);
        }
    }

    @Override
    public void showError(String errorMessage, String code) {
        progressBar.setVisibility(View.GONE);
        hider.setVisibility(View.GONE);
        DialogHelper.showError(this, errorMessage);
    }

    @Override
    public void onClick(View v) {
        if(backBtn.equals(v)){
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_document_cont), FontUtil.loadFontSize(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the reload loop of drawDocumentGoogleDrive, which would otherwise go on for good.
        needReload = false;
        // Cleanup is needed only when the native path ran.
        if (usingNativeViewer && pdfViewer != null) {
            pdfViewer.closePdfRenderer();
            FileHelper.deleteTempFiles(this);
        }
    }

    /**
     * Same single hook as in ActivityShowDocument: only a page start stops the reload loop, and
     * page-finish or error events are not handled.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            needReload = false;
            log("Need reload set to false.");
            super.onPageStarted(view, url, favicon);
        }
        private void log(Object s) {
            Log.i("WEB_VIEW_CLIENT", s.toString());
        }
    }

}
