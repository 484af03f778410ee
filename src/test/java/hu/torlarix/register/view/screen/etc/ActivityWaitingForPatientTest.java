/*
 * Drives ActivityWaitingForPatient through its poll loop with Robolectric's main looper clock.
 * Each poll reply schedules the next poll seven seconds later, whether it succeeded or failed; a
 * patient id other than "0" fetches that patient's records and opens the dashboard. The second
 * test pauses the screen while a delayed reply is still out, checks that no further poll follows
 * until resume, and that resume polls at once.
 */
package hu.torlarix.register.view.screen.etc;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.a.ActivityDashboard;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Waiting for a patient. */
@RunWith(RobolectricTestRunner.class)
public class ActivityWaitingForPatientTest {

    /**
     * API call name for the poll, used both to set its answer and to count its requests.
     */
    private static final String POLL = "get_tablet_device_patient";
    @Rule
    public final ClinicServer clinic = new ClinicServer();

    @Before
    public void setUp() throws Exception {
        Fixtures.logIn();
    }

    @Test
    public void pollsEverySevenSecondsThroughErrorsUntilAPatientsRecordsOpenTheDashboard() throws Exception {
        // Patient "0" is answered as having no patient, so the screen keeps polling.
        clinic.answer(POLL, Fixtures.poll("0", "signed"));
        ActivityWaitingForPatient activity = Robolectric.buildActivity(ActivityWaitingForPatient.class,
                new Intent().putExtra("finish_dialog_needed", false)).setup().get();

        // The first poll has been answered and the next is scheduled; only now is it safe to
        // change the answer it will get.
        awaitNextPoll();
        clinic.fail(POLL, "Server is busy", "500");
        // Advancing the looper 7 seconds fires the second poll. Its 500 is shown as a toast, and
        // it is the second request recorded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        ClinicServer.waitFor(() -> "Server is busy".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, clinic.requests(POLL).size());

        // A failed poll still schedules the next one.
        awaitNextPoll();
        clinic.answer(POLL, Fixtures.poll("1001", "signed"));
        clinic.answer("get_tablet_records", Fixtures.records(Fixtures.document("11", "patient", "http://x/11.pdf")));
        // The third poll names patient 1001. The records call is sent with pt_id 1001, and its
        // documents go into the dashboard intent.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        // One-element array so the lambda can hand back the intent it found.
        Intent[] next = new Intent[1];
        ClinicServer.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);

        assertEquals(ActivityDashboard.class.getName(), next[0].getComponent().getClassName());
        assertEquals("1001", ((Patient) next[0].getSerializableExtra("patient")).getPatientId());
        ArrayList<?> documents = (ArrayList<?>) next[0].getSerializableExtra("documents");
        assertEquals("11", ((Document) documents.get(0)).getId());
        assertEquals("1001", clinic.lastForm("get_tablet_records").get("pt_id"));
    }

    @Test
    public void aReplyAfterThePauseSchedulesNoPollAndResumingPollsAgain() throws Exception {
        clinic.answer(POLL, Fixtures.poll("0", "signed"));
        ActivityController<ActivityWaitingForPatient> controller = Robolectric.buildActivity(ActivityWaitingForPatient.class,
                new Intent().putExtra("finish_dialog_needed", false)).setup();
        ActivityWaitingForPatient activity = controller.get();
        awaitNextPoll();

        // The next poll goes out and the screen pauses before its (slow) reply arrives.
        clinic.fail(POLL, "Server is busy", "500").setHeadersDelay(500, TimeUnit.MILLISECONDS);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(7));
        controller.pause();
        ClinicServer.waitFor(() -> "Server is busy".equals(ShadowToast.getTextOfLatestToast()));
        // A reply that lands after the pause schedules no poll. Another 14 seconds, two full
        // intervals, sends no request.
        assertFalse(activity.handler.hasCallbacks(activity.runnable));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(2, clinic.requests(POLL).size());

        // Resuming sends a poll at once. It still gets the 500, so a second toast appears. Its
        // reply schedules the next poll, since the screen is now resumed.
        controller.resume();
        ClinicServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(3, clinic.requests(POLL).size());
        assertTrue(activity.handler.hasCallbacks(activity.runnable));
    }

    /** Waits until the answered poll has scheduled the next one (more than 5 s ahead). */
    private static void awaitNextPoll() {
        // A scheduled task more than 5 seconds ahead can only be the 7-second poll, not a short UI
        // task, so this waits for the reply that set it.
        ClinicServer.waitFor(() -> shadowOf(getMainLooper()).getLastScheduledTaskTime().toMillis()
                > SystemClock.uptimeMillis() + 5000);
    }
}
