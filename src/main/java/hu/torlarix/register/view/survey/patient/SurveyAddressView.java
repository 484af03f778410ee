/*
 * Builds the patient address step of the survey: three free-text fields for street, city and zip,
 * plus a country spinner filled from a string-array resource. Data moves between the widgets and
 * the shared static ActivitySurvey.patient. fillWithBaseData copies the stored address into the
 * widgets, and saveSurvey copies every widget back, both on a country selection and whenever the
 * base class calls it. isFilled completes the step on the three text fields alone.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;

import hu.torlarix.register.R;
import hu.torlarix.register.model.SelectOption;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyAddressView extends BaseSurveyView implements View.OnClickListener {

    Spinner spinner;

    EditText streetEdit;

    EditText cityEdit;

    EditText zipEdit;

    TextView descLabelTv;

    /**
     * Each entry has the form display|value. The constructor splits it on the literal pipe,
     * escaped because split takes a regex, so an entry without a pipe throws
     * ArrayIndexOutOfBoundsException at index 1. This initializer runs after the super constructor
     * returns, before the body of this constructor.
     */
    String[] countryArray = getResources().getStringArray(R.array.country_codes);

    public SurveyAddressView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        inflate(getContext(), R.layout.view_survey_address, this);

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        // If the layout lacks one of these label views, findViewById returns null and setText
        // throws. The empty catch swallows the exception, so that label and the ones after it stay
        // unset.
        try {
            TextView city_label = findViewById(R.id.city_label);
            TextView zip_label = findViewById(R.id.zip_label);
            TextView street_label = findViewById(R.id.street_label);

            city_label.setText(ActivityBase.getLocalizedString(R.string.city));
            zip_label.setText(ActivityBase.getLocalizedString(R.string.zip));
            street_label.setText(ActivityBase.getLocalizedString(R.string.street));
        } catch (Exception e) {

        }

        try {
            TextInputEditText input_city = findViewById(R.id.city_edit);
            TextInputEditText input_zip = findViewById(R.id.zip_edit);
            TextInputEditText input_street = findViewById(R.id.street_edit);

            input_city.setHint(ActivityBase.getLocalizedString(R.string.city));
            input_zip.setHint(ActivityBase.getLocalizedString(R.string.zip));
            input_street.setHint(ActivityBase.getLocalizedString(R.string.street));
        } catch (Exception e) {

        }

        streetEdit = findViewById(R.id.street_edit);
        cityEdit = findViewById(R.id.city_edit);
        zipEdit = findViewById(R.id.zip_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        // There is one SelectOption per resource entry, in resource order. Adapter position i
        // therefore matches countryArray index i, which fillWithBaseData relies on when it calls
        // setSelection.
        SelectOption[] spinnerItemList = new SelectOption[countryArray.length];

        for (int i = 0; i < countryArray.length; i++) {
            String itemToDisplay = countryArray[i].split("\\|")[0];
            String itemToPostOnSave = countryArray[i].split("\\|")[1];
            spinnerItemList[i] = new SelectOption(itemToDisplay, itemToPostOnSave);
        }

        spinner = findViewById(R.id.country_spinner);
        ArrayAdapter<SelectOption> spinnerArrayAdapter = new ArrayAdapter<>
                (getContext(), R.layout.spinner_item, spinnerItemList);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        String desc = surveyItem.getDescLabel(getContext());
        // The description is only made visible when it has text; otherwise the view keeps its
        // layout visibility.
        if (!desc.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(desc);
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Writes all four fields to the patient, not just the country. A Spinner also
                // reports its initial selection once it is laid out, so this runs without user
                // input as well.
                saveSurvey();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        super.onFinishInflate();
    }

    @Override
    public void saveSurvey() {
        ActivitySurvey.patient.setAddress(streetEdit.getText().toString());
        ActivitySurvey.patient.setCity(cityEdit.getText().toString());
        ActivitySurvey.patient.setZip(zipEdit.getText().toString());
        // With an empty country array there is no selected item, so getValue would be called on
        // null.
        SelectOption countryItem = (SelectOption) spinner.getSelectedItem();
        ActivitySurvey.patient.setCountry(countryItem.getValue());
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected boolean isFilled() {
        // Whitespace counts as content. The country is not checked, because the spinner has a
        // selection whenever the array is non-empty.
        return streetEdit.getText().toString().length() > 0
                && cityEdit.getText().toString().length() > 0
                && zipEdit.getText().toString().length() > 0;
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        String appPatientSelectedCountry = ActivitySurvey.patient.getCountry();

        // Compares the stored country with the display part (index 0) of each entry and selects
        // the first match. If nothing matches, the spinner keeps its current position.
        for (int i = 0; i < countryArray.length; i++) {
            String itemToDisplay = countryArray[i].split("\\|")[0];
            if (itemToDisplay.equals(appPatientSelectedCountry)) {
                spinner.setSelection(i);
                break;
            }
        }
        streetEdit.setText(ActivitySurvey.patient.getAddress());
        cityEdit.setText(ActivitySurvey.patient.getCity());
        zipEdit.setText(ActivitySurvey.patient.getZip());
    }

    @Override
    protected void setUpEditListeners() {
        streetEdit.addTextChangedListener(getTextWatcher());
        cityEdit.addTextChangedListener(getTextWatcher());
        zipEdit.addTextChangedListener(getTextWatcher());

    }

}
