/*
 * Stores the signed-in doctor's session data as a SugarRecord: token, identity, clinic details,
 * permission flags and display settings. The JSON constructor reads the "doctor" and "clinic"
 * objects and derives the permission flags from the doctor's rights array through
 * parsePermissions. refreshPermissions later re-runs that parse on a fresh doctor object and also
 * sets userLevel, which canAddTreatment needs. Doctor and chair filters are kept as
 * comma-separated strings, and their counts are worked out from the commas.
 */
package hu.torlarix.register.model;

import com.orm.SugarRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User extends SugarRecord {

    String userToken;
    String doctorId;
    String name;

    String email;

    String userLevel;
    String clinicName;
    String clinicLogoUrl;

    /**
     * Defaults to true; neither the JSON constructor nor the permission parsing touches it.
     */
    boolean noPatientShow = true;
    boolean patientsTabVisible = false;

    boolean patientViewAllFolders =false;
    boolean canCreateNewPatient = false;
    boolean canCreateNewTreatment = false;
    boolean canSeePatientData = false;


    String listOfFilteredDoctorIds = "";
    String listOfFilteredChairIds = "";

    boolean saveImages = false;

    /**
     * No-argument constructor that SugarRecord uses when it builds instances from stored rows.
     */
    public User() {
        //empty
    }

    /**
     * Every key read here is required: a missing usertoken, doctor, clinic, dr_id, dr_name,
     * dr_email, clinic_name, clinic_logo_url or rights throws JSONException. userLevel stays null
     * until refreshPermissions is called.
     */
    public User(JSONObject jsonObject) throws JSONException {

        JSONObject jsonObject_doctor = jsonObject.getJSONObject("doctor");
        JSONObject jsonObject_clinic = jsonObject.getJSONObject("clinic");

        this.userToken = jsonObject.getString("usertoken");
        this.doctorId = jsonObject_doctor.getString("dr_id");
        this.name = jsonObject_doctor.getString("dr_name");
        this.email = jsonObject_doctor.getString("dr_email");

        this.clinicName = jsonObject_clinic.getString("clinic_name");
        this.clinicLogoUrl = jsonObject_clinic.getString("clinic_logo_url");

        JSONArray jsonArray_rights = jsonObject_doctor.getJSONArray("rights");

        parsePermissions(jsonArray_rights);
    }

    /**
     * All five flags are reset before the scan, so a refreshed rights list with fewer entries
     * revokes earlier rights. Each right is matched as an exact string, unknown names are ignored,
     * and repeats are harmless.
     */
    private void parsePermissions(JSONArray jsonArray_rights) throws JSONException {
        this.patientsTabVisible = false;
        this.patientViewAllFolders = false;
        this.canCreateNewPatient = false;
        this.canCreateNewTreatment = false;
        this.canSeePatientData = false;
        for (int i = 0; i < jsonArray_rights.length(); i++) {
            if (jsonArray_rights.getString(i).equals("patients")) {
                this.patientsTabVisible = true;
            }
            if (jsonArray_rights.getString(i).equals("patient_view_all_folders")) {
                this.patientViewAllFolders = true;
            }
            if (jsonArray_rights.getString(i).equals("patient_create")) {
                this.canCreateNewPatient = true;
            }
            if (jsonArray_rights.getString(i).equals("calendar_add_treatment")) {
                this.canCreateNewTreatment = true;
            }
            if (jsonArray_rights.getString(i).equals("patients_view_masterdatas")) {
                this.canSeePatientData = true;
            }
        }
    }

    /**
     * Expects the doctor-level object with "rights" and "dr_level", not the full response the
     * constructor takes; a missing dr_level throws only after the flags have already been updated.
     */
    public void refreshPermissions(JSONObject jsonObject) throws JSONException {
        JSONArray jsonArray_rights = jsonObject.getJSONArray("rights");
        parsePermissions(jsonArray_rights);
        this.userLevel = jsonObject.getString("dr_level");
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getClinicName() {
        return clinicName;
    }

    public boolean isPatientTabAllowed() {
        return this.patientsTabVisible;
    }

    public boolean isPatientViewAllFoldersAllowed() {
        return patientViewAllFolders;
    }

    public String getDoctorId() {
        return this.doctorId;
    }

    public void setNoPatientShow(boolean state) {
        this.noPatientShow = state;
    }

    public boolean getNoPatientShow() {
        return this.noPatientShow;
    }

    public void setFilteredDoctorIds(String listOfFilteredDoctorIds) {
        this.listOfFilteredDoctorIds = listOfFilteredDoctorIds;

    }

    public String getFilteredDoctorIds() {
        return this.listOfFilteredDoctorIds;
    }

    /**
     * Counts items as commas plus one: "3,7,9" has two commas and gives 3, and an empty string
     * gives 0. A trailing comma counts as one more item, so "3," gives 2.
     */
    public int getFilteredDoctorCount() {
        if(listOfFilteredDoctorIds.equals("")){
            return 0;
        }
        int cnt = 0;
        for(int i = 0 ; i < listOfFilteredDoctorIds.length();i++){
            if(listOfFilteredDoctorIds.charAt(i) == ','){
                cnt++;
            }
        }
        cnt = cnt+1;
        return cnt;
    }

    public String getFilteredChairIds() {
        return this.listOfFilteredChairIds;
    }

    /**
     * Same comma-plus-one count as the doctor filter, applied to the chair ids.
     */
    public int getFilteredChairCount() {
        if(listOfFilteredChairIds.equals("")){
            return 0;
        }
        int cnt = 0;
        for(int i = 0 ; i < listOfFilteredChairIds.length();i++){
            if(listOfFilteredChairIds.charAt(i) == ','){
                cnt++;
            }
        }
        cnt = cnt+1;
        return cnt;
    }

    public void setFilteredChairIds(String listOfFilteredChairIds) {
        this.listOfFilteredChairIds = listOfFilteredChairIds;
    }

    public void setSaveImages(boolean b) {
        this.saveImages = b;
    }

    public boolean getSaveImages() {
        return saveImages;
    }

    public boolean canCreateNewPatient() {
        return canCreateNewPatient;
    }

    public boolean canCreateAndViewTreatments() {
        return canCreateNewTreatment;
    }

    public boolean canSeePatientData() {
        return canSeePatientData;
    }

    /**
     * userLevel is filled by refreshPermissions and is null on a freshly JSON-built user, so call
     * refreshPermissions first; only the exact level "doctor" returns true.
     */
    public boolean canAddTreatment(){
        return userLevel.equals("doctor");
    }

    public String getClinicLogoUrl() {
        return clinicLogoUrl;
    }
}
