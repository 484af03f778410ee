/*
 * Checks what APIResponseHandler passes to onAPIError when a login call fails. An API error gives
 * its own message and code, and a non-JSON body gives code json_ex. An HTTP 500 gives the status
 * text with code -1, and an unreachable server gives a connection message with code -1.
 */
package hu.torlarix.register.network.listener;

import android.app.Application;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.api.APILogin;
import hu.torlarix.register.support.ClinicServer;
import okhttp3.mockwebserver.MockResponse;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The error paths every AndroidNetworking call of the app goes through. */
@RunWith(RobolectricTestRunner.class)
public class APIResponseHandlerTest {

    @Rule
    public final ClinicServer clinic = new ClinicServer();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void errorsReachOnAPIErrorWithMessageAndCode() throws Exception {
        clinic.fail("login", "Unknown device", "dev_404");
        assertArrayEquals(new String[]{"Unknown device", "dev_404"}, login());

        clinic.answer("login", new MockResponse().setBody("<html>maintenance</html>"));
        assertEquals("json_ex", login()[1]);

        clinic.answer("login", new MockResponse().setResponseCode(500));
        assertArrayEquals(new String[]{"HTTP 500 Server Error", "-1"}, login());

        // Port 0 gets a free port. Closing the socket at the end of the try block leaves no
        // listener there, so requests to that URL fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            URLS.changeURL(app, "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
        assertArrayEquals(new String[]{"Connection error. Check your internet connection please.", "-1"}, login());
    }

    /** Runs a login call and returns what its handler's onAPIError got: message and code. */
    private String[] login() {
        // The handler sets error[1]. Only onAPIError is overridden, so a success would leave
        // error[1] null and waitFor would time out after 10 s.
        String[] error = new String[2];
        APILogin api = new APILogin(app, "doctor@clinic.example", "secret", "id", "Tablet", "en");
        api.addListener(new APIResponseHandler(false, "test") {
            @Override
            protected void onAPIError(String errorMessage, String code) {
                error[0] = errorMessage;
                error[1] = code;
            }
        });
        api.runAsync();
        ClinicServer.waitFor(() -> error[1] != null);
        return error;
    }
}
