/*
 * Shows a patient's documents as a grid of tiles and sends the tapped or auto-chosen document to a
 * survey, signing, printing or viewing screen, then takes the result back to mark that tile
 * signed. onCreate reads the patient, texts and document list from the launching intent, draws the
 * grid, builds three presenters that report back through showLoading, showSuccess and showError,
 * may show the birth-date check, and posts the first poll. Polling repeats every POLL_CYCLE ms
 * through showSuccess and showError until a status of "0", or none, moves to the waiting screen.
 * The current patient lives in ActivitySurvey's static field, which the screens started here also
 * receive.
 */
package hu.torlarix.register.view.screen.process.a;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.EjectPatientPresenter;
import hu.torlarix.register.presenter.PatientPollingPresenter;
import hu.torlarix.register.presenter.SurveySendPresenter;
import hu.torlarix.register.util.ActivityStarter;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.util.SettingsOpener;
import hu.torlarix.register.view.custom.DocumentView;
import hu.torlarix.register.view.dialog.BirthDateCertDialog;
import hu.torlarix.register.view.screen.etc.ActivityStopBroadcast;
import hu.torlarix.register.view.screen.etc.ActivityWaitingForPatient;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.screen.process.c.ActivityPrintSurvey;
import hu.torlarix.register.view.screen.process.c.ActivityShowDocument;
import hu.torlarix.register.view.screen.process.c.ActivityShowSignedDocument;

import java.util.ArrayList;

public class ActivityDashboard extends ActivityStopBroadcast implements MVPView, View.OnClickListener, DocumentView.DocumentListener, BirthDateCertDialog.BirthDateCertDoneListener {

    GridLayout gridLayout;
    final int SETTINGS_RC = 101;
    /**
     * Request code for the survey, show-document and print screens; a RESULT_OK return carrying a
     * "document" extra marks that document signed in the grid.
     */
    final int SIGNING_DONE_RC = 102;
    PatientPollingPresenter patientPollingPresenter;
    Toolbar toolbar;
    TextView documentsCountTv;
    ProgressBar progressBar;
    Button allDocumentsDoneBtn;
    /**
     * Recomputed by every drawDocuments call; above zero it makes the done button ask for
     * confirmation before ejecting.
     */
    int documentsToSignCount;
    ArrayList<Document> documents = new ArrayList<>();
    String welcomeText;
    SurveySendPresenter surveySendPresenter;
    EjectPatientPresenter ejectPatientPresenter;
    /**
     * Last document returned under SIGNING_DONE_RC, matched to the local list by id.
     */
    Document documentSigned;

    // Variables -> birth date verification

