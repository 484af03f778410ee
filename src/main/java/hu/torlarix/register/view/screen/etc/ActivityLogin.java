/*
 * Login screen: on Android 12 and later it asks for BLUETOOTH_CONNECT, and it jumps straight to
 * ActivityWaitingForPatient when the database already holds a logged-in user. Otherwise a click on
 * the button collects the credentials, device id and name, and the saved language, and passes them
 * to LoginPresenter. The presenter reports back through the MVPView methods: showLoading shows the
 * progress bar, and showError or showSuccess hide it and re-enable the button. A long press on the
 * version label opens a settings dialog that switches the API base URL or the PDF viewer mode.
 */
package hu.torlarix.register.view.screen.etc;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.constants.PdfViewerSettings;
import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.presenter.LoginPresenter;
import hu.torlarix.register.util.AppVersionHelper;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.IntentHelper;
import hu.torlarix.register.util.LayoutTextSizeChanger;

import pub.devrel.easypermissions.EasyPermissions;

public class ActivityLogin extends ActivityBase implements MVPView, View.OnClickListener {

    /**
     * Passed to EasyPermissions when requesting, and it comes back in onRequestPermissionsResult,
     * which forwards it.
     */
    final int PERM_RC = 101; //perm requestcode
    Button loginBtn;
    ProgressBar progressBar;
    EditText emailEdit;
    EditText passwordEdit;
    TextView loginLabelTv;
    TextView appVerTv;
    LoginPresenter loginPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //engedelyek
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            String[] perms = {Manifest.permission.BLUETOOTH_CONNECT};

