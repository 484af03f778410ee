/*
 * Checks the form APISurveySend posts to save_tablet_records. ClinicServer answers that method.
 * send builds a bundle and a patient, runs the call asynchronously, and returns the URL-encoded
 * body of the latest recorded request, parsed as a query. Each form is expected to carry the
 * document id, token, language, pt_id and the survey answer. The patient's other data is sent only
 * when the bundle holds a master-data "name" question.
 */
package hu.torlarix.register.network.api;

import android.app.Application;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import hu.torlarix.register.model.MPair;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.network.listener.APIResponseHandler;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;

import static hu.torlarix.register.support.Fixtures.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class APISurveySendTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Set before each test so every runAsync gets a successful reply.
        clinic.answer("save_tablet_records", new JSONObject().put("pdf", "x"));
    }

    /** Sends a bundle of a text answer to pt_email (and a name question if masterData); returns the form. */
    private Uri send(boolean masterData) throws Exception {
        JSONArray fields = new JSONArray().put(question("text", "pt_email", "E-mail", false))
                .put(question("text", "notes", "Notes", false));
        if (masterData) {
            fields.put(question("name", "pt_name", "Name", true));
        }
        SurveyBundle bundle = new SurveyBundle("5", "Welcome", fields);
        // Index 1, because the welcome survey takes index 0; this answer differs from the email
        // stored on the patient.
        bundle.getSurveys().get(1).setValueByUser(new MPair<>("pt_email", "survey@mail.hu"));
        Patient patient = new Patient(Fixtures.patient().put("pt_email", "stored@mail.hu"));

        // The callbacks are left empty; the test reads the recorded request instead.
        APISurveySend api = new APISurveySend(app, Fixtures.TOKEN, patient, bundle, "hu");
        api.addListener(new APIResponseHandler(false, "test") {
            @Override
            protected void onAPISuccess(JSONObject response) {
            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
            }
        });
        // Counting first lets waitFor notice this call's request even though send runs twice in
        // one test.
        int before = clinic.requests("save_tablet_records").size();
        api.runAsync();
        ClinicServer.waitFor(() -> clinic.requests("save_tablet_records").size() > before);
        List<okhttp3.mockwebserver.RecordedRequest> sent = clinic.requests("save_tablet_records");
        // Prefixing "?" lets Uri read the form body as query parameters.
        return Uri.parse("?" + sent.get(sent.size() - 1).getBody().clone().readUtf8());
    }

    @Test
    public void sendsAllPatientFieldsOnlyWithMasterDataAndNeverRepeatsASurveyAnswer() throws Exception {
        Uri history = send(false);
        assertEquals("5", history.getQueryParameter("document_id"));
        assertEquals(Fixtures.TOKEN, history.getQueryParameter("user_token"));
        assertEquals("hu", history.getQueryParameter("lang"));
        // getQueryParameters lists every occurrence. A single survey value means the answer is
        // sent once and the stored email is not added beside it.
        assertEquals("[survey@mail.hu]", history.getQueryParameters("pt_email").toString());
        assertEquals("1001", history.getQueryParameter("pt_id"));
        assertNull(history.getQueryParameter("pt_name_lastname"));
        // The notes question has no answer and adds no parameter.
        assertNull(history.getQueryParameter("notes"));

        Uri masterData = send(true);
        assertEquals("[survey@mail.hu]", masterData.getQueryParameters("pt_email").toString());
        assertEquals("1001", masterData.getQueryParameter("pt_id"));
        assertEquals("Kovacs", masterData.getQueryParameter("pt_name_lastname"));
        assertEquals("1985-03-14", masterData.getQueryParameter("pt_birth"));
        // pt_companyname stays absent even when the master data is sent.
        assertNull(masterData.getQueryParameter("pt_companyname"));
    }
}
