/*
 * Runs ActivityLogin under Robolectric against the ClinicServer rule, which answers or fails the
 * API calls named in each test and records their forms. The tests check the form and version
 * label, then a failed and a successful login with what gets stored and sent. They also check that
 * a stored user skips the form, and that the hidden menu behind the version label picks the server
 * URL and a PDF viewer mode for each URL.
 */
package hu.torlarix.register.view.screen.etc;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import hu.torlarix.register.R;
import hu.torlarix.register.constants.PdfViewerSettings;
import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.util.DeviceIdentifiers;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher screen, logging in, and the hidden settings. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    /**
     * Each test sets the answer for a call before the click that sends it, and later reads the
     * sent fields with lastForm.
     */
    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Granted before any activity is built, so each test starts with the Bluetooth permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
    }

    @Test
    public void showsTheLoginFormAndTheVersion() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        assertNotNull(activity.findViewById(R.id.email_edit));
        assertNotNull(activity.findViewById(R.id.password_edit));
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        // The expected text is fixed, so changing the app version breaks this assertion.
        assertEquals("v 1.5.0", ((TextView) activity.findViewById(R.id.app_ver_tv_on_login_screen)).getText().toString());
    }

    @Test
    public void logsInStoresTheUserAndSkipsTheFormOnceStored() throws Exception {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        ((EditText) activity.findViewById(R.id.email_edit)).setText("doctor@clinic.example");
        ((EditText) activity.findViewById(R.id.password_edit)).setText(Fixtures.PASSWORD);
        TextView loginBtn = activity.findViewById(R.id.login_btn);

        // First attempt: the server answers 401. The button is disabled while the request is out
        // and enabled again when the error arrives, so waiting for isEnabled marks the end of the
        // request.
        clinic.fail("login", "Wrong e-mail or password", "401");
        loginBtn.performClick();
        assertFalse(loginBtn.isEnabled());
        ClinicServer.waitFor(loginBtn::isEnabled);
        assertEquals("Wrong e-mail or password", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // After a failed login no user is stored.
        assertNull(DatabaseHelper.getInstance().readLoggedInUser());

        // Second attempt: the same button and fields, now with a successful answer. The activity
        // finishes once the user is stored.
        clinic.answer("login", Fixtures.login());
        loginBtn.performClick();
        ClinicServer.waitFor(activity::isFinishing);
        assertEquals(Fixtures.TOKEN, DatabaseHelper.getInstance().readLoggedInUser().getUserToken());
        // The login form carries the typed e-mail and password and the device name from
        // DeviceIdentifiers.
        assertEquals("doctor@clinic.example", clinic.lastForm("login").get("email"));
        assertEquals(Fixtures.PASSWORD, clinic.lastForm("login").get("password"));
        assertEquals(DeviceIdentifiers.getDeviceName(app), clinic.lastForm("login").get("tablet_device_name"));
        // A release build logs no request body, so the password stays out of the device log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> String.valueOf(item.msg).contains(Fixtures.PASSWORD)));
        assertOpensWaiting(activity);

        // With a user stored, a new launch finishes at once and goes straight to the waiting
        // screen without showing the form.
        ActivityLogin again = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        assertTrue(again.isFinishing());
        assertOpensWaiting(again);
    }

    private static void assertOpensWaiting(ActivityLogin activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityWaitingForPatient.class.getName(), next.getComponent().getClassName());
        // The default passed is true, so this passes only if the extra is set to false explicitly.
        assertFalse(next.getBooleanExtra("finish_dialog_needed", true));
    }

    @Test
    public void hiddenSettingsPickTheUrlAndKeepAPdfViewerPerUrl() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        // Menu row 0 is the server list; row 1 selects the second server.
        pick(activity, 0, 1);
        assertEquals("https://server-two.example/", URLS.GET_BASE_URL(app));

        // Menu row 1 is the viewer dialog. Row 0 there sets GOOGLE_DRIVE for the current URL,
        // server two. Switching back to the first server shows NATIVE, so the mode belongs to each
        // URL.
        pick(activity, 1, 0);
        assertEquals(PdfViewerSettings.ViewerMode.GOOGLE_DRIVE, PdfViewerSettings.getEffectiveMode(app));
        pick(activity, 0, 0);
        assertEquals(PdfViewerSettings.ViewerMode.NATIVE, PdfViewerSettings.getEffectiveMode(app));
        pick(activity, 0, 1);
        // On server two again, viewer row 2 removes the override, and the effective mode falls
        // back to NATIVE.
        pick(activity, 1, 2);
        assertFalse(PdfViewerSettings.hasOverride(app));
        assertEquals(PdfViewerSettings.ViewerMode.NATIVE, PdfViewerSettings.getEffectiveMode(app));
    }

    /** Long-presses the version, picks a row of the settings menu, then a row of the dialog it opens. */
    private static void pick(ActivityLogin activity, int menuRow, int row) {
        // Each step reads the latest dialog, so the menu must open before its row is clicked, and
        // the row's dialog must open before its own row is clicked.
        activity.findViewById(R.id.app_ver_tv_on_login_screen).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(menuRow);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(row);
    }
}
