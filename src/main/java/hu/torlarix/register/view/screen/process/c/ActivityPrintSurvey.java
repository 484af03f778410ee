/*
 * Downloads a signed PDF to a temp file when the screen opens, prints it through the system print
 * framework once the user has ticked the read-and-accepted switch, then offers a camera crop of
 * the signed paper copy and uploads it. The download callback sets canPrint, and onClick checks it
 * before calling print(). The print adapter's onFinish deletes temp files and clears canPrint, so
 * a later print press first downloads the file again. The crop result goes through
 * onActivityResult into SendScannedSignedDocumentTask, and its callback
 * handleUploadScannedDocumentAPIDone returns the document as the activity result and finishes.
 */
package hu.torlarix.register.view.screen.process.c;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.lib.crop.CropImage;
import hu.torlarix.register.lib.crop.CropImageView;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.network.api.SendScannedSignedDocumentTask;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FileHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;
import hu.torlarix.register.view.screen.etc.ActivityWaitingForPatient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a signed PDF, downloads it to a temp file and prints it, then asks for a photo of the
 * signed paper copy and uploads it. The activity result carries the document after signing or
 * after a successful upload.
 */
public class ActivityPrintSurvey extends ActivityStopBroadcast implements MVPView, View.OnClickListener, SendScannedSignedDocumentTask.SendScannedSignedDocumentCallback {
    /**
     * Number of one-second ticks the loading overlay in showPDF waits through before it is hidden.
     */
    final int RUNNABLE_MAX = 3;
    Patient patient;
    Document document;
    PrintManager printManager;
    String pdfUrl;
    String showPdfUrl;
    String jobName;
    /**
     * Set to true only when a download completes. It is cleared after a print session ends or in
     * showError, and onClick will not print while it is false.
     */
    boolean canPrint = false;
    /**
     * Temp file name shared between downloadPDF, which writes the file, and the print adapter,
     * which reads it back by this name and also uses it as the print document name.
     */
    String fileName;
    SurveyBundle surveyBundle;

    /**
     * Request code whose RESULT_OK makes onActivityResult return the document and finish.
     */
    private int SIGNING_DONE_1 = 105;
    /**
     * Counts overlay ticks and is never reset, so the timed delay applies only to the first
     * showPDF run.
     */
    int runnableCounter = 0;

    Switch switcher;
    Button printBtn;
    Button backBtn;
    ProgressBar progressBar;
    View hider;

    private void log(Object msg) {
        Log.i("PRINTING_ACT", msg.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print_survey);
        log("activity started");

        hider = findViewById(R.id.hider);
        printBtn = findViewById(R.id.print_btn);
        backBtn = findViewById(R.id.back_btn);
        backBtn.setText(getLocalizedString(R.string.close));
        progressBar = findViewById(R.id.progressbar);
        switcher = findViewById(R.id.read_and_accepted_switch);

        // pdfUrl serves both as the download source and as the base for showPdfUrl.
        pdfUrl = getIntent().getStringExtra("signed_pdf");
        document = (Document) getIntent().getSerializableExtra("document");
        patient = (Patient) getIntent().getSerializableExtra("patient");
        surveyBundle = (SurveyBundle) getIntent().getSerializableExtra("survey_bundle");

        jobName = getLocalizedString(R.string.app_name) + " Document";
        printManager = (PrintManager) this.getSystemService(Context.PRINT_SERVICE);

        printBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        showPDF();
    }

