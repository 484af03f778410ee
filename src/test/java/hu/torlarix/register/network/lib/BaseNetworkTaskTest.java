/*
 * Checks how SendScannedSignedDocumentTask reports a multipart upload through its callback: null
 * on success, otherwise an error string. The first test answers one upload per case in turn. The
 * second covers a file that cannot be decoded as an image, which is reported without any request
 * being made. It also covers a call with every argument null, which still sends a request.
 */
package hu.torlarix.register.network.lib;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.network.api.SendScannedSignedDocumentTask;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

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
        // Each row pairs a server answer with what the callback should get, where null means
        // success. A 500 status wins over a body saying success. A non-JSON body, or success
        // without a response object, both give the parse-error text.
        Object[][] cases = {
                {new MockResponse().setBody("{\"success\":true,\"response\":{\"psd_id\":\"9\"}}"), null},
                {new MockResponse().setBody("{\"success\":false,\"error\":{\"message\":\"Document is locked\"}}"), "Document is locked"},
                {new MockResponse().setResponseCode(500).setBody("{\"success\":true,\"response\":{}}"),
                        app.getString(R.string.server_status_not_200_300) + "\nStatus is:500"},
                {new MockResponse().setBody("<html>Bad gateway</html>"), parseError},
                {new MockResponse().setBody("{\"success\":true}"), parseError},
                // A gzip answer cut short fails with an exception that has no message.
                {new MockResponse().setHeader("Content-Encoding", "gzip").setBody(new Buffer().write(new byte[]{0x1f, (byte) 0x8b, 8})),
                        "java.io.EOFException"},
        };
        for (Object[] answer : cases) {
            // Replaces the previous row's answer, so each upload sees only its own row.
            clinic.answer(METHOD, (MockResponse) answer[0]);
            assertEquals(answer[1], upload(Fixtures.TOKEN, document, patient, null));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anUnreadableImageIsReportedUnsentAndNullsAloneStillSend() throws Exception {
        clinic.answer(METHOD, new MockResponse().setBody("{\"success\":true,\"response\":{}}"));
        File scan = new File(RuntimeEnvironment.getApplication().getCacheDir(), "scan.jpg");
        // Text bytes under a .jpg name; with native graphics mode, decoding them as a bitmap
        // fails.
        Files.write(scan.toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        Document document = new Document(Fixtures.document("61", "patient", "http://127.0.0.1/61.pdf"), "");
        // The failure is reported as an error and no request reaches the server.
        assertNotNull(upload(Fixtures.TOKEN, document, new Patient(Fixtures.patient()), scan));
        assertTrue(clinic.requests(METHOD).isEmpty());

        // Every parameter null: the request goes out with the placeholder field alone.
        assertNull(upload(null, new Document(), new Patient(), null));
        // The only field sent is prevent_crash_param, with the value asserted here.
        assertEquals("prevent_crash", ClinicServer.parts(clinic.requests(METHOD).get(0)).get("prevent_crash_param"));
    }

    /** Runs the upload and returns what its callback got: null on success, else the error. */
    private static String upload(String token, Document document, Patient patient, File file) {
        // Collects callback values. The cast tells the method reference which callback interface
        // to implement.
        List<String> reported = new ArrayList<>();
        new SendScannedSignedDocumentTask(RuntimeEnvironment.getApplication(), (SendScannedSignedDocumentTask.SendScannedSignedDocumentCallback) reported::add,
                token, document, patient, file).execute();
        ClinicServer.waitFor(() -> !reported.isEmpty());
        // Only the first report is returned; waitFor has guaranteed that there is one.
        return reported.get(0);
    }
}
