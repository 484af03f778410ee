/*
 * Builds a survey submission POST from a SurveyBundle and a patient. Every survey that has a field
 * contributes its sendable key and value when the value is non-empty. Then entries from the
 * patient's edit map are added: if any survey is master data, every non-empty entry whose key no
 * survey sent; otherwise only pt_id. The request is only built here; BaseApi sends it.
 */
package hu.torlarix.register.network.api;

import android.content.Context;
import android.util.Log;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ANRequest;

import hu.torlarix.register.constants.URLS;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.model.SurveyBundle;
import hu.torlarix.register.network.base.BaseApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class APISurveySend extends BaseApi {

    public APISurveySend(Context ctx, String userToken, Patient patient, SurveyBundle data, String lang) {
        ANRequest.PostRequestBuilder builder = AndroidNetworking.post(URLS.SURVEY_SEND_URL(ctx));

        builder.addBodyParameter("document_id", data.getDocumentId());
        builder.addBodyParameter("user_token", userToken);
        builder.addBodyParameter("lang", lang);

        boolean hasMasterData = false;
        // Keys already added from the surveys, so the master-data branch below never re-adds a key
        // a survey supplied.
        ArrayList<String> sended = new ArrayList<>();
        final String TAG = "SURVEY_LOG_API_SEND_1";
        Log.i(TAG, "=====");
        for (int i = 0 ; i < data.getSurveys().size(); i ++) {
            Survey survey = data.getSurveys().get(i);

            // One master-data survey anywhere in the bundle is enough to switch which patient
            // fields are sent below.
            if (survey.isMasterData()){
                hasMasterData = true;
            }

            if (survey.getField() != null) {
                // The pair's first element becomes the body parameter name and its second the
                // value.
                String key = survey.getSendable().first;
                String value = survey.getSendable().second;
                // Null or empty answers are skipped, so an unanswered survey sends no parameter at
                // all rather than an empty one.
                if (value != null && !value.equals("")) {
                    Log.i(TAG, key + "->" + value);
                    builder.addBodyParameter(key, value);
                    sended.add(key);
                }
            }
        }


        // Patient fields fill in what the surveys did not send; example: the surveys sent name,
        // the patient map holds name and pt_id, so only pt_id is added from the map.
        if (hasMasterData){
            final String TAG_2 = "SURVEY_LOG_API_SEND_2";
            Iterator it = patient.getMapForEditPatient().entrySet().iterator();
            Log.i(TAG_2, "=====");
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                String key = pair.getKey().toString();
                String value = pair.getValue().toString();
                if (value != null && !value.equals("") && !sended.contains(key)) {
                    Log.i(TAG_2, key + "->" + value);
                    builder.addBodyParameter(key, value);
                }
            }

        }else{
            final String TAG_3 = "SURVEY_LOG_API_SEND_3";
            Iterator it = patient.getMapForEditPatient().entrySet().iterator();
            Log.i(TAG_3, "=====");
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry)it.next();
                String key = pair.getKey().toString();
                String value = pair.getValue().toString();
                if (key.equals("pt_id")){
                    if (value != null && !value.equals("")) {
                        Log.i(TAG_3, key + "->" + value);
                        builder.addBodyParameter(key, value);
                    }
                }
            }
        }

        // Only the finished request is kept; nothing is sent until runAsync or runSync.
        this.anRequest = builder.build();
    }
}
