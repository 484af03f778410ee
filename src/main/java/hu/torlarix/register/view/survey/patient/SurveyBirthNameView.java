/*
 * Collects the patient's birth first name and last name in two text fields. Labels and hints come
 * from ActivityBase.getLocalizedString. fillWithBaseData loads the stored names from the shared
 * ActivitySurvey.patient, and saveSurvey writes both fields back. isFilled treats the step as
 * complete only when both fields are non-empty.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyBirthNameView extends BaseSurveyView {

    EditText firstNameEdit;

    EditText lastNameEdit;

    TextView descLabelTv;

    public SurveyBirthNameView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        inflate(getContext(), R.layout.view_survey_birth_name, this);

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        // A missing label view makes findViewById return null. The exception is swallowed so the
        // view still builds, leaving this label and the next one unset.
        try {
            TextView firstname_label = findViewById(R.id.firstname_label);
            TextView lastname_label = findViewById(R.id.lastname_label);

            firstname_label.setText(ActivityBase.getLocalizedString(R.string.firstname));
            lastname_label.setText(ActivityBase.getLocalizedString(R.string.lastname));
        } catch (Exception e) {

        }

        // Missing views are swallowed here too. The two edit texts are looked up again below to
        // bind the fields.
        try {
            TextInputEditText input_firstname = findViewById(R.id.birth_first_name_edit);
            TextInputEditText input_lastname = findViewById(R.id.birth_last_name_edit);

            input_firstname.setHint(ActivityBase.getLocalizedString(R.string.firstname));
            input_lastname.setHint(ActivityBase.getLocalizedString(R.string.lastname));
        } catch (Exception e) {

        }

        firstNameEdit = findViewById(R.id.birth_first_name_edit);
        lastNameEdit = findViewById(R.id.birth_last_name_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        // The description line appears only for a non-empty description; a null description throws
        // here.
        String desc = surveyItem.getDescLabel(getContext());
        if (!desc.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(desc);
        }

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // Length is checked without trimming, so a single space counts as filled.
        return firstNameEdit.getText().toString().length() > 0
                && lastNameEdit.getText().toString().length() > 0;
    }

    @Override
    public void saveSurvey() {

        // Both names are stored untrimmed, exactly as typed.
        ActivitySurvey.patient.setBirthFirstName(firstNameEdit.getText().toString());
        ActivitySurvey.patient.setBirthLastName(lastNameEdit.getText().toString());

    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        firstNameEdit.setText(ActivitySurvey.patient.getBirthFirstName());
        lastNameEdit.setText(ActivitySurvey.patient.getBirthLastName());
    }

    @Override
    protected void setUpEditListeners() {
        firstNameEdit.addTextChangedListener(getTextWatcher());
        lastNameEdit.addTextChangedListener(getTextWatcher());
    }

}
