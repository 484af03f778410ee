/*
 * Robolectric tests open ActivityShowDocument with the document and patient extras the dashboard
 * would pass for digital signing. open waits until finish_btn is enabled, which happens once the
 * PDF is shown. The tests then check the rendered pages and that signing starts only after every
 * required checkbox is ticked. assertRefused presses finish and expects no activity started plus
 * the checkbox message.
 */
package hu.torlarix.register.view.screen.process.c;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.d.ActivitySigning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading a document and accepting it before signing. */
@RunWith(RobolectricTestRunner.class)
public class ActivityShowDocumentTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        // The served PDF renders as two pages in the viewer.
        clinic.file("/doc.pdf", Fixtures.pdf());
    }

    /** Opens the document as the dashboard does for digital signing, once its PDF is shown. */
    private ActivityShowDocument open(JSONObject json) throws Exception {
        // Only the first document and the patient are taken from the dashboard intent.
        Intent dashboard = Fixtures.dashboardIntent(clinic, "signed", json);
        Intent intent = new Intent(app, ActivityShowDocument.class)
                .putExtra("document", ((ArrayList<Document>) dashboard.getSerializableExtra("documents")).get(0))
                .putExtra("patient", dashboard.getSerializableExtra("patient"));
        ActivityShowDocument activity = Robolectric.buildActivity(ActivityShowDocument.class, intent).setup().get();
        // finish_btn stays disabled until the document is shown.
        ClinicServer.waitFor(() -> activity.findViewById(R.id.finish_btn).isEnabled());
        return activity;
    }

    /**
     * Each checkbox id names a container. The click goes to its inner my_cb_checkbox.
     */
    private static void tick(ActivityShowDocument activity, int checkbox) {
        activity.findViewById(checkbox).findViewById(R.id.my_cb_checkbox).performClick();
    }

    private void assertRefused(ActivityShowDocument activity) {
        activity.findViewById(R.id.finish_btn).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.please_check_the_checkbox),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void showsThePdfNativelyAndNeedsTheCheckboxBeforeSigning() throws Exception {
        ActivityShowDocument activity = open(Fixtures.document("21", "patient", clinic.url("/doc.pdf")));

        // The PDF is fetched exactly once.
        assertEquals(1, clinic.requests("/doc.pdf").size());
        // The viewer's first child holds one view per PDF page.
        ViewGroup pages = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.pdf_viewer)).getChildAt(0);
        assertEquals(2, pages.getChildCount());

        assertRefused(activity);
        tick(activity, R.id.document_checkbox);
        activity.findViewById(R.id.finish_btn).performClick();

        Intent signing = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ActivitySigning.class.getName(), signing.getComponent().getClassName());
        assertEquals("21", ((Document) signing.getSerializableExtra("document")).getId());

        // A RESULT_OK from signing finishes this screen with RESULT_OK and returns document 21 in
        // the result.
        shadowOf(activity).receiveResult(signing, Activity.RESULT_OK, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("21", ((Document) shadowOf(activity).getResultIntent().getSerializableExtra("document")).getId());
    }

    @Test
    public void multiCheckboxNeedsAllFour() throws Exception {
        // With document_checkbox set to "multi", four extra boxes appear. The main box and three
        // of the four are still refused.
        ActivityShowDocument activity = open(Fixtures.document("22", "patient", clinic.url("/doc.pdf"))
                .put("document_checkbox", "multi"));
        tick(activity, R.id.document_checkbox);
        tick(activity, R.id.document_checkbox_multi_1);
        tick(activity, R.id.document_checkbox_multi_2);
        tick(activity, R.id.document_checkbox_multi_3);

        assertRefused(activity);
        tick(activity, R.id.document_checkbox_multi_4);
        activity.findViewById(R.id.finish_btn).performClick();

        assertEquals(ActivitySigning.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
