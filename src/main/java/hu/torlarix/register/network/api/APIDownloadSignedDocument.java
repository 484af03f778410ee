/*
 * Builds, but does not send, a POST asking the server for one signed document, chosen by its id
 * and the user's token; BaseApi's runAsync or runSync later sends it.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.model.Document;
import hu.torlarix.register.network.base.BaseApi;

public class APIDownloadSignedDocument extends BaseApi {
    public APIDownloadSignedDocument(Context ctx, String userToken, Document signedDocument) {
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(URLS.SIGNED_DOCUMENT_PSD_DOWNLOAD(ctx));
        builder.addBodyParameter("user_token", userToken);
        // signedDocument must be non-null, since its id is read here and goes out as psd_id.
        builder.addBodyParameter("psd_id", signedDocument.getId());

        this.anRequest = builder.build();
    }
}
