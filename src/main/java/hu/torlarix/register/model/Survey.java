/*
 * Holds one question of a registration form: either a welcome-text entry built from a plain
 * string, or a field parsed from a JSON object whose "type" string picks the SurveyType and, for
 * some types, fills option lists or builds a composite value. Code that shows the form reads the
 * label, options and type through the getters. Answers come back through setValueByUser, which
 * keeps both a display value and a pair in sendableValues, or through setValueByUserRaw, which
 * changes only the value. Labels come from the literal text first and fall back to Android string
 * resources.
 */
package hu.torlarix.register.model;

import android.content.Context;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("WeakerAccess")
public class Survey implements Serializable {

    public static final String SEPARATOR = ";";

    String surveyStr;

    /**
     * Filled by the JSON constructor for select and multiselect types from the "options" array.
     */
    List<SelectOption> selectOptions = new ArrayList<>();
    List<InfoLine> infoLines = new ArrayList<>();
    /**
     * -1 means no string resource; getLabel and getDescLabel test for this value before calling
     * Context.getString.
     */
    int labelRes = -1;
    int descLabelRes = -1;
    String devLabel;
    SurveyType surveyType;
    /**
     * WELCOME is the default and stays for the welcome-text constructor; the JSON constructor
     * switches it to HISTORY.
     */
    SurveyGroupType surveyGroupType = SurveyGroupType.WELCOME;
    String label;
    String field;
    boolean required;
    String value;
    private boolean isMasterData;

    /**
     * Starts as a pair of empty strings so getSendable and toString have a value before the user
     * answers; setValueByUser replaces it as a whole.
     */
    MPair<String, String> sendableValues = new MPair<>("", "");

    /**
     * Builds the leading welcome entry: the text goes into label, so getLabel returns it directly,
     * while field, value and required keep their defaults (null, null, false).
     */
    public Survey(String welcomeText) {
        this.devLabel = "Welcome Text";
        this.surveyType = SurveyType.WELCOME_TEXT;
        this.label = welcomeText;
    }

    /**
     * Parses one form field; getString and getInt throw JSONException when "field", "label",
     * "type" or "required" is missing, and required is true only for the value 1, so 0 and 2 both
     * give false.
     */
    public Survey(JSONObject jsonObject, String devLabel) throws JSONException {
        this.surveyGroupType = SurveyGroupType.HISTORY;
        this.devLabel = devLabel;
        this.field = jsonObject.getString("field");
        this.label = jsonObject.getString("label");
        String type = jsonObject.getString("type");
        int required = jsonObject.getInt("required");
        this.required = required == 1;

        // optString gives an empty string for a missing key, and the literal text "null" is also
        // mapped to empty, so later checks only have to test for "".
        this.value = jsonObject.optString("value");
        if (this.value.equals("null")) {
            this.value = "";
        }


        if (type.equals("yesno")) {
            this.surveyType = SurveyType.YESNO;
        } else if (type.equals("name")) {
            this.surveyType = SurveyType.NAMES;
            setAsMasterData(true);
        } else if (type.equals("birthname")) {
            this.surveyType = SurveyType.BIRTHNAME;
        } else if (type.equals("login")) {
            this.surveyType = SurveyType.LOGIN_EMAIL;
        } else if (type.equals("gender")) {
            this.surveyType = SurveyType.SEX;
        } else if (type.equals("email")) {
            this.surveyType = SurveyType.EMAIL;
        } else if (type.equals("date")) {
            this.surveyType = SurveyType.DATE;
        } else if (type.equals("phone")) {
            // Any sub-field name containing pt_phone2 marks this as the secondary phone; with no
            // such entry, including an empty fields array, it is the primary.
            JSONArray jsonArray_fields = jsonObject.getJSONArray("fields");
            boolean isPrimary = true;
            for (int j = 0; j < jsonArray_fields.length(); j++) {
                JSONObject jsonFields = jsonArray_fields.getJSONObject(j);
                if (jsonFields.getString("field").contains("pt_phone2")) {
                    isPrimary = false;
                    break;
                }
            }
            if (isPrimary) {
                this.surveyType = SurveyType.PHONE_PRIMARY;
            } else {
                this.surveyType = SurveyType.PHONE_SEC;
            }
        } else if (type.equals("address")) {
            this.surveyType = SurveyType.ADDRESS;
        } else if (type.equals("checkbox")) {
            this.surveyType = SurveyType.CHECKBOX;
        } else if (type.equals("text")) {
            this.surveyType = SurveyType.TEXT;
        } else if (type.equals("infoline")) {
            this.surveyType = SurveyType.INFO_LINE;
            // Each option becomes an InfoLine; a missing options array throws JSONException.
            JSONArray optionsJSONArray = jsonObject.getJSONArray("options");

            for (int i = 0; i < optionsJSONArray.length(); i++) {
                JSONObject optionObj = optionsJSONArray.getJSONObject(i);
                InfoLine infoLine = new InfoLine(optionObj);
                infoLines.add(infoLine);
            }
        } else if (type.equals("textarea")) {
            this.surveyType = SurveyType.TEXTAREA;
        } else if (type.equals("plaintitle")) {
            Log.i("PLAIN_TITLE", jsonObject.toString());
            this.surveyType = SurveyType.PLAINTITLE;
        } else if (type.equals("plaintext")) {
            Log.i("PLAIN_TEXT", jsonObject.toString());
            this.surveyType = SurveyType.PLAINTEXT;
        } else if (type.equals("select")) {
            this.surveyType = SurveyType.SELECT;

            JSONArray optionsJSONArray = jsonObject.getJSONArray("options");

            for (int i = 0; i < optionsJSONArray.length(); i++) {
                JSONObject optionObj = optionsJSONArray.getJSONObject(i);
                SelectOption item = new SelectOption(optionObj);
                selectOptions.add(item);
            }
        } else if (type.equals("multiselect")) {
            this.surveyType = SurveyType.MULTISELECT;

            // Same option parsing as select; SurveyBundle drops either kind when this list ends up
            // empty.
            JSONArray optionsJSONArray = jsonObject.getJSONArray("options");

            for (int i = 0; i < optionsJSONArray.length(); i++) {
                JSONObject optionObj = optionsJSONArray.getJSONObject(i);
                SelectOption item = new SelectOption(optionObj);
                selectOptions.add(item);
            }
        } else if (type.equals("socialnumber")) {
            this.surveyType = SurveyType.SOCIALNUMBER;
        } else if (type.equals("documentidentifier")) {
            this.surveyType = SurveyType.DOCUMENT_IDENTIFIER;
            JSONArray jsonArray_fields = jsonObject.getJSONArray("fields");
            // Both parts default to "0", so a missing sub-field or a missing value still yields a
            // two-part value.
            String docId = "0";
            String docNumber = "0";
            for (int dit = 0; dit < jsonArray_fields.length(); dit++) {
                JSONObject documentIdentifierField = jsonArray_fields.getJSONObject(dit);
                if (documentIdentifierField.getString("field").equals("pt_oep_id_document_type")) {
                    docId = documentIdentifierField.optString("value", "0");
                }
                if (documentIdentifierField.getString("field").equals("pt_oep_id_document_no")) {
                    docNumber = documentIdentifierField.optString("value", "0");
                }
            }
            // An empty document number becomes %, so type "2" with an empty number gives "2_%",
            // while absent entries give "0_0".
            if (docNumber.equals("")) {
                docNumber = "%";
            }
            this.value = docId + "_" + docNumber;
        } else {
            // An unknown type aborts construction, and with it the SurveyBundle being built.
            throw new RuntimeException("UNKNOWN_SURVEY_TYPE: " + type);
        }
    }

