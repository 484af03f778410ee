package hu.torlarix.register.support;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.User;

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
        DatabaseHelper.getInstance().insertLoggerInUser(user);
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
}
