/*
 * Robolectric tests for ActivityPrintSurvey, which downloads a document's PDF until canPrint is
 * set and prints it only once the read_and_accepted switch is on. The first test walks the whole
 * paper path: the dashboard tile opens the print screen, and printing writes the PDF through
 * ShadowPrintManager. The next dialog then starts CropImageActivity, which asks the camera for a
 * photo. The cropped result is uploaded as upload_signed_document, and the dashboard shows the
 * document as signed. The second test removes the downloaded file before printing, expects a
 * failed print job, and then expects the next print tap to download the PDF again.
 */
package hu.torlarix.register.view.screen.process.c;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import hu.torlarix.register.R;
import hu.torlarix.register.host.ShadowPrintManager;
import hu.torlarix.register.lib.crop.CropImageActivity;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.util.FileHelper;
import hu.torlarix.register.view.screen.process.a.ActivityDashboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Printing a document from the dashboard, then photographing, cropping and uploading the signed paper. */
@RunWith(RobolectricTestRunner.class)
public class ActivityPrintSurveyTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();

    /**
     * Presses the latest alert's positive button and runs the work that click posts.
     */
    private static void positive() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void printsThenUploadsTheCroppedPhotoAndTheDashboardShowsTheDocumentSigned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Gives FileProvider's static sCache an empty map, so path lookups for the camera output
        // start empty in this test.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
        Fixtures.logIn();
        // The clinic serves Fixtures.pdf at /saved.pdf, and url turns that path into the address
        // the document points to.
        clinic.file("/saved.pdf", Fixtures.pdf());
        clinic.answer("upload_signed_document", new JSONObject().put("psd_id", "9"));
        Intent opened = Fixtures.dashboardIntent(clinic, "printed",
                Fixtures.document("51", "patient", clinic.url("/saved.pdf")));
        // As with open(true) in the dashboard tests, certifying 1001 first lets the tile button
        // start the procedure directly.
        ActivityDashboard.birthDateCertifiedPatients.add("1001");
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class, opened).setup().get();
        ViewGroup tiles = dashboard.findViewById(R.id.dash_grid_view);
        tiles.getChildAt(0).findViewById(R.id.document_start_procedure_btn).performClick();
        // This intent is reused at 465 to hand the print result back to the dashboard.
        Intent intent = shadowOf(dashboard).getNextStartedActivityForResult().intent;
        ActivityPrintSurvey print = Robolectric.buildActivity(ActivityPrintSurvey.class, intent).setup().get();
        // canPrint turns true once the PDF download has finished.
        ClinicServer.waitFor(() -> print.canPrint);

        // The print output file is looked up by job name: the app name plus " Document".
        File printed = ShadowPrintManager.outputFile(app.getString(R.string.app_name) + " Document");
        print.findViewById(R.id.print_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the switch off, nothing is printed and the checkbox message is shown instead.
        assertFalse(printed.exists());
        assertEquals(app.getString(R.string.please_check_the_checkbox),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        positive();
        ((Switch) print.findViewById(R.id.read_and_accepted_switch)).setChecked(true);
        print.findViewById(R.id.print_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The printed bytes equal the served PDF.
        assertArrayEquals(Fixtures.pdf(), Files.readAllBytes(printed.toPath()));

        // The next step asks for a photo: the crop screen opens the camera, which writes the photo.
        positive();
        Intent cropRequest = shadowOf(print).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        Intent camera = shadowOf(crop).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        // Writes a 640x480 JPEG at quality 90 to the URI the camera intent names in EXTRA_OUTPUT,
        // as the camera would.
        try (OutputStream out = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result carries no data, so the crop screen has to read the photo from that URI.
        shadowOf(crop).receiveResult(camera, Activity.RESULT_OK, null);
        crop.findViewById(R.id.crop_done_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The upload runs after the crop result arrives, so the test waits for the print screen to
        // finish.
        shadowOf(print).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        ClinicServer.waitFor(print::isFinishing);
        // parts splits the multipart body. Filedata is expected to read "image.jpg".
        Map<String, String> parts = ClinicServer.parts(clinic.requests("upload_signed_document").get(0));
        assertEquals("51", parts.get("document_id"));
        assertEquals("1001", parts.get("patient_id"));
        assertEquals(Fixtures.TOKEN, parts.get("user_token"));
        assertEquals("image.jpg", parts.get("Filedata"));
        assertEquals(Activity.RESULT_OK, shadowOf(print).getResultCode());

        // Handing the print result to the dashboard drops the count to 0 and relabels the tile as
        // signed.
        shadowOf(dashboard).receiveResult(intent, Activity.RESULT_OK, shadowOf(print).getResultIntent());
        assertEquals("Documents to sign: 0", ((TextView) dashboard.findViewById(R.id.documents_count_tv)).getText().toString());
        assertEquals(app.getString(R.string.signed),
                ((TextView) tiles.getChildAt(0).findViewById(R.id.document_start_procedure_btn)).getText().toString());
    }

    @Test
    public void aMissingPdfFailsThePrintJobAndPrintingAgainDownloadsItAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        clinic.file("/saved.pdf", Fixtures.pdf());
        // Built without the dashboard or a login, because this test covers only the download and
        // print steps.
        Intent intent = new Intent(app, ActivityPrintSurvey.class).putExtra("signed_pdf", clinic.url("/saved.pdf"))
                .putExtra("document", new Document(Fixtures.document("51", "patient", clinic.url("/saved.pdf")), ""))
                .putExtra("patient", new Patient(Fixtures.patient()));
        ActivityPrintSurvey print = Robolectric.buildActivity(ActivityPrintSurvey.class, intent).setup().get();
        ClinicServer.waitFor(() -> print.canPrint);
        ((Switch) print.findViewById(R.id.read_and_accepted_switch)).setChecked(true);

        // The downloaded PDF is gone when the print service asks for it: the job fails instead of hanging.
        assertTrue(FileHelper.readTempFile(print, print.fileName).delete());
        print.findViewById(R.id.print_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failure shows up only as a PrintSpooler log entry starting with "Write failed".
        assertTrue(ShadowLog.getLogsForTag("PrintSpooler").stream().anyMatch(entry -> entry.msg.startsWith("Write failed")));

        // Printing again after the scan dialog is cancelled downloads the PDF again, then prints it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // After the failure, the first tap downloads again instead of printing. The request count
        // of 2 shows this, and the third tap then prints.
        print.findViewById(R.id.print_btn).performClick();
        ClinicServer.waitFor(() -> print.canPrint);
        assertEquals(2, clinic.requests("/saved.pdf").size());
        print.findViewById(R.id.print_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File printed = ShadowPrintManager.outputFile(app.getString(R.string.app_name) + " Document");
        assertArrayEquals(Fixtures.pdf(), Files.readAllBytes(printed.toPath()));
    }
}
