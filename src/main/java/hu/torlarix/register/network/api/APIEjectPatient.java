/*
 * Prepares a POST to the eject-patient URL that names the tablet by its name and id, with the user
 * token and language; nothing is sent until BaseApi runs it.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.base.BaseApi;

public class APIEjectPatient extends BaseApi {
    /**
     * Only builds the POST. Here device_id carries the tablet device id, as in APILogin.
     */
    public APIEjectPatient(Context ctx, String userToken, String tabletDeviceName, String tabletDeviceId, String lang) {
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(URLS.EJECT_PATIENT_URL(ctx));
        builder.addBodyParameter("user_token", userToken);
        builder.addBodyParameter("tablet_device_name", tabletDeviceName);
        builder.addBodyParameter("device_id", tabletDeviceId);
        builder.addBodyParameter("lang",  lang);

        // Storing the built request in anRequest is what lets BaseApi.runAsync or runSync send it
        // later; a subclass that skipped this would leave those methods with nothing to run.
        this.anRequest = builder.build();
    }
}
