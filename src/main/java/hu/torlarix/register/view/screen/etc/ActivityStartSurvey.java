/*
 * Shows the welcome screen before a survey starts and launches the survey when the start button is
 * tapped. The patient, survey bundle and document arrive as intent extras and are passed on to
 * ActivitySurvey. The clinic logo comes from the logged-in user. Back and a successful eject both
 * return to ActivityWaitingForPatient. The settings menu opens a password-guarded screen, and its
 * result can start an eject or a forced survey upload through the two presenters. Both presenters
 * report back through showLoading, showError and showSuccess.
 */
package hu.torlarix.register.view.screen.etc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.androidnetworking.widget.ANImageView;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.EjectPatientPresenter;
import hu.torlarix.register.presenter.SurveySendPresenter;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.util.SettingsOpener;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;

public class ActivityStartSurvey extends ActivityBase implements MVPView, View.OnClickListener {

    ANImageView clinicLogoIv;
    Toolbar toolbar;
    Button startSurveyBtn;
    TextView welcomeTv;
    ProgressBar progressBar;

    /**
     * Read from the starting intent in onCreate; the forced upload in onActivityResult reuses
     * both.
     */
    Patient patient;
    SurveyBundle surveyBundle;
    SurveySendPresenter surveySendPresenter;
    EjectPatientPresenter ejectPatientPresenter;

    /**
     * Request code for the settings screen, checked in onActivityResult so that only that screen's
     * result is acted on.
     */
    final int SETTINGS_RC = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_survey);

        toolbar = findViewById(R.id.toolbar);
        startSurveyBtn = findViewById(R.id.start_survey_btn);
        clinicLogoIv = findViewById(R.id.clinic_logo_iv);
        welcomeTv = findViewById(R.id.welcome_tv);
        progressBar = findViewById(R.id.progress_bar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        startSurveyBtn.setOnClickListener(this);

        // The logo URL is taken from the logged-in user record kept in the local database.
        clinicLogoIv.setImageUrl(DatabaseHelper.getInstance().readLoggedInUser().getClinicLogoUrl());

        patient = (Patient) getIntent().getSerializableExtra("patient");
        surveyBundle = (SurveyBundle) getIntent().getSerializableExtra("survey_bundle");


        // The greeting is supplied by the caller under welcome_text rather than built here.
        welcomeTv.setText(getIntent().getExtras().getString("welcome_text"));

        // Both presenters call back into this activity as MVPView, so results from eject and
        // upload alike arrive in showSuccess and showError.
        surveySendPresenter = new SurveySendPresenter(this);
        ejectPatientPresenter = new EjectPatientPresenter(this);

    }

    @Override
    public void onClick(View v) {
        // Only the start button is given this listener, and the check keeps any other view from
        // starting the survey.
        if( v.equals(startSurveyBtn)){
            Intent intent = new Intent(this, ActivitySurvey.class);

            intent.putExtra("patient", patient);
            // The survey bundle and document are copied straight from the starting intent, so
            // whatever the caller passed reaches ActivitySurvey as it was.
            intent.putExtra("survey_bundle", getIntent().getSerializableExtra("survey_bundle"));
            intent.putExtra("document", getIntent().getSerializableExtra("document"));

            IntentHelper.launchIntent(this, intent);
            // Finishing takes this screen off the back stack, so leaving the survey does not come
            // back here.
            this.finish();
        }
    }

    /**
     * Back always returns to the waiting screen, never to whichever screen opened this one, and
     * asks it to skip its finish dialog, as no survey was filled.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, ActivityWaitingForPatient.class);
        intent.putExtra("finish_dialog_needed",false);
        IntentHelper.launchIntent(this,intent);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if( id == R.id.settings_menu_item ){
            // The settings screen is started for a result under SETTINGS_RC, and the action it
            // returns is handled in onActivityResult.
            SettingsOpener.openSettingsWithPassword(this, SETTINGS_RC);
        }

        // Every item is reported as handled by returning true, including items other than
        // settings.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or other results are ignored. On OK, the action extra from settings chooses
        // between eject and forced upload, and any other action does nothing.
        if( resultCode == Activity.RESULT_OK ) {
            if( requestCode == SETTINGS_RC ){
                String type = data.getExtras().getString("action");
                if( type.equals("eject_patient")){
                    // Eject sends the user token, device name, device id and saved language; on
                    // success, showSuccess receives eject_patient and returns to the waiting
                    // screen.
                    ejectPatientPresenter.startEjectPatient(this, DatabaseHelper.getInstance().readLoggedInUser().getUserToken(), DeviceIdentifiers.getDeviceName(this), DeviceIdentifiers.getDeviceId(this), sharedPreffer.loadPreferences("lang"));
                } else if( type.equals("force_send_survey")){
                    String token = DatabaseHelper.getInstance().readLoggedInUser().getUserToken();
                    // Forced upload sends the patient and survey bundle read in onCreate; its
                    // success only hides the progress bar, because showSuccess acts on
                    // eject_patient alone.
                    surveySendPresenter.startSurveyUpload(this, token, patient, surveyBundle, sharedPreffer.loadPreferences("lang"));
                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // Applying the saved font size on every resume picks up a size changed in settings while
        // this screen was paused.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_cont), FontUtil.loadFontSize(this));
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errorMessage, String code) {
        progressBar.setVisibility(View.GONE);
        DialogHelper.showError(this, errorMessage);
    }


    @Override
    public void showSuccess(Object... args) {
        progressBar.setVisibility(View.GONE);

        // The first argument names the finished action; only eject_patient leads away from this
        // screen.
        if( args[0].toString().equals("eject_patient") ){
            Intent intent = new Intent(this, ActivityWaitingForPatient.class);
            IntentHelper.launchIntent(this,intent);
            finish();
        }
    }
}
