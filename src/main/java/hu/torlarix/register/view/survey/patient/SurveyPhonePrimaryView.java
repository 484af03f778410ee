/*
 * Shows a phone entry made of country code, area code, number and description fields, and moves
 * their text to and from the primary phone fields of the shared ActivitySurvey.patient object.
 * fillWithBaseData copies the stored values into the fields, saveSurvey copies the typed text
 * back, and each field gets its own watcher from getTextWatcher. The country and area fields hand
 * focus forward after two characters, and the completeness check accepts any input.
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

public class SurveyPhonePrimaryView extends BaseSurveyView{

    EditText phoneCountryEdit;
    EditText phoneAreaEdit;
    EditText phoneNumberEdit;
    EditText phoneDescEdit;
    PhoneNumberUtil phoneNumberUtil;

    @Override
    public void saveSurvey() {
        // Every field is stored as its raw text, so an empty field saves an empty string rather
        // than nothing.
        ActivitySurvey.patient.setPhoneNumber(phoneNumberEdit.getText().toString());
        ActivitySurvey.patient.setPhoneArea(phoneAreaEdit.getText().toString());
        ActivitySurvey.patient.setPhoneCountry(phoneCountryEdit.getText().toString());
        ActivitySurvey.patient.setPhoneDesc(phoneDescEdit.getText().toString());
    }

    public SurveyPhonePrimaryView(Context ctx, Survey survey, SurveyViewListener sl) {
        super(ctx, survey, sl);
        inflate(getContext(), R.layout.view_survey_phone, this);

        TextView tv = findViewById(R.id.survey_label_tv);
        tv.setText(survey.getLabel(getContext()));

        phoneCountryEdit = findViewById(R.id.phone_country_code_edit);
        phoneAreaEdit = findViewById(R.id.phone_area_edit);
        phoneNumberEdit = findViewById(R.id.phone_number_edit);
        phoneDescEdit = findViewById(R.id.phone_desc_edit);
        // Only the description field gets a localized hint from code; the other three keep
        // whatever the layout gives them.
        phoneDescEdit.setHint(ActivityBase.getLocalizedString(R.string.description));

        // moves focus to the next field once two characters are typed
        new EditTextStepper(2, phoneCountryEdit,phoneAreaEdit);
        new EditTextStepper(2, phoneAreaEdit,phoneNumberEdit);

        phoneNumberUtil = PhoneNumberUtil.createInstance(getContext());


        // The base class's onFinishInflate is called by hand from the constructor, after all the
        // fields above have been looked up.
        super.onFinishInflate();

    }

    public String getTypedPhoneNumber() {
        // Joins the three fields behind a plus sign with no separators or checks: country 36, area
        // 20 and number 1234567 give +36201234567, and all-empty fields give just +.
        return "+"+phoneCountryEdit.getText()+""+phoneAreaEdit.getText()+""+phoneNumberEdit.getText();
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        phoneCountryEdit.setText(ActivitySurvey.patient.getPhoneCountry());
        phoneAreaEdit.setText(ActivitySurvey.patient.getPhoneArea());
        phoneNumberEdit.setText(ActivitySurvey.patient.getPhoneNumber());
        phoneDescEdit.setText(ActivitySurvey.patient.getPhoneDescription());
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
        // This view never reports itself as unfilled, whatever the fields hold.
        return true;
    }
}
