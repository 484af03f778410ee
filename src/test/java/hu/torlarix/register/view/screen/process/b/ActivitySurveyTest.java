/*
 * Robolectric tests fill ActivitySurvey in portrait, the class default, and in one landscape test,
 * then check what is sent to save_tablet_records. start opens survey 5 with the given questions
 * for a patient whose address is stored. item reads portrait rows, while page and next step
 * through the landscape pager. The stubbed save answer carries a PDF URL, which the survey is
 * expected to pass to ActivityShowDocument as signed_pdf. The tests check required-field
 * validation (a dialog plus red row backgrounds), the sent form keys, a confirmation for a
 * doubtful phone number, and that closing the survey drops its answers.
 */
package hu.torlarix.register.view.screen.process.b;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.c.ActivityShowDocument;
import hu.torlarix.register.view.survey.base.BaseSurveyView;

import static hu.torlarix.register.support.Fixtures.options;
import static hu.torlarix.register.support.Fixtures.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Filling a survey in portrait and in landscape, and sending it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class ActivitySurveyTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        // The pdf value is what the survey forwards as signed_pdf after a successful send.
        clinic.answer("save_tablet_records", new JSONObject().put("pdf", "http://127.0.0.1/filled.pdf"));
    }

    /** Opens the survey for the patient, whose address is stored. */
    private ActivitySurvey start(JSONObject... questions) throws Exception {
        // The patient's address is put into the extra here, so the address question later sends it
        // even though the test types none of it.
        Intent intent = Fixtures.surveyIntent(app, Fixtures.survey("5", questions), true)
                .putExtra("patient", new Patient(Fixtures.patient().put("pt_address_country", "HU")
                        .put("pt_address_zip", "9021").put("pt_address_city", "Gyor").put("pt_address_street", "Baross ut 7.")));
        return Robolectric.buildActivity(ActivitySurvey.class, intent).setup().get();
    }

    /** The survey view at a position of the portrait list (0 is the welcome text). */
    private static View item(ActivitySurvey activity, int position) {
        // The portrait rows sit in the container named landscape_views_cont. Question n of start
        // is at position n, because position 0 holds the welcome text.
        return ((ViewGroup) activity.findViewById(R.id.landscape_views_cont)).getChildAt(position);
    }

    private static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static int background(View view) {
        // Casts to ColorDrawable, which fails on a null background. That is why the checks at 236
        // and 237 test for null first.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void portraitChecksRequiredAnswersSendsThemAndOpensSigning() throws Exception {
        // The six questions land at positions 1 to 6 of the portrait list.
        ActivitySurvey activity = start(question("text", "complaint", "Complaint", true),
                options(question("select", "smoker", "Smoker?", true), "s1", "Never", "s2", "Daily"),
                options(question("multiselect", "allergy", "Allergies", false), "a", "Pollen", "b", "Dust", "c", "Cats"),
                question("yesno", "pregnant", "Pregnant?", true),
                question("name", "pt_name", "Name", true),
                question("address", "pt_address", "Address", true));
        View send = activity.findViewById(R.id.send_survey_portrait_mode_btn);

        // The first send has nothing typed. idle runs the main-looper work that shows the dialog.
        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("This field is required.", dialogMessage());
        int red = ContextCompat.getColor(app, R.color.red_light);
        // Only the text row at 1 and the yes/no row at 4 are marked red. Rows 5 and 6 may have no
        // background or another colour.
        assertEquals(red, background(item(activity, 1)));
        assertEquals(red, background(item(activity, 4)));
        assertTrue(item(activity, 5).getBackground() == null || background(item(activity, 5)) != red);
        assertTrue(item(activity, 6).getBackground() == null || background(item(activity, 6)) != red);
        // Nothing is sent while a required answer is missing.
        assertTrue(clinic.requests("save_tablet_records").isEmpty());

        ((EditText) item(activity, 1).findViewById(R.id.survey_edit)).setText("Headache");
        ((Spinner) item(activity, 2).findViewById(R.id.select_spinner)).setSelection(2);
        // Checking children 0 and 2 gives keys a and c. The multiselect sends keys joined by ';'
        // ("a;c"), while the select sends the label ("Daily").
        ViewGroup allergies = item(activity, 3).findViewById(R.id.multiselect_cont);
        ((CheckBox) allergies.getChildAt(0)).setChecked(true);
        ((CheckBox) allergies.getChildAt(2)).setChecked(true);
        ((Spinner) item(activity, 4).findViewById(R.id.select_spinner)).setSelection(1);
        ((EditText) item(activity, 5).findViewById(R.id.lastname_edit)).setText("Nagy");
        shadowOf(Looper.getMainLooper()).idle();
        send.performClick();
        // peek leaves the started intent in place, so getNextStartedActivityForResult at 263 can
        // still take it.
        ClinicServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Map<String, String> form = clinic.lastForm("save_tablet_records");
        assertEquals("5", form.get("document_id"));
        assertEquals(Fixtures.TOKEN, form.get("user_token"));
        assertEquals("Headache", form.get("complaint"));
        assertEquals("Daily", form.get("smoker"));
        assertEquals("a;c", form.get("allergy"));
        assertEquals("1", form.get("pregnant"));
        // The name question sends _lastname and _firstname keys. "Eva" and pt_id 1001 come from
        // Fixtures.patient, and "Nagy" was typed.
        assertEquals("Nagy", form.get("pt_name_lastname"));
        assertEquals("Eva", form.get("pt_name_firstname"));
        assertEquals("1001", form.get("pt_id"));
        // The address is sent as separate pt_address_* keys, taken from the patient extra given in
        // start.
        assertEquals("Baross ut 7.|Gyor|9021", String.join("|",
                form.get("pt_address_street"), form.get("pt_address_city"), form.get("pt_address_zip")));
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivityShowDocument.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1/filled.pdf", next.getStringExtra("signed_pdf"));

        // A RESULT_OK from the document screen finishes the survey with RESULT_OK and leaves the
        // static surveyBundle null.
        shadowOf(activity).receiveResult(next, Activity.RESULT_OK, new Intent().putExtra("document", next.getSerializableExtra("document")));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(ActivitySurvey.surveyBundle);
    }

    @Test
    public void portraitAsksBeforeSendingAnInvalidRequiredPhone() throws Exception {
        // The fields entry maps the phone question to the pt_phone_number key.
        JSONObject phone = question("phone", "phone", "Phone", true)
                .put("fields", new JSONArray().put(new JSONObject().put("field", "pt_phone_number")));
        ActivitySurvey activity = start(phone, question("name", "pt_name", "Name", true));
        View view = item(activity, 1);
        View send = activity.findViewById(R.id.send_survey_portrait_mode_btn);
        ((EditText) view.findViewById(R.id.phone_country_code_edit)).setText("36");
        ((EditText) view.findViewById(R.id.phone_area_edit)).setText("30");
        ((EditText) view.findViewById(R.id.phone_number_edit)).setText("12");

        send.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The phone number seems to be invalid. Please check it.\n\n+363012", dialogMessage());
        assertTrue(clinic.requests("save_tablet_records").isEmpty());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ClinicServer.waitFor(() -> clinic.requests("save_tablet_records").size() == 1);
        assertEquals("12", clinic.lastForm("save_tablet_records").get("pt_phone_number"));

        ((EditText) view.findViewById(R.id.phone_number_edit)).setText("1234567");
        send.performClick();
        // Sent without asking: the latest dialog is the progress dialog, closed by the answer.
        ClinicServer.waitFor(() -> clinic.requests("save_tablet_records").size() == 2
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("1234567", clinic.lastForm("save_tablet_records").get("pt_phone_number"));
    }

    @Test
    public void closingDropsTheAnswersSoTheSameDocumentOpensEmpty() throws Exception {
        // Made first, as Fixtures.surveyIntent clears the kept answers itself.
        Intent again = Fixtures.surveyIntent(app, Fixtures.survey("5", question("text", "complaint", "Complaint", true)), true);
        ActivitySurvey activity = start(question("text", "complaint", "Complaint", true));
        ((EditText) item(activity, 1).findViewById(R.id.survey_edit)).setText("Headache");
        // Closing asks first, and the positive button confirms.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // Built from the intent made before the first survey, the new survey shows an empty
        // answer.
        ActivitySurvey next = Robolectric.buildActivity(ActivitySurvey.class, again).setup().get();
        assertEquals("", ((EditText) item(next, 1).findViewById(R.id.survey_edit)).getText().toString());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeRefusesNextOnAnUnfilledRequiredPageAndSendsFromTheLast() throws Exception {
        ActivitySurvey activity = start(question("text", "complaint", "Complaint", true),
                question("textarea", "notes", "Notes", false));
        // Lets the pager and its fragments settle before the first tap.
        shadowOf(Looper.getMainLooper()).idle();

        // From the welcome page, next moves to the first question at 1. A second next is refused
        // there because the required text is empty.
        next(activity);
        assertEquals(1, activity.pager.getCurrentItem());
        next(activity);
        assertEquals(1, activity.pager.getCurrentItem());
        assertEquals("This field is required.", dialogMessage());

        ((EditText) page(activity).findViewById(R.id.survey_edit)).setText("Headache");
        next(activity);
        assertEquals(2, activity.pager.getCurrentItem());
        // The last page's button reads "End survey", and pressing it sends the form.
        assertEquals("End survey", ((TextView) page(activity).findViewById(R.id.next_question_btn)).getText().toString());
        ((EditText) page(activity).findViewById(R.id.survey_edit)).setText("None");
        // lastForm is null because no save has been sent yet.
        assertNull(clinic.lastForm("save_tablet_records"));
        next(activity);
        ClinicServer.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);

        Map<String, String> form = clinic.lastForm("save_tablet_records");
        assertEquals("Headache", form.get("complaint"));
        assertEquals("None", form.get("notes"));
    }

    private static BaseSurveyView page(ActivitySurvey activity) {
        // fragmentSurveyMap is keyed by pager position, so this is the view of the page currently
        // shown.
        return activity.fragmentSurveyMap.get(activity.pager.getCurrentItem()).getBaseSurveyView();
    }

    /**
     * idle runs the work the click posts, so paging or the dialog is in place before the caller
     * asserts.
     */
    private static void next(ActivitySurvey activity) {
        page(activity).findViewById(R.id.next_question_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
