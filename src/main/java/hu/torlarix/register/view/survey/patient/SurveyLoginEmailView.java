/*
 * Collects a login e-mail and a password typed twice for the shared ActivitySurvey.patient.
 * Leaving the e-mail empty makes the whole step pass without checking the password fields; once
 * any e-mail is typed, the e-mail must match the platform pattern, all three fields must be
 * non-empty and both passwords must be equal. showWarningMessage tests the same conditions in a
 * fixed order to choose its message.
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

public class SurveyLoginEmailView extends BaseSurveyView {

    EditText emailEdit;
    EditText pass1Edit;
    EditText pass2Edit;

    @Override
    public void saveSurvey() {
        // The e-mail is stored untrimmed, and only the first password is stored; the second one is
        // used only for comparison.
        ActivitySurvey.patient.setEmail(emailEdit.getText().toString());
        ActivitySurvey.patient.setPassword(pass1Edit.getText().toString());
    }

    public SurveyLoginEmailView(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_login_email, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        emailEdit = findViewById(R.id.email_edit);
        pass1Edit = findViewById(R.id.pass1_edit);
        pass2Edit = findViewById(R.id.pass2_edit);
        super.onFinishInflate();
    }

    private boolean isPassMatch() {
        return pass1Edit.getText().toString().equals(pass2Edit.getText().toString());
    }

    private boolean isMailValid() {
        return Patterns.EMAIL_ADDRESS.matcher(emailEdit.getText().toString()).matches();
    }

    private boolean isAllFieldsFilled() {
        return
                emailEdit.getText().toString().length() > 0 &&
                        pass1Edit.getText().toString().length() > 0 &&
                        pass2Edit.getText().toString().length() > 0;
    }

    @Override
    protected boolean isFilled() {
        if (emailEdit.getText().toString().length() > 0) {
            return isMailValid() && isAllFieldsFilled() && isPassMatch();
        } else {
            return true;
        }
    }

    @Override
    public void showWarningMessage() {
        // The first failing check picks the message; a missing field and a password mismatch show
        // the same text, and an invalid e-mail alone shows the required-field text.
        if (!isAllFieldsFilled()) {
            DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.fill_the_fields));
        } else if (!isPassMatch()) {
            DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.fill_the_fields));
        } else if (!isMailValid()) {
            DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
        }
    }

    @Override
    protected void fillWithBaseData() {
        // Only the e-mail is restored, so both password fields start empty.
        emailEdit.setText(ActivitySurvey.patient.getEmail());
    }

    @Override
    protected void setUpEditListeners() {
        emailEdit.addTextChangedListener(getTextWatcher());
        pass1Edit.addTextChangedListener(getTextWatcher());
        pass2Edit.addTextChangedListener(getTextWatcher());
    }
}
