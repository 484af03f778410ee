/*
 * Shows a single yes tick box for a survey field and stores its state as "1" or "0" through the
 * survey's setValueByUser. The constructor inflates the layout and labels the box.
 * fillWithBaseData turns a stored "1" into a ticked box. setUpEditListeners makes each toggle
 * write the value at once, so the survey keeps following the box.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.MPair;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyCheckboxView extends BaseSurveyView {
    //region Vars
    CheckBox checkBox;
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        // A required field counts as filled only when the box is ticked; an optional field is
        // always filled, ticked or not.
        if (getSurvey().isRequired()) {
            if (checkBox.isChecked())
                return true;
            return false;
        } else {
            return true;
        }
    }
    //endregion

    //region Save
    @Override
    public void saveSurvey() {
        // The value is keyed by the survey's field name: ticked gives "1" and unticked gives "0",
        // so a box that is never touched still saves "0".
        getSurvey().setValueByUser(new MPair<>(getSurvey().getField(), checkBox.isChecked() ? "1" : "0"));
    }
    //endregion


    //region Constructor
    public SurveyCheckboxView(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_checkbox, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        checkBox = findViewById(R.id.survey_checkbox);
        checkBox.setText(ActivityBase.getLocalizedString(R.string.yes));

        // Called by hand because inflating into this view from code does not fire onFinishInflate
        // on it; it runs after checkBox is assigned.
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
        // Any stored value other than exactly "1", including "0" or an empty string, leaves the
        // box unticked.
        boolean checked = getSurvey().getValue().equals("1");
        checkBox.setChecked(checked);
    }

    @Override
    protected void setUpEditListeners() {
        CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSurvey();
            }
        };

        checkBox.setOnCheckedChangeListener(mListener);
    }
    //endregion
}
