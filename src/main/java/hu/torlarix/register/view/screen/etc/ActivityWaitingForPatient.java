package hu.torlarix.register.view.screen.etc;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.PatientPollingPresenter;
import hu.torlarix.register.util.ActivityStarter;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.SettingsOpener;
import hu.torlarix.register.view.screen.process.a.ActivityDashboard;

import java.util.ArrayList;

/**
 * Ez az oldal akkor nyílik meg, ha nincs páciens mellettünk, várakozunk. Ez az alap oldal.
 * Amíg nyitva áll, addig minden 7. másodpercben lekérdezzük magunkat.
 */


public class ActivityWaitingForPatient extends ActivityBase implements MVPView {

    Toolbar toolbar;
    TextView waitingForRecTv;
    TextView deviceNameTv;
    PatientPollingPresenter patientPollingPresenter;

    //Every 7th second we will poll
    final int POLL_CYCLE = 7000;

    //The two variables below for continously invoking the "ping" api.
    Handler handler = new Handler();
    /**
     * Each run polls once. The next poll is scheduled only from showError or from showSuccess when
     * no patient is assigned, so the loop runs through those callbacks. A reply that arrives after
     * onPause starts nothing (onResume polls again), and a reply replaces any poll still pending,
     * so only one loop runs.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            patientPollingPresenter.startPollOnce(ActivityWaitingForPatient.this,
                    true,
                    DatabaseHelper.getInstance().readLoggedInUser().getUserToken(),
                    DeviceIdentifiers.getDeviceName(ActivityWaitingForPatient.this),
                    DeviceIdentifiers.getDeviceId(ActivityWaitingForPatient.this));
        }
    };

    final int SETTINGS_RC = 101;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_for_patient);

        waitingForRecTv = findViewById(R.id.waiting_for_rec_tv);
        waitingForRecTv.setText(getLocalizedString(R.string.waiting_for_patient_from_server));
        toolbar = findViewById(R.id.toolbar);
        deviceNameTv = findViewById(R.id.device_name_tv);

        Intent createdByIntent = getIntent();
        // Defaults to true, so intents without this extra show the done dialog. This includes the
        // eject from ActivityStartSurvey.
        boolean showFinishDialog = createdByIntent.getBooleanExtra("finish_dialog_needed", true);

        if( showFinishDialog ) {
            DialogHelper.showInfoWithTitle(this, getLocalizedString(R.string.medical_records_filling_done), getLocalizedString(R.string.please_give_back_tablet_to_staff));
        }


        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.app_name);

        patientPollingPresenter = new PatientPollingPresenter(this);
    }


    /**
     * Drops any pending poll so nothing is polled while the screen is not in the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if( handler != null && runnable != null){
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every return to this screen starts the dashboard's certified-patient list empty.
        ActivityDashboard.birthDateCertifiedPatients = new ArrayList<>();

        if( handler != null && runnable != null){
            // Polls immediately rather than after POLL_CYCLE, so resuming triggers a fresh check.
            handler.post(runnable);
        }
        deviceNameTv.setText(getLocalizedString(R.string.devices_name) + "\n" +DeviceIdentifiers.getDeviceName(this));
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
            SettingsOpener.openSettingsWithPassword(this, SETTINGS_RC);
        }

        return true;
    }

    /**
     * Left empty on purpose, since polling runs constantly.
     */
    @Override
    public void showLoading() {
        //Dont show anything, blinks everytime
    }

    @Override
    public void showError(String errorMessage, String code) {
        //TODO: When showing error, handle and show nicely (like an icon maybe?) without disturbing user "flow" and dont show dialogs/toasts since this happens all the time
        Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        //ping was unsuccessful so try again in 7 seconds.
        handler.removeCallbacks(runnable);
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) handler.postDelayed(runnable, POLL_CYCLE);
    }

    @Override
    public void showSuccess(Object... args) {
        if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;
        String pollingStatus = (String)args[0]; //Whether this polling was a success or failure.

        String existingPatientId = null;
        // Expected args: [0] status, [1] patient id, [2] Patient, [3] language, [4] welcome text,
        // [5] documents, [6] birthday error text. Indexes 2 to 6 are read only when an id is
        // present.
        if( args.length > 1 ){
            existingPatientId = (String)args[1];
        }
        /**
         * If existingPatientId is non-null, and not "0".
         * Then lets start the patient data activity
         * TODO: What if we don't get success, and existingpatientid == 0 or null?
         **/
        
        if ( existingPatientId == null || existingPatientId.equals("0") ) {
            // An absent id or "0" means no patient is assigned yet, so poll again in 7000 ms.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, POLL_CYCLE);
        }
        else{
            Patient patient = (Patient) args[2];
            String lang = (String)args[3];
            String welcomeText = (String)args[4];
            ArrayList documents = (ArrayList)args[5];
            String birthdayErrorText = (String)args[6];

            //Save the language returned by the service.

            sharedPreffer.savePreferences("lang", lang);
            Log.i("LANG_", "From API: " + lang);

            Intent patientIntent = new Intent(this, ActivityDashboard.class);
            patientIntent.putExtra("patient",patient);
            patientIntent.putExtra("welcome_text", welcomeText);
            patientIntent.putExtra("birthday_error_text", birthdayErrorText);
            patientIntent.putExtra("documents", documents);

            ActivityStarter.startIntentFromActivity(this,patientIntent);
            // Finishing runs onPause, which cancels any pending poll.
            finish();
        }


    }
}