    String birthDayErrorText = "DEFAULT_BIRTHDAY_ERROR_TEXT";
    // A beteg id-ja alapján nyilvántartja, hogy mely beteggel történt már a sikeres dátum ellenőrzés.
    public static ArrayList<String> birthDateCertifiedPatients = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        toolbar = findViewById(R.id.toolbar);
        documentsCountTv = findViewById(R.id.documents_count_tv);
        progressBar = findViewById(R.id.progress_bar);
        allDocumentsDoneBtn = findViewById(R.id.all_documents_done_btn);
        allDocumentsDoneBtn.setText(getLocalizedString(R.string.done));
        gridLayout = findViewById(R.id.dash_grid_view);
        // Stored statically so the toolbar title, the birth-date check and every screen started
        // from startDocumentProcedure read the same patient.
        ActivitySurvey.patient = (Patient) getIntent().getSerializableExtra("patient");
        welcomeText = getIntent().getStringExtra("welcome_text");
        birthDayErrorText = getIntent().getStringExtra("birthday_error_text");
        documents = (ArrayList<Document>) getIntent().getSerializableExtra("documents");
        // Needs the views found above and the documents read on the previous line, so it must stay
        // after both.
        drawDocuments();
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(ActivitySurvey.patient.getName());
        patientPollingPresenter = new PatientPollingPresenter(this);
        surveySendPresenter = new SurveySendPresenter(this);
        ejectPatientPresenter = new EjectPatientPresenter(this);
        // A document is auto-started only from handleBirthDateCertDone, so when this dialog is
        // skipped nothing opens by itself.
        showBirthDateCertDialogIfNeeded(ActivitySurvey.patient);
        // handler and runnable are field initializers and already set here; posting runs the first
        // poll at once.
        if (handler != null) {
            if (runnable != null) {
                handler.post(runnable);
            }
        }
    }

    /**
     * The dialog appears only when the birth string is neither "0000-00-00" nor empty and the
     * patient id is not yet in the static list; this activity is both the context and the
     * listener.
     */
    private void showBirthDateCertDialogIfNeeded(Patient patient) {
        if (!patient.getBirth().equals("0000-00-00") && !patient.getBirth().equals("")) {
            if (!birthDateCertifiedPatients.contains(patient.getPatientId())) {
                new BirthDateCertDialog(this, patient, this).show();
            }
        }
    }

    /**
     * Recording the id makes later dashboards for the same patient skip the dialog during the
     * process lifetime, then one document is opened automatically.
     */
    @Override
    public void handleBirthDateCertDone(Patient p) {
        // Ha sikeres volt, akkor az arrayhoz hozzáadjuk.
        birthDateCertifiedPatients.add(p.getPatientId());
        autoStartProcedureIfHasSurveyWithNoSigning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Reached when the dialog's attempts are used up; the only way out is the OK button, which
     * ejects the patient.
     */
    @Override
    public void handleBirthDateCertErrorCountReachedMaxTries() {

        AlertDialog alert = new AlertDialog.Builder(this).create();
        alert.setTitle(birthDayErrorText);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, getLocalizedString(R.string.Ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Maga az oldal lép ki!
                ejectPatient();
            }
        });
        alert.show();
    }

    @Override
    public void handleOpenSettingsFromBirthDateCertDialog() {
        // The settings result comes back to onActivityResult under SETTINGS_RC.
        SettingsOpener.openSettingsWithPassword(this, SETTINGS_RC);
    }

    /**
     * Picks one document to open: the last master-data document if any, otherwise the last
     * non-master one. The pick opens only when not signed for the API, and nothing else is tried
     * if it is. Example: [survey A, master M, survey B] picks M; if M is already signed, nothing
     * opens even though A and B are not.
     */
    private void autoStartProcedureIfHasSurveyWithNoSigning() {
        Document masterData = null;
        Document inClinicUseOrSurvey = null;
        Document outdated = null;
        for (Document document : documents) {
            // Each pass overwrites the earlier match, so the last document of each kind wins.
            if (document.isOutdatedOrDateOutDated()) {
                outdated = document;
            }
            if (document.isMasterData()) {
                masterData = document;
            } else {
                inClinicUseOrSurvey = document;
            }
        }
        if (masterData != null) {
            if (!masterData.isSignedForAPI()) {
                startDocumentProcedure(masterData);
            }
        } else if (inClinicUseOrSurvey != null) {
            if (!inClinicUseOrSurvey.isSignedForAPI()) {
                startDocumentProcedure(inClinicUseOrSurvey);
            }
        } else if (outdated != null) {
            if (!outdated.isSignedForAPI()) {
                startDocumentProcedure(outdated);
            }
        }
    }

    /**
     * Rebuilds the grid from scratch, so it can be called again after a signing to refresh tiles
     * and the counter; each tile gets the screen width and orientation to size itself.
     */
    private void drawDocuments() {
        gridLayout.removeAllViews();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int widthPixels = displayMetrics.widthPixels;
        int orientation = getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Portrait orientation > 2 oszlop, landscape mod > 4 oszlop
        gridLayout.setColumnCount(isLandscape ? 4 : 2);
        // Counting uses the GUI flag, not the API flag used by auto-start. Example: five documents
        // with two signed give 3, put in place of "%@" in the counter text.
        documentsToSignCount = 0;
        for (Document document : documents) {
            if (!document.isSignedForGUI()) {
                documentsToSignCount++;
            }
            DocumentView documentViewColumn = new DocumentView(this, this, document, isLandscape, widthPixels);
            gridLayout.addView(documentViewColumn);
        }
        documentsCountTv.setText(getLocalizedString(R.string.documents_count_to_sing).replace("%@", documentsToSignCount + ""));
        allDocumentsDoneBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.equals(allDocumentsDoneBtn)) {
            // With unsigned documents left, the user must confirm; the cancel button only closes
            // the dialog.
            if (documentsToSignCount > 0) {
                new AlertDialog.Builder(this)
                        .setMessage(getLocalizedString(R.string.not_all_documents_signed_r_u_sure))
                        .setPositiveButton(getLocalizedString(R.string.i_dont_care), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                ejectPatient();
                            }
                        })
                        .setNegativeButton(getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
            } else {
                ejectPatient();
            }
        }
    }

    /**
     * Sends the logged-in user's token, device name, device id and saved "lang" preference;
     * success returns through showSuccess with the tag "eject_patient".
     */
    private void ejectPatient() {
        String userToken = DatabaseHelper.getInstance().readLoggedInUser().getUserToken();
        ejectPatientPresenter.startEjectPatient(
                ActivityDashboard.this,
                userToken,
                DeviceIdentifiers.getDeviceName(ActivityDashboard.this),
                DeviceIdentifiers.getDeviceId(ActivityDashboard.this),
                sharedPreffer.loadPreferences("lang")
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled survey, leaves the grid unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == SETTINGS_RC) {
                if (data != null) {
                    // Settings can ask for ejection by returning action "eject_patient", which
                    // sends the same request as ejectPatient.
                    if (data.hasExtra("action") && data.getStringExtra("action").equals("eject_patient")) {
                        ejectPatientPresenter.startEjectPatient(
                                ActivityDashboard.this,
                                DatabaseHelper.getInstance().readLoggedInUser().getUserToken(),
                                DeviceIdentifiers.getDeviceName(ActivityDashboard.this),
                                DeviceIdentifiers.getDeviceId(ActivityDashboard.this),
                                sharedPreffer.loadPreferences("lang")
                        );
                    }
                }
            } else if (requestCode == SIGNING_DONE_RC) {
                Log.i("FOLYAMAT_", "ActivityDashboard - end of chain.");
                DialogHelper.showInfo(this, getLocalizedString(R.string.signing_done));
                // The returned document is matched by id, and its signed state and PDF link are
                // copied onto the list entry that drives the grid.
                documentSigned = (Document) data.getSerializableExtra("document");
                for (Document d : documents) {
                    if (d.getId().equals(documentSigned.getId())) {
                        d.setSignedForGUI(true);
                        d.setPdfUrl(documentSigned.getPdfUrl());
                        Log.i("SHOW_PDF", "Atallitas erre: " + d.getPdfUrl());
                    }
                }
                // Redrawing updates the tile and lowers the unsigned counter.
                drawDocuments();
                // After a non-clinic-use document, the done button is clicked in code: it ejects
                // at once when nothing is left to sign, otherwise it asks first.
                if (!documentSigned.getClinicUseDocument()) {
                    allDocumentsDoneBtn.performClick();
                }
            }
        }
    }

    /**
     * msg[0] is the request tag; for "patient_api" an optional msg[1] carries the patient status.
     */
    @Override
    public void showSuccess(Object... msg) {
        progressBar.setVisibility(View.GONE);
        String request = msg[0].toString();
        // Eject finished: go to the waiting screen and close this one.
        if (request.equals("eject_patient")) {
            Intent intent = new Intent(ActivityDashboard.this, ActivityWaitingForPatient.class);
            Log.i("START_ACTIVITY_", "1");
            ActivityStarter.startIntentFromActivity(this,intent);
            finish();
        } else if (request.equals("patient_api")) {
            String status = null;
            if (msg.length > 1) {
                status = ((String) msg[1]);
            }
            if (status != null) {
                // Status "0" ends the visit on this device; any other status keeps polling.
                if (status.equals("0")) {
                    Intent intent = new Intent(ActivityDashboard.this, ActivityWaitingForPatient.class);
                    Log.i("START_ACTIVITY_", "2");
                    ActivityStarter.startIntentFromActivity(this,intent);
                    sendBroadcastToStopActivity(true);
                } else {
                    // polling again
                    handler.postDelayed(runnable, POLL_CYCLE);
                }
            } else {
                // No status is treated like status "0".
                Intent intent = new Intent(ActivityDashboard.this, ActivityWaitingForPatient.class);
                Log.i("START_ACTIVITY_", "2");
                ActivityStarter.startIntentFromActivity(this,intent);
                sendBroadcastToStopActivity(true);
            }
        }
    }

    /**
     * Milliseconds between polls, so 10000 is ten seconds.
     */
    final int POLL_CYCLE = 10000;
    /**
     * Created while the activity is built, so it posts to the main thread's looper.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // One poll per run; the runnable never reschedules itself, so the next poll is posted
            // only by showSuccess or showError.
            patientPollingPresenter.startPollOnce(ActivityDashboard.this, false, DatabaseHelper.getInstance().readLoggedInUser().getUserToken(), DeviceIdentifiers.getDeviceName(ActivityDashboard.this), DeviceIdentifiers.getDeviceId(ActivityDashboard.this));
        }
    };

    /**
     * Called by grid tiles and by auto-start. A signed document is checked first, so it opens
     * read-only without a result even when it is a survey; the three other screens report back
     * under SIGNING_DONE_RC.
     */
    @Override
    public void startDocumentProcedure(Document document) {
        if (document.isSignedForGUI()) {
            Intent intent = new Intent(ActivityDashboard.this, ActivityShowSignedDocument.class);
            intent.putExtra("document", document);
            Log.i("START_ACTIVITY_", "3");
            ActivityStarter.startIntentFromActivity(this,intent);
        } else if (document.isSurvey()) {
            Intent intent = new Intent(ActivityDashboard.this, ActivitySurvey.class);
            intent.putExtra("survey_bundle", document.getSurveyBundle());
            intent.putExtra("document", document);
            intent.putExtra("welcome_text", welcomeText);
            intent.putExtra("patient", ActivitySurvey.patient);
            Log.i("START_ACTIVITY_", "forResult: a");
            ActivityStarter.startIntentFromActivity(this,intent, SIGNING_DONE_RC);
            Log.i("FOLYAMAT_", "ActivityDashboard -> ActivitySurvey");
        } else if (document.isDigitalSignMode()) {
            Intent intent = new Intent(ActivityDashboard.this, ActivityShowDocument.class);
            intent.putExtra("document", document);
            intent.putExtra("patient", ActivitySurvey.patient);
            Log.i("START_ACTIVITY_", "forResult: b");
            ActivityStarter.startIntentFromActivity(this,intent, SIGNING_DONE_RC);
        } else {
            Intent intent = new Intent(ActivityDashboard.this, ActivityPrintSurvey.class);
            intent.putExtra("document", document);
            intent.putExtra("signed_pdf", document.getPdfUrl());
            intent.putExtra("patient", ActivitySurvey.patient);
            Log.i("START_ACTIVITY_", "forResult: c");
            ActivityStarter.startIntentFromActivity(this,intent, SIGNING_DONE_RC);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved font size on each resume, so a change made in settings shows on
        // return.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.nested_scroll_view), FontUtil.loadFontSize(ActivityDashboard.this));
    }

    /**
     * Goes straight to the waiting screen without sending an eject request.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(ActivityDashboard.this, ActivityWaitingForPatient.class);
        intent.putExtra("finish_dialog_needed",false);
        Log.i("START_ACTIVITY_", "4");
        ActivityStarter.startIntentFromActivity(this,intent);
        finish();
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Every presenter shares this view, so an error from any request also schedules the next poll.
     */
    @Override
    public void showError(String errorMessage, String code) {
        progressBar.setVisibility(View.GONE);
        DialogHelper.showError(this, errorMessage);
        // polling again
        handler.postDelayed(runnable, POLL_CYCLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    /**
     * Only the settings item acts, yet true is returned for every item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.settings_menu_item) {
            SettingsOpener.openSettingsWithPassword(this, SETTINGS_RC);
        }
        return true;
    }
}
