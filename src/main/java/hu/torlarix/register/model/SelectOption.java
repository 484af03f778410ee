package hu.torlarix.register.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * One option of a select, multiselect or yes/no question. The value is what gets sent, the label
 * is what the patient sees; toString gives the label, so an ArrayAdapter row shows it.
 */
public class SelectOption implements Serializable {

    String value;
    String label;

    /**
     * Throws JSONException if the option has no value or label.
     */
    public SelectOption(JSONObject jsonObject) throws JSONException {
        this.value = jsonObject.getString("value");
        this.label = jsonObject.getString("label");
    }

    public SelectOption(String value, String label) {
        this.value = value;
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }
}
