/*
 * Asks the server to release the patient assigned to the tablet, named by device name and id. It
 * reports to the view with showLoading first, then showSuccess or showError.
 */
package hu.torlarix.register.presenter;

import android.content.Context;

import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.mvp.Presenter;
import hu.torlarix.register.network.api.APIEjectPatient;
import hu.torlarix.register.network.listener.APIResponseHandler;

import org.json.JSONObject;

public class EjectPatientPresenter extends Presenter {
    public EjectPatientPresenter(MVPView mvpView) {
        super(mvpView);
    }

    public void startEjectPatient(Context context, String prmUserToken, String prmTabletDeviceName, String prmDeviceId, String prmLang) {
        getMVPView().showLoading();

        APIEjectPatient ejectPatientApi = new APIEjectPatient(context, prmUserToken, prmTabletDeviceName, prmDeviceId, prmLang);
        ejectPatientApi.addListener(new APIResponseHandler(false, "APIEjectPatient") {
            @Override
            protected void onAPISuccess(JSONObject responseObject) {

                // The response body is not read, so the array carries only the tag "eject_patient"
                // and a null value. The view tells this result apart by its first element.
                Object[] resultObject = new Object[]{"eject_patient", null};
                getMVPView().showSuccess(resultObject);
            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
                getMVPView().showError(errorMessage, code);
            }

        });

        // The listener is attached before the start, so no callback is missed.
        ejectPatientApi.runAsync();
    }
}
