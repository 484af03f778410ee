package hu.torlarix.register.support;

import android.content.Context;
import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.User;
import hu.torlarix.register.view.screen.etc.ActivityWaitingForPatient;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

/** The clinic's data as the API answers it, for the tests. */
public class Fixtures {

    public static final String TOKEN = "token-1";
    public static final String PASSWORD = "secret";

    /** The "response" of a login. */
    public static JSONObject login() throws JSONException {
        JSONObject doctor = new JSONObject().put("dr_id", "7").put("dr_name", "Dr. Test")
                .put("dr_email", "doctor@clinic.example")
                .put("rights", new JSONArray().put("patients").put("patients_view_masterdatas"));
        JSONObject clinic = new JSONObject().put("clinic_name", "Test Clinic")
                .put("clinic_logo_url", "http://127.0.0.1/logo.png");
        return new JSONObject().put("usertoken", TOKEN).put("doctor", doctor).put("clinic", clinic);
    }

    /** Stores the logged-in user, as a login does. */
    public static User logIn() throws JSONException {
        JSONObject response = login().put("password_added_by_android_client", PASSWORD);
        User user = new User(response);
        DatabaseHelper.getInstance().insertLoggedInUser(user);
        return user;
    }

    public static JSONObject patient() throws JSONException {
        return new JSONObject().put("pt_id", "1001").put("pt_name", "Kovacs Eva")
                .put("pt_birth", "1985-03-14").put("pt_name_firstname", "Eva")
                .put("pt_name_lastname", "Kovacs").put("pt_sex", "female")
                .put("pt_default_language", "hu");
    }

    /** A document to read and sign; signer is none, patient, doctor or both. */
    public static JSONObject document(String id, String signer, String pdfUrl) throws JSONException {
        return new JSONObject().put("document_id", id).put("document_type", "document")
                .put("document_name", "Consent " + id).put("document_pdf_file", pdfUrl)
                .put("document_outdated", 1).put("document_signer", signer)
                .put("document_checkbox", "simple");
    }

    /** A survey document with the given questions (see question()). */
    public static JSONObject survey(String id, JSONObject... questions) throws JSONException {
        JSONArray fields = new JSONArray();
        for (JSONObject question : questions) {
            fields.put(question);
        }
        return document(id, "patient", "http://127.0.0.1/survey.pdf")
                .put("document_type", "survey").put("fields", fields);
    }

    public static JSONObject question(String type, String field, String label, boolean required)
            throws JSONException {
        return new JSONObject().put("type", type).put("field", field).put("label", label)
                .put("required", required ? 1 : 0);
    }

    /** Adds options[] of value, label pairs to a select, multiselect or infoline question. */
    public static JSONObject options(JSONObject question, String... valueLabel) throws JSONException {
        JSONArray options = new JSONArray();
        for (int i = 0; i < valueLabel.length; i += 2) {
            options.put(new JSONObject().put("value", valueLabel[i]).put("label", valueLabel[i + 1]));
        }
        return question.put("options", options);
    }

    /** The "response" of get_tablet_records. */
    public static JSONObject records(JSONObject... documents) throws JSONException {
        JSONArray array = new JSONArray();
        for (JSONObject document : documents) {
            array.put(document);
        }
        return new JSONObject().put("patient_data", patient())
                .put("birthday_error_text", "Please ask the staff.").put("documents", array);
    }

    /** The "response" of get_tablet_device_patient. */
    public static JSONObject poll(String patientId, String documentsType) throws JSONException {
        return new JSONObject().put("tablet_device_patient", patientId).put("tablet_device_lang", "en")
                .put("welcome_text", "Welcome to the clinic").put("clinic_use_documents_type", documentsType)
                .put("clinic_use_document", "1");
    }

    /** A PDF of two blank pages. */
    public static byte[] pdf() {
        String page = " 0 obj <</Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]>> endobj\n";
        return ("%PDF-1.4\n1 0 obj <</Type /Catalog /Pages 2 0 R>> endobj\n2 0 obj <</Type /Pages /Kids [3 0 R 4 0 R] /Count 2>> endobj\n3"
                + page + "4" + page + "trailer <</Root 1 0 R>>\n%%EOF\n").getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    /**
     * The intent the waiting screen opens the dashboard with once the clinic assigns patient 1001
     * with these documents; documentsType "signed" is digital signing, anything else printing.
     * Needs a logged-in user.
     */
    public static Intent dashboardIntent(ClinicServer clinic, String documentsType, JSONObject... documents)
            throws JSONException {
        clinic.answer("get_tablet_device_patient", poll("1001", documentsType));
        clinic.answer("get_tablet_records", records(documents));
        ActivityWaitingForPatient waiting = Robolectric.buildActivity(ActivityWaitingForPatient.class).setup().get();
        ClinicServer.waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        return shadowOf(waiting).getNextStartedActivity();
    }

    /**
     * The intent ActivityDashboard starts a survey document with, the document built as
     * PatientPollingPresenter builds it (signed: "signed" documents type). Clears the kept bundle.
     */
    public static Intent surveyIntent(Context context, JSONObject survey, boolean signed) throws JSONException {
        Document document = new Document(survey, "Welcome to the clinic");
        document.setDigitalSignMode(signed);
        document.setClinicUseDocument(true);
        ActivitySurvey.surveyBundle = null;
        ActivitySurvey.patient = new Patient(patient());
        return new Intent(context, ActivitySurvey.class).putExtra("survey_bundle", document.getSurveyBundle())
                .putExtra("document", document).putExtra("welcome_text", "Welcome to the clinic")
                .putExtra("patient", ActivitySurvey.patient);
    }
}
