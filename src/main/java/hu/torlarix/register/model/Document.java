/*
 * Builds one signable form document from a server JSON object and holds its signing state. The
 * constructor maps JSON keys to fields, turns the signer and checkbox codes into flags, checks an
 * optional validity date against the current time and builds a SurveyBundle when fields are
 * present. GUI signing, digital-sign mode, clinic use and the PDF URL can be changed later through
 * setters, and the is/get methods combine these flags for callers.
 */
package hu.torlarix.register.model;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Document implements Serializable {
        /**
         * Default given to optString for "document_validity"; when it comes back, no date is
         * checked and dateOutdated stays false.
         */
        static final String NO_VALIDITY_STRING_KEY = "NO_DATE_VALIDITY";

        String id;
        String name;
        String type;
        String pdfUrl;
        SurveyBundle surveyBundle;
        boolean signedForGUI;
        boolean digitalSignMode;
        boolean outdated;
        boolean dateOutdated = false;
        boolean checkboxIsMultiType;
        boolean clinicUseDocument;
        boolean shouldSignByPatient = false;
        boolean shouldSignByDoctor = false;

    public Document() {
    }

    /**
     * A missing id, type, name, PDF file or outdated key throws JSONException; formId is only
     * passed on to SurveyBundle.
     */
    public Document(JSONObject j, String formId) throws JSONException {
            this.id = j.getString("document_id");
            this.type = j.getString("document_type");
            this.name = j.getString("document_name");
            this.pdfUrl = j.getString("document_pdf_file");
            this.outdated = j.getInt("document_outdated") == 1;

            // An unknown signer value matches no branch and leaves both signer flags false, as
            // "none" does.
            String signerGroup = j.optString("document_signer", "none");

            if (signerGroup.equals("none")) {
                this.shouldSignByPatient = false;
                this.shouldSignByDoctor = false;
            } else if (signerGroup.equals("patient")) {
                this.shouldSignByPatient = true;
                this.shouldSignByDoctor = false;
            } else if (signerGroup.equals("doctor")) {
                this.shouldSignByPatient = false;
                this.shouldSignByDoctor = true;
            } else if (signerGroup.equals("both")) {
                this.shouldSignByPatient = true;
                this.shouldSignByDoctor = true;
            }

            // A missing key or any value other than "multi" gives the simple checkbox type.
            String documentCheckBoxType = j.optString("document_checkbox", "simple");
            this.checkboxIsMultiType = documentCheckBoxType.equals("multi");

            String validityDate = j.optString("document_validity", NO_VALIDITY_STRING_KEY);
            if (!validityDate.equals(NO_VALIDITY_STRING_KEY)) {
                // SimpleDateFormat reads the date as midnight in the default time zone, and
                // after() compares it with now, so a document valid until day D already counts as
                // date-outdated during D. A parse failure is only printed and leaves dateOutdated
                // false.
                String pattern = "yyyy-MM-dd";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                try {
                    Date date = simpleDateFormat.parse(validityDate);
                    dateOutdated = Calendar.getInstance().getTime().after(date);
                } catch (ParseException pe) {
                    pe.printStackTrace();
                }
            }

            // Reading fields as a string lets an empty object "{}" be skipped; otherwise they must
            // be a JSON array, and any failure while building the bundle is printed and leaves
            // surveyBundle null.
            if (j.has("fields") && !j.isNull("fields") && !j.getString("fields").equals("{}")) {
                try {
                    this.surveyBundle = new SurveyBundle(this.id, formId, j.getJSONArray("fields"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
    }

    /**
     * Logs recursively in 3000-character pieces; 7000 characters give three lines of 3000, 3000
     * and 1000.
     */
    public void logLargeString(String tag, String content)
    {
        // if the content is longer than 3000 characters, log it in chunks
        if(content.length() > 3000)
        {
            Log.i(tag, content.substring(0, 3000)); // log
            logLargeString(tag, content.substring(3000)); // continue to log the string
        }
        else
            Log.i(tag, content); // finally log remaining string
    }

    @Override
    public String toString() {
        return "Document{" + "id='" + id + '\'' + ", name='" + name + '\'' + ", type='" + type + '\'' + ", pdfUrl='" + pdfUrl + '\'' + ", surveyBundle=" + surveyBundle + ", signedForGUI=" + signedForGUI + '}';
    }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getType() {
            return type;
        }

        public boolean isSurvey() {
            return getType().equals("survey");
        }

        public String getPdfUrl() {
            return pdfUrl;
        }

        public SurveyBundle getSurveyBundle() {
            return surveyBundle;
        }

        public void setSurveyBundle(SurveyBundle surveyBundle) {
            this.surveyBundle = surveyBundle;
        }

        public void setSignedForGUI(boolean signedForGUI) {
            this.signedForGUI = signedForGUI;
    }

    public boolean isSignedForGUI() {
            return signedForGUI;
        }

    /**
     * Ignores the validity date, unlike isOutdatedOrDateOutDated; only the server outdated flag
     * and the presence of a PDF URL matter.
     */
    public boolean isSignedForAPI() {
        return !this.outdated && this.pdfUrl != null;
    }

    public boolean isOutdatedOrDateOutDated() {
            return dateOutdated || outdated;
    }

    public void setDigitalSignMode(boolean digitalSignMode) {
        this.digitalSignMode = digitalSignMode;
    }

    public boolean isDigitalSignMode() {
        return digitalSignMode;
    }

    public boolean isCheckboxIsMultiType() {
        return checkboxIsMultiType;
    }

    public void setCheckboxIsMultiType(boolean checkboxIsMultiType) {
        this.checkboxIsMultiType = checkboxIsMultiType;
    }

    /**
     * True when any survey in the bundle is master data; every survey is visited, and a null
     * bundle gives false.
     */
    public boolean isMasterData() {
        boolean ret = false;
        if (surveyBundle != null) {
            for (Survey survey : surveyBundle.getSurveys()) {
                if (survey.isMasterData()) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public void setClinicUseDocument(boolean clinicUseDocument) {
        this.clinicUseDocument = clinicUseDocument;
    }

    public boolean getClinicUseDocument() {
        return this.clinicUseDocument;
    }

    public boolean isShouldSignByPatient() {
        return shouldSignByPatient;
    }

    public boolean isShouldSignByDoctor() {
        return shouldSignByDoctor;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }
}
