/*
 * Uploads a scanned signed document file for a patient as a BaseNetworkTask. The task supplies the
 * upload URL and a parameter map holding patient id, document id and type, user token and the File
 * itself. Both result hooks report to the listener's handleUploadScannedDocumentAPIDone: null on
 * success, the error code on failure. The listener given to the constructor must implement
 * SendScannedSignedDocumentCallback, since the hooks cast to it.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.network.lib.BaseNetworkTask;
import hu.torlarix.register.network.lib.NetworkResponseListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendScannedSignedDocumentTask extends BaseNetworkTask {

    Document document;
    Patient patient;
    private File file;
    String token;

    /**
     * The result hooks cast the stored listener to this type, so a listener of any other type
     * throws ClassCastException when a result arrives.
     */
    public interface SendScannedSignedDocumentCallback extends NetworkResponseListener {
        void handleUploadScannedDocumentAPIDone(String errorMessage);
    }

    public SendScannedSignedDocumentTask(Context ctx, NetworkResponseListener callback, String token, Document document, Patient patient, File file) {
        super(ctx, callback);
        this.document = document;
        this.patient = patient;
        this.file = file;
        this.token = token;
    }

    @Override
    public String getCalledUrl() {
        return URLS.GET_SCANNED_DOCUMENT_UPLOAD_URL(ctx);
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> map = new HashMap<>();
        // Any exception from the model getters is rethrown unchecked, so a null patient or
        // document stops parameter building instead of returning a partial map.
        try {
            map.put("patient_id", patient.getPatientId());
            map.put("document_id", document.getId());
            map.put("document_type", document.getType());
            map.put("user_token", token);
            // The value is the File object itself, not a path string.
            map.put("Filedata", file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return map;
    }

    @Override
    public void onAPISuccess(JSONObject json) throws JSONException {
        // With no listener the result is dropped silently.
        if (getNetworkResponseListener() != null) {
            ((SendScannedSignedDocumentCallback) getNetworkResponseListener()).handleUploadScannedDocumentAPIDone(null);
        }
    }

    @Override
    public void onAPIError(String errCode) {
        // errCode is handed over unchanged in the errorMessage slot; success passes null, so
        // callers tell the outcomes apart by testing for null.
        if (getNetworkResponseListener() != null) {
            ((SendScannedSignedDocumentCallback) getNetworkResponseListener()).handleUploadScannedDocumentAPIDone(errCode);
        }
    }
}
