/*
 * Logs in with email and password, stores the resulting user in the local database, and then
 * notifies the view with the device name. The password and device name are kept in fields, because
 * the asynchronous success callback reads them after startLogin has returned.
 */
package hu.torlarix.register.presenter;

import android.content.Context;

import hu.torlarix.register.database.DatabaseHelper;
import hu.torlarix.register.model.User;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.mvp.Presenter;
import hu.torlarix.register.network.api.APILogin;
import hu.torlarix.register.network.listener.APIResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPresenter extends Presenter {

    /**
     * Set on each startLogin call and read later by the success callback.
     */
    String password;
    String deviceName;
    public LoginPresenter(MVPView mvpView) {
        super(mvpView);
    }

    public void startLogin(Context prmContext, String prmEmailAddress, String prmPassword, String prmDeviceId, String prmDeviceName, String prmLang) {
        this.password = prmPassword;
        this.deviceName = prmDeviceName;
        getMVPView().showLoading();

        APILogin loginApi = new APILogin(prmContext, prmEmailAddress, prmPassword, prmDeviceId, prmDeviceName, prmLang);
        loginApi.addListener(new APIResponseHandler(false, "APILogin") {

            @Override
            protected void onAPISuccess(JSONObject responseObject) throws JSONException {
                // Puts the entered password into the server's response object, so it reaches the
                // User constructor together with the server data.
                responseObject.put("password_added_by_android_client", password);
                User user = new User(responseObject);
                // The user is stored before the view is told of success, so the view can already
                // read the logged-in user when showSuccess runs.
                DatabaseHelper.getInstance().insertLoggedInUser(user);

                getMVPView().showSuccess(deviceName);
            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
                getMVPView().showError(errorMessage, code);
            }

        });

        loginApi.runAsync();
    }
}
