package hu.torlarix.register.view.screen.etc;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import hu.torlarix.register.R;
import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.support.ClinicServer;
import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1 and 2: the launcher screen, and logging in. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    private final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        clinic.start(app);
    }

    @After
    public void tearDown() throws Exception {
        clinic.stop();
    }

    @Test
    public void showsTheLoginFormAndTheVersion() {
        ActivityLogin activity = Robolectric.buildActivity(ActivityLogin.class).setup().get();

        assertNotNull(activity.findViewById(R.id.email_edit));
        assertNotNull(activity.findViewById(R.id.password_edit));
        assertTrue(activity.findViewById(R.id.login_btn).isEnabled());
        assertEquals("v 1.5.0", ((TextView) activity.findViewById(R.id.app_ver_tv_on_login_screen)).getText().toString());
    }
}
