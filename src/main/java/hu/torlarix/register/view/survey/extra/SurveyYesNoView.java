/*
 * Asks a yes/no question through a three-entry drop-down and stores "1", "0" or the placeholder
 * "-". The positions are fixed: 0 is the "-" placeholder, 1 is yes with value "1", and 2 is no
 * with value "0". isFilled, saveSurvey and fillWithBaseData all depend on these positions, so
 * reordering the list in the constructor means changing all three.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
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

public class SurveyYesNoView extends BaseSurveyView {
    //region Vars
    Spinner spinner;
    /**
     * This is the value of the position-0 entry; saveSurvey writes it as is while nothing has been
     * picked.
     */
    final String PLEASE_CHOSE_ID = "-";
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        // Only yes or no counts as filled, whatever the required flag says; the placeholder at
        // position 0 fails.
        if (spinner.getSelectedItemPosition() == 1 || spinner.getSelectedItemPosition() == 2)
            return true;
        return false;
    }
    //endregion

    //region Save
    @Override
    public void saveSurvey() {
        int selectedPos = spinner.getSelectedItemPosition();
        // The option's value, not its label, is saved: picking "no" at position 2 stores "0".
        SelectOption selectedOption = (SelectOption) spinner.getItemAtPosition(selectedPos);
        MPair chosenSelect = new MPair(getSurvey().getField(), selectedOption.getValue());
        getSurvey().setValueByUser(chosenSelect);
    }
    //endregion


    //region Constructor
    public SurveyYesNoView(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_yes_no, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        List<SelectOption> temp = new ArrayList<>();
        // The order of these three additions defines positions 0, 1 and 2, which the other methods
        // use.
        temp.add(new SelectOption(PLEASE_CHOSE_ID, ActivityBase.getLocalizedString(R.string.chose)));
        temp.add(new SelectOption("1", ActivityBase.getLocalizedString(R.string.yes)));
        temp.add(new SelectOption("0", ActivityBase.getLocalizedString(R.string.no)));


        spinner = findViewById(R.id.select_spinner);
        ArrayAdapter arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, temp);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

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
        // "0" selects position 2 and "1" selects position 1. Any other stored value, including "-"
        // or an empty string, falls back to the placeholder.
        if (getSurvey().getValue().equals("0"))
            spinner.setSelection(2);
        else if (getSurvey().getValue().equals("1"))
            spinner.setSelection(1);
        else
            spinner.setSelection(0);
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
        // A spinner holds one item-selected listener, so this replaces the one set in the
        // constructor; both call saveSurvey.
        spinner.setOnItemSelectedListener(mListener);
    }
    //endregion
}
