/*
 * Lets the user pick one of a survey field's options from a drop-down and stores the chosen
 * option's label. The constructor puts a "-" placeholder at position 0 ahead of the survey's
 * options, so option i sits at spinner position i + 1. fillWithBaseData relies on that offset when
 * it restores a saved label. setUpEditListeners makes each selection call saveSurvey, which writes
 * an empty value for the placeholder and the option's label otherwise.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.MPair;
import hu.torlarix.register.model.SelectOption;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

import java.util.ArrayList;
import java.util.List;

public class SurveySelectView extends BaseSurveyView {
    //region Vars
    Spinner spinner;
    /**
     * This is the value of the placeholder entry; isFilled and saveSurvey treat it as "nothing
     * chosen".
     */
    final String PLEASE_CHOSE_ID = "-";
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        // A required field fails only while the placeholder is selected; an optional field is
        // always filled.
        SelectOption selectOption = (SelectOption) spinner.getSelectedItem();
        if (getSurvey().isRequired()) {
            if (selectOption.getValue().equals(PLEASE_CHOSE_ID))
                return false;
            return true;
        } else {
            return true;
        }
    }
    //endregion

    //region Save
    @Override
    public void saveSurvey() {
        SelectOption selectedOption = (SelectOption) spinner.getSelectedItem();
        // A null selection is logged as an error and nothing is written, so the previous value
        // stays.
        if (selectedOption != null) {
            if (PLEASE_CHOSE_ID.equals(selectedOption.getValue())) {
                MPair chosenSelect = new MPair(getSurvey().getField(), "");
                getSurvey().setValueByUser(chosenSelect);
            } else {
                // The label, not the option value, is saved, and fillWithBaseData matches on
                // labels to restore it.
                MPair chosenSelect = new MPair(getSurvey().getField(), selectedOption.getLabel());
                getSurvey().setValueByUser(chosenSelect);
            }

        } else {
            Log.e("ERROR", "Nincs select option.");
        }
    }
    //endregion


    //region Constructor
    public SurveySelectView(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_select, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        List<SelectOption> temp = new ArrayList<>();
        // The placeholder goes in before the real options, so the list always has at least one
        // item even when the survey has none.
        temp.add(new SelectOption(PLEASE_CHOSE_ID, ActivityBase.getLocalizedString(R.string.chose)));
        for (int i = 0; i < survey.getSelectOptions().size(); i++) {
            temp.add(survey.getSelectOptions().get(i));
        }

        // An empty option list is only logged; the spinner then offers just the placeholder.
        if (survey.getSelectOptions().size() == 0)
            Log.e("ERROR", "Nincs select option, size 0");

        spinner = findViewById(R.id.select_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, temp);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        super.onFinishInflate();
    }
    //endregion

    //region Abstract implementations
    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        String selectValue = getSurvey().getValue();
        // Example: a stored "Blue" that matches option index 2 selects spinner position 3. If
        // several labels match, the last one wins. If none match, the selection is left unchanged.
        for (int i = 0; i < getSurvey().getSelectOptions().size(); i++) {
            SelectOption selectOption = getSurvey().getSelectOptions().get(i);
            if (selectOption.getLabel().equals(selectValue)) {
                spinner.setSelection(i + 1);
            }
        }
    }

    @Override
    protected void setUpEditListeners() {
        AdapterView.OnItemSelectedListener mListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                saveSurvey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };

        spinner.setOnItemSelectedListener(mListener);
    }
    //endregion
}
