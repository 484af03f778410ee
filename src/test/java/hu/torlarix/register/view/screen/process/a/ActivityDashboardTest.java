/*
 * Robolectric tests drive ActivityDashboard against the ClinicServer rule, which answers the
 * dashboard's requests and records them. setUp logs in and stubs the reset request, so every test
 * that ejects the patient gets an answer. open builds a dashboard for two documents and can mark
 * patient 1001 as birth-date certified before the activity is created. typeBirthDate answers the
 * birth-date dialog, and assertEjectedToWaiting checks that the reset carried the token and that
 * the waiting screen followed. The tests cover the tiles, right and wrong birth dates, finishing
 * with unsigned documents, and polling that sends the tablet back to waiting.
 */
package hu.torlarix.register.view.screen.process.a;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.etc.ActivityWaitingForPatient;
import hu.torlarix.register.view.screen.process.c.ActivityShowDocument;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard the waiting screen opens for an assigned patient. */
@RunWith(RobolectricTestRunner.class)
public class ActivityDashboardTest {

    /**
     * The rule serves whatever the tests register with answer, and keeps each request for lastForm
     * and requests to read back.
     */
    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        // Any path that ejects the patient sends this request, and assertEjectedToWaiting reads
        // the user_token from its form.
        clinic.answer("reset_tablet_device_patient", new org.json.JSONObject());
    }

    /**
     * With false the dashboard opens its birth-date dialog, which the first two tests read from
     * ShadowDialog. With true, 1001 is put into the static birthDateCertifiedPatients set before
     * the activity is built, and the test then goes straight to the done button.
     */
    private ActivityDashboard open(boolean birthDateChecked) throws Exception {
        Intent intent = Fixtures.dashboardIntent(clinic, "signed",
                Fixtures.document("11", "patient", "http://127.0.0.1/11.pdf").put("document_outdated", 0),
                Fixtures.document("12", "both", "http://127.0.0.1/12.pdf"));
        if (birthDateChecked) {
            ActivityDashboard.birthDateCertifiedPatients.add("1001");
        }
        return Robolectric.buildActivity(ActivityDashboard.class, intent).setup().get();
    }

    /**
     * Fills year, month and day, then presses the positive button. The cast is to the androidx
     * AlertDialog because that is where getButton is called.
     */
    private static void typeBirthDate(Dialog dialog, String year, String month, String day) {
        ((EditText) dialog.findViewById(R.id.birth_year_edit)).setText(year);
        ((EditText) dialog.findViewById(R.id.birth_month_edit)).setText(month);
        ((EditText) dialog.findViewById(R.id.birth_day_edit)).setText(day);
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Waits for the dashboard to finish, because the reset request and the move to the waiting
     * screen happen off the test's own call.
     */
    private void assertEjectedToWaiting(ActivityDashboard dashboard) {
        ClinicServer.waitFor(() -> dashboard.isFinishing());
        assertEquals(Fixtures.TOKEN, clinic.lastForm("reset_tablet_device_patient").get("user_token"));
        assertEquals(ActivityWaitingForPatient.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void showsTilesAndTheRightBirthDateStartsTheDueDocument() throws Exception {
        ActivityDashboard dashboard = open(false);

        GridLayout tiles = dashboard.findViewById(R.id.dash_grid_view);
        // Each document passed to open gives one tile, and the first tile is document 11.
        assertEquals(2, tiles.getChildCount());
        assertEquals("Consent 11", ((TextView) tiles.getChildAt(0).findViewById(R.id.document_name_tv)).getText().toString());
        // Both documents count as still to sign.
        assertEquals("Documents to sign: 2", ((TextView) dashboard.findViewById(R.id.documents_count_tv)).getText().toString());

        // The latest dialog is the birth-date prompt the dashboard shows on start.
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The test treats 1985-3-14 as the patient's birth date.
        typeBirthDate(dialog, "1985", "3", "14");

        assertFalse(dialog.isShowing());
        // The started document is 12, not the first tile's 11.
        Intent started = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        assertEquals(ActivityShowDocument.class.getName(), started.getComponent().getClassName());
        assertEquals("12", ((Document) started.getSerializableExtra("document")).getId());
    }

    @Test
    public void threeWrongBirthDatesShowTheServersTextAndEject() throws Exception {
        ActivityDashboard dashboard = open(false);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // The three wrong dates each change one part of the right date: day, then month, then
        // year.
        typeBirthDate(dialog, "1985", "3", "15");
        // After the first miss the dialog stays open and shows its error text.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.birth_date_error_tv).getVisibility());
        typeBirthDate(dialog, "1985", "4", "14");
        typeBirthDate(dialog, "1986", "3", "14");

        // After the third miss the dialog closes and nothing is started until the alert is
        // confirmed.
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please ask the staff.", shadowOf(alert).getTitle().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEjectedToWaiting(dashboard);
    }

    @Test
    public void doneWithUnsignedDocumentsAsksBeforeEjecting() throws Exception {
        // The birth date is already certified here, so no dialog stands between the test and the
        // done button.
        ActivityDashboard dashboard = open(true);

        dashboard.findViewById(R.id.all_documents_done_btn).performClick();

        // Nothing is reset while the question is still open.
        assertTrue(clinic.requests("reset_tablet_device_patient").isEmpty());
        AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.not_all_documents_signed_r_u_sure), shadowOf(question).getMessage().toString());
        question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEjectedToWaiting(dashboard);
    }

    @Test
    public void pollingReturnsToWaitingWhenThePatientIsTakenOff() throws Exception {
        Intent intent = Fixtures.dashboardIntent(clinic, "signed", Fixtures.document("11", "patient", "http://127.0.0.1/11.pdf"));
        // The poll answer is registered before the activity starts, so the dashboard's polling
        // reads it.
        clinic.answer("get_tablet_device_patient", Fixtures.poll("0", "signed"));

        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class, intent).setup().get();

        // Only the move to the waiting screen is checked here, not the reset request.
        ClinicServer.waitFor(() -> dashboard.isFinishing());
        assertEquals(ActivityWaitingForPatient.class.getName(),
                shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
    }
}
