/*
 * Edits the shared ActivitySurvey.patient's last name, first name and name title in three text
 * fields. The constructor sets localized labels and hints, ignoring any failure there, and shows
 * the description only when it is non-empty. isFilled needs only the two names to be non-empty, so
 * the title is optional.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import hu.torlarix.register.BuildConfig;
import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyNamesView extends BaseSurveyView {

    EditText lastNameEdit;
    EditText firstNameEdit;
    EditText nameTitleEdit;
    TextView descLabelTv;

    @Override
    public void saveSurvey() {
        // Text is saved as typed, without trimming.
        ActivitySurvey.patient.setFirstName(firstNameEdit.getText().toString());
        ActivitySurvey.patient.setLastName(lastNameEdit.getText().toString());
        ActivitySurvey.patient.setTitle(nameTitleEdit.getText().toString());

        // The names are logged only in debug builds.
        if (BuildConfig.DEBUG) {
            Log.i("MIVAN_", "firstName: " + firstNameEdit.getText().toString());
            Log.i("MIVAN_", "lastName: " + lastNameEdit.getText().toString());
        }

    }

    public SurveyNamesView(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_names, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        // Any exception while setting labels, such as a view missing from this layout, is caught
        // and ignored, so the labels keep the text the layout gives them.
        try {
            TextView titleLabel = findViewById(R.id.title_label);
            TextView firstnameLabel = findViewById(R.id.firstname_label);
            TextView lastnameLabel = findViewById(R.id.lastname_label);

            titleLabel.setText(ActivityBase.getLocalizedString(R.string.name_title));
            firstnameLabel.setText(ActivityBase.getLocalizedString(R.string.firstname));
            lastnameLabel.setText(ActivityBase.getLocalizedString(R.string.lastname));
        } catch (Exception e) {
        }

        // These lookups assume TextInputEditText views; a missing view or a different type throws
        // inside the try and is ignored, so the hints keep their layout values.
        try {
            TextInputEditText nameTitleInputEdit = findViewById(R.id.name_title_edit);
            TextInputEditText firstnameInputEdit = findViewById(R.id.firstname_edit);
            TextInputEditText lastnameInputEdit = findViewById(R.id.lastname_edit);

            nameTitleInputEdit.setHint(ActivityBase.getLocalizedString(R.string.name_title));
            firstnameInputEdit.setHint(ActivityBase.getLocalizedString(R.string.firstname));
            lastnameInputEdit.setHint(ActivityBase.getLocalizedString(R.string.lastname));
        } catch (Exception e) {
        }

        // The same views found above are looked up again as EditText, so this step works whether
        // or not the hint block succeeded.
        lastNameEdit = findViewById(R.id.lastname_edit);
        firstNameEdit = findViewById(R.id.firstname_edit);
        nameTitleEdit = findViewById(R.id.name_title_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        String descLabel = survey.getDescLabel(getContext());
        if (!descLabel.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(descLabel);
        }

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {
        // Example: last and first name filled with an empty title passes; an empty first name
        // fails whatever the title holds.
        return lastNameEdit.getText().toString().length() > 0 && firstNameEdit.getText().toString().length() > 0;
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        lastNameEdit.setText(ActivitySurvey.patient.getLastName());
        firstNameEdit.setText(ActivitySurvey.patient.getFirstName());
        // The title is read through getNameTitle, while saveSurvey writes it with setTitle.
        nameTitleEdit.setText(ActivitySurvey.patient.getNameTitle());
    }

    @Override
    protected void setUpEditListeners() {
        nameTitleEdit.addTextChangedListener(getTextWatcher());
        firstNameEdit.addTextChangedListener(getTextWatcher());
        lastNameEdit.addTextChangedListener(getTextWatcher());
    }
}
