/*
 * Checks when survey question views let the user page on and which answer they record, building
 * the views through ActivitySurvey from questions made by Fixtures. open starts the activity with
 * one survey and keeps its landscape_views_cont. view first lets 200 ms of main-looper time pass,
 * so edits made through type and select have taken effect before a view is read again. Choice
 * questions record their answer in the Survey, and patient questions write into the shared
 * ActivitySurvey.patient. The last test builds two patient views directly rather than through the
 * activity.
 */
package hu.torlarix.register.view.survey.base;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.patient.SurveyAutoEmailEnabledView;
import hu.torlarix.register.view.survey.patient.SurveyContactEmailView;

import static hu.torlarix.register.support.Fixtures.options;
import static hu.torlarix.register.support.Fixtures.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey views' rules for a filled answer and what they save, built as the portrait survey builds them. */
@RunWith(RobolectricTestRunner.class)
public class BaseSurveyViewTest {

    private ViewGroup list;

    @Before
    public void setUp() throws Exception {
        Fixtures.logIn();
    }

    /**
     * Every test uses survey id "5" and passes true as the last argument of surveyIntent.
     */
    private void open(JSONObject... questions) throws Exception {
        ActivitySurvey activity = Robolectric.buildActivity(ActivitySurvey.class, Fixtures.surveyIntent(
                RuntimeEnvironment.getApplication(), Fixtures.survey("5", questions), true)).setup().get();
        list = activity.findViewById(R.id.landscape_views_cont);
    }

    /**
     * Idling on every fetch means each check sees the state after the previous edit's queued work
     * has run.
     */
    private BaseSurveyView view(int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return (BaseSurveyView) list.getChildAt(position);
    }

    private void type(int position, int id, String text) {
        ((EditText) view(position).findViewById(id)).setText(text);
    }

    private void select(int position, int item) {
        ((Spinner) view(position).findViewById(R.id.select_spinner)).setSelection(item);
    }

    /**
     * getSendable returns a pair, and its second element is the answer text that is checked below.
     */
    private String answer(int position) {
        return view(position).getSurvey().getSendable().second;
    }

    @Test
    public void requiredChoicesNeedAnAnswerAndSaveItInTheSurvey() throws Exception {
        // All four questions are required, and each is built with option keys and labels where it
        // has any.
        open(options(question("select", "smoker", "Smoker?", true), "s1", "Never", "s2", "Daily"),
                options(question("multiselect", "allergy", "Allergies", true), "a", "Pollen", "b", "Dust"),
                question("yesno", "pregnant", "Pregnant?", true),
                question("checkbox", "consent", "I agree", true));
        // The questions given to open sit at children 1 to 4, so child 0 is not one of them.
        for (int i = 1; i <= 4; i++) {
            // The field name is used as the failure message, so a failing assert names the
            // question.
            assertFalse(view(i).getSurvey().getField(), view(i).canPageTowards());
        }

        // The expected row "Never|b|0|1" shows what each view saves: the select saves its label
        // ("Never", not "s1"), the multiselect saves the key of the ticked box ("b"), spinner item
        // 2 of the yes/no saves "0", and a ticked checkbox saves "1".
        select(1, 1);
        ((CheckBox) ((ViewGroup) view(2).findViewById(R.id.multiselect_cont)).getChildAt(1)).setChecked(true);
        select(3, 2);
        ((CheckBox) view(4).findViewById(R.id.survey_checkbox)).setChecked(true);
        for (int i = 1; i <= 4; i++) {
            assertTrue(view(i).getSurvey().getField(), view(i).canPageTowards());
        }
        assertEquals("Never|b|0|1", String.join("|", answer(1), answer(2), answer(3), answer(4)));

        // Going back to item 0 clears the saved answer to "" and blocks paging again, which means
        // item 0 is not an answer.
        select(1, 0);
        assertFalse(view(1).canPageTowards());
        assertEquals("", answer(1));
        ((CheckBox) ((ViewGroup) view(2).findViewById(R.id.multiselect_cont)).getChildAt(1)).setChecked(false);
        assertFalse(view(2).canPageTowards());
        assertEquals("", answer(2));
    }

