/*
 * Opens ActivitySettings the way a user does: the waiting screen's menu item, then a password
 * dialog checked by a login call. The tests cover a wrong and a right password and saving font
 * size and device name. They also cover logging out to a login screen that clears the task, and
 * ejecting the patient. Stored user, poll answer and login answer are set up before the waiting
 * screen is built, because it polls as soon as it starts.
 */
package hu.torlarix.register.view.screen.etc;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.util.FontUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings behind the password (SettingsOpener), opened from the waiting screen's menu. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySettingsTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;
    private ActivityWaitingForPatient waiting;

    /**
     * Patient "0" keeps the waiting screen polling without opening the dashboard.
     * finish_dialog_needed is false, as ActivityLogin sends it.
     */
    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        clinic.answer("get_tablet_device_patient", Fixtures.poll("0", "signed"));
        clinic.answer("login", Fixtures.login());
        waiting = Robolectric.buildActivity(ActivityWaitingForPatient.class,
                new Intent().putExtra("finish_dialog_needed", false)).setup().get();
    }

    @Test
    public void passwordOpensSettingsThatSaveFontSizeAndDeviceNameThenLogOut() throws Exception {
        AlertDialog dialog = passwordDialog();
        // A 401 on the password check shows the server message as a toast and leaves the dialog
        // open for another try.
        clinic.fail("login", "Wrong password", "401");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("guess");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClinicServer.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        clinic.answer("login", Fixtures.login());
        // The login answer is replaced before confirm, so the correct password now passes the
        // check.
        ActivitySettings settings = confirm(dialog);
        ((SeekBar) settings.findViewById(R.id.font_size_seekbar)).setProgress(4);
        ((EditText) settings.findViewById(R.id.device_name_edit)).setText("Tablet 9");
        settings.findViewById(R.id.save_settings_btn).performClick();
        // The font size is saved at once on the click.
        assertEquals(4, FontUtil.loadFontSize(app));
        // The device name isn't stored until a new login call with it succeeds, so it is still the
        // old name right after the click.
        assertNotEquals("Tablet 9", DeviceIdentifiers.getDeviceName(app));
        ClinicServer.waitFor(() -> "Tablet 9".equals(DeviceIdentifiers.getDeviceName(app)));
        // The re-login sends the new device name and the stored user's password.
        assertEquals("Tablet 9", clinic.lastForm("login").get("tablet_device_name"));
        assertEquals(Fixtures.PASSWORD, clinic.lastForm("login").get("password"));

        settings.findViewById(R.id.logout_btn).performClick();
        // Logging out deletes the stored user. Because of that, the login screen built from the
        // returned intent shows its form instead of finishing.
        assertNull(DatabaseHelper.getInstance().readLoggedInUser());
        Intent toLogin = shadowOf(settings).getNextStartedActivity();
        // The login screen clears the task: back can't return to settings (or any screen) without a stored user.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class, toLogin).setup().get();
        assertFalse(login.isFinishing());
        // 18sp is converted to pixels with the display metrics; the tolerance of 0.01 allows for
        // float rounding.
        float size18 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, app.getResources().getDisplayMetrics());
        assertEquals(size18, ((TextView) login.findViewById(R.id.login_label_tv)).getTextSize(), 0.01);
    }

    @Test
    public void ejectFinishesWithTheEjectPatientResult() throws Exception {
        ActivitySettings settings = confirm(passwordDialog());
        settings.findViewById(R.id.eject_patient_btn).performClick();
        // Eject asks for confirmation first; idling the main looper lets the finish posted by the
        // positive button run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The waiting screen reads this result, RESULT_OK with action eject_patient, to act on the
        // request it started with code 101.
        assertEquals("eject_patient", shadowOf(settings).getResultIntent().getStringExtra("action"));
    }

    private AlertDialog passwordDialog() {
        // The dialog only exists after the main looper has run the menu handling.
        shadowOf(waiting).clickMenuItem(R.id.settings_menu_item);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Confirms the right password and starts the settings screen with the intent the dialog sent. */
    private ActivitySettings confirm(AlertDialog dialog) {
        ((EditText) dialog.findViewById(R.id.password_edit)).setText(Fixtures.PASSWORD);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ClinicServer.waitFor(() -> !dialog.isShowing());
        // Settings must be started for a result with request code 101. The test then builds it
        // from that intent by hand, since Robolectric doesn't start it.
        ShadowActivity.IntentForResult started = shadowOf(waiting).getNextStartedActivityForResult();
        assertEquals(ActivitySettings.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(101, started.requestCode);
        return Robolectric.buildActivity(ActivitySettings.class, started.intent).setup().get();
    }
}
