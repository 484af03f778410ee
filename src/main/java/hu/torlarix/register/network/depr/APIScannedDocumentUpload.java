/*
 * Builds a POST request that sends a scanned document file along with user, document, type and
 * patient identifiers, and stores it in the inherited anRequest field.
 */
package hu.torlarix.register.network.depr;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.base.BaseApi;

import java.io.File;

public class APIScannedDocumentUpload extends BaseApi {
    public APIScannedDocumentUpload(Context act, String user_token, String document_id, String document_type, String patient_id, File file) {
        // The upload URL is resolved from the context when the object is constructed. The request
        // is only built here, not sent, and the file is sent with a PDF content type.
        anRequest = AndroidNetworking.post(URLS.GET_SCANNED_DOCUMENT_UPLOAD_URL(act))
                .addBodyParameter("user_token", user_token)
                .addBodyParameter("document_id", document_id)
                .addBodyParameter("document_type", document_type)
                .addBodyParameter("patient_id", patient_id)
                .addFileBody(file)
                .setContentType("application/pdf")
                .build();
    }
}
