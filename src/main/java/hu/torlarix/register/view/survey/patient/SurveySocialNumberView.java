/*
 * Collects a single free-text social number, stored as typed in ActivitySurvey.patient, with an
 * optional description line under the label. fillWithBaseData loads the saved number, saveSurvey
 * writes the edit's text back, and the field is watched through getTextWatcher.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveySocialNumberView extends BaseSurveyView{

    EditText surveyEdit;
    TextView descLabelTv;

    @Override
    public void saveSurvey() {
        // No trimming or validation happens: the text is saved exactly as entered.
        ActivitySurvey.patient.setSocialNumber(surveyEdit.getText().toString());
    }

    public SurveySocialNumberView(Context ctx, Survey survey, SurveyViewListener sl) {
        super(ctx, survey, sl);
        inflate(getContext(), R.layout.view_survey_social_number, this);

        TextView tv = findViewById(R.id.survey_label_tv);
        tv.setText(survey.getLabel(getContext()));

        surveyEdit = findViewById(R.id.survey_edit);

        descLabelTv = findViewById(R.id.desc_label_tv);

        String descLabel = survey.getDescLabel(getContext());

        // The description is shown only when the survey supplies a non-empty one; otherwise its
        // visibility stays as the layout defines it.
        if(!descLabel.equals("")){
            descLabelTv.setVisibility(View.VISIBLE);
            descLabelTv.setText(descLabel);
        }

        super.onFinishInflate();

    }

    @Override
    protected boolean isFilled() {
        // Any character counts, so a single space passes, while an empty field fails.
        return surveyEdit.getText().toString().length() > 0;
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        surveyEdit.setText(ActivitySurvey.patient.getSocialNumber());
    }

    @Override
    protected void setUpEditListeners() {
        surveyEdit.addTextChangedListener(getTextWatcher());
    }
}
