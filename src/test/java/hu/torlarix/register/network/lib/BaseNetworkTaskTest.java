package hu.torlarix.register.network.lib;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.network.api.SendScannedSignedDocumentTask;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertEquals;

/** The answers a multipart upload gets, as SendScannedSignedDocumentTask reports them. */
@RunWith(RobolectricTestRunner.class)
public class BaseNetworkTaskTest {

    private static final String METHOD = "upload_signed_document";
    @Rule
    public final ClinicServer clinic = new ClinicServer();

    @Test
    public void reportsSuccessOrTheErrorOfEachAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Document document = new Document(Fixtures.document("61", "patient", "http://127.0.0.1/61.pdf"), "");
        Patient patient = new Patient(Fixtures.patient());
        String parseError = app.getString(R.string.api_error_parse_error);
        Object[][] cases = {
                {new MockResponse().setBody("{\"success\":true,\"response\":{\"psd_id\":\"9\"}}"), null},
                {new MockResponse().setBody("{\"success\":false,\"error\":{\"message\":\"Document is locked\"}}"), "Document is locked"},
                {new MockResponse().setResponseCode(500).setBody("{\"success\":true,\"response\":{}}"),
                        app.getString(R.string.server_status_not_200_300) + "\nStatus is:500"},
                {new MockResponse().setBody("<html>Bad gateway</html>"), parseError},
                {new MockResponse().setBody("{\"success\":true}"), parseError},
        };
        for (Object[] answer : cases) {
            clinic.answer(METHOD, (MockResponse) answer[0]);
            List<String> reported = new ArrayList<>();
            new SendScannedSignedDocumentTask(app, (SendScannedSignedDocumentTask.SendScannedSignedDocumentCallback) reported::add,
                    Fixtures.TOKEN, document, patient, null).execute();
            ClinicServer.waitFor(() -> !reported.isEmpty());
            assertEquals(answer[1], reported.get(0));
        }
    }
}
