/*
 * Shows a document's PDF for review and requires consent checkboxes before the user can move on to
 * signing. onCreate reads the patient, the document and an optional signed-PDF link from the
 * intent, sets up the checkboxes and a disabled finish button, and then calls loadPdfDocument.
 * That method picks a URL and a viewer mode: the native path downloads and renders the file, while
 * the Drive-viewer path reloads a web view until a page starts. Both paths end in onPdfReady,
 * which unlocks the finish button. onClick then either launches ActivitySigning with request code
 * 105 or returns the document at once, and onActivityResult passes a successful signing result
 * back to this screen's caller.
 */
package hu.torlarix.register.view.screen.process.c;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import hu.torlarix.register.BuildConfig;
import hu.torlarix.register.R;
import hu.torlarix.register.constants.PdfViewerSettings;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FileHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.util.PdfDownloadHelper;
import hu.torlarix.register.view.custom.MyCheckbox;
import hu.torlarix.register.view.custom.PdfViewerView;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;
import hu.torlarix.register.view.screen.process.d.ActivitySigning;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class ActivityShowDocument extends ActivityStopBroadcast implements View.OnClickListener, MVPView {
    /**
     * Request code for ActivitySigning; onActivityResult only passes on results that carry this
     * code together with RESULT_OK.
     */
    private static final int SIGNING_API_SUCCESS_RESULT_RC = 105;
    Toolbar toolbar;
    Button backBtn, finishBtn;
    Document document;
    WebView webView;
    PdfViewerView pdfViewer;
    ProgressBar progressBar;
    View hider;
    /**
     * Wait in milliseconds before the next Drive-viewer reload check; it grows by 2000 after every
     * load, so the checks fall 2 s, then 4 s, then 6 s apart.
     */
    int increasingDelay = 2000;
    /**
     * URL that is shown on screen and later written back into the document by onClick: the
     * signed-PDF link when one was passed, else the document's own URL.
     */
    String link;
    MyCheckbox checkBoxSingle,checkBoxMulti_1,checkBoxMulti_2,checkBoxMulti_3,checkBoxMulti_4;
    Patient patient;
    /**
     * Set by whichever load path runs; onDestroy reads it to decide whether the native renderer
     * and the temp files need releasing.
     */
    boolean usingNativeViewer = false;
    /**
     * MyWebViewClient clears this once a page starts loading, onDestroy when the screen closes.
     * That ends the reload loop in loadPdfGoogleDrive.
     */
    boolean needReload = true;
    /**
     * Optional "signed_pdf" intent extra; when it is non-null it takes precedence over the
     * document's own URL.
     */
    String signedDocumentPdfLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_document);

        toolbar = findViewById(R.id.toolbar);

        backBtn = findViewById(R.id.back_btn);
        backBtn.setText(getLocalizedString(R.string.close));

        finishBtn = findViewById(R.id.finish_btn);
        webView = findViewById(R.id.web_view);
        pdfViewer = findViewById(R.id.pdf_viewer);
        progressBar = findViewById(R.id.progressbar);
        hider = findViewById(R.id.hider);
        checkBoxSingle = findViewById(R.id.document_checkbox);
        checkBoxMulti_1 = findViewById(R.id.document_checkbox_multi_1);
        checkBoxMulti_2 = findViewById(R.id.document_checkbox_multi_2);
        checkBoxMulti_3 = findViewById(R.id.document_checkbox_multi_3);
        checkBoxMulti_4 = findViewById(R.id.document_checkbox_multi_4);

        // Patient and document arrive as serializable extras; the document is used throughout the
        // screen, and the patient is only passed on to the signing intent.
        patient = (Patient) getIntent().getSerializableExtra("patient");
        if (BuildConfig.DEBUG) Log.i("MIVAN_2", patient.getFirstName() + ", " + patient.getLastName());
        document = (Document) getIntent().getSerializableExtra("document");
        signedDocumentPdfLink = getIntent().getStringExtra("signed_pdf");

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(document.getName());
        backBtn.setOnClickListener(this);
        finishBtn.setOnClickListener(this);

        // The finish button starts disabled and dimmed, with a placeholder label; only onPdfReady
        // enables it, so a PDF that never loads leaves it locked.
        finishBtn.setEnabled(false);
        finishBtn.setText("...");
        finishBtn.setAlpha(0.3f);
        // A document that needs a signature from neither party hides the finish button and all
        // checkboxes, which leaves only the close button.
        if (!document.isShouldSignByPatient() && !document.isShouldSignByDoctor()) {
            finishBtn.setVisibility(View.GONE);
            findViewById(R.id.checkboxes_cont).setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.VISIBLE);
        hider.setVisibility(View.VISIBLE);

        // Surveys and other documents get different consent wording on the single checkbox.
        if(document.isSurvey()){
            checkBoxSingle.setText(getLocalizedString(R.string.signature_checkbox_text));
        }else{
            checkBoxSingle.setText(getLocalizedString(R.string.signature_checkbox_text_2));
        }
        checkBoxMulti_1.setText(getLocalizedString(R.string.checkbox_label_1));
        checkBoxMulti_2.setText(getLocalizedString(R.string.checkbox_label_2));
        checkBoxMulti_3.setText(getLocalizedString(R.string.checkbox_label_3));
        checkBoxMulti_4.setText(getLocalizedString(R.string.checkbox_label_4));
        // Exactly one checkbox layout is visible: either the single box, or four boxes that
        // onClick requires to be checked together.
        if(document.isCheckboxIsMultiType()){
            checkBoxSingle.setVisibility(View.GONE);
            checkBoxMulti_1.setVisibility(View.VISIBLE);
            checkBoxMulti_2.setVisibility(View.VISIBLE);
            checkBoxMulti_3.setVisibility(View.VISIBLE);
            checkBoxMulti_4.setVisibility(View.VISIBLE);
        }else{
            checkBoxSingle.setVisibility(View.VISIBLE);
            checkBoxMulti_1.setVisibility(View.GONE);
            checkBoxMulti_2.setVisibility(View.GONE);
            checkBoxMulti_3.setVisibility(View.GONE);
            checkBoxMulti_4.setVisibility(View.GONE);
        }

        loadPdfDocument();
    }

    /**
     * Resolves link first, then dispatches on the effective viewer mode; any mode other than
     * NATIVE uses the Drive viewer.
     */
    private void loadPdfDocument() {
        if (signedDocumentPdfLink != null) {
            link = signedDocumentPdfLink;
        } else {
            link = document.getPdfUrl();
        }
        Log.i("SHOW_PDF", "document's url is:" + link);

        PdfViewerSettings.ViewerMode mode = PdfViewerSettings.getEffectiveMode(this);
        Log.i("SHOW_PDF", "Using PDF viewer mode: " + mode.name());

        if (mode == PdfViewerSettings.ViewerMode.NATIVE) {
            loadPdfNative();
        } else {
            loadPdfGoogleDrive();
        }
    }

    /**
     * Downloads the PDF to a file and hands it to the PdfViewerView. Success ends in onPdfReady; a
     * download or render error hides the spinner and shows a dialog, but leaves the finish button
     * disabled.
     */
    private void loadPdfNative() {
        usingNativeViewer = true;
        pdfViewer.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);

        Log.i("SHOW_PDF", "Native mode - downloading PDF from: " + link);
        PdfDownloadHelper.downloadPdf(this, link, new PdfDownloadHelper.PdfDownloadCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
            }

            @Override
            public void onSuccess(File file) {
                Log.i("SHOW_PDF", "PDF downloaded, loading into viewer");
                // The listener is set before loadPdf is called, so its callbacks are already in
                // place when loading starts.
                pdfViewer.setListener(new PdfViewerView.PdfLoadListener() {
                    @Override
                    public void onPdfLoaded(int pageCount) {
                        Log.i("SHOW_PDF", "PDF loaded with " + pageCount + " pages");
                        onPdfReady();
                    }

                    @Override
                    public void onPdfError(String errorMessage) {
                        Log.e("SHOW_PDF", "PDF load error: " + errorMessage);
                        progressBar.setVisibility(View.GONE);
                        hider.setVisibility(View.GONE);
                        DialogHelper.showError(ActivityShowDocument.this,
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
                DialogHelper.showError(ActivityShowDocument.this,
                        "Failed to download PDF: " + error);
            }
        });
    }

    /**
     * Loads the PDF through the Drive web viewer and repeats the load until a page starts. The
     * runnable runs at once, loads the embed URL and reschedules itself after increasingDelay.
     * When it next runs and MyWebViewClient has cleared needReload, it calls onPdfReady instead of
     * loading again. Example: a page that starts during the first load is reported ready at about
     * 2 s; one that starts only during the second load waits until about 6 s (2 s plus 4 s).
     */
    private void loadPdfGoogleDrive() {
        usingNativeViewer = false;
        webView.setVisibility(View.VISIBLE);
        pdfViewer.setVisibility(View.GONE);

        // The no-argument Handler binds to the current thread's looper; because it is created from
        // onCreate, every pass runs on the main thread, where the views may be touched.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i("WEB_VIEW_", "= = = = = = = = = = =");
                Log.i("WEB_VIEW_", "Need reload: " + needReload);
                if(needReload){
                    Log.i("WEB_VIEW_", "Starting... Delay is: " + (increasingDelay / 1000) + " seconds.");
                    // A fresh MyWebViewClient is set on every pass, so onPageStarted stays wired
                    // to needReload for each reload.
                    webView.setWebViewClient(new MyWebViewClient());
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setAllowFileAccess(true);
                    webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
                    webView.getSettings().setAllowContentAccess(true);
                    webView.getSettings().setAllowFileAccessFromFileURLs(true);
                    webView.getSettings().setBuiltInZoomControls(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.getSettings().setLoadWithOverviewMode(true);
                    //this is the url of the pdf
                    Log.i("SHOW_PDF", "document's url is:" + link);
                    String encodedURL = null;
                    try {
                        // The whole PDF URL is percent-encoded so that its own query characters
                        // stay inside the viewer's url parameter instead of splitting the outer
                        // query.
                        encodedURL = URLEncoder.encode(link, StandardCharsets.UTF_8.toString());
                    } catch (UnsupportedEncodingException e) { e.printStackTrace(); }
                    String url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + encodedURL;
                    Log.i("WEB_VIEW_", "Loading to web view: " + url);
                    webView.loadUrl(url);
                    // The runnable is rescheduled before the delay grows, so the first recheck
                    // comes after 2000 ms and the next one after 4000 ms.
                    handler.postDelayed(this, increasingDelay);
                    increasingDelay += 2000;
                }else{
                    onPdfReady();
                }
            }
        });
    }

    /**
     * Called once the PDF is on screen, from either viewer path; it hides the loading overlay and
     * enables the finish button. Clinic-use documents get a sign label, except non-survey ones
     * that are already signed: those are locked again with their listener removed, so clicks do
     * nothing. All other documents get the finish-survey label.
     */
    private void onPdfReady() {
        Log.i("WEB_VIEW_", "Finishing...");
        progressBar.setVisibility(View.GONE);
        hider.setVisibility(View.GONE);
        finishBtn.setEnabled(true);
        finishBtn.setAlpha(1f);
        if (document.getClinicUseDocument()) {
            finishBtn.setText(getLocalizedString(R.string.please_sign));
            if (document.isSignedForGUI() && !document.isSurvey()) {
                finishBtn.setAlpha(0.3f);
                finishBtn.setOnClickListener(null);
                finishBtn.setEnabled(false);
                finishBtn.setText(getLocalizedString(R.string.signed));
            }
        } else {
            finishBtn.setText(getLocalizedString(R.string.finish_survey));
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showSuccess(Object... objects) {

    }

    @Override
    public void showError(String errorMessage, String code) {

    }

    /**
     * Back closes the screen with no result. Finish first checks consent: all four boxes in multi
     * mode, else the single box. If the check fails, an info dialog appears, and its button makes
     * the checkbox container bounce.
     */
    @Override
    public void onClick(View v) {
        if (backBtn.equals(v)) {
            finish();
        }
        if (finishBtn.equals(v)) {
            boolean isChecked;
            if(document.isCheckboxIsMultiType()){
                isChecked = checkBoxMulti_1.isChecked() && checkBoxMulti_2.isChecked() && checkBoxMulti_3.isChecked() && checkBoxMulti_4.isChecked();
            }else{
                isChecked = checkBoxSingle.isChecked();
            }
            if (isChecked) {
                // The URL actually shown, which may be the signed-PDF link, is stored into the
                // document before the document is passed on.
                document.setPdfUrl(link);
                Log.i("SHOW_PDF", "document URL SET TO: " + document.getPdfUrl());
                // Signing is needed when either party signs or the document is clinic-use;
                // otherwise the document goes straight back to the caller with RESULT_OK.
                boolean isSign = document.isShouldSignByPatient() || document.isShouldSignByDoctor();
                boolean isForm = document.getClinicUseDocument();
                if (isSign || isForm) {
                    Intent intent = new Intent(this, ActivitySigning.class);
                    intent.putExtra("document", document);
                    intent.putExtra("patient", patient);
                    IntentHelper.launchIntent(this, intent, SIGNING_API_SUCCESS_RESULT_RC);
                    Log.i("FOLYAMAT_", "ActivityShowDocument -> ActivitySigning");
                } else {
                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("document", document);
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            } else {
                DialogHelper.showInfo(this, getLocalizedString(R.string.please_check_the_checkbox), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        findViewById(R.id.checkboxes_cont).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce_anim));
                    }
                });
            }
        }
    }

    /**
     * Passes on a successful signing result: the screen closes with RESULT_OK and the same
     * document instance, whose URL onClick already set. Any other result or request code leaves
     * this screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == SIGNING_API_SUCCESS_RESULT_RC) {
                Log.i("FOLYAMAT_", "onActivityResult() -> ActivitySigning -> ActivityShowDocument");
                Intent resultIntent = new Intent();
                resultIntent.putExtra("document", document);
                Log.i("SHOW_PDF", "ActivityShowDocument onActivityResult pdf: " + document.getPdfUrl());
                setResult(RESULT_OK, resultIntent);
                Log.i("FOLYAMAT_", "ActivityShowDocument.finish()");
                finish();
            }
        }
    }

    /**
     * Only onPageStarted is overridden; page completion and load errors have no effect on the
     * reload loop.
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

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved font size to every text in the main container each time the screen
        // comes to the front, so a changed setting takes effect when the user returns.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_document_cont), FontUtil.loadFontSize(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the reload loop of the Google Drive viewer, which would otherwise go on for good.
        needReload = false;
        // Only the native path opens a renderer and downloads temp files, so this cleanup is
        // skipped on the Drive path.
        if (usingNativeViewer && pdfViewer != null) {
            pdfViewer.closePdfRenderer();
            FileHelper.deleteTempFiles(this);
        }
    }
}