    @Test
    public void patientQuestionsCheckTheirFieldsAndSaveThemInThePatient() throws Exception {
        // Only the contact e-mail is optional; the login, name, address and gender questions are
        // required.
        open(question("email", "pt_contact_email", "E-mail", false),
                question("login", "pt_email", "Login", true),
                question("name", "pt_name", "Name", true),
                question("address", "pt_address", "Address", true),
                question("gender", "pt_sex", "Sex", true));
        // The views write straight into this static patient, so the values are read from it after
        // each edit.
        Patient patient = ActivitySurvey.patient;

        // The empty optional e-mail passes, a partial address such as "eva@" is refused, and a
        // full address passes and is saved.
        assertTrue(view(1).canPageTowards());
        type(1, R.id.email_edit, "eva@");
        assertFalse(view(1).canPageTowards());
        type(1, R.id.email_edit, "eva@mail.hu");
        assertTrue(view(1).canPageTowards());
        assertEquals("eva@mail.hu", patient.getContactEmail());

        assertTrue(view(2).canPageTowards());
        type(2, R.id.email_edit, "login@mail.hu");
        type(2, R.id.pass1_edit, "pw1");
        // The login passes only once both password fields hold the same text: "pw1" against "pw2"
        // is refused.
        assertFalse(view(2).canPageTowards());
        type(2, R.id.pass2_edit, "pw2");
        assertFalse(view(2).canPageTowards());
        type(2, R.id.pass2_edit, "pw1");
        assertTrue(view(2).canPageTowards());
        assertEquals("login@mail.hu", patient.getEmail());
        // The password is read from getMapForNewPatient under pt_password.
        assertEquals("pw1", patient.getMapForNewPatient().get("pt_password"));
        // An invalid login e-mail followed by a press on next must open a dialog with the
        // field_is_required text.
        type(2, R.id.email_edit, "login@");
        view(2).findViewById(R.id.next_question_btn).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.field_is_required),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        assertTrue(view(3).canPageTowards());
        type(3, R.id.firstname_edit, "");
        assertFalse(view(3).canPageTowards());
        type(3, R.id.firstname_edit, "Anna");
        assertEquals("Anna", patient.getFirstName());
        // No log message may contain the typed first name.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Anna")));

        // The address needs street, city and zip before it passes, and the country comes out as HU
        // without being typed.
        assertFalse(view(4).canPageTowards());
        type(4, R.id.street_edit, "Fo utca 1");
        type(4, R.id.city_edit, "Pecs");
        assertFalse(view(4).canPageTowards());
        type(4, R.id.zip_edit, "7621");
        assertTrue(view(4).canPageTowards());
        assertEquals("Fo utca 1|Pecs|7621|HU", String.join("|",
                patient.getAddress(), patient.getCity(), patient.getZip(), patient.getCountry()));

        assertTrue(view(5).canPageTowards());
        // Choosing no gender saves the string "null" and blocks paging; choosing male saves "male"
        // and allows it.
        view(5).findViewById(R.id.no_gender_click).performClick();
        assertFalse(view(5).canPageTowards());
        assertEquals("null", patient.getSex());
        view(5).findViewById(R.id.male_click).performClick();
        assertTrue(view(5).canPageTowards());
        assertEquals("male", patient.getSex());
    }

    @Test
    public void contactEmailTakesOrdinaryAddressesAndAutoEmailSavesAnUntick() throws Exception {
        // A single plain question is enough here, because the activity only supplies the context
        // and ActivitySurvey.patient.
        open(question("text", "note", "Note", false));
        Patient patient = ActivitySurvey.patient;
        // Auto-email is set to "1" before the view is built, and the box is then expected to start
        // ticked.
        patient.setAutoEmailEnabled("1");
        BaseSurveyView contact = new SurveyContactEmailView(list.getContext(),
                new Survey(question("email", "pt_contact_email", "E-mail", false), "contact"), null);
        BaseSurveyView autoEmail = new SurveyAutoEmailEnabledView(list.getContext(),
                new Survey(question("checkbox", "pt_autoemail_enable", "Auto e-mail", false), "auto"), null);

        ((EditText) contact.findViewById(R.id.email_edit)).setText("Eva-2@mail.clinic.hu");
        assertTrue(contact.canPageTowards());
        assertEquals("Eva-2@mail.clinic.hu", patient.getContactEmail());

        CheckBox box = autoEmail.findViewById(R.id.survey_checkbox);
        assertTrue(box.isChecked());
        box.setChecked(false);
        // Unticking the box must save "0" into the patient.
        assertEquals("0", patient.getAutoemailEnabled());
    }
}
