/*
 * A title-style survey entry that shows a label and an optional description and collects nothing.
 * isFilled always returns true, and the save, fill and listener hooks are empty. It never stops
 * the survey from passing validation and never changes the stored value.
 */
package hu.torlarix.register.view.survey.extra;

import android.content.Context;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveyPlainTitle extends BaseSurveyView {
    //region Vars
    TextView descLabelTv;
    //endregion


    //region Handling empty validation
    @Override
    protected boolean isFilled() {
        return true;
    }
    //endregion

    //region Save
    @Override
    public void saveSurvey() {
    }
    //endregion


    //region Constructor
    public SurveyPlainTitle(Context context, Survey survey, SurveyViewListener listener) {
        super(context, survey, listener);
        inflate(getContext(), R.layout.view_survey_plaintitle, this);
        ((TextView) findViewById(R.id.survey_label_tv)).setText(survey.getLabel(getContext()));

        descLabelTv = findViewById(R.id.desc_label_tv);
        String desc = survey.getDescLabel(getContext());
        // Only a non-empty description makes the view visible and sets its text; an empty one
        // leaves the view as the layout declares it.
        if (!desc.equals("")) {
            descLabelTv.setVisibility(VISIBLE);
            descLabelTv.setText(desc);
        }

        // Called by hand because the layout is inflated into this view from code; it runs after
        // descLabelTv is assigned.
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
    }

    @Override
    protected void setUpEditListeners() {
    }
    //endregion
}
