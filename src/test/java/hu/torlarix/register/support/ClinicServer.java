package hu.torlarix.register.support;

import android.net.Uri;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import hu.torlarix.register.constants.URLS;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The clinic's API for the tests: a MockWebServer on 127.0.0.1 that the app is pointed at through
 * URLS.changeURL. Each API call is answered by its "method" (login, get_tablet_device_patient, ...)
 * with the answer the test set; a file is answered by its path. Every request is recorded. As a
 * JUnit rule it runs for each test.
 */
public class ClinicServer extends ExternalResource {

    private final MockWebServer server = new MockWebServer();
    private final Map<String, MockResponse> answers = new ConcurrentHashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();

    @Override
    protected void before() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return answer(request);
            }
        });
        server.start();
        URLS.changeURL(RuntimeEnvironment.getApplication(), url("/"));
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    public String url(String path) {
        return server.url(path).toString();
    }

    /** Answers the API method with {"success": true, "response": response}; returns that answer, e.g. to delay it. */
    public MockResponse answer(String method, JSONObject response) throws JSONException {
        MockResponse answer = json(new JSONObject().put("success", true).put("response", response));
        answers.put(method, answer);
        return answer;
    }

    /** Answers the API method with {"success": false, "error": {"message", "code"}}; returns that answer, e.g. to delay it. */
    public MockResponse fail(String method, String message, String code) throws JSONException {
        JSONObject error = new JSONObject().put("message", message).put("code", code);
        MockResponse answer = json(new JSONObject().put("success", false).put("error", error));
        answers.put(method, answer);
        return answer;
    }

    /** Answers a method or a path with any response, e.g. a file's bytes or an HTTP error. */
    public void answer(String methodOrPath, MockResponse response) {
        answers.put(methodOrPath, response);
    }

    public void file(String path, byte[] bytes) {
        answer(path, new MockResponse().setBody(new Buffer().write(bytes)));
    }

    private MockResponse answer(RecordedRequest request) {
        synchronized (requests) {
            requests.add(request);
        }
        MockResponse response = answers.get(key(request));
        return response != null ? response : new MockResponse().setResponseCode(404);
    }

    /** The requests made to a method (or a path), oldest first. */
    public List<RecordedRequest> requests(String methodOrPath) {
        List<RecordedRequest> found = new ArrayList<>();
        synchronized (requests) {
            for (RecordedRequest request : requests) {
                if (key(request).equals(methodOrPath)) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    /** The form fields of the last request to a method, or null if it wasn't called. */
    public Map<String, String> lastForm(String method) {
        List<RecordedRequest> found = requests(method);
        if (found.isEmpty()) {
            return null;
        }
        Map<String, String> form = new java.util.LinkedHashMap<>();
        String body = found.get(found.size() - 1).getBody().clone().readUtf8();
        Uri parsed = Uri.parse("?" + body);
        for (String name : parsed.getQueryParameterNames()) {
            form.put(name, parsed.getQueryParameter(name));
        }
        return form;
    }

    /** The text parts of a multipart request by name; a file part gives its file name. */
    public static Map<String, String> parts(RecordedRequest request) {
        Map<String, String> parts = new java.util.LinkedHashMap<>();
        String body = request.getBody().clone().readString(java.nio.charset.StandardCharsets.ISO_8859_1);
        java.util.regex.Matcher part = java.util.regex.Pattern.compile(
                "name=\"([^\"]+)\"(?:; filename=\"([^\"]*)\")?[^\\n]*\r\n(?:[^\r\n]+\r\n)*\r\n(.*?)\r\n--",
                java.util.regex.Pattern.DOTALL).matcher(body);
        while (part.find()) {
            parts.put(part.group(1), part.group(2) != null ? part.group(2) : part.group(3));
        }
        return parts;
    }

    private static String key(RecordedRequest request) {
        String method = request.getRequestUrl().queryParameter("method");
        return method != null ? method : request.getRequestUrl().encodedPath();
    }

    private static MockResponse json(JSONObject body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body.toString());
    }

    /** Runs the main looper until the condition holds, while network threads answer; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
