/*
 * Prepares the patient-poll POST, which identifies the tablet by user token, device id and name;
 * BaseApi runs it and passes the string reply on.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.base.BaseApi;

public class APIPatientPoll extends BaseApi {

    /**
     * deviceName goes out as tablet_device_name and deviceId as device_id; no lang is sent, unlike
     * APILogin.
     */
    public APIPatientPoll(Context ctx, String userToken, String deviceName, String deviceId) {

        // MEDIUM priority only affects how the library orders queued requests.
        this.anRequest = AndroidNetworking.post(URLS.GET_PATIENT_POLL_URL(ctx))
                .addBodyParameter("user_token", userToken)
                .addBodyParameter("device_id", deviceId)
                .addBodyParameter("tablet_device_name", deviceName)
                .setTag("test")
                .setPriority(Priority.MEDIUM).build();
    }
}
