/*
 * Edits a document type chosen in a spinner and the number typed beside it, writing both to the
 * shared ActivitySurvey.patient and to the survey's raw value. The spinner's positions index the
 * fixed option list built in the constructor, so saveSurvey, isFilled and showWarningMessage all
 * find the chosen option by position. fillWithBaseData reads back the raw encoding that saveSurvey
 * writes, and every spinner selection calls saveSurvey. The number is checked by position:
 * position 0 needs it empty, position 1 needs nine digits whose last digit matches a weighted
 * check sum, and any other position needs it non-empty.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.SelectOption;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Pairs a document type picked in a spinner with the document number typed beside it. The raw
 * survey value is the option value and the typed number joined by an underscore.
 */
public class SurveyDocumentIdentifier extends BaseSurveyView implements AdapterView.OnItemSelectedListener {


    EditText surveyEdit;
    TextView surveyLabelTv;
    TextView descLabelTv;

    Spinner spinner;

    /**
     * Copy of selectOptions in the same order that backs the spinner adapter, so a spinner
     * position is also an index into selectOptions.
     */
    ArrayList<SelectOption> arrayList = new ArrayList<>();
    /**
     * Option values skip "4", so positions 0 to 8 map to values 0,1,2,3,5,6,7,8,9: position and
     * value agree only up to position 3 and differ by one after that.
     */
    private List<SelectOption> selectOptions = new ArrayList<>();


    public SurveyDocumentIdentifier(Context context, final Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);

        inflate(getContext(), R.layout.view_survey_document_identifier, this);
        Log.i("TAJ_VIEW", survey.toString());

        surveyLabelTv = findViewById(R.id.survey_label_tv);
        surveyEdit = findViewById(R.id.survey_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);

        spinner = findViewById(R.id.document_identifier_spinner);
        spinner.setOnItemSelectedListener(this);


        // The list starts empty on every new instance, so the nine options are added once per
        // view.
        if (selectOptions.size() == 0) {
            selectOptions.add(new SelectOption("0", ActivityBase.getLocalizedString(R.string.social_number_not_filled_desc)));
            selectOptions.add(new SelectOption("1", ActivityBase.getLocalizedString(R.string.social_number_value_1)));
            selectOptions.add(new SelectOption("2", ActivityBase.getLocalizedString(R.string.social_number_value_2)));
            selectOptions.add(new SelectOption("3", ActivityBase.getLocalizedString(R.string.social_number_value_3)));
            selectOptions.add(new SelectOption("5", ActivityBase.getLocalizedString(R.string.social_number_value_5)));
            selectOptions.add(new SelectOption("6", ActivityBase.getLocalizedString(R.string.social_number_value_6)));
            selectOptions.add(new SelectOption("7", ActivityBase.getLocalizedString(R.string.social_number_value_7)));
            selectOptions.add(new SelectOption("8", ActivityBase.getLocalizedString(R.string.social_number_value_8)));
            selectOptions.add(new SelectOption("9", ActivityBase.getLocalizedString(R.string.social_number_value_9)));
        }


        // The description view is made visible only for a non-empty label; otherwise it keeps the
        // visibility the layout gives it.
        String descLabel = survey.getDescLabel(getContext());
        if (!descLabel.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(descLabel);
        }


        for (int i = 0; i < selectOptions.size(); i++) {
            arrayList.add(selectOptions.get(i));
        }

        // Items are displayed through the spinner_item layout, and the dropdown rows use the
        // platform's standard dropdown item.
        ArrayAdapter<SelectOption> adapter = new ArrayAdapter<>(getContext(), R.layout.spinner_item, arrayList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter);


        surveyLabelTv.setText(ActivityBase.getLocalizedString(R.string.document_identifier));

