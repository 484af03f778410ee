// Stand-in for the clinic's API server (not the real server): reading form and multipart bodies, sending answers.
package clinicstub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

final class Http {

    /** An uploaded file of a multipart body. */
    static final class Part {
        String filename;
        String type;
        byte[] data;
    }

    /** The fields and files of a request body. */
    static final class Body {
        final Map<String, String> fields = new LinkedHashMap<>();
        final Map<String, Part> files = new LinkedHashMap<>();
    }

    private Http() {
    }

    /** Parses a query string or an application/x-www-form-urlencoded body. */
    static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), UTF_8);
            map.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), UTF_8));
        }
        return map;
    }

    static Body read(HttpExchange ex) throws IOException {
        Body body = new Body();
        byte[] data = ex.getRequestBody().readAllBytes();
        String type = Objects.toString(ex.getRequestHeaders().getFirst("Content-Type"), "");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
            multipart(data, boundary.group(1), body);
        } else {
            body.fields.putAll(form(new String(data, UTF_8)));
        }
        return body;
    }

    /** Splits a multipart/form-data body on its boundary: parts with a filename are files, the rest fields. */
    private static void multipart(byte[] data, String boundary, Body body) {
        byte[] delimiter = ("--" + boundary).getBytes(ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(ISO_8859_1);
        int pos = indexOf(data, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 >= data.length || (data[start] == '-' && data[start + 1] == '-')) {
                break;
            }
            int headEnd = indexOf(data, "\r\n\r\n".getBytes(ISO_8859_1), start);
            int end = headEnd < 0 ? -1 : indexOf(data, next, headEnd + 4);
            if (end < 0) {
                break;
            }
            String head = new String(data, start, headEnd - start, UTF_8);
            byte[] content = Arrays.copyOfRange(data, headEnd + 4, end);
            String name = param(head, "(?<![a-z])name");
            String filename = param(head, "filename");
            if (name != null && filename == null) {
                body.fields.put(name, new String(content, UTF_8));
            } else if (name != null) {
                Part part = new Part();
                part.filename = filename;
                part.type = param(head, "content-type");
                part.data = content;
                body.files.put(name, part);
            }
            pos = end + 2;
        }
    }

    private static String param(String head, String key) {
        Matcher m = Pattern.compile("(?i)" + key + "(?:=\"([^\"]*)\"|:\\s*(\\S+))").matcher(head);
        return m.find() ? (m.group(1) != null ? m.group(1) : m.group(2)) : null;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }
}
