/*
 * Starts ActivityStartSurvey with the extras a survey document carries, as Fixtures.surveyIntent
 * builds them, but aimed at this screen with its own welcome text. The test checks that the
 * welcome text shows and the clinic logo is fetched from the test server. It then follows the
 * start button into ActivitySurvey, where the survey's one question must be shown.
 */
package hu.torlarix.register.view.screen.etc;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.model.User;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start-survey screen, started by intent. */
@RunWith(RobolectricTestRunner.class)
public class ActivityStartSurveyTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();

    @Test
    public void showsTheWelcomeAndLogoThenStartsTheSurvey() throws Exception {
        JSONObject login = Fixtures.login();
        // Pointing the logo URL at the test server makes the logo download visible as a recorded
        // request.
        login.getJSONObject("clinic").put("clinic_logo_url", clinic.url("/logo.png"));
        DatabaseHelper.getInstance().insertLoggedInUser(new User(login));
        // setClass retargets the survey intent to this screen, and the later welcome_text replaces
        // the one surveyIntent put in.
        Intent intent = Fixtures.surveyIntent(RuntimeEnvironment.getApplication(),
                Fixtures.survey("21", Fixtures.question("text", "complaint", "Complaint", true)), true)
                .setClass(RuntimeEnvironment.getApplication(), ActivityStartSurvey.class)
                .putExtra("welcome_text", "Hello, please begin");
        ActivityStartSurvey activity = Robolectric.buildActivity(ActivityStartSurvey.class, intent).setup().get();

        assertEquals("Hello, please begin", ((TextView) activity.findViewById(R.id.welcome_tv)).getText().toString());
        // The logo loads in the background, so the test polls until its request has arrived.
        ClinicServer.waitFor(() -> !clinic.requests("/logo.png").isEmpty());

        activity.findViewById(R.id.start_survey_btn).performClick();
        // The start button passes on the patient and the survey bundle, then finishes this screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySurvey.class.getName(), next.getComponent().getClassName());
        assertEquals("1001", ((Patient) next.getSerializableExtra("patient")).getPatientId());
        assertEquals("21", ((SurveyBundle) next.getSerializableExtra("survey_bundle")).getDocumentId());
        assertTrue(activity.isFinishing());

        ActivitySurvey survey = Robolectric.buildActivity(ActivitySurvey.class, next).setup().get();
        ViewGroup questions = survey.findViewById(R.id.landscape_views_cont);
        // The question view for field "complaint" sits at child index 1 of the question container.
        assertEquals("complaint", ((BaseSurveyView) questions.getChildAt(1)).getSurvey().getField());
    }
}
