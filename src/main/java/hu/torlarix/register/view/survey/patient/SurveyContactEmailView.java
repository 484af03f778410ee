/*
 * Binds one email field to the patient's contact email in the shared ActivitySurvey.patient.
 * fillWithBaseData loads the stored address, and saveSurvey stores the trimmed text. isFilled
 * validates that text against Patterns.EMAIL_ADDRESS.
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

/**
 * Optional contact email. An empty field is valid, and non-empty text must match the platform
 * email pattern.
 */
public class SurveyContactEmailView extends BaseSurveyView {

    EditText emailEdit;

    public SurveyContactEmailView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        inflate(getContext(), R.layout.view_survey_contact_email, this);

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        ((TextView)findViewById(R.id.contact_fill_label)).setText(ActivityBase.getLocalizedString(R.string.please_fill));

        emailEdit = findViewById(R.id.email_edit);

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {

        // Checks the raw, untrimmed length, so whitespace-only input skips this branch. For "   "
        // the trimmed text is empty, fails the pattern, and the step is rejected.
        if (emailEdit.getText().toString().length() == 0) {
            return true;
        }

        String email = emailEdit.getText().toString().trim();

        if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            return true;
        } else {
            return false;
        }

    }

    @Override
    public void saveSurvey() {

        // Trimming here keeps the saved value identical to the string isFilled validated.
        ActivitySurvey.patient.setContactEmail(emailEdit.getText().toString().trim());

    }

    @Override
    public void showWarningMessage() {
        // The same required-field message is shown when the text has an invalid format.
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        emailEdit.setText(ActivitySurvey.patient.getContactEmail());
    }

    @Override
    protected void setUpEditListeners() {
        emailEdit.addTextChangedListener(getTextWatcher());
    }
}
