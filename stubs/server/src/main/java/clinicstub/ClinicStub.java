// Stand-in for the clinic's API server (not the real server): answers the app's calls under /api/mobile/
// from a data file (stubs/server/clinic.json), and serves the PDFs and logo it writes under /files/.
// Usage: ClinicStub [port=8080] [data file=stubs/server/clinic.json] [files folder=<data file's folder>/target/files]
package clinicstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ClinicStub {

    /** A patient's document and what was sent for it. */
    static final class Doc {
        String id;
        String patientId;
        JSONObject json;
        String pdf;                                            // path under the base URL
        boolean outdated;
        final List<String> lines = new ArrayList<>();          // text of its current PDF
        final Map<String, String> answers = new LinkedHashMap<>();
        final Map<String, File> uploads = new LinkedHashMap<>(); // signer (patient, date, doctor, scan) -> file
    }

    /** An error answer: success false with this message and code. */
    static final class Fail extends RuntimeException {
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");
    private static final Set<String> CONTROL_FIELDS = Set.of("user_token", "document_id", "lang", "method");

    private final int port;
    private final File files;
    private final JSONObject clinic;
    private final JSONArray users;
    private final JSONObject tablets;
    private final Map<String, JSONObject> patients = new LinkedHashMap<>();
    private final Map<String, Doc> docs = new LinkedHashMap<>();
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private int fileCount;

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        PDFBOX_LOG.setLevel(Level.SEVERE);
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/clinic.json").toAbsolutePath();
        if (args.length < 2 && !Files.exists(data)) {
            data = Paths.get("clinic.json").toAbsolutePath();
        }
        File files = args.length > 2 ? new File(args[2]) : data.getParent().resolve("target/files").toFile();
        System.setProperty("pdfbox.fontcache", files.getAbsoluteFile().getParent());
        new ClinicStub(port, data, files.getAbsoluteFile()).start();
    }

    ClinicStub(int port, Path data, File files) throws IOException {
        this.port = port;
        this.files = files;
        JSONObject root = new JSONObject(Files.readString(data, UTF_8));
        clinic = root.getJSONObject("clinic");
        users = root.getJSONArray("users");
        tablets = root.getJSONObject("tablets");
        for (Object p : root.getJSONArray("patients")) {
            patients.put(((JSONObject) p).getString("pt_id"), (JSONObject) p);
        }
        JSONObject documents = root.getJSONObject("documents");
        for (String patientId : documents.keySet()) {
            for (Object o : documents.getJSONArray(patientId)) {
                Doc d = new Doc();
                d.json = (JSONObject) o;
                d.id = d.json.getString("document_id");
                d.patientId = patientId;
                d.outdated = d.json.optInt("document_outdated", 1) == 1;
                d.lines.add("Patient: " + patientName(patientId) + " (" + patientId + ")");
                d.lines.add("Document " + d.id + " (" + d.json.optString("document_type") + "), to be signed by: "
                        + d.json.optString("document_signer", "none"));
                d.lines.add("Placeholder text of this document, written by the clinic API stand-in.");
                for (Object q : d.json.optJSONArray("fields", new JSONArray())) {
                    d.lines.add("- " + ((JSONObject) q).optString("label") + " [" + ((JSONObject) q).optString("type") + "]");
                }
                d.pdf = "files/doc/" + d.id + ".pdf";
                Pdf.write(new File(files, "doc/" + d.id + ".pdf"), d.json.getString("document_name"), d.lines, Map.of());
                docs.put(d.id, d);
            }
        }
        Pdf.logo(new File(files, clinic.optString("logo", "logo.png")));
    }

    void start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/mobile/", this::api);
        server.createContext("/files/", this::file);
        server.start();
        System.out.println("Clinic API stand-in listening on http://127.0.0.1:" + port + "/ (files in " + files + ")");
    }

    // ---- HTTP ----

    private void api(HttpExchange ex) throws IOException {
        String line = ex.getRequestMethod() + " " + ex.getRequestURI();
        try {
            Map<String, String> query = Http.form(ex.getRequestURI().getRawQuery());
            Http.Body body = Http.read(ex);
            Map<String, String> f = new LinkedHashMap<>(query);
            f.putAll(body.fields);
            f.remove("method");
            StringBuilder shown = new StringBuilder();
            body.fields.forEach((k, v) -> shown.append(' ').append(k).append('=').append(show(k, v)));
            body.files.forEach((k, p) -> shown.append(' ').append(k).append('=').append(p.filename).append('(').append(p.data.length).append(" bytes)"));
            line += shown;
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + port) + "/";
            String path = ex.getRequestURI().getPath();
            String call = path.startsWith("/stub/") ? path : path.substring("/api/mobile/".length()) + "?method=" + query.get("method");
            JSONObject answer;
            try {
                answer = new JSONObject().put("success", true).put("response", call(call, f, body.files, base));
                line += " -> ok";
            } catch (Fail fail) {
                answer = new JSONObject().put("success", false)
                        .put("error", new JSONObject().put("message", fail.getMessage()).put("code", fail.code));
                line += " -> error " + fail.code + ": " + fail.getMessage();
            }
            Http.send(ex, 200, "application/json; charset=utf-8", answer.toString().getBytes(UTF_8));
        } catch (Exception e) {
            line += " -> 500 " + e;
            Http.send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(UTF_8));
        }
        System.out.println(line);
    }

    private static String show(String key, String value) {
        if (key.contains("password")) {
            return "***";
        }
        String v = value.replaceAll("\\s+", " ");
        return v.length() > 40 ? v.substring(0, 40) + "..." : v;
    }

    /** Serves a file under the files folder: document PDFs, saved and signed PDFs, uploads, the logo. */
    private void file(HttpExchange ex) throws IOException {
        File f = new File(files, ex.getRequestURI().getPath().substring("/files/".length())).getCanonicalFile();
        if (!f.toPath().startsWith(files.getCanonicalFile().toPath()) || !f.isFile()) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 404");
            Http.send(ex, 404, "text/plain", "not found".getBytes(UTF_8));
            return;
        }
        String name = f.getName().toLowerCase();
        String type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        byte[] data = Files.readAllBytes(f.toPath());
        System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + f.getName() + " (" + data.length + " bytes)");
        Http.send(ex, 200, type, data);
    }

    // ---- the calls ----

    private JSONObject call(String call, Map<String, String> f, Map<String, Http.Part> files, String base) throws IOException {
        if (call.equals("account.php?method=login")) {
            return login(f, base);
        }
        if (!tokens.containsKey(f.getOrDefault("user_token", ""))) {
            throw new Fail("invalid_token", "Invalid or expired user token. Please log in again.");
        }
        switch (call) {
            case "clinics.php?method=get_tablet_device_patient":
                return poll(f);
            case "patients.php?method=get_tablet_records":
                return records(f, base);
            case "patients.php?method=save_tablet_records":
                return save(f, base);
            case "clinics.php?method=reset_tablet_device_patient":
                return reset(f);
            case "documents.php?method=get_document_pdf":
                return documentPdf(f);
            case "documents.php?method=upload_signature_to_document":
                return upload(f, files, f.getOrDefault("signer", "patient"));
            case "documents.php?method=upload_signed_document":
                return upload(f, files, "scan");
            default:
                throw new Fail("unknown_method", "Unknown call: " + call);
        }
    }

    private JSONObject login(Map<String, String> f, String base) {
        for (Object o : users) {
            JSONObject u = (JSONObject) o;
            if (u.getString("email").equalsIgnoreCase(f.getOrDefault("email", "").trim())
                    && u.getString("password").equals(f.getOrDefault("password", ""))) {
                String token = UUID.randomUUID().toString().replace("-", "");
                tokens.put(token, u);
                JSONObject doctor = new JSONObject().put("dr_id", u.getString("dr_id")).put("dr_name", u.getString("dr_name"))
                        .put("dr_email", u.getString("email")).put("dr_level", u.optString("dr_level", "doctor"))
                        .put("rights", u.getJSONArray("rights"));
                JSONObject clinicAnswer = new JSONObject().put("clinic_name", clinic.getString("clinic_name"))
                        .put("clinic_logo_url", base + "files/" + clinic.optString("logo", "logo.png"));
                return new JSONObject().put("usertoken", token).put("doctor", doctor).put("clinic", clinicAnswer);
            }
        }
        throw new Fail("wrong_login", "Wrong e-mail address or password.");
    }

    private JSONObject poll(Map<String, String> f) {
        JSONObject tablet = tablets.optJSONObject(f.getOrDefault("tablet_device_name", ""), new JSONObject());
        return new JSONObject()
                .put("tablet_device_patient", tablet.optString("patient", "0"))
                .put("tablet_device_lang", tablet.optString("lang", "hu"))
                .put("welcome_text", clinic.optString("welcome_text"))
                .put("clinic_use_documents_type", tablet.optString("documents_type", clinic.optString("use_documents_type", "signed")))
                .put("clinic_use_document", clinic.optString("use_document", "1"));
    }

    private JSONObject records(Map<String, String> f, String base) {
        String patientId = f.getOrDefault("pt_id", "");
        JSONArray documents = new JSONArray();
        for (Doc d : docs.values()) {
            if (d.patientId.equals(patientId)) {
                documents.put(documentJson(d, base));
            }
        }
        return new JSONObject()
                .put("patient_data", patients.containsKey(patientId) ? patients.get(patientId) : JSONObject.NULL)
                .put("birthday_error_text", clinic.optString("birthday_error_text"))
                .put("documents", documents);
    }

    /** The document as the app reads it: its PDF URL, outdated flag, and the saved answers as the fields' values. */
    private static JSONObject documentJson(Doc d, String base) {
        JSONObject o = new JSONObject(d.json.toString());
        o.put("document_pdf_file", base + d.pdf).put("document_outdated", d.outdated ? 1 : 0);
        for (Object q : o.optJSONArray("fields", new JSONArray())) {
            JSONObject question = (JSONObject) q;
            if (d.answers.containsKey(question.getString("field"))) {
                question.put("value", d.answers.get(question.getString("field")));
            }
            for (Object s : question.optJSONArray("fields", new JSONArray())) {
                JSONObject sub = (JSONObject) s;
                if (d.answers.containsKey(sub.getString("field"))) {
                    sub.put("value", d.answers.get(sub.getString("field")));
                }
            }
        }
        return o;
    }

    private JSONObject save(Map<String, String> f, String base) throws IOException {
        Doc d = doc(f.get("document_id"));
        String patientId = f.getOrDefault("pt_id", d.patientId);
        if (!patientId.equals(d.patientId)) {
            throw new Fail("wrong_patient", "Document " + d.id + " does not belong to patient " + patientId + ".");
        }
        JSONObject patient = patients.get(patientId);
        Map<String, String> labels = new HashMap<>();
        for (Object q : d.json.optJSONArray("fields", new JSONArray())) {
            labels.put(((JSONObject) q).getString("field"), ((JSONObject) q).optString("label"));
        }
        d.answers.clear();
        d.lines.clear();
        for (Map.Entry<String, String> e : f.entrySet()) {
            String key = e.getKey();
            if (CONTROL_FIELDS.contains(key)) {
                continue;
            }
            d.answers.put(key, e.getValue());
            if (key.startsWith("pt_") && !key.equals("pt_id") && !key.equals("pt_password")) {
                patient.put(key, e.getValue());
            }
            d.lines.add(labels.getOrDefault(key, key) + ": " + (key.contains("password") ? "***" : e.getValue()));
        }
        if (!f.containsKey("pt_name") && (f.containsKey("pt_name_lastname") || f.containsKey("pt_name_firstname"))) {
            patient.put("pt_name", (patient.optString("pt_name_title") + " " + patient.optString("pt_name_lastname") + " "
                    + patient.optString("pt_name_firstname")).trim());
        }
        d.lines.add(0, "Patient: " + patientName(patientId) + " (" + patientId + "), saved " + LocalDateTime.now().withNano(0));
        d.lines.add(1, "");
        d.pdf = "files/survey/" + d.id + "-" + (++fileCount) + ".pdf";
        Pdf.write(new File(files, d.pdf.substring("files/".length())), d.json.getString("document_name"), d.lines, Map.of());
        // The new answers need new signatures, unless the clinic uses no documents or no one signs this one.
        d.uploads.clear();
        d.outdated = clinic.optString("use_document", "1").equals("1") && !d.json.optString("document_signer", "none").equals("none");
        return new JSONObject().put("document_id", d.id).put("pdf", base + d.pdf);
    }

    /** Stores an uploaded signature or scan; the document is signed once every signer it needs has uploaded. */
    private JSONObject upload(Map<String, String> f, Map<String, Http.Part> files, String signer) throws IOException {
        Doc d = doc(f.get("document_id"));
        if (f.containsKey("patient_id") && !f.get("patient_id").equals(d.patientId)) {
            throw new Fail("wrong_patient", "Document " + d.id + " does not belong to patient " + f.get("patient_id") + ".");
        }
        Http.Part part = files.get("Filedata");
        if (part == null || part.data.length == 0) {
            throw new Fail("missing_file", "No file was uploaded (Filedata).");
        }
        String name = part.filename == null ? "" : part.filename;
        // The app names every upload image.jpg whatever it holds: name the stored file by its content.
        String ext = part.data[0] == (byte) 0x89 && part.data.length > 3 && part.data[1] == 'P' ? "png"
                : part.data[0] == (byte) 0xFF && part.data.length > 1 && part.data[1] == (byte) 0xD8 ? "jpg"
                : name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
        if (!d.outdated) {
            d.uploads.clear(); // a signed document signed again: a new round of signatures
        }
        File out = new File(this.files, "upload/" + d.id + "-" + signer + "-" + (++fileCount) + "." + ext);
        out.getParentFile().mkdirs();
        Files.write(out.toPath(), part.data);
        d.uploads.put(signer, out);
        String needed = d.json.optString("document_signer", "none");
        boolean patientSigned = d.uploads.containsKey("patient");
        boolean doctorSigned = d.uploads.containsKey("doctor");
        boolean signed = d.uploads.containsKey("scan")
                || (needed.equals("patient") && patientSigned)
                || (needed.equals("doctor") && doctorSigned)
                || (needed.equals("both") && patientSigned && doctorSigned)
                || (needed.equals("none") && (patientSigned || doctorSigned));
        if (signed) {
            d.outdated = false;
            List<String> lines = new ArrayList<>(d.lines);
            lines.add("");
            lines.add("Signed " + LocalDateTime.now().withNano(0) + " by: " + String.join(", ", d.uploads.keySet()));
            d.pdf = "files/signed/" + d.id + "-" + (++fileCount) + ".pdf";
            Pdf.write(new File(this.files, d.pdf.substring("files/".length())), d.json.getString("document_name") + " (signed)", lines, d.uploads);
        }
        return new JSONObject().put("document_id", d.id).put("signer", signer).put("file", out.getName()).put("signed", signed ? 1 : 0);
    }

    private JSONObject documentPdf(Map<String, String> f) {
        Doc d = doc(f.get("psd_id"));
        if (d.outdated) {
            throw new Fail("not_signed", "Document " + d.id + " has not been signed yet.");
        }
        return new JSONObject().put("psd_id", d.id).put("psd_file", d.pdf);
    }

    private JSONObject reset(Map<String, String> f) {
        String name = f.getOrDefault("tablet_device_name", "");
        JSONObject tablet = tablets.optJSONObject(name);
        String was = tablet == null ? "0" : tablet.optString("patient", "0");
        if (tablet != null) {
            tablet.put("patient", "0");
        }
        return new JSONObject().put("tablet_device_name", name).put("previous_patient", was).put("tablet_device_patient", "0");
    }

    private Doc doc(String id) {
        Doc d = docs.get(id == null ? "" : id);
        if (d == null) {
            throw new Fail("unknown_document", "No document with id " + id + ".");
        }
        return d;
    }

    private String patientName(String patientId) {
        JSONObject p = patients.get(patientId);
        return p == null ? "?" : p.optString("pt_name");
    }
}
