/*
 * Presents a survey field's options as a column of tick boxes built at run time and stores the
 * ticked options' values joined by ";". The constructor creates one box per SelectOption, tags the
 * box with that option and registers this class as its checked-change listener. Every toggle then
 * calls saveSurvey, which rebuilds the whole value from all boxes in child order. fillWithBaseData
 * works the other way: it splits the stored value and ticks each box whose option value appears in
 * it.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import hu.torlarix.register.R;
import hu.torlarix.register.model.MPair;
import hu.torlarix.register.model.SelectOption;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyMultiSelectView extends BaseSurveyView implements CompoundButton.OnCheckedChangeListener {
    //region Vars
    ViewGroup multiSelectCont;
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        // Scans every box and returns true only when at least one is ticked, so an empty container
        // never counts as filled.
        boolean checked = false;
        for (int i = 0; i < multiSelectCont.getChildCount(); i++) {
            AppCompatCheckBox currCheckbox = (AppCompatCheckBox) multiSelectCont.getChildAt(i);
            if (currCheckbox.isChecked())
                checked = true;
        }
        return checked;
    }
    //endregion


    //region Save
    @Override
    public void saveSurvey() {
        // Values are added in child order, each followed by ";". Ticking the options valued "a"
        // and "c" out of a, b, c builds "a;c;", which the step below trims to "a;c".
        String selectedVals = "";
        for (int i = 0; i < multiSelectCont.getChildCount(); i++) {
            AppCompatCheckBox currCheckbox = (AppCompatCheckBox) multiSelectCont.getChildAt(i);
            if (currCheckbox.isChecked()) {
                selectedVals += ((SelectOption) currCheckbox.getTag()).getValue();
                selectedVals += ";";
            }
        }

        // When nothing is checked the empty value is written, so no earlier choice is kept.
        if (selectedVals.length() != 0) {
            //kiszedjük az utolsó ;-t
            selectedVals = selectedVals.substring(0, selectedVals.length() - 1);
        }

        // The field name is the key and the joined string is the value.
        MPair chosenSelect = new MPair(getSurvey().getField(), selectedVals);
        getSurvey().setValueByUser(chosenSelect);
    }
    //endregion


    //region Constructor
    public SurveyMultiSelectView(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_multiselect, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        multiSelectCont = findViewById(R.id.multiselect_cont);
        // Boxes are added in the option list's order, and that order sets the order of the saved
        // values.
        for (int i = 0; i < survey.getSelectOptions().size(); i++) {
            SelectOption option = survey.getSelectOptions().get(i);
            AppCompatCheckBox checkBox = new AppCompatCheckBox(getContext());
            checkBox.setOnCheckedChangeListener(this);
            checkBox.setTextSize(18);
            checkBox.setText(option.getLabel());
            // The tag carries the option so that saveSurvey and fillWithBaseData can read its
            // value back from the box.
            checkBox.setTag(option);
            multiSelectCont.addView(checkBox);
        }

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
        // An empty stored value splits into one empty element, so it matches only an option whose
        // value is itself empty.
        String valuesSplitted[] = getSurvey().getValue().split(";");
        for (int i = 0; i < multiSelectCont.getChildCount(); i++) {
            AppCompatCheckBox currCheckbox = (AppCompatCheckBox) multiSelectCont.getChildAt(i);
            SelectOption option = (SelectOption) currCheckbox.getTag();
            for (int j = 0; j < valuesSplitted.length; j++) {
                if (option.getValue().equals(valuesSplitted[j])) {
                    // This only ever ticks boxes. Since the listener is already attached, each
                    // tick calls saveSurvey again.
                    currCheckbox.setChecked(true);
                }
            }
        }
    }

    /**
     * Left empty because the constructor already wires every box to this class's onCheckedChanged.
     */
    @Override
    protected void setUpEditListeners() {

    }
    //endregion


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        saveSurvey();
    }

}
