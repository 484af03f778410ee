/*
 * Settings screen reached with the user's password in the intent: it edits the device name and
 * font size, and it offers logout and, when the caller supplied a request code, a patient-eject
 * action. Saving stores the font size at once and then repeats the login through LoginPresenter
 * with the stored user's email, the password extra and the new device name. On success the
 * presenter's first argument is saved as "device_name". Eject finishes with RESULT_OK and the
 * extra action "eject_patient" for the caller to act on. Seek bar moves resize the layout text
 * live, but only Save persists them.
 */
package hu.torlarix.register.view.screen.etc;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import hu.torlarix.register.R;
import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.User;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.LoginPresenter;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.util.SharedPreffer;

public class ActivitySettings extends ActivityBase implements View.OnClickListener, MVPView, SeekBar.OnSeekBarChangeListener {

    Toolbar toolbar;
    SeekBar fontSizeSeekBar;
    Button saveSettingsBtn;
    Button logoutBtn;
    EditText deviceNameEdit;
    TextView appVersionTv;
    TextView loggedInAsTv;
    Button ejectPatientBtn;
    TextView debugLabelTv;
    TextView fontSizeTv;
    LoginPresenter loginPresenter;
    /**
     * A second preferences helper beside the inherited sharedPreffer; this one writes the device
     * name after a successful save.
     */
    SharedPreffer sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = findViewById(R.id.toolbar);
        fontSizeSeekBar=findViewById(R.id.font_size_seekbar);
        saveSettingsBtn=findViewById(R.id.save_settings_btn);
        // Labels come through getLocalizedString, so they use the locale loaded in ActivityBase.
        saveSettingsBtn.setText(getLocalizedString(R.string.save_settings));
        logoutBtn=findViewById(R.id.logout_btn);
        logoutBtn.setText(getLocalizedString(R.string.logout));

        deviceNameEdit=findViewById(R.id.device_name_edit);
        appVersionTv=findViewById(R.id.app_version_tv);
        loggedInAsTv=findViewById(R.id.logged_in_as_tv);
        ejectPatientBtn=findViewById(R.id.eject_patient_btn);
        ejectPatientBtn.setText(getLocalizedString(R.string.finish_survey));
        debugLabelTv=findViewById(R.id.debug_label_tv);
        debugLabelTv.setText(getLocalizedString(R.string.devices_name));
        fontSizeTv=findViewById(R.id.font_size_tv);
        fontSizeTv.setText(getLocalizedString(R.string.default_font_size));

        // the password is needed to log in again when saving
        if(getIntent().getStringExtra("password")==null){
            // Save re-sends this password, so without it the screen refuses to start.
            throw new RuntimeException("A settings képernyő nem kapott intentbe jelszót, így nem indítható el.");
        }

        // -1 means the caller gave no request code, and then the eject action is hidden.
        if(getIntent().getIntExtra("request_code",-1)==-1) {ejectPatientBtn.setVisibility(View.GONE); }
        else{ ejectPatientBtn.setVisibility(View.VISIBLE);}

        loginPresenter = new LoginPresenter(this);
        sp = new SharedPreffer(this);
        setSupportActionBar(toolbar);
        // setSupportActionBar just installed the toolbar, so the action bar is non-null here.
        getSupportActionBar().setTitle(getLocalizedString(R.string.settings));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        logoutBtn.setOnClickListener(this);
        saveSettingsBtn.setOnClickListener(this);
        ejectPatientBtn.setOnClickListener(this);

        fillLoggedInAsTv();
        fillVersionTv();
        deviceNameEdit.setText(DeviceIdentifiers.getDeviceName(this));

        fontSizeSeekBar.setOnSeekBarChangeListener(this);
        // Returns false and does nothing else, so the long press has no effect.
        debugLabelTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if(v.equals(logoutBtn)){
            // The stored user is removed first, so the login screen shows its form instead of
            // skipping ahead. The login screen clears the task, so back can't return to this or
            // any other screen that needs the stored user.
            DatabaseHelper.getInstance().removeLoggedInUser();
            IntentHelper.launchIntent(this,new Intent(this,ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
        else if(v.equals(saveSettingsBtn)){
            String deviceName = deviceNameEdit.getText().toString();
            // The raw seek bar progress is the stored font size, the same number
            // LayoutTextSizeChanger applies.
            int fontSize = fontSizeSeekBar.getProgress();
            FontUtil.saveNewFontSize(this,fontSize);
            // Requires a stored logged-in user, whose email is reused for the repeat login.
            String email=DatabaseHelper.getInstance().readLoggedInUser().getEmail();
            String password = getIntent().getStringExtra("password");
            String deviceId = DeviceIdentifiers.getDeviceId(this);
            String language=sharedPreffer.loadPreferences("lang");
            // The device name is only sent here; it is written locally in showSuccess once the
            // server accepts it.
            loginPresenter.startLogin(this,email,password,deviceId,deviceName,language);
        }
        else if(v.equals(ejectPatientBtn)){
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            // Not cancelable, so the dialog closes only through Yes or Cancel.
            builder.setMessage(getLocalizedString(R.string.are_you_sure_you_eject_patient)).setCancelable(false).setPositiveButton( getLocalizedString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    //Utasítás, amit ezután csinál:
                    dialog.cancel();
                    //Activity leáll, és a kilépési opciót megadja.
                    Intent returnIntent=new Intent();
                    returnIntent.putExtra("action","eject_patient");
                    // The caller reads the "action" extra from this result to know the patient
                    // should be ejected.
                    setResult(Activity.RESULT_OK,returnIntent);
                    finish();
                }
            }).setNegativeButton( getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog alert=builder.create();
            alert.show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            finish();
        }
        // Returns true for every item, so all menu selections count as handled even if only home
        // does anything.
        return true;
    }

    @Override
    public void showLoading() {
    }

    /**
     * Falls back to a "Not logged in." text when no user is stored.
     */
    private void fillLoggedInAsTv(){
        User loggedIn=DatabaseHelper.getInstance().readLoggedInUser();
        if(loggedIn!=null){
            loggedInAsTv.setText(getLocalizedString(R.string.logged_in_as)+" "+loggedIn.getName());
        }
        else loggedInAsTv.setText(getLocalizedString(R.string.logged_in_as) + " Not logged in.");
    }

    private void fillVersionTv(){
        try {
            // On NameNotFoundException the label keeps its layout text and the URL is not
            // appended.
            PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            appVersionTv.setText("Version " + version);
            appVersionTv.append(" - API: " + URLS.GET_BASE_URL(this));
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
        }
    }

    @Override
    public void showError(String errorMessage, String code) {
        // The code is shown before the message.
        DialogHelper.showError(this,"Error: "+code+"\n\n"+errorMessage);
    }

    @Override
    public void showSuccess(Object... args) {
        // Expects the presenter to pass the saved device name as a String in args[0]; otherwise
        // the cast or index fails.
        String saveDevName=(String)args[0];
        sp.savePreferences("device_name",saveDevName);
        // Read back through DeviceIdentifiers so the field shows the name that helper now returns.
        deviceNameEdit.setText(DeviceIdentifiers.getDeviceName(this));
        DialogHelper.showInfo(this,getLocalizedString(R.string.saved_successfully));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Also fires for the setProgress call in onResume, so the preview and the restored value
        // use the same path.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_cont), progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // setProgress calls the listener only when the value changes, so the next line applies the
        // size explicitly for the case where the stored value equals the current progress.
        fontSizeSeekBar.setProgress(FontUtil.loadFontSize(this));
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_cont), FontUtil.loadFontSize(this));
    }

}
