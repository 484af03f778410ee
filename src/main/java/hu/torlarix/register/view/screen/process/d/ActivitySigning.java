/*
 * Collects handwritten signatures for one document from the patient, the doctor, or both in turn,
 * and uploads each as an image file. Document flags decide who signs and whether two signatures
 * are needed. countOfSignatures, raised only by a successful upload, picks the current signer and
 * so the labels and visible pads. A patient turn uploads the date pad first and, once that
 * succeeds, the signature pad; a doctor turn uploads only the signature. Reaching the required
 * count finishes with RESULT_OK, and the count and both pad bitmaps survive recreation through the
 * saved-instance bundle.
 */
package hu.torlarix.register.view.screen.process.d;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hu.torlarix.register.BuildConfig;
import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.network.api.SendSignatureTask;
import hu.torlarix.register.network.lib.BitmapResizer;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FUtils;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.view.custom.InkView;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own SignatureCallback for the last upload of each turn, so handle_Signing_API_Done
 * below is where progress is counted; the date upload reports to a separate inner callback
 * instead.
 */
public class ActivitySigning extends ActivityStopBroadcast implements MVPView, View.OnClickListener, SendSignatureTask.SignatureCallback {

    Button backBtn, finishBtn;
    Toolbar toolbar;
    TextView documentNameTv, dateTv, dateSignatureTv;

    ViewGroup dateSignatureCont;

    /**
     * inkForDate holds the handwritten date and is only checked and uploaded on a patient turn;
     * inkForSignature serves both signers and is cleared between turns.
     */
    InkView inkForDate, inkForSignature;

    Patient patient;

    Document document;

    ProgressBar pb;

    /**
     * countOfSignatures counts successful turns on this screen; countOfSignaturesNeeded stays 1
     * unless onCreate finds both signers required and raises it to 2.
     */
    int countOfSignatures, countOfSignaturesNeeded = 1;

    /**
     * Who signs next, derived from the document flags and countOfSignatures by
     * getCurrentSigningPerson.
     */
    enum SigningPerson {doctor, patient};

    /**
     * Bundle keys for the two pad bitmaps and the turn counter kept across recreation.
     */
    final static String DATE_BITMAP_CACHE_KEY = "DATE_BITMAP_CACHE_KEY";
    final static String SIGNATURE_BITMAP_CACHE_KEY = "SIGNATURE_BITMAP_CACHE_KEY";
    final static String SIGNATURE_COUNT_KEY = "SIGNATURE_COUNT_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signing);

        toolbar = findViewById(R.id.toolbar);

        finishBtn = findViewById(R.id.finish_btn);
        finishBtn.setText(getLocalizedString(R.string.done));
        backBtn = findViewById(R.id.back_btn);
        backBtn.setText(getLocalizedString(R.string.close));
        documentNameTv = findViewById(R.id.document_name_tv);

        dateTv = findViewById(R.id.date_tv);
        dateSignatureTv = findViewById(R.id.date_signature_tv);
        inkForSignature = findViewById(R.id.ink_signature);
        inkForDate = findViewById(R.id.ink_date);
        pb = findViewById(R.id.pb);
        dateSignatureCont = findViewById(R.id.date_signature_cont);

        // Both extras are required: document drives every signer decision and the uploads, and
        // patient supplies the name shown on a patient turn.
        document = (Document) getIntent().getSerializableExtra("document");
        patient = (Patient) getIntent().getSerializableExtra("patient");

