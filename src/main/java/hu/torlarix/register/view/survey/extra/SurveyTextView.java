/*
 * A single-line free-text survey entry whose typed text becomes the field's value. The stored
 * value fills the edit box through fillWithBaseData. setUpEditListeners attaches the inherited
 * text watcher from getTextWatcher, and saveSurvey writes the current text keyed by the field
 * name. An optional description appears above the input when it is non-empty.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.MPair;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyTextView extends BaseSurveyView {
    //region Vars
    EditText surveyEdit;
    TextView descLabelTv;
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        // Filled means at least one character of any kind, spaces included; the required flag
        // plays no part here.
        return surveyEdit.getText().toString().length() > 0;
    }
    //endregion

    //region Save
    @Override
    public void saveSurvey() {
        // Each save writes three warning-level log lines: the survey before the write, the typed
        // text, and the survey after it.
        Log.w("SURVEY_LOG_SAVE_START", getSurvey().toString());
        String typedText = surveyEdit.getText().toString();
        Log.w("SURVEY_LOG_SAVE_THIS", "this: " + typedText);
        // The text is stored as typed, without trimming.
        getSurvey().setValueByUser(new MPair<>(getSurvey().getField(), typedText));
        Log.w("SURVEY_LOG_SAVE_DONE", "this: " + getSurvey().toString());
    }
    //endregion


    //region Constructor
    public SurveyTextView(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_text, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        surveyEdit = findViewById(R.id.survey_edit);
        descLabelTv = findViewById(R.id.desc_label_tv);
        String desc = survey.getDescLabel(getContext());
        if (!desc.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(desc);
        }

        // Called by hand because the layout is inflated into this view from code; it runs after
        // surveyEdit and descLabelTv are set.
        super.onFinishInflate();
    }
    //endregion


    //region Abstract implementations
    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        // The stored value goes into the box unchanged.
        surveyEdit.setText(getSurvey().getValue());
    }

    @Override
    protected void setUpEditListeners() {
        surveyEdit.addTextChangedListener(getTextWatcher());
    }
    //endregion
}
