/*
 * Prepares the login POST carrying the user's email and password plus device type, language,
 * device id and tablet name; BaseApi sends it and hands the raw reply string to the added
 * listener.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.base.BaseApi;

public class APILogin extends BaseApi {

    /**
     * The "test" tag puts this request in the same tag group as APIPatientPoll's, so any tag-based
     * library call, such as cancelling by tag, affects both.
     */
    public APILogin(Context ctx, String email, String password, String deviceId, String tabletDeviceName, String lang) {

        // device_type is always "android". The request is only built here; BaseApi sends it.
        this.anRequest = AndroidNetworking.post(URLS.LOGIN_URL(ctx))
                .addBodyParameter("email", email)
                .addBodyParameter("password", password)
                .addBodyParameter("device_type", "android")
                .addBodyParameter("lang", lang)
                .addBodyParameter("device_id", deviceId)
                .addBodyParameter("tablet_device_name", tabletDeviceName)
                .setTag("test")
                .build();
    }
}
