package hu.torlarix.register.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One option of an infoline question: the same value and label as a select option. The value is
 * stored on the patient, the label is shown in the spinner row.
 */
public class InfoLine extends SelectOption {

    /**
     * Throws JSONException if the option has no value or label.
     */
    public InfoLine(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
    }

    public InfoLine(String value, String label) {
        super(value, label);
    }
}
