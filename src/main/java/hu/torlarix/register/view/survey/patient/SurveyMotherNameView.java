/*
 * Edits the mother's name of the shared ActivitySurvey.patient in one text field, with an optional
 * description shown under the label. isFilled needs non-empty text, and the text is saved as it
 * is, without trimming.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyMotherNameView extends BaseSurveyView {

    EditText surveyEdit;
    TextView descLabelTv;

    @Override
    public void saveSurvey() {
        ActivitySurvey.patient.setMothersName(surveyEdit.getText().toString());
    }

    public SurveyMotherNameView(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_mothername, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));
        surveyEdit = findViewById(R.id.survey_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        String descLabel = survey.getDescLabel(getContext());
        // The description view is shown only for a non-empty label; otherwise it keeps the
        // layout's visibility.
        if (!descLabel.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(descLabel);
        }

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // Any character counts, so whitespace-only text passes.
        return surveyEdit.getText().toString().length() > 0;
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        surveyEdit.setText(ActivitySurvey.patient.getMothersName());
    }

    @Override
    protected void setUpEditListeners() {
        surveyEdit.addTextChangedListener(getTextWatcher());
    }
}
