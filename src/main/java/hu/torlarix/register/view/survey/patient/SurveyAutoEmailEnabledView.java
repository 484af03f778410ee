/*
 * Shows one checkbox bound to the patient's auto-email flag in the shared ActivitySurvey.patient.
 * fillWithBaseData reads the flag into the checkbox. The change listener then writes it back
 * through saveSurvey on every toggle, so the patient stays current without a separate save step.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

/**
 * Optional opt-in checkbox. The checked state is stored as the string "1", unchecked as "0".
 */
public class SurveyAutoEmailEnabledView extends BaseSurveyView {

    CheckBox checkBox;

    @Override
    public void saveSurvey() {

        if (checkBox.isChecked()) {

            ActivitySurvey.patient.setAutoEmailEnabled("1");

        } else {
            ActivitySurvey.patient.setAutoEmailEnabled("0");
        }

    }

    public SurveyAutoEmailEnabledView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        inflate(getContext(), R.layout.view_survey_auto_email_enabled, this);

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        checkBox = findViewById(R.id.survey_checkbox);

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // The step never blocks progress, because unchecked is a valid answer.
        return true;
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        // Only the exact string "1" checks the box; any other value leaves it unchecked, and a
        // null flag throws.
        checkBox.setChecked(ActivitySurvey.patient.getAutoemailEnabled().equals("1"));
    }

    @Override
    protected void setUpEditListeners() {
        // Each toggle saves immediately. This includes a change made by setChecked in
        // fillWithBaseData, if that runs after the listener is installed.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                saveSurvey();
            }
        });
    }

}
