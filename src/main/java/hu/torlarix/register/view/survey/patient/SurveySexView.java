/*
 * Offers three choices (male, female, no gender) as clickable groups and keeps the chosen one in
 * the sex field, which is written to ActivitySurvey.patient. A click restyles all three images and
 * labels, updates sex and calls saveSurvey, which writes after a 100 ms delay. fillWithBaseData
 * replays the stored value after 50 ms through the same setters, so loading also schedules a save.
 * The no-gender choice stores the string held in NULL, and a required question counts as filled
 * only by male or female.
 */
package hu.torlarix.register.view.survey.patient;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.DialogHelper;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class SurveySexView extends BaseSurveyView{

    ViewGroup maleClick;
    ViewGroup femaleClick;
    ViewGroup noGenderClick;

    TextView femaleTv;
    TextView maleTv;
    TextView noGenderTv;

    ImageView maleIv;
    ImageView femaleIv;
    ImageView noGenderIv;

    /**
     * These strings are the stored values; the patient's sex is compared against them with equals,
     * and any other stored value is shown as no gender.
     */
    final String FEMALE = "female";
    final String MALE = "male";
    final String UNDEFINED = "not-entered";
    final String NULL = "null";
    /**
     * Starts as NULL, so before any click or load a required question is unfilled.
     */
    String sex = NULL;

    /**
     * Alpha for unselected choices: images fade to 0.5 and labels to 0.2, while the selected
     * choice is drawn at 1.
     */
    float inactiveImage = 0.5F;
    float inactiveText = 0.2F;

    public SurveySexView(Context ctx, Survey survey, SurveyViewListener sl) {
        super(ctx, survey, sl);
        inflate(getContext(), R.layout.view_survey_sex, this);

        TextView tv = findViewById(R.id.survey_label_tv);
        tv.setText(survey.getLabel(getContext()));

        maleClick = findViewById(R.id.male_click);
        femaleClick = findViewById(R.id.female_click);
        noGenderClick = findViewById(R.id.no_gender_click);

        femaleTv = findViewById(R.id.female_tv);
        femaleTv.setText(ActivityBase.getLocalizedString(R.string.female));
        maleTv = findViewById(R.id.male_tv);
        maleTv.setText(ActivityBase.getLocalizedString(R.string.male));
        // The no-gender label keeps its layout text; only the male and female labels are localized
        // here.
        noGenderTv = findViewById(R.id.no_gender_tv);

        maleIv = findViewById(R.id.male_iv);
        femaleIv = findViewById(R.id.female_iv);
        noGenderIv = findViewById(R.id.no_gender_iv);

        // The view itself receives all three clicks and tells them apart in onClick.
        maleClick.setOnClickListener(this);
        femaleClick.setOnClickListener(this);
        noGenderClick.setOnClickListener(this);

        super.onFinishInflate();

    }

    @Override
    public void saveSurvey() {

        // The write runs 100 ms later on the looper of the thread that built the Handler and reads
        // sex only then, so after several quick clicks every pending write stores the latest
        // choice.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sex.equals(FEMALE)) {
                    ActivitySurvey.patient.setSex(FEMALE);
                } else if(sex.equals(MALE)){
                    ActivitySurvey.patient.setSex(MALE);
                } else {
                    // Anything but female or male, including the no-gender choice, is stored as
                    // the string in NULL.
                    ActivitySurvey.patient.setSex(NULL);
                }
            }
        }, 100);

    }

    @Override
    public void onClick(View v) {
        // Base click handling runs first; the clicked view is then matched against the three
        // containers, and any other view changes nothing here.
        super.onClick(v);
        if(v.equals(maleClick)){
            setMaleActive();
        } else if(v.equals(femaleClick)){
            setFemaleActive();
        } else if(v.equals(noGenderClick)){
            setNoGenderActive();
        }
    }

    private void setNoGenderActive() {
        maleIv.setImageResource(R.drawable.male_default);
        femaleIv.setImageResource(R.drawable.female_default);
        noGenderIv.setImageResource(R.drawable.no_gender_selected);

        femaleIv.setAlpha(inactiveImage);
        maleIv.setAlpha(inactiveImage);
        noGenderIv.setAlpha(1F);

        femaleTv.setAlpha(inactiveText);
        maleTv.setAlpha(inactiveText);
        noGenderTv.setAlpha(1F);

        // No gender uses NULL, the same value as the untouched start, so isFilled treats both
        // alike.
        sex = NULL;

        saveSurvey();
    }

    private void setMaleActive() {
        maleIv.setImageResource(R.drawable.male_selected);
        femaleIv.setImageResource(R.drawable.female_default);
        noGenderIv.setImageResource(R.drawable.no_gender_default);

        femaleIv.setAlpha(inactiveImage);
        maleIv.setAlpha(1F);
        noGenderIv.setAlpha(inactiveImage);

        femaleTv.setAlpha(inactiveText);
        maleTv.setAlpha(1F);
        noGenderTv.setAlpha(inactiveText);

        sex = MALE;

        saveSurvey();
    }

    private void setFemaleActive() {
        maleIv.setImageResource(R.drawable.male_default);
        femaleIv.setImageResource(R.drawable.female_selected);
        noGenderIv.setImageResource(R.drawable.no_gender_default);

        femaleIv.setAlpha(1F);
        maleIv.setAlpha(inactiveImage);
        noGenderIv.setAlpha(inactiveImage);

        femaleTv.setAlpha(1F);
        maleTv.setAlpha(inactiveText);
        noGenderTv.setAlpha(inactiveText);

        sex = FEMALE;

        saveSurvey();
    }

    @Override
    protected boolean isFilled() {
        // Optional questions always pass; a required one passes only for male or female, so
        // choosing no gender still fails it.
        return !getSurvey().isRequired() || sex.equals(MALE) || sex.equals(FEMALE);
    }

    @Override
    public void showWarningMessage() {
        DialogHelper.showError(getContext(), ActivityBase.getLocalizedString(R.string.field_is_required));
    }

    @Override
    protected void fillWithBaseData() {
        // After 50 ms the stored value picks a setter; each setter calls saveSurvey, so loading
        // writes the value back about 100 ms later, and an unrecognized value is rewritten as
        // NULL.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(ActivitySurvey.patient.getSex().equals(FEMALE)){
                    setFemaleActive();
                } else if(ActivitySurvey.patient.getSex().equals(MALE)){
                    setMaleActive();
                } else {
                    setNoGenderActive();
                }
            }
        }, 50);
    }

    @Override
    protected void setUpEditListeners() {
    }
}