    private void showPDF() {
        log("starting to show pdf");
        showPdfUrl = "https://docs.google.com/gview?embedded=true&url=" + pdfUrl;

        // The overlay is hidden on a fixed timer, not when the download finishes.
        progressBar.setVisibility(View.VISIBLE);
        hider.setVisibility(View.VISIBLE);

        // Keep the loading overlay visible for a few seconds, then hide it
        final Handler handler = new Handler();
        // Runs at once with the counter at 0, then reposts itself every second: 0→1 at 0s, 1→2 at
        // 1s, 2→3 at 2s. At 3s the counter equals RUNNABLE_MAX, so the progress bar and overlay
        // are hidden.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (runnableCounter < RUNNABLE_MAX){
                    runnableCounter++;
                    handler.postDelayed(this, 1000);
                } else {
                    progressBar.setVisibility(View.GONE);
                    hider.setVisibility(View.GONE);
                }
            }
        });

        downloadPDF();
    }

    public void downloadPDF() {
        log("starting to download pdf");
        // A new name is generated on every call, so after a retry the print adapter reads the file
        // named by the latest call.
        fileName = FileHelper.generateTempFileName();
        ANRequest.DownloadBuilder downloader = AndroidNetworking.download(pdfUrl, FileHelper.getTempFileDirectory(this), fileName);
        // Bypasses the response cache, so a retry fetches the file from the network again.
        downloader.doNotCacheResponse();
        ANRequest downloaderBuilt = downloader.build();
        downloaderBuilt.setDownloadProgressListener(new DownloadProgressListener() {
            @Override
            public void onProgress(long bytesDownloaded, long totalBytes) { }

        }).startDownload(new DownloadListener() {
            @Override
            public void onDownloadComplete() { canPrint = true; }
            @Override
            public void onError(ANError anError) { Toast.makeText(ActivityPrintSurvey.this, anError.getMessage(), Toast.LENGTH_LONG).show(); }
        });
    }

    public void print(){
        log("starting to print");
        Log.i("PRINTER_RUN", "1");
        // Passing null attributes leaves the print dialog to pick defaults. The framework calls
        // onLayout, then onWrite, then onFinish when the print UI closes.
        printManager.print(jobName, new PrintDocumentAdapter() {
            @Override
            public void onWrite(PageRange[] pages, ParcelFileDescriptor destination, CancellationSignal cancellationSignal, WriteResultCallback callback) {
                log("onWrite() called for printing");
                Log.i("PRINTER_RUN", "2");
                InputStream input = null;
                OutputStream output = null;

                try {
                    // The downloaded PDF is copied unchanged into the destination in 1 KB chunks.
                    // The requested page ranges are ignored and all pages are reported as written.
                    File file = FileHelper.readTempFile(ActivityPrintSurvey.this, fileName);
                    input = new FileInputStream(file);
                    output = new FileOutputStream(destination.getFileDescriptor());

                    byte[] buf = new byte[1024];
                    int bytesRead;

                    // read returns -1 at end of file, which ends the loop.
                    while ((bytesRead = input.read(buf)) > 0) {
                        output.write(buf, 0, bytesRead);
                    }
                    callback.onWriteFinished(new PageRange[]{ PageRange.ALL_PAGES });
                    log("onWriteFinished() called for printing");
                    Log.i("PRINTER_RUN", "3");
                } catch (Exception e) {
                    e.printStackTrace();
                    log("Exception 1: " + e.getMessage());
                    Log.i("PRINTER_RUN", "4");
                    // Any failure, such as a missing temp file, is passed to the framework with
                    // the exception's message.
                    callback.onWriteFailed(e.getMessage());
                } finally {
                    try {
                        if (input != null) {
                            input.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        log("Exception 2: " + e.getMessage());
                        Log.i("PRINTER_RUN", "5");
                    }
                }
            }

            @Override
            public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes, CancellationSignal cancellationSignal, LayoutResultCallback callback, Bundle metadata) {
                log("onLayout() done");
                Log.i("PRINTER_RUN", "6");
                // Cancellation is checked before a layout result is reported.
                if (cancellationSignal.isCanceled()) {
                    callback.onLayoutCancelled();
                    log("onLayoutCancelled()");
                    Log.i("PRINTER_RUN", "7");
                    return;
                }

                // No page count is set, so the framework works it out. Passing true marks the
                // content as changed, so onWrite is requested for the new layout.
                PrintDocumentInfo pdi = new PrintDocumentInfo.Builder(fileName).setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build();
                callback.onLayoutFinished(pdi, true);
                log("onLayoutFinished() called");
                Log.i("PRINTER_RUN", "8");
            }

            @Override
            public void onFinish() {
                // This removes the downloaded PDF along with any other temp files, so the next print
                // press downloads it again.
                FileHelper.deleteTempFiles(ActivityPrintSurvey.this);
                canPrint = false;
                log("onFinish() done");
                Log.i("PRINTER_RUN", "9");

                // The scan prompt appears whenever the print session ends. Choosing cancel leaves
                // the user on this screen with canPrint false.
                new AlertDialog.Builder(ActivityPrintSurvey.this)
                        .setTitle(getLocalizedString(R.string.next_step))
                        .setMessage(getLocalizedString(R.string.please_scan_the_printed_and_signed_document))
                        .setPositiveButton(getLocalizedString(R.string.scan), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                startScanningByCameraPhoto();
                            }
                        }).setNegativeButton(getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        //nothing
                    }
                }).show();

                log("showing alert dialog");
                Log.i("PRINTER_RUN", "10");
            }
        }, null);
    }

    public void startScanningByCameraPhoto() {
        // Opens the crop screen with guidelines shown. Its result comes back to onActivityResult
        // under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity()
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
        log("startScanningByCameraPhoto");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("onActivityResult called");
        // Results other than RESULT_OK are only logged here; the crop branch below still looks at
        // them.
        if (resultCode == RESULT_OK) {
            if (requestCode == SIGNING_DONE_1) {
                log("RESULT_OK from SIGNING_DONE_1 -> calling .finish()");
                Intent setIntent = new Intent();
                setIntent.putExtra("document", document);
                setResult(RESULT_OK, setIntent);
                finish();
            }
        } else {
            log("1. Error: resultCode NOT RESULT OK");
        }

        // This check is independent of the block above, so the same result passes through both.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            CropImage.ActivityResult result = CropImage.getActivityResult(data);

            if (resultCode == RESULT_OK) {
                log("RESULT_OK from CROP_IMAGE_ACTIVITY_REQUEST_CODE");

                Uri resultUri = result.getUri();

                // The cropped image's path becomes the file to upload. The progress bar stays
                // visible until handleUploadScannedDocumentAPIDone hides it.
                File uploadedFile = new File(resultUri.getPath());
                showLoading();
                // The upload is authorised with the token of the logged-in user stored in the
                // database.
                new SendScannedSignedDocumentTask(this, this, DatabaseHelper.getInstance().readLoggedInUser().getUserToken(), document, patient, uploadedFile)
                        .execute();

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                log("2. Error: resultCode NOT RESULT OK: "  + error.getMessage());
                error.printStackTrace();
            }
        }
    }

    @Override
    public void handleUploadScannedDocumentAPIDone(String errorMsg) {
        hideLoading();
        if (errorMsg != null){
            log("handleUploadScannedDocumentAPIDone, error:" + errorMsg);
            DialogHelper.showInfo(this, errorMsg);
        } else {
            log("handleUploadScannedDocumentAPIDone -> finishing()");
            Intent setIntent = new Intent();
            setIntent.putExtra("document", document);
            setResult(RESULT_OK, setIntent);
            Toast.makeText(ActivityPrintSurvey.this, "✔ " + getLocalizedString(R.string.uploaded), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        // Printing needs the switch ticked. If the download has not completed, it is restarted and
        // the user must press print again once it finishes.
        if (view.equals(printBtn)) {
            if (switcher.isChecked()) {
                if (canPrint) {
                    print();
                } else {
                    Toast.makeText(this, "PDF not found in device. Retrying download...", Toast.LENGTH_LONG).show();
                    downloadPDF();
                }
            } else {
                DialogHelper.showInfo(ActivityPrintSurvey.this, getLocalizedString(R.string.please_check_the_checkbox));
            }
        } else if (view.equals(backBtn)) {
            onBackPressed();
        }
    }

    public void hideLoading() { progressBar.setVisibility(View.GONE); }

    @Override
    public void showLoading() { progressBar.setVisibility(View.VISIBLE); }

    @Override
    public void showError(String errorMessage, String code) {
        hideLoading();
        // Also clears canPrint, so a fresh download is needed before printing.
        canPrint = false;
        DialogHelper.showError(this, errorMessage);
        log("showing error: " + errorMessage);
    }

    @Override
    public void showSuccess(Object... params) {
        hideLoading();
        // Only the first parameter is checked. "eject_patient" sends the user to the waiting
        // screen; any other value is only logged.
        String extra = params[0].toString();
        if (extra.equals("eject_patient")) {
            log("showSuccess: finishing activity.");
            IntentHelper.launchIntent(this, new Intent(this, ActivityWaitingForPatient.class));
            finish();
        } else {
            log("showSuccess: ERROR: " + extra + " not equals eject_patient");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reapplies the stored font size to all text under main_cont every time the screen
        // resumes, so size changes made elsewhere show on return.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_cont),
                FontUtil.loadFontSize(ActivityPrintSurvey.this));
        log("onResume()");
    }
}
