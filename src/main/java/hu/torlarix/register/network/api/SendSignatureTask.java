/*
 * Uploads a signature image for a document as a BaseNetworkTask. The task supplies the signature
 * URL and a parameter map with patient id, document id and type, user token, the File and, for
 * doctor or date signatures, a signer value. Both result hooks report to handle_Signing_API_Done:
 * null on success, the error code on failure. The listener passed in must implement
 * SignatureCallback, because the hooks cast to it.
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

public class SendSignatureTask extends BaseNetworkTask {

    Document document;
    Patient patient;
    private File signature;
    String token;
    /**
     * The two flags only choose the signer parameter; the doctor flag wins when both are set.
     */
    boolean isDoctorSignature, isDateSignature;

    /**
     * The stored listener is cast to this type when a result arrives, so any other listener type
     * throws ClassCastException then.
     */
    public interface SignatureCallback extends NetworkResponseListener {
        void handle_Signing_API_Done(String errorMessage);
    }

    /**
     * The argument order differs from SendScannedSignedDocumentTask: the token comes second and
     * the callback last.
     */
    public SendSignatureTask(Context ctx, String token, Document document, Patient patient, File signature, boolean isDoctorSignature, boolean isDateSignature, NetworkResponseListener callback) {
        super(ctx, callback);
        this.document = document;
        this.patient = patient;
        this.signature = signature;
        this.token = token;
        this.isDateSignature = isDateSignature;
        this.isDoctorSignature = isDoctorSignature;

    }

    @Override
    public String getCalledUrl() {
        return URLS.SEND_SIGNATURE_TO_DOCUMENT_URL(ctx);
    }

    @Override
    public Map<String, Object> getDefinedParameters() {
        Map<String, Object> map = new HashMap<>();
        try {
            // Example: doctor true and date true sends signer=doctor; both false sends no signer
            // key at all.
            if(isDoctorSignature) {
//                this is a doctor signature
                map.put("signer", "doctor");
            } else if(isDateSignature) {
//                this is a date signature
                map.put("signer", "date");
            }
            map.put("patient_id", patient.getPatientId());
            map.put("document_id", document.getId());
            map.put("document_type", document.getType());
            map.put("user_token", token);
            // The value is the File object itself, not its path.
            map.put("Filedata",    signature);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return map;
    }


    @Override
    public void onAPISuccess(JSONObject json) throws JSONException {
        // With no listener the result is dropped.
        if (getNetworkResponseListener() != null) {
            ((SignatureCallback) getNetworkResponseListener()).handle_Signing_API_Done(null);
        }
    }

    @Override
    public void onAPIError(String errCode) {
        // Success passes null and failure the code, so callers test the argument for null.
        if (getNetworkResponseListener() != null) {
            ((SignatureCallback) getNetworkResponseListener()).handle_Signing_API_Done(errCode);
        }
    }

}