        super.onFinishInflate();
    }

    /**
     * Stores the document number and type on the shared patient, then writes the encoded
     * "value_number" string to the survey. It also runs on every spinner selection.
     */
    @Override
    public void saveSurvey() {
        ActivitySurvey.patient.setOepDocumentNumber(surveyEdit.getText().toString());

        int selectedOption = spinner.getSelectedItemPosition();

        // Looked up by position, which is valid because the spinner adapter holds the same options
        // in the same order.
        SelectOption so = this.selectOptions.get(selectedOption);

        ActivitySurvey.patient.setOepDocumentType("" + so.getValue());

        Log.i("TAJ_SZAM", "selectOption selected: " + so.getValue() + " | " + so.getLabel());

        // Example: position 1 with number "123456788" gives "1_123456788"; an empty number "1_%".
        String number = surveyEdit.getText().toString();
        // An empty number is written as "%" so the stored string still splits into two parts;
        // String.split drops trailing empty strings, so "1_" would split into a single part.
        String saveRaw = so.getValue() + "_" + (number.equals("") ? "%" : number);

        Log.i("TAJ_SZAM", "saveSurvey: " + saveRaw);

        getSurvey().setValueByUserRaw(saveRaw);
    }

    /**
     * Validation is chosen by spinner position, not by option value; positions 0 and 1 happen to
     * hold values "0" and "1".
     */
    @Override
    protected boolean isFilled() {
        int selectedOption = spinner.getSelectedItemPosition();
        //no document: the number field must stay empty
        if (selectedOption == 0) {
            return surveyEdit.getText().toString().length() == 0;
        }

        //social number
        if (selectedOption == 1) {
            String socialNumber = surveyEdit.getText().toString();

            //empty text
            if (socialNumber.length() == 0) {
                return false;
            }

            //not a nine digit string
            if (socialNumber.length() != 9) {
                return false;
            }

            //not a number
            try {
                // Nine digits always fit in an int (at most 999999999), so this rejects only text
                // parseInt cannot read. A leading + or - passes parseInt but is no digit.
                Integer.parseInt(socialNumber);
                if (!TextUtils.isDigitsOnly(socialNumber)) {
                    return false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // Each character is a digit at this point, so each single-character parse yields 0 to
            // 9.
            int first = Integer.parseInt(socialNumber.substring(0, 1));
            int second = Integer.parseInt(socialNumber.substring(1, 2));
            int third = Integer.parseInt(socialNumber.substring(2, 3));
            int forth = Integer.parseInt(socialNumber.substring(3, 4));
            int fifth = Integer.parseInt(socialNumber.substring(4, 5));
            int six = Integer.parseInt(socialNumber.substring(5, 6));
            int seventh = Integer.parseInt(socialNumber.substring(6, 7));
            int eight = Integer.parseInt(socialNumber.substring(7, 8));
            int nineth = Integer.parseInt(socialNumber.substring(8, 9));


            Log.i("TAJ_CHECK", "social number: " + socialNumber);
            Log.i("TAJ_CHECK", "indexes: " +
                    first + " " +
                    second + " " +
                    third + " " +
                    forth + " " +
                    fifth + " " +
                    six + " " +
                    seventh + " " +
                    eight + " " +
                    nineth
            );

            //check digit: weighted sum of the first eight digits modulo 10
            int even = (second + forth + six + eight) * 7;
            int odd = (first + third + fifth + seventh) * 3;
            int sum = even + odd;
            // Example with "123456788": (2+4+6+8)*7 = 140, (1+3+5+7)*3 = 48, sum 188, mod 8, which
            // equals the ninth digit 8, so the number passes.
            int mod = sum % 10;

            Log.i("TAJ_CHECK", "even: " + even);
            Log.i("TAJ_CHECK", "odd: " + odd);
            Log.i("TAJ_CHECK", "sum: " + sum);

            Log.i("TAJ_CHECK", "cdv: " + nineth + " =? mod: " + mod);

            return nineth == mod;
        }

        //other things
        return surveyEdit.getText().toString().length() > 0;

    }

    /**
     * For option value "1" it shows a fixed message that is not localized; for every other option
     * it shows the localized required-field message.
     */
    @Override
    public void showWarningMessage() {

        int selectedOption = spinner.getSelectedItemPosition();
        SelectOption so = this.selectOptions.get(selectedOption);

        if (so.getValue().equals("1")) {
            DialogHelper.showError(getContext(), "A megadott TAJ szám helytelen.");
        } else {
            DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));

        }

    }

    /**
     * Rebuilds the spinner and text from the raw survey value written by saveSurvey. The value
     * must split on "_" into exactly two parts, so a number that itself contains "_" falls back to
     * position 0 with empty text.
     */
    @Override
    protected void fillWithBaseData() {
        String value = getSurvey().getValue();
        Log.i("TAJ_SZAM", "fillWithBaseData() -> value: " + value);

        int selectedPosition = 0;

        if (value.split("_").length == 2) {
            String selectoptionValue = value.split("_")[0];
            // The loop does not stop at a match, so the last matching option wins; an unknown
            // value leaves position 0.
            for (int i = 0; i < selectOptions.size(); i++) {
                SelectOption so = selectOptions.get(i);
                if (so.getValue().equals(selectoptionValue)) {
                    Log.i("TAJ_SZAM", "FOUND: so.getValue(): " + so.getValue() + " == " + selectoptionValue);
                    selectedPosition = i;
                } else {
                    Log.i("TAJ_SZAM", "NOT FOUND: so.getValue(): " + so.getValue() + " != " + selectoptionValue);
                }
            }

            Log.i("TAJ_SZAM", "selectedPosition: " + selectedPosition);


            String s = value.split("_")[1];
            // Removes the "%" placeholder, so "1_%" restores position 1 with an empty number
            // field.
            s = s.replaceAll("%", "");
            surveyEdit.setText(s);
            spinner.setSelection(selectedPosition);
        } else {
            Log.i("TAJ_SZAM", "fallback run.");
            spinner.setSelection(0);
            surveyEdit.setText("");
        }

    }

    @Override
    protected void setUpEditListeners() {
        surveyEdit.addTextChangedListener(getTextWatcher());
    }

    /**
     * Any selection, including one made through setSelection in fillWithBaseData, rewrites the
     * patient fields and the survey's raw value.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        saveSurvey();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
