/*
 * Puts the settings screen behind a password dialog. The dialog shows the logged-in user's email,
 * checks the typed password with a login API call, and starts ActivitySettings with the password
 * as an extra only if the login succeeds. The button handlers are replaced after the dialog is
 * shown, so the dialog stays open while the request runs and after a wrong password. A requestCode
 * of -1 starts settings without expecting a result, and any other value starts it for result
 * through IntentHelper.
 */
package hu.torlarix.register.util;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.User;
import hu.torlarix.register.network.api.APILogin;
import hu.torlarix.register.network.listener.APIResponseHandler;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.etc.ActivitySettings;

import org.json.JSONObject;

public class SettingsOpener {

    /**
     * requestCode passes through unchanged and later decides how ActivitySettings is launched.
     */
    public static void openSettingsWithPassword(ActivityBase activity, int requestCode) {
        showPasswordPromptAndOpenSettings(activity, requestCode);
    }

    private static void showPasswordPromptAndOpenSettings(ActivityBase activity, int requestCode) {
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_password, null);

        TextView loggedInAsTV = dialogView.findViewById(R.id.logged_in_as_label);
        loggedInAsTV.setText(ActivityBase.getLocalizedString(R.string.logged_in_as));

        final EditText passEditText = dialogView.findViewById(R.id.password_edit);
        passEditText.setHint(ActivityBase.getLocalizedString(R.string.password));

        final ProgressBar progressBar = dialogView.findViewById(R.id.password_progress_bar);

        TextView emailTv = dialogView.findViewById(R.id.email_tv);
        // A logged-in user is required here: the result is used without a null check, and its
        // email appears both in the dialog and in the login request.
        final User user = DatabaseHelper.getInstance().readLoggedInUser();
        emailTv.setText(user.getEmail());

        dialogBuilder.setView(dialogView).setTitle(ActivityBase.getLocalizedString(R.string.please_fill_pass));

        // Listeners set through the builder would dismiss the dialog on any click. These empty
        // ones only make the buttons appear and are replaced in onShow.
        dialogBuilder
                .setPositiveButton(ActivityBase.getLocalizedString(R.string.next), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }

                }).setNegativeButton(ActivityBase.getLocalizedString(R.string.cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });

        final AlertDialog alertDialog = dialogBuilder.create();

        // getButton only returns the buttons once the dialog is shown, so the real handlers are
        // attached here. Setting them directly on the button views replaces the built-in
        // dismissing behaviour.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final String passwordTyped = passEditText.getText().toString();
                        // Logs in again with the stored email, the typed password, the device
                        // identifiers and the saved "lang" preference. A successful response is
                        // what unlocks settings.
                        APILogin loginAPICall = new APILogin(activity, user.getEmail(), passwordTyped,
                                DeviceIdentifiers.getDeviceId(activity),
                                DeviceIdentifiers.getDeviceName(activity),
                                activity.sharedPreffer.loadPreferences("lang"));

                        APIResponseHandler handler = new APIResponseHandler(false, "APILogin") {

                            @Override
                            protected void onAPISuccess(JSONObject result) {
                                // The progress bar is hidden and the dialog closed before the
                                // launch, and the verified password is passed to ActivitySettings
                                // in the "password" extra.
                                progressBar.setVisibility(View.GONE);
                                alertDialog.dismiss();
                                Intent intent = new Intent(activity, ActivitySettings.class);
                                intent.putExtra("password", passwordTyped);
                                // A real request code is also stored as the "request_code" extra
                                // and the screen is started for result. A value of -1 falls back
                                // to a plain start.
                                if (requestCode != -1) {
                                    intent.putExtra("request_code", requestCode);
                                    IntentHelper.launchIntent(activity, intent, requestCode);
                                } else {
                                    IntentHelper.launchIntent(activity, intent);
                                }
                            }

                            @Override
                            protected void onAPIError(String errorMessage, String errorType) {
                                progressBar.setVisibility(View.GONE);
                                passEditText.setText("");
                                Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG).show();
                            }
                        };

                        loginAPICall.addListener(handler);
                        loginAPICall.runAsync();
                        // The bar is shown after runAsync starts the request, and both response
                        // handlers hide it again.
                        progressBar.setVisibility(View.VISIBLE);
                    }
                });
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }
}
