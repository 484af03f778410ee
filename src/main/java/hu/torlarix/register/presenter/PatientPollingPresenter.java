/*
 * Polls once for the patient assigned to this tablet, and when one is assigned it chains a second
 * request for that patient's records. The poll response gives the patient id, language, welcome
 * text and two clinic flags. The flags are kept in fields and copied onto each Document built from
 * the records response. On success the view gets "patient_api" with only the id when no patient is
 * assigned, with nulls when the records hold no patient data, or with the full set. A failure in
 * either request goes to showError.
 */
package hu.torlarix.register.presenter;

import android.content.Context;

import hu.torlarix.register.model.Document;
import hu.torlarix.register.model.Patient;
import hu.torlarix.register.mvp.MVPView;
import hu.torlarix.register.mvp.Presenter;
import hu.torlarix.register.network.api.APIPatientPoll;
import hu.torlarix.register.network.api.APIPatientRecords;
import hu.torlarix.register.network.listener.APIResponseHandler;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientPollingPresenter extends Presenter {

    /**
     * Set from each poll response and read by the nested records callback when it builds
     * documents.
     */
    boolean digitalSigning;
    boolean clinicUseDocument;
    public PatientPollingPresenter(MVPView mvpView) {
        super(mvpView);
    }

    /**
     * The loading dialog is shown only when displayLoadingDialog is true, so repeated background
     * polls can run without it.
     */
    public void startPollOnce(Context context, boolean displayLoadingDialog, final String prmUserToken, String prmTabletDeviceName, String prmDeviceId) {
        if(displayLoadingDialog)
            getMVPView().showLoading();

        APIPatientPoll patientPollApi = new APIPatientPoll(context, prmUserToken, prmTabletDeviceName, prmDeviceId);
        patientPollApi.addListener(new APIResponseHandler(true, "APIPatientPoll") {

            @Override
            protected void onAPISuccess(JSONObject responseObject) throws JSONException {
                // Required, so a poll response without this key ends in showError with code
                // "json_ex".
                final String patientId = responseObject.getString("tablet_device_patient");
                // optString gives "hu" when the language is absent, and an empty string for a
                // missing welcome text.
                final String deviceLang = responseObject.optString("tablet_device_lang", "hu");
                final String welcomeText = responseObject.optString("welcome_text");

                // Absent keys read as an empty string, so both flags then come out false.
                digitalSigning = responseObject.optString("clinic_use_documents_type").equals("signed");
                clinicUseDocument = responseObject.optString("clinic_use_document").equals("1");

                // patient records are only requested if a patient is currently assigned to the tablet
                if (!patientId.equals("0")) {

                    // Starts only after the poll has succeeded. It reuses the token and device
                    // name, together with the language from the poll.
                    APIPatientRecords patientRecordsApi = new APIPatientRecords(context, prmUserToken, patientId, prmTabletDeviceName, deviceLang);
                    patientRecordsApi.addListener(new APIResponseHandler(true, "APIPatientRecords") {


                        @Override
                        protected void onAPISuccess(JSONObject patientRecordsResponseObject) throws JSONException {
                            // isNull is true for an absent key as well as a JSON null, and both
                            // give the seven-argument success with six nulls.
                            if (patientRecordsResponseObject.isNull("patient_data")) {
                                getMVPView().showSuccess("patient_api",null,null,null,null,null,null);
                            } else {

                                // Required whenever patient data is present, so its absence fails
                                // the whole result with json_ex.
                                String birthDayErrorText = patientRecordsResponseObject.getString("birthday_error_text");

                                Patient patient = new Patient(patientRecordsResponseObject.getJSONObject("patient_data"));
                                JSONArray documentArray = patientRecordsResponseObject.getJSONArray("documents");
                                ArrayList<Document> documents = new ArrayList<>();

                                // Each document gets the poll's welcome text, signing mode and
                                // clinic flag, so all documents in one result share them.
                                for (int i = 0; i < documentArray.length(); i++) {
                                    JSONObject documentJson = documentArray.getJSONObject(i);
                                    Document document = new Document(documentJson, welcomeText);
                                    document.setDigitalSignMode(digitalSigning);
                                    document.setClinicUseDocument(clinicUseDocument);
                                    documents.add(document);
                                }

                                getMVPView().showSuccess("patient_api", patientId, patient, deviceLang, welcomeText, documents, birthDayErrorText);
                            }
                        }

                        @Override
                        protected void onAPIError(String errorMessage, String code) {
                            getMVPView().showError(errorMessage, code);
                        }
                    });

                    patientRecordsApi.runAsync();

                } else {

                    // The "0" id means no patient, and the view gets only the tag and that id.
                    getMVPView().showSuccess("patient_api", patientId);
                }


            }

            @Override
            protected void onAPIError(String errorMessage, String code) {
                getMVPView().showError(errorMessage, code);
            }

        });

        patientPollApi.runAsync();
    }

}
