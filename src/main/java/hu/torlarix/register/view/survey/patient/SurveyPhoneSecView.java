/*
 * Shows the same four-field phone layout as the primary phone view, but reads and writes the
 * second phone's fields on the shared ActivitySurvey.patient object. fillWithBaseData loads the
 * stored country, area, number and description, saveSurvey writes the typed text back, and each
 * field gets its own watcher from getTextWatcher. The country and area fields pass focus on after
 * two characters, and the completeness check accepts any input.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.util.EditTextStepper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

public class SurveyPhoneSecView extends BaseSurveyView{

    EditText phoneCountryEdit;
    EditText phoneAreaEdit;
    EditText phoneNumberEdit;
    EditText phoneDescEdit;
    PhoneNumberUtil phoneNumberUtil;

    @Override
    public void saveSurvey() {
        // Every field is saved as its raw text, so an empty field is stored as an empty string.
        ActivitySurvey.patient.setPhone2Number(phoneNumberEdit.getText().toString());
        ActivitySurvey.patient.setPhone2Area(phoneAreaEdit.getText().toString());
        ActivitySurvey.patient.setPhone2Country(phoneCountryEdit.getText().toString());
        ActivitySurvey.patient.setPhone2Desc(phoneDescEdit.getText().toString());
    }

    public SurveyPhoneSecView(Context ctx, Survey survey, SurveyViewListener sl) {
        super(ctx, survey, sl);
        inflate(getContext(), R.layout.view_survey_phone, this);

        TextView tv = findViewById(R.id.survey_label_tv);
        tv.setText(survey.getLabel(getContext()));

        phoneCountryEdit = findViewById(R.id.phone_country_code_edit);
        phoneAreaEdit = findViewById(R.id.phone_area_edit);
        phoneNumberEdit = findViewById(R.id.phone_number_edit);
        // Unlike the primary phone view, the description field gets no hint from code here.
        phoneDescEdit = findViewById(R.id.phone_desc_edit);

        // moves focus to the next field once two characters are typed
        new EditTextStepper(2, phoneCountryEdit, phoneAreaEdit);
        new EditTextStepper(2, phoneAreaEdit, phoneNumberEdit);

        phoneNumberUtil = PhoneNumberUtil.createInstance(getContext());

        // The base class's onFinishInflate is called by hand from the constructor, once every
        // field above is assigned.
        super.onFinishInflate();

    }

    public String getTypedPhoneNumber() {
        // Concatenates the fields after a plus sign without spacing or validation: country 36,
        // area 1 and number 2345678 give +3612345678; if all are empty the result is +.
        return "+"+phoneCountryEdit.getText()+""+phoneAreaEdit.getText()+""+phoneNumberEdit.getText();
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        phoneCountryEdit.setText(ActivitySurvey.patient.getPhone2Country());
        phoneAreaEdit.setText(ActivitySurvey.patient.getPhone2Area());
        phoneNumberEdit.setText(ActivitySurvey.patient.getPhone2Number());
        phoneDescEdit.setText(ActivitySurvey.patient.getPhone2Description());
    }

    @Override
    protected void setUpEditListeners() {
        phoneAreaEdit.addTextChangedListener(getTextWatcher());
        phoneCountryEdit.addTextChangedListener(getTextWatcher());
        phoneDescEdit.addTextChangedListener(getTextWatcher());
        phoneNumberEdit.addTextChangedListener(getTextWatcher());
    }

    @Override
    protected boolean isFilled() {
        // Any content, including none, counts as filled for this view.
        return true;
    }
}
