/*
 * Requests the signed copy of a document in the background and reports to the attached view. The
 * view first gets showLoading, then either showSuccess with a tag-and-value pair or showError.
 */
package hu.torlarix.register.presenter;

import android.content.Context;

import hu.torlarix.register.model.Document;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.mvp.Presenter;
import hu.torlarix.register.network.api.APIDownloadSignedDocument;
import hu.torlarix.register.network.listener.APIResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadSignedDocumentPresenter extends Presenter {
    public DownloadSignedDocumentPresenter(MVPView mvpView) {
        super(mvpView);
    }


    /**
     * On success the view receives Object[]{"download_signed_document", value of "psd_file"}, and
     * the tag tells it which request finished. A response without "psd_file" throws JSONException,
     * which the handler reports as showError with code "json_ex".
     */
    public void downloadSignedDocument(Context context, String prmUserToken, Document document) {
        getMVPView().showLoading();

        APIDownloadSignedDocument downloadSignedDocumentApi = new APIDownloadSignedDocument(context, prmUserToken, document);
        downloadSignedDocumentApi.addListener(new APIResponseHandler(false, "APIDownloadSignedDocument") {
            @Override
            protected void onAPISuccess(JSONObject responseObject) throws JSONException {

                Object[] resultObject = new Object[]{"download_signed_document", responseObject.getString("psd_file")};
                getMVPView().showSuccess(resultObject);
            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
                getMVPView().showError(errorMessage, code);
            }

        });

        // Runs only after the listener is attached, so every outcome reaches the view.
        downloadSignedDocumentApi.runAsync();

    }
}
