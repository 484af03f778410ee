/*
 * Robolectric tests for ActivityShowSignedDocument, which first asks get_document_pdf for the
 * signed file's path and then loads the PDF from that path on the clinic's base URL. The success
 * test serves files/psd/31.pdf and waits for the hider view to go, then checks the request form, a
 * single download and two rendered pages. The failure test makes the path request fail and expects
 * the error message in an alert, with the progress bar hidden.
 */
package hu.torlarix.register.view.screen.process.c;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Showing a signed document, whose PDF path the clinic gives. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShowSignedDocumentTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();

    @Test
    public void fetchesThePathAndShowsThePdfFromTheBaseUrl() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        // The path comes back without a leading slash, while the file is served at
        // "/files/psd/31.pdf". So the activity has to join the path onto the clinic's base URL.
        clinic.answer("get_document_pdf", new JSONObject().put("psd_file", "files/psd/31.pdf"));
        clinic.file("/files/psd/31.pdf", Fixtures.pdf());
        Document document = new Document(Fixtures.document("31", "patient", "http://127.0.0.1/31.pdf"), "");
        document.setSignedForGUI(true);

        ActivityShowSignedDocument activity = Robolectric.buildActivity(ActivityShowSignedDocument.class,
                new Intent(app, ActivityShowSignedDocument.class).putExtra("document", document)).setup().get();
        // hider is set to GONE only once the PDF is shown.
        ClinicServer.waitFor(() -> activity.findViewById(R.id.hider).getVisibility() == View.GONE);

        Map<String, String> form = clinic.lastForm("get_document_pdf");
        // psd_id carries the document id, 31.
        assertEquals("31", form.get("psd_id"));
        assertEquals(Fixtures.TOKEN, form.get("user_token"));
        assertEquals(1, clinic.requests("/files/psd/31.pdf").size());
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pdf_viewer)).getChildAt(0);
        assertEquals(2, pages.getChildCount());
    }

    @Test
    public void aPathTheClinicCantGiveEndsTheSpinnerWithItsMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        // The request fails with this message and the code "404".
        clinic.fail("get_document_pdf", "Document not found", "404");
        Document document = new Document(Fixtures.document("31", "patient", "http://127.0.0.1/31.pdf"), "");

        ActivityShowSignedDocument activity = Robolectric.buildActivity(ActivityShowSignedDocument.class,
                new Intent(app, ActivityShowSignedDocument.class).putExtra("document", document)).setup().get();
        ClinicServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("Document not found", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failure also ends the spinner.
        assertEquals(View.GONE, activity.findViewById(R.id.progressbar).getVisibility());
    }
}
