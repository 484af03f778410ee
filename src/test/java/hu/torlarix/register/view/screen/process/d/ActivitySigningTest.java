package hu.torlarix.register.view.screen.process.d;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
import java.util.List;
import java.util.Map;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 10: signing a document on the screen, the patient's date and signature, then the doctor's. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySigningTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Fixtures.logIn();
        clinic.answer("upload_signature_to_document", new JSONObject().put("psd_id", "5"));
    }

    /** A stroke with the finger across the ink view. */
    private static void draw(View ink) {
        long now = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {80, 50}, {140, 30}, {200, 60}};
        for (int i = 0; i < points.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, points[i][0], points[i][1], 0);
            ink.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void uploadsThePatientsDateAndSignatureThenTheDoctors() throws Exception {
        Intent dashboard = Fixtures.dashboardIntent(clinic, "signed", Fixtures.document("41", "both", "http://127.0.0.1/41.pdf"));
        Intent intent = new Intent(app, ActivitySigning.class)
                .putExtra("document", ((ArrayList<Document>) dashboard.getSerializableExtra("documents")).get(0))
                .putExtra("patient", dashboard.getSerializableExtra("patient"));
        ActivitySigning activity = Robolectric.buildActivity(ActivitySigning.class, intent).setup().get();
        View finish = activity.findViewById(R.id.finish_btn);

        finish.performClick();
        assertEquals(app.getString(R.string.please_sign), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(clinic.requests("upload_signature_to_document").isEmpty());

        draw(activity.findViewById(R.id.ink_date));
        draw(activity.findViewById(R.id.ink_signature));
        finish.performClick();
        ClinicServer.waitFor(() -> clinic.requests("upload_signature_to_document").size() == 2 && finish.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.date_signature_cont).getVisibility());
        assertFalse(activity.isFinishing());

        draw(activity.findViewById(R.id.ink_signature));
        finish.performClick();
        ClinicServer.waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        List<RecordedRequest> uploads = clinic.requests("upload_signature_to_document");
        String[] signers = {"date", null, "doctor"};
        assertEquals(3, uploads.size());
        for (int i = 0; i < 3; i++) {
            Map<String, String> parts = ClinicServer.parts(uploads.get(i));
            assertEquals(signers[i], parts.get("signer"));
            assertEquals("1001", parts.get("patient_id"));
            assertEquals("41", parts.get("document_id"));
            assertEquals(Fixtures.TOKEN, parts.get("user_token"));
            assertEquals("image.jpg", parts.get("Filedata"));
        }
    }
}
