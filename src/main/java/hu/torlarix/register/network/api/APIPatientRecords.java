/*
 * Prepares a POST for one patient's records, picked by pt_id, with the user token, tablet name and
 * language; BaseApi runs it and gives the reply string to its listener.
 */
package hu.torlarix.register.network.api;

import android.content.Context;

import com.androidnetworking.AndroidNetworking;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.network.base.BaseApi;

public class APIPatientRecords extends BaseApi {

    /**
     * No tag or priority is set, so the library's defaults apply to this request.
     */
    public APIPatientRecords(Context ctx, String userToken, String ptId, String deviceName, String lang) {

        // Unlike APIPatientPoll, it adds pt_id and lang, and sends no device_id.
        this.anRequest = AndroidNetworking.post(URLS.GET_PATIENT_RECORDS(ctx))
                .addBodyParameter("user_token", userToken)
                .addBodyParameter("pt_id", ptId)
                .addBodyParameter("tablet_device_name", deviceName)
                .addBodyParameter("lang", lang)
                .build();
    }
}