            // The request and its rationale text appear only when the permission is not already
            // granted.
            if (!EasyPermissions.hasPermissions(this, perms)) {
                EasyPermissions.requestPermissions(this
                        , "This permission is required to run this application."
                        , PERM_RC
                        , perms);
            }
        }

        //Loggedin user kérdezés, Ha már be van jelentkezve
        //menjen rögtön az Android_Waiting_ForPatient_Screenre.
        if(DatabaseHelper.getInstance().readLoggedInUser()!=null){
            // A stored logged-in user skips the form; the same intent and extra are built on a
            // successful login in showSuccess.
            Intent intent=new Intent(this,ActivityWaitingForPatient.class);
            intent.putExtra("finish_dialog_needed",false);
            IntentHelper.launchIntent(this,intent);
            // finish() only marks the activity to close, so onCreate carries on below and still
            // inflates the layout and creates the presenter.
            finish();
        }

        setContentView(R.layout.activity_login);
        appVerTv = findViewById(R.id.app_ver_tv_on_login_screen);
        progressBar = findViewById(R.id.progressbar);
        emailEdit = findViewById(R.id.email_edit);
        passwordEdit = findViewById(R.id.password_edit);
        loginBtn = findViewById(R.id.login_btn);
        loginLabelTv = findViewById(R.id.login_label_tv);

        // The presenter gets this activity as its MVPView, so its results arrive in showLoading,
        // showError and showSuccess.
        loginPresenter = new LoginPresenter(this);

        loginBtn.setOnClickListener(this);
        loginBtn.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Fills the form with fixed demo values. Returning false leaves the long press
                // unconsumed, so on release the normal click can also run and start a login with
                // them.
                emailEdit.setText("demo@demo.example");
                passwordEdit.setText("demo");
                return false;
            }
        });

        appVerTv.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                showSettingsDialog();
                return false;
            }
        });
        refreshAppUrlChangerTv();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(
                requestCode, permissions, grantResults, this);
    }
    @Override
    public void onClick(View v) {
        if(v.equals(loginBtn)){
            // Disabled so repeated taps can't start parallel logins; only showError and
            // showSuccess enable it again.
            loginBtn.setEnabled(false);
            String deviceName = DeviceIdentifiers.getDeviceName(this);
            String deviceId = DeviceIdentifiers.getDeviceId(this);
            String password = passwordEdit.getText().toString();
            String email = emailEdit.getText().toString();
            // Same "lang" preference that ActivityBase used to pick the locale, so the server
            // receives the language the UI is shown in.
            String language = sharedPreffer.loadPreferences("lang");
            loginPresenter.startLogin(this,email,password,deviceId,deviceName,language);
        }
    }


    @Override
    public void showLoading() {
        // Only shows the bar; hiding it is left to showError and showSuccess.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(String errorMessage, String code) {
        // Re-enabled so the user can correct the input and try again.
        loginBtn.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        // Only the message is shown; the code is not passed to the dialog.
        DialogHelper.showError(this,errorMessage);
    }

    @Override
    public void showSuccess(Object... args) {
        loginBtn.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);

        Intent intent=new Intent(this,ActivityWaitingForPatient.class);
        intent.putExtra("finish_dialog_needed",false);
        IntentHelper.launchIntent(this,intent);
        // Finishing removes the login screen, so back from the waiting screen does not return
        // here.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume, so a font size saved on the settings screen takes effect when
        // returning here.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(findViewById(R.id.main_cont), FontUtil.loadFontSize(this));
    }

    private void refreshAppUrlChangerTv() {
        // Called again after a base URL is picked, so the label is rebuilt after each change.
        appVerTv.setText(AppVersionHelper.getVersionText(this));
    }

    private void showSettingsDialog() {
        // Settings submenu dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ArrayAdapter<String> settingsAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item);
        settingsAdapter.add("API URL Settings");
        settingsAdapter.add("PDF Viewer Settings");

        builder.setTitle("Settings");
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(settingsAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // The index follows the order in which items were added: 0 for the URL picker, 1
                // for the PDF settings.
                if (which == 0) {
                    // API URL Settings
                    showUrlPickerDialog();
                } else if (which == 1) {
                    // PDF Viewer Settings
                    showPdfViewerSettingsDialog();
                }
            }
        });
        builder.show();
    }

    private void showUrlPickerDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayAdapter<String> arrayAdapter = new
                ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("https://server-one.example/");
        arrayAdapter.add("https://server-two.example/");
        arrayAdapter.add("https://server-three.example/");

        // The title shows the base URL currently in use, so the user sees the value before
        // choosing one of the three fixed entries.
        builder.setTitle(URLS.GET_BASE_URL(this));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The selected item's text itself becomes the new base URL.
                String strName = arrayAdapter.getItem(which);
                URLS.changeURL(ActivityLogin.this, strName);
                refreshAppUrlChangerTv();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showPdfViewerSettingsDialog() {
        String currentUrl = URLS.GET_BASE_URL(this);
        // The effective mode includes any user override, while the default comes from the current
        // URL alone; comparing the two decides which marker goes on which entry.
        PdfViewerSettings.ViewerMode effectiveMode = PdfViewerSettings.getEffectiveMode(this);
        PdfViewerSettings.ViewerMode defaultMode = PdfViewerSettings.getDefaultMode(currentUrl);
        boolean hasOverride = PdfViewerSettings.hasOverride(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("PDF Viewer for:\n" + currentUrl);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        // Show options with current selection indicated
        String driveOption = "Google Drive Viewer";
        String nativeOption = "Native PDF Viewer";

        // Add markers to show default and current selection
        if (defaultMode == PdfViewerSettings.ViewerMode.GOOGLE_DRIVE) {
            driveOption += " (default)";
        } else {
            nativeOption += " (default)";
        }
        if (effectiveMode == PdfViewerSettings.ViewerMode.GOOGLE_DRIVE) {
            driveOption += " ✓";
        } else {
            nativeOption += " ✓";
        }

        adapter.add(driveOption);
        adapter.add(nativeOption);

        // Reset appears only when an override exists, so index 2 below can only be chosen in that
        // case.
        if (hasOverride) {
            adapter.add("Reset to Default");
        }

        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Google Drive Viewer
                    PdfViewerSettings.setModeOverride(ActivityLogin.this, PdfViewerSettings.ViewerMode.GOOGLE_DRIVE);
                    DialogHelper.showInfo(ActivityLogin.this, "PDF Viewer set to: Google Drive Viewer");
                } else if (which == 1) {
                    // Native PDF Viewer
                    PdfViewerSettings.setModeOverride(ActivityLogin.this, PdfViewerSettings.ViewerMode.NATIVE);
                    DialogHelper.showInfo(ActivityLogin.this, "PDF Viewer set to: Native PDF Viewer");
                } else if (which == 2) {
                    // Reset to Default
                    PdfViewerSettings.clearModeOverride(ActivityLogin.this);
                    // The default is looked up again from the current URL so the confirmation
                    // names the mode that now applies.
                    String defaultName = PdfViewerSettings.getModeName(PdfViewerSettings.getDefaultMode(URLS.GET_BASE_URL(ActivityLogin.this)));
                    DialogHelper.showInfo(ActivityLogin.this, "PDF Viewer reset to default: " + defaultName);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
