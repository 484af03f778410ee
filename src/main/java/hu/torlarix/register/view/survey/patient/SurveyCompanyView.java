/*
 * Binds one free-text field to the patient's company in the shared ActivitySurvey.patient.
 * fillWithBaseData copies the stored value in, and saveSurvey copies the text back.
 * setUpEditListeners attaches the base class text watcher to the field.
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

public class SurveyCompanyView extends BaseSurveyView {

    EditText surveyEdit;

    TextView descLabelTv;

    public SurveyCompanyView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        inflate(getContext(), R.layout.view_survey_company, this);

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        surveyEdit = findViewById(R.id.survey_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        String desc = surveyItem.getDescLabel(getContext());
        // An empty description leaves the label with its layout visibility.
        if (!desc.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(desc);
        }

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // The field is required: one character, including a space, is enough to count as filled.
        return surveyEdit.getText().toString().length() > 0;
    }

    @Override
    public void saveSurvey() {
        // Saved untrimmed, as typed.
        ActivitySurvey.patient.setCompany(surveyEdit.getText().toString());
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        surveyEdit.setText(ActivitySurvey.patient.getCompany());
    }

    @Override
    protected void setUpEditListeners() {
        surveyEdit.addTextChangedListener(getTextWatcher());
    }
}
