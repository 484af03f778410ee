/*
 * Uploads a filled survey bundle for a patient and reports to the view. It shows loading first,
 * then showSuccess with Object[]{"send_survey", value of "pdf"}, or showError.
 */
package hu.torlarix.register.presenter;

import android.content.Context;

import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.mvp.Presenter;
import hu.torlarix.register.network.api.APISurveySend;
import hu.torlarix.register.network.listener.APIResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveySendPresenter extends Presenter {
    public SurveySendPresenter(MVPView mvpView) {
        super(mvpView);
    }

    public void startSurveyUpload(Context context, String prmUserToken, Patient prmPatient, SurveyBundle surveyBundle, String prmLang) {
        getMVPView().showLoading();

        APISurveySend surveySendApi = new APISurveySend(context, prmUserToken, prmPatient, surveyBundle, prmLang);
        surveySendApi.addListener(new APIResponseHandler(false, "APISurveySend") {
            @Override
            protected void onAPISuccess(JSONObject responseObject) throws JSONException {

                // A response without "pdf" throws JSONException, and the handler turns it into
                // showError with code "json_ex".
                Object[] resultObject = new Object[]{"send_survey", responseObject.getString("pdf")};
                getMVPView().showSuccess(resultObject);
            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
                getMVPView().showError(errorMessage, code);
            }
        });

        // Starts the upload after the listener is in place, so no callback is missed.
        surveySendApi.runAsync();
    }
}
