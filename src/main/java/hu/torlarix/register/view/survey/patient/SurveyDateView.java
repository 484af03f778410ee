/*
 * Collects the patient's birth date in three digit-only fields for year, month and day. It stores
 * the date in the shared ActivitySurvey.patient as a year-month-day string with zero-padded month
 * and day. The patient's language picks the layout and the focus chain: for "hu" focus moves from
 * year to month to day, and for any other language from day to month to year. isFilled enforces
 * numeric ranges, saveSurvey writes only when all three fields are non-empty, and fillWithBaseData
 * splits a stored dash-separated date back into the fields.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyDateView extends BaseSurveyView {

    /**
     * Set once in the constructor when the patient's language is not "hu". It selects the foreign
     * layout and the day-first auto-advance.
     */
    boolean isForeignLanguage = false;

    EditText yearEdit;

    EditText monthEdit;

    EditText dayEdit;

    public SurveyDateView(Context context, Survey surveyItem, SurveyViewListener listener) {
        super(context, surveyItem, listener);

        // The language is read before any field is bound, so it must be set on the patient before
        // this view is built; a null language throws.
        if (ActivitySurvey.patient.getLanguage().equals("hu")) {
            inflate(getContext(), R.layout.view_survey_date, this);
        } else {
            isForeignLanguage = true;
            inflate(getContext(), R.layout.view_survey_date_any_foreign_language, this);
        }

        ((TextView)findViewById(R.id.survey_label_tv)).setText(surveyItem.getLabel(getContext()));

        yearEdit = findViewById(R.id.dateEditText);
        // Limits input to the ten digits, so Integer.parseInt in isFilled and saveSurvey never
        // sees a sign or a letter.
        yearEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        yearEdit.setHint(ActivityBase.getLocalizedString(R.string.year));

        monthEdit = findViewById(R.id.dateEditText2);
        monthEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        monthEdit.setHint(ActivityBase.getLocalizedString(R.string.month));

        dayEdit = findViewById(R.id.dateEditText3);
        dayEdit.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        dayEdit.setHint(ActivityBase.getLocalizedString(R.string.day));

        if (isForeignLanguage) {
            // Day-first auto-advance: two day digits move focus to month, and two month digits
            // move it to year. The year watcher does nothing, which ends the chain.
            dayEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 2) {
                        monthEdit.requestFocus();
                    }
                }
            });
            monthEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 2) {
                        yearEdit.requestFocus();
                    }
                }
            });
            yearEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            // Year-first auto-advance: four year digits move focus to month, and two month digits
            // move it to day; the day watcher does nothing. These watchers only move focus and
            // work alongside the base watchers added in setUpEditListeners.
            yearEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 4) {
                        monthEdit.requestFocus();
                    }
                }
            });
            monthEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (s.length() == 2) {
                        dayEdit.requestFocus();
                    }
                }
            });
            dayEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        super.onFinishInflate();
    }

    @Override
    protected boolean isFilled() {

        // Any empty field fails before parsing, so parseInt never receives an empty string.
        if (yearEdit.getText().toString().equals("") ||
                monthEdit.getText().toString().equals("") ||
                dayEdit.getText().toString().equals("")) {
            return false;
        }

        int year = Integer.parseInt(yearEdit.getText().toString());

        // Years outside 1900..2100 fail; for example, 1899 and 2101 are both rejected.
        if (year < 1900 || year > 2100) {
            return false;
        }

        int month = Integer.parseInt(monthEdit.getText().toString());

        if (month < 1 || month > 12) {
            return false;
        }

        int day = Integer.parseInt(dayEdit.getText().toString());

        // The day is checked only against 1..31, so day 31 is accepted for every month.
        if (day < 1 || day > 31) {
            return false;
        }

        // The year must also be exactly four characters. "01985" parses to 1985 and passes the
        // range check but fails here, while a month of "007" passes as 7.
        if (yearEdit.getText().toString().length() == 4 &&
                monthEdit.getText().toString().length() > 0 &&
                dayEdit.getText().toString().length() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void saveSurvey() {
        // Together with the inner check, this writes the date only when all three fields are
        // non-empty. A partly filled date leaves the stored birth date unchanged.
        if (yearEdit.getText().length() > 0 ||
                monthEdit.getText().length() > 0 && dayEdit.getText().length() > 0) {
            if (yearEdit.getText().toString().equals("") ||
                    monthEdit.getText().toString().equals("") ||
                    dayEdit.getText().toString().equals("")) {
                return;
            }
            // The year is kept as typed, while month and day are reparsed and padded to two
            // digits. For example, year "1985", month "3" and day "007" become "1985-03-07".
            String year = yearEdit.getText().toString();
            int monthInt = Integer.parseInt(monthEdit.getText().toString());

            int day = Integer.parseInt(dayEdit.getText().toString());

            String month = "" + monthInt;
            if (monthInt < 10) {
                month = "0"+ monthInt;
            }
            String dayString = "" + day;
            if (day < 10) {
                dayString = "0"+ day;
            }
            ActivitySurvey.patient.setBirthDate(year+"-"+month+"-"+dayString);
        }
    }

    @Override
    protected void fillWithBaseData() {
        // Expects the stored value in year-month-day order with at least two dashes; otherwise
        // split index 1 or 2 throws. An empty stored date leaves the fields blank.
        if (!ActivitySurvey.patient.getBirth().equals("")) {
            yearEdit.setText(ActivitySurvey.patient.getBirth().split("-")[0]);
            monthEdit.setText(ActivitySurvey.patient.getBirth().split("-")[1]);
            dayEdit.setText(ActivitySurvey.patient.getBirth().split("-")[2]);
        }
    }

    @Override
    protected void setUpEditListeners() {
        // The base watcher is added on top of the auto-advance watchers from the constructor, so
        // every edit triggers both.
        yearEdit.addTextChangedListener(getTextWatcher());
        monthEdit.addTextChangedListener(getTextWatcher());
        dayEdit.addTextChangedListener(getTextWatcher());
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }
}