        if (BuildConfig.DEBUG) Log.i("MIVAN_3", patient.getFirstName() + ", " + patient.getLastName());
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getLocalizedString(R.string.please_sign_with_your_finger));

        // countOfSignatures is 0 unless onSaveInstanceState kept it, for example across a rotation.
        // At 0 a document needing both signers starts with the patient and the date box is shown.
        if (savedInstanceState != null) countOfSignatures = savedInstanceState.getInt(SIGNATURE_COUNT_KEY);
        // Runs after the counter restore so a recreated screen shows the right signer; it may run
        // before countOfSignaturesNeeded is set below because getCurrentSigningPerson reads only
        // the flags and countOfSignatures.
        refreshSignatureLabel();
        refreshSignaturesGUI();

        // Both pads draw in black, with stroke width varying between 1.5 and 6.
        inkForSignature.setColor(getResources().getColor(android.R.color.black));
        inkForSignature.setMinStrokeWidth(1.5f);
        inkForSignature.setMaxStrokeWidth(6f);

        inkForDate.setColor(getResources().getColor(android.R.color.black));
        inkForDate.setMinStrokeWidth(1.5f);
        inkForDate.setMaxStrokeWidth(6f);


        finishBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        printDate();

        // ha a betegnek és az orvosnak is alá kell írnia, két aláírás kell
        if (document.isShouldSignByPatient() && document.isShouldSignByDoctor()) {
            countOfSignaturesNeeded = 2;
        }

        // Bitmaps are restored last, after both pads are configured; on first launch the bundle is
        // null and nothing is drawn.
        redrawSignaturesFromSavedInstance(savedInstanceState);
    }

    /**
     * Drawing is posted 200 ms later on the current thread's looper instead of done at once, and
     * the pad is cleared first so the restored bitmap replaces whatever it holds then. A key with
     * no bitmap leaves the pad untouched.
     */
    private void drawSignatureToInkView (Bundle savedInstanceState, String key, InkView inkView) {
        Bitmap signatureBmp = savedInstanceState.getParcelable(key);
        if (signatureBmp != null) {
            new Handler().postDelayed(
                    () -> {
                        inkView.clear();
                        inkView.drawBitmap(signatureBmp, 0, 0, null);
                    }, 200
            );
        }
    }

    private void redrawSignaturesFromSavedInstance (Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            drawSignatureToInkView(savedInstanceState, DATE_BITMAP_CACHE_KEY, inkForDate);
            drawSignatureToInkView(savedInstanceState, SIGNATURE_BITMAP_CACHE_KEY, inkForSignature);
        }
    }

    /**
     * A pad that returns no bitmap is simply not stored, so the later restore skips it.
     */
    private void saveSignature (Bundle outState, InkView inkView, String key) {
        if (inkView.getBitmap() != null) {
            outState.putParcelable(key, inkView.getBitmap());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Both pads are saved whether or not they hold ink, and the counter is always saved, so a
        // rotation during the doctor's turn keeps the doctor's turn.
        saveSignature(outState, inkForDate, DATE_BITMAP_CACHE_KEY);
        saveSignature(outState, inkForSignature, SIGNATURE_BITMAP_CACHE_KEY);
        outState.putInt(SIGNATURE_COUNT_KEY, countOfSignatures);
        super.onSaveInstanceState(outState);
    }

    /**
     * The heading shows the patient's full name on a patient turn or the doctor-signature text on
     * a doctor turn; the date prompt is the same for both.
     */
    private void refreshSignatureLabel() {
        dateSignatureTv.setText(getLocalizedString(R.string.please_sign_the_date));
        if (getCurrentSigningPerson().equals(SigningPerson.patient)) {
            documentNameTv.setText(patient.getFirstName() + " " + patient.getLastName());
        } else {
            documentNameTv.setText(getLocalizedString(R.string.doctor_signature));
        }
    }

    /**
     * The date container is visible only on a patient turn, matching onClick, which checks the
     * date pad only then.
     */
    private void refreshSignaturesGUI() {
        if (getCurrentSigningPerson().equals(SigningPerson.patient)) {
            dateSignatureCont.setVisibility(View.VISIBLE);
        } else {
            dateSignatureCont.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.signing_menu, menu);
        return true;
    }

    /**
     * The delete item wipes both pads; every selection is reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.delete_signature_menu_item) {
            inkForSignature.clear();
            inkForDate.clear();
        }

        return true;
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void showError(String errorMessage, String code) {

    }

    @Override
    public void showSuccess(Object... args) {

    }

    /**
     * Reapplies the stored font size to the whole layout on each resume, so a size changed
     * elsewhere takes effect on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_signing_cont), FontUtil.loadFontSize(this));
    }

    /**
     * Renders the pad onto a white background, trims the surrounding whitespace with
     * BitmapResizer, then writes the result to a file through FUtils with the given type label.
     */
    private File getSignatureFromInkView (InkView inkView, String type) {
        Bitmap bitmap = BitmapResizer.cropWhitespace(inkView.getBitmap(getResources().getColor(R.color.white)));
        return FUtils.generate_FileFromBitmap(ActivitySigning.this, type, bitmap);
    }

    /**
     * Finish starts the upload chain for the current turn and Back leaves through onBackPressed.
     * An empty signature pad stops either turn before any token is read.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(finishBtn)) {
            if (!inkForSignature.isViewEmpty()) {
                // The logged-in user's token is passed to every upload started by this click.
                String token = DatabaseHelper.getInstance().readLoggedInUser().getUserToken();
                // Patient turn: the date pad must also hold ink, and two uploads run one after the
                // other.
                if (!getCurrentSigningPerson().equals(SigningPerson.doctor)) {
                    if (!inkForDate.isViewEmpty()) {
                        File dateSignatureFile = getSignatureFromInkView(inkForDate, "date");
                        // Date upload with flags false, true. Its inner callback starts the
                        // signature upload only on success, so a failed date upload never sends
                        // the signature and never advances the counter.
                        new SendSignatureTask(ActivitySigning.this, token, document, patient, dateSignatureFile, false, true, new SendSignatureTask.SignatureCallback() {
                            @Override
                            public void handle_Signing_API_Done(String error) {
                                if (error == null) {
                                    File signatureFile = getSignatureFromInkView(inkForSignature, "signature");
                                    // Signature upload with flags false, false, reporting to this
                                    // activity, which counts the turn.
                                    new SendSignatureTask(ActivitySigning.this, token, document, patient, signatureFile, false, false, ActivitySigning.this).execute();
                                    showLoadingGUI(true);
                                } else {
                                    showLoadingGUI(false);
                                    DialogHelper.showError(ActivitySigning.this, error);
                                }
                            }
                        }).execute();
                        // Loading is shown right after the task starts; the inner callback or
                        // handle_Signing_API_Done hides it again.
                        showLoadingGUI(true);
                    } else {
                        DialogHelper.showInfo(this, getLocalizedString(R.string.please_sign));
                        showLoadingGUI(false);
                    }
                } else {
                    // Doctor turn: one signature upload with flags true, false, and no date pad
                    // involved.
                    File signatureFile = getSignatureFromInkView(inkForSignature, "signature");
                    new SendSignatureTask(ActivitySigning.this, token, document, patient, signatureFile, true, false, this).execute();
                    showLoadingGUI(true);
                }
            } else {
                DialogHelper.showInfo(this, getLocalizedString(R.string.please_sign));
            }
        } else if (v.equals(backBtn)) {
            onBackPressed();
        }
    }

    /**
     * Completion of each turn's last upload. On error the counter stays as it was, so the same
     * signer can retry; on success the counter advances and the screen either finishes or hands
     * over to the next signer.
     */
    @Override
    public void handle_Signing_API_Done(String error) {

        showLoadingGUI(false);
        if (error != null) {
            // ERROR
            DialogHelper.showError(this, error);
        } else {
            // Example: with both flags set, needed is 2. The patient upload makes the count 1, so
            // the pad is cleared and the doctor signs next; the doctor upload makes it 2 and the
            // activity finishes. With one signer, needed is 1 and the first success ends the
            // screen.
            countOfSignatures++;

            // Ellenőrizzük, hogy az elkészült aláírásokkal elértük-e a szerződéshez szükséges aláírások számát
            // (lehet, hogy ez csak a paciensé volt, és az orvosé is kell).
            if (countOfSignatures == countOfSignaturesNeeded) {
                setResult(RESULT_OK, new Intent());
                Log.i("FOLYAMAT_", "ActivitySigning.finish()");
                finish();
            } else {
                // Only the signature pad is cleared; refreshSignaturesGUI below hides the date pad
                // for the doctor turn.
                inkForSignature.clear();
            }

            // Also runs after finish(), which only schedules the close; at count 1 these two calls
            // switch the screen to the doctor.
            refreshSignatureLabel();
            refreshSignaturesGUI();
            Log.i("MIVAN_", "countOfSignatures: " + countOfSignatures + ", countOfSignaturesNeeded: " + countOfSignaturesNeeded);
        }

    }

    /**
     * Swaps the finish button's whole parent container for the progress bar while an upload runs,
     * so finish cannot be pressed again until a callback shows the container again.
     */
    private void showLoadingGUI (boolean loading) {
        if (loading) {
            ((ViewGroup)finishBtn.getParent()).setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup)finishBtn.getParent()).setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        }
    }

    /**
     * A document with a single signer always gets that signer; with two signers, count 0 means
     * patient and count 1 means doctor.
     */
    private SigningPerson getCurrentSigningPerson () {
        // csak orvos kell
        if (document.isShouldSignByDoctor() && !document.isShouldSignByPatient()) {
            return SigningPerson.doctor;
        }
        // csak beteg kell
        else if (document.isShouldSignByPatient() && !document.isShouldSignByDoctor()) {
            return SigningPerson.patient;
        }
        // mindkettő kell
        else if (document.isShouldSignByDoctor() && document.isShouldSignByPatient()) {
            if (countOfSignatures == 0) {
                return SigningPerson.patient;
            } else if (countOfSignatures == 1) {
                return SigningPerson.doctor;
            }
        }

        // Reached when neither flag is set, or with two signers once the count passes 1; both
        // cases fall back to the patient.
        return SigningPerson.patient;
    }

    private void printDate () {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January reads 0 and needs the +1.
        int monthDisplay = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        String yearStr = year + "";
        String monthStr = monthDisplay + "";
        String dayStr = day + "";

        // Builds year, dot, space, two-digit month, dot, space, two-digit day, dot; month 3
        // becomes " 03" and day 12 stays "12".
        String date = yearStr + ".";

        if (monthDisplay < 10) {
            date += " 0" + monthDisplay;
        } else {
            date += " " + monthStr;
        }

        if (day < 10) {
            date += ". 0" + dayStr + ".";
        } else {
            date += ". " + dayStr + ".";
        }

        dateTv.setText(date);
    }
}
