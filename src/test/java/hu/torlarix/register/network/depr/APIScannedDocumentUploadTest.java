/*
 * Checks that APIScannedDocumentUpload sends a multipart request to upload_signed_document. The
 * request carries the token, document id, document type and patient id as text parts and the file
 * as the Filedata part. The server's response object is then handed to the listener's
 * onAPISuccess.
 */
package hu.torlarix.register.network.depr;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import hu.torlarix.register.network.listener.APIResponseHandler;
import hu.torlarix.register.support.ClinicServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The scanned document's multipart upload reaches upload_signed_document. */
@RunWith(RobolectricTestRunner.class)
public class APIScannedDocumentUploadTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void uploadsTheFieldsAndTheFile() throws Exception {
        clinic.answer("upload_signed_document", new JSONObject().put("ok", 1));
        File scan = new File(app.getCacheDir(), "scan.pdf");
        // The content is 16 ASCII bytes, which the body check expects as Content-Length.
        Files.write(scan.toPath(), "%PDF-1.4 scanned".getBytes());
        // A one-element array lets the anonymous listener store the response where waitFor can
        // poll it.
        JSONObject[] answer = new JSONObject[1];

        // Arguments, as the assertions map them: token, document id, document type, patient id,
        // then the file.
        APIScannedDocumentUpload upload = new APIScannedDocumentUpload(app, "token-1", "12", "document", "1001", scan);
        upload.addListener(new APIResponseHandler(true, "scan") {
            @Override
            protected void onAPISuccess(JSONObject response) {
                answer[0] = response;
            }
        });
        upload.runAsync();
        // Runs the main looper until the listener has stored an answer.
        ClinicServer.waitFor(() -> answer[0] != null);

        RecordedRequest request = clinic.requests("upload_signed_document").get(0);
        // parts reports a file part by its file name, so Filedata maps to "scan.pdf".
        Map<String, String> parts = ClinicServer.parts(request);
        assertEquals("token-1", parts.get("user_token"));
        assertEquals("12", parts.get("document_id"));
        assertEquals("document", parts.get("document_type"));
        assertEquals("1001", parts.get("patient_id"));
        assertEquals("scan.pdf", parts.get("Filedata"));
        String body = request.getBody().clone().readUtf8();
        // The file part goes out as application/pdf, with its byte length and then its raw
        // content.
        assertTrue(body.contains("Content-Type: application/pdf\r\nContent-Length: 16\r\n\r\n%PDF-1.4 scanned"));
        // The listener gets the inner response object from ClinicServer's success wrapper.
        assertEquals(1, answer[0].getInt("ok"));
    }
}
