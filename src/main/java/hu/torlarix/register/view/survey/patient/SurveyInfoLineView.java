/*
 * Lets the user pick one of the survey's info lines from a spinner and stores the chosen value on
 * the shared ActivitySurvey.patient. A placeholder entry with value "-" is put at position 0 in
 * front of the survey's lines, so each line's spinner position is its list index plus one. The
 * selection listener is attached in setUpEditListeners rather than in the constructor, and each
 * selection saves at once.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.InfoLine;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

import java.util.ArrayList;

public class SurveyInfoLineView extends BaseSurveyView {

    /**
     * Value of the placeholder entry; isFilled treats it as "nothing chosen".
     */
    final String PLEASE_CHOSE_ID = "-";

    Spinner spinner;

    public SurveyInfoLineView(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_info_line, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        ArrayList<InfoLine> spinnerItems = new ArrayList<>();
        spinnerItems.add(new InfoLine(PLEASE_CHOSE_ID, ActivityBase.getLocalizedString(R.string.chose)));
        // Survey lines are appended after the placeholder in their original order, which
        // fillWithBaseData relies on when it adds one to the index.
        for (int i = 0; i < survey.getInfoLines().size(); i++) {
            spinnerItems.add(survey.getInfoLines().get(i));
        }

        spinner = findViewById(R.id.select_spinner);
        ArrayAdapter<InfoLine> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, spinnerItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        super.onFinishInflate();
    }

    @Override
    public void saveSurvey() {
        InfoLine infoLine = (InfoLine) spinner.getSelectedItem();
        // When the placeholder is selected, "-" is stored as the patient's info line.
        ActivitySurvey.patient.setInfoLine(infoLine.getValue());
    }

    @Override
    protected boolean isFilled() {
        InfoLine infoLine = (InfoLine) spinner.getSelectedItem();
        // A survey that is not required always passes; a required one passes once any
        // non-placeholder line is selected.
        return !getSurvey().isRequired() || !infoLine.getValue().equals(PLEASE_CHOSE_ID);
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        String infoLineId = ActivitySurvey.patient.getInfoLine();
        // When no line matches the saved id, the spinner stays where it is; when several match,
        // the last one is selected.
        for (int i = 0; i < getSurvey().getInfoLines().size(); i++) {
            if (getSurvey().getInfoLines().get(i).getValue().equals(infoLineId)) {
                // the first spinner entry is the placeholder
                spinner.setSelection(i + 1);
            }
        }
    }

    @Override
    protected void setUpEditListeners() {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saveSurvey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
