/*
 * Assembles the ordered question list for one document: a welcome-text Survey comes first, then
 * each entry of the JSON array parsed as a Survey, leaving out select and multiselect fields that
 * have no options. Callers may append more surveys later and can drop the last date question with
 * the date-check method.
 */
package hu.torlarix.register.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyBundle implements Serializable {

    String documentId;
    List<Survey> surveyList = new ArrayList<>();

    /**
     * A JSONException or an unknown type from any element aborts the whole bundle.
     */
    public SurveyBundle(String documentId, String welcome, JSONArray surveyData) throws JSONException {
        this.documentId = documentId;
        List<Survey> modifiedList = new ArrayList<>();
        modifiedList.add(new Survey(welcome));
        for (int i = 0; i < surveyData.length(); i++) {
            JSONObject obj = surveyData.getJSONObject(i);
            Survey srv = new Survey(obj, "surveyFields");
            // select-type surveys without options are skipped
            boolean emptySelect = srv.getSurveyType().equals(SurveyType.SELECT) && srv.getSelectOptions().size() == 0;
            boolean emptyMultiSelect = srv.getSurveyType().equals(SurveyType.MULTISELECT) && srv.getSelectOptions().size() == 0;
            if (!(emptySelect || emptyMultiSelect)) {
                modifiedList.add(srv);

            }
        }
        this.surveyList.addAll(modifiedList);
    }

    public List<Survey> getSurveys() {
        return surveyList;
    }

    public void addSurveys(List<Survey> list) {
        surveyList.addAll(list);
    }

    /**
     * Acts only when the argument equals one of the two listed strings; the scan runs to the end
     * so that the last DATE survey is removed. Null, any other string, or a list without DATE
     * entries leaves the list unchanged.
     */
    public void removeDateIfPatientDateIsMagicNumbersLolz(String string) {
        if ("0000-00-00".equals(string) || "1980-01-01".equals(string)) {
            int lastDateIndex = -1;
            for (int i = 0; i < surveyList.size(); i++) {
                if (surveyList.get(i).getSurveyType().equals(SurveyType.DATE)) {
                    lastDateIndex = i;
                }
            }
            if (lastDateIndex != -1) {
                surveyList.remove(lastDateIndex);
            }
        }
    }

    public String getDocumentId() {
        return documentId;
    }
}
