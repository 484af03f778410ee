/*
 * Holds an optional contact e-mail for the shared ActivitySurvey.patient. isFilled accepts an
 * empty field or a trimmed value that matches the platform e-mail pattern, and saveSurvey stores
 * the trimmed text.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.util.Patterns;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyEmailView extends BaseSurveyView {

    EditText emailEdit;

    @Override
    public void saveSurvey() {
        // Trimmed before saving, matching the trimmed text that isFilled checks.
        ActivitySurvey.patient.setContactEmail(emailEdit.getText().toString().trim());
    }

    public SurveyEmailView(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_email, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));
        ((TextView) findViewById(R.id.contact_fill_label)).setText(ActivityBase.getLocalizedString(R.string.please_fill));


        emailEdit = findViewById(R.id.email_edit);
        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // The emptiness test uses the untrimmed text, so whitespace-only input counts as entered,
        // trims to "", fails the pattern and is rejected.
        if (emailEdit.getText().toString().length() == 0) {
            return true;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString().trim()).matches();
        }

    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        // Restores the saved e-mail as it is, with no trimming or check.
        emailEdit.setText(ActivitySurvey.patient.getContactEmail());
    }

    @Override
    protected void setUpEditListeners() {
        emailEdit.addTextChangedListener(getTextWatcher());
    }
}
