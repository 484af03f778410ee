/*
 * Builds every server endpoint from one base URL, stored in shared preferences under APP_URL, and
 * falls back to URL_RELEASE when nothing is stored. Each endpoint method appends "api/mobile/"
 * plus a PHP script and method query to that base, so a stored URL needs a trailing slash to give
 * a well-formed address. changeURL moves all endpoints, and PdfViewerSettings' keys, to a new
 * server at once.
 */
package hu.torlarix.register.constants;

import android.content.Context;

import hu.torlarix.register.util.SharedPreffer;

public class URLS {

    public static final String URL_RELEASE = "https://api.register-service.example/";
    public static final String URL_DEBUG = "https://test.register-service.example/";
    public static final String URL_EGYETEM = "https://campus.register-service.example/";

    private static final String URL_KEY = "APP_URL";
    private final static String API_CHUNK_URL = "api/mobile/";

    public static String GET_BASE_URL(Context ctx) {
        String url = new SharedPreffer(ctx).loadPreferences(URL_KEY);
        return url.equals("") ? URL_RELEASE : url;
    }

    /**
     * Stores the value as given. Saving an empty string brings back the URL_RELEASE fallback.
     */
    public static void changeURL(Context ctx, String newURL){
        new SharedPreffer(ctx).savePreferences(URL_KEY, newURL)
        ;
    }

    public static String SEND_SIGNATURE_TO_DOCUMENT_URL(Context ctx) {
        return GET_API_FULL_URL(ctx) + "documents.php?method=upload_signature_to_document";
    }

    public static String GET_SCANNED_DOCUMENT_UPLOAD_URL(Context ctx) {
        return GET_API_FULL_URL(ctx) + "documents.php?method=upload_signed_document";
    }

    public static String GET_PATIENT_POLL_URL(Context ctx) {
        return GET_API_FULL_URL(ctx) + "clinics.php?method=get_tablet_device_patient";
    }

    public static String GET_PATIENT_RECORDS(Context ctx) { return GET_API_FULL_URL(ctx) + "patients.php?method=get_tablet_records"; }

    public static String SURVEY_SEND_URL(Context ctx) {
        return GET_API_FULL_URL(ctx) + "patients.php?method=save_tablet_records";
    }

    public static String EJECT_PATIENT_URL(Context ctx) {
        return GET_API_FULL_URL(ctx) + "clinics.php?method=reset_tablet_device_patient";
    }

    public static String SIGNED_DOCUMENT_PSD_DOWNLOAD(Context ctx) {
        return GET_API_FULL_URL(ctx) + "documents.php?method=get_document_pdf";
    }

    public static String LOGIN_URL(Context ctx) { return GET_API_FULL_URL(ctx) + "account.php?method=login"; }

    /**
     * Reads preferences on every call, so each endpoint reflects the latest changeURL without a
     * restart.
     */
    private static String GET_API_FULL_URL(Context ctx) {
        return GET_BASE_URL(ctx) + API_CHUNK_URL;
    }
}