    @Override
    public String toString() {
        // Debug text: identity hash, field, type, value and sendable pair, then one line per
        // select option.
        String log = "";
        log += hashCode() + " " + field + " " + devLabel + ", " + surveyType + ", " + label + ", " + "value: " + value + " sendable: " + sendableValues + ", isReq: " + isRequired();
        if (selectOptions != null) {
            if (selectOptions.size() > 0) {
                for (int i = 0; i < selectOptions.size(); i++) {
                    log += "\n- SelectOption: [" + selectOptions.get(i).getValue() + ", " + selectOptions.get(i).getLabel() + "]";
                }
            }
        }
        return log;
    }

    /**
     * Changes only the displayed value; sendableValues keeps whatever pair was last set.
     */
    public void setValueByUserRaw(String s) {
        this.value = s;
    }

    /**
     * The pair's second element becomes the displayed value and the whole pair is kept for
     * getSendable; s must not be null, since s.second is read.
     */
    public void setValueByUser(MPair<String, String> s) {
        this.value = s.second;
        this.sendableValues = s;
    }

    public MPair<String, String> getSendable() {
        return sendableValues;
    }

    public String getDevLabel() {
        return devLabel;
    }

    public SurveyType getSurveyType() {
        return surveyType;
    }

    public String getSurveyStr() {
        return surveyStr;
    }

    public List<SelectOption> getSelectOptions() {
        return selectOptions;
    }

    /**
     * The literal label wins; otherwise the labelRes resource is used, and with neither the
     * placeholder LABEL_RESOURCE_MISSING is returned instead of throwing.
     */
    public String getLabel(Context context) {

        if (label == null) {
            if (labelRes != -1) {
                return context.getString(labelRes);
            } else {
                return "LABEL_RESOURCE_MISSING";
            }
        } else {
            return label;
        }

    }

    public String getDescLabel(Context context) {
        if (descLabelRes != -1) {
            return context.getString(descLabelRes);
        } else {
            return "";
        }
    }

    public boolean isRequired() {
        return required;
    }

    public String getField() {
        return field;
    }

    public List<InfoLine> getInfoLines() {
        return infoLines;
    }

    public String getValue() {
        return value;
    }

    public SurveyGroupType getSurveyGroupType() {
        return surveyGroupType;
    }

    public void setRequired(boolean b) {
        this.required = b;
    }


    /**
     * The JSON constructor sets this to true for the name type.
     */
    public void setAsMasterData(boolean b) {
        this.isMasterData = b;
    }

    public boolean isMasterData() {
        return isMasterData;
    }
}
