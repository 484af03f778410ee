/*
 * Runs the signing screen from start to finish under Robolectric, using native graphics so that
 * bitmaps hold real pixels, against a local server that records requests. The patient's date and
 * signature must both be drawn before the first two uploads are sent. The activity is then
 * recreated, and the doctor's signature is drawn and uploaded before the screen finishes with
 * RESULT_OK. draw feeds a synthetic finger stroke to an ink view. carriesInk cuts the uploaded
 * image out of a recorded multipart body and looks for a dark pixel. The test ends by checking the
 * form parts of all three uploads.
 */
package hu.torlarix.register.view.screen.process.d;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.util.FontUtil;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing a document on the screen, the patient's date and signature, then the doctor's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivitySigningTest {

    /**
     * The recorded requests for an endpoint are read back by index further down, with index 0
     * taken as the first upload the screen sent.
     */
    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The largest font the settings offer: the button row is then taller than the progress bar.
        FontUtil.saveNewFontSize(app, 10);
        // The upload endpoint's answer is set up after logging in, with its headers held back 300
        // ms so that each upload stays in flight for a while.
        Fixtures.logIn();
        // Answered after a moment, as a real upload is, so the screen lays out its loading state first.
        clinic.answer("upload_signature_to_document", new JSONObject().put("psd_id", "5"))
                .setHeadersDelay(300, TimeUnit.MILLISECONDS);
    }

    /** A stroke with the finger across the ink view. */
    private static void draw(View ink) {
        // Each event is stamped 20 ms after the one before it, so the four points make a single 60
        // ms gesture that starts at now.
        long now = SystemClock.uptimeMillis();
        float[][] points = {{20, 20}, {80, 50}, {140, 30}, {200, 60}};
        for (int i = 0; i < points.length; i++) {
            // With four points the actions run DOWN, MOVE, MOVE, UP, which is one complete touch
            // from press to release.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(now, now + i * 20, action, points[i][0], points[i][1], 0);
            ink.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** Whether the image uploaded in the request has a dark pixel, i.e. carries ink. */
    private static boolean carriesInk(RecordedRequest upload) {
        // The body is cloned because reading an okio Buffer consumes it, and ClinicServer.parts
        // reads the same request again later.
        byte[] body = upload.getBody().clone().readByteArray();
        // ISO-8859-1 maps each byte to exactly one char, so an index found in text is also the
        // byte offset in body that decodeByteArray needs.
        String text = new String(body, StandardCharsets.ISO_8859_1);
        // For example, "multipart/form-data; boundary=abc" leaves "abc".
        String boundary = upload.getHeader("Content-Type").replaceAll(".*boundary=", "");
        // The file's bytes begin after the blank line that closes the headers of the part holding
        // the first "filename="; the +4 skips that CRLF CRLF.
        int start = text.indexOf("\r\n\r\n", text.indexOf("filename=")) + 4;
        // The length runs up to the CRLF that comes before the next boundary line, so the trailing
        // delimiter is left out of the image.
        Bitmap image = BitmapFactory.decodeByteArray(body, start, text.indexOf("\r\n--" + boundary, start) - start);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Only the red channel is read, so any pixel whose red value is below 128 counts
                // as ink, whatever its other channels hold.
                if (Color.red(image.getPixel(x, y)) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void uploadsThePatientsDateAndSignatureThenTheDoctors() throws Exception {
        // The document and patient are taken from a dashboard intent built by Fixtures, so the
        // screen receives them as the dashboard would pass them.
        Intent dashboard = Fixtures.dashboardIntent(clinic, "signed", Fixtures.document("41", "both", "http://127.0.0.1/41.pdf"));
        Intent intent = new Intent(app, ActivitySigning.class)
                .putExtra("document", ((ArrayList<Document>) dashboard.getSerializableExtra("documents")).get(0))
                .putExtra("patient", dashboard.getSerializableExtra("patient"));
        ActivityController<ActivitySigning> controller = Robolectric.buildActivity(ActivitySigning.class, intent).setup();
        ActivitySigning activity = controller.get();
        View finish = activity.findViewById(R.id.finish_btn);

        // Pressing finish with nothing drawn must show the please_sign alert and send no upload.
        finish.performClick();
        assertEquals(app.getString(R.string.please_sign), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(clinic.requests("upload_signature_to_document").isEmpty());

        draw(activity.findViewById(R.id.ink_date));
        draw(activity.findViewById(R.id.ink_signature));
        finish.performClick();
        // The next frame lays out the loading state while the date uploads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Two uploads, the date and the patient's signature, must be recorded and the finish
        // button shown before the doctor's stage is checked.
        ClinicServer.waitFor(() -> clinic.requests("upload_signature_to_document").size() == 2 && finish.isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.date_signature_cont).getVisibility());
        assertFalse(activity.isFinishing());
        // Index 1 is the patient's signature, which was drawn, so its image must contain ink.
        assertTrue(carriesInk(clinic.requests("upload_signature_to_document").get(1)));

        // The tablet is turned before the doctor signs: the screen is built again, still for the doctor.
        ActivitySigning doctors = controller.recreate().get();
        assertEquals(View.GONE, doctors.findViewById(R.id.date_signature_cont).getVisibility());
        assertEquals(app.getString(R.string.doctor_signature), ((TextView) doctors.findViewById(R.id.document_name_tv)).getText().toString());
        draw(doctors.findViewById(R.id.ink_signature));
        doctors.findViewById(R.id.finish_btn).performClick();
        ClinicServer.waitFor(doctors::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(doctors).getResultCode());

        List<RecordedRequest> uploads = clinic.requests("upload_signature_to_document");
        // The signer part is expected to be "date" for the first upload, absent for the patient's
        // signature (parts.get gives null), and "doctor" for the last.
        String[] signers = {"date", null, "doctor"};
        assertEquals(3, uploads.size());
        for (int i = 0; i < 3; i++) {
            Map<String, String> parts = ClinicServer.parts(uploads.get(i));
            assertEquals(signers[i], parts.get("signer"));
            assertEquals("1001", parts.get("patient_id"));
            assertEquals("41", parts.get("document_id"));
            assertEquals(Fixtures.TOKEN, parts.get("user_token"));
            // The file part is expected under the name Filedata, with image.jpg as its filename.
            assertEquals("image.jpg", parts.get("Filedata"));
        }
    }
}
