/*
 * Base layout for one survey question page, with a static factory that picks the concrete view for
 * each SurveyType and throws for any type it has no view for. After inflation it appends a red
 * required marker to the label, wires the Next and Back buttons, then calls the subclass hooks
 * fillWithBaseData, setUpEditListeners and saveSurvey in that order. Next is passed on to the
 * listener only when canPageTowards approves, which rests on the subclass's isFilled; otherwise
 * showWarningMessage runs. A shared text watcher lets subclasses save the answer as the user
 * edits.
 */
package hu.torlarix.register.view.survey.base;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.model.SurveyType;
import hu.torlarix.register.view.screen.etc.ActivityBase;
import hu.torlarix.register.view.survey.extra.SurveyCheckboxView;
import hu.torlarix.register.view.survey.extra.SurveyMultiSelectView;
import hu.torlarix.register.view.survey.extra.SurveyPlainText;
import hu.torlarix.register.view.survey.extra.SurveyPlainTitle;
import hu.torlarix.register.view.survey.extra.SurveySelectView;
import hu.torlarix.register.view.survey.extra.SurveyTextAreaView;
import hu.torlarix.register.view.survey.extra.SurveyTextView;
import hu.torlarix.register.view.survey.extra.SurveyWelcomeText;
import hu.torlarix.register.view.survey.extra.SurveyYesNoView;
import hu.torlarix.register.view.survey.patient.SurveyAddressView;
import hu.torlarix.register.view.survey.patient.SurveyAutoEmailEnabledView;
import hu.torlarix.register.view.survey.patient.SurveyBirthNameView;
import hu.torlarix.register.view.survey.patient.SurveyCompanyView;
import hu.torlarix.register.view.survey.patient.SurveyContactEmailView;
import hu.torlarix.register.view.survey.patient.SurveyDateView;
import hu.torlarix.register.view.survey.patient.SurveyDocumentIdentifier;
import hu.torlarix.register.view.survey.patient.SurveyEmailView;
import hu.torlarix.register.view.survey.patient.SurveyInfoLineView;
import hu.torlarix.register.view.survey.patient.SurveyLoginEmailView;
import hu.torlarix.register.view.survey.patient.SurveyMotherNameView;
import hu.torlarix.register.view.survey.patient.SurveyNamesView;
import hu.torlarix.register.view.survey.patient.SurveyPhonePrimaryView;
import hu.torlarix.register.view.survey.patient.SurveyPhoneSecView;
import hu.torlarix.register.view.survey.patient.SurveySexView;
import hu.torlarix.register.view.survey.patient.SurveySocialNumberView;

/**
 * Subclass layouts must contain next_question_btn and prev_question_btn, plus survey_label_tv when
 * the survey is required, since onFinishInflate looks them up by id.
 */
public abstract class BaseSurveyView extends LinearLayout implements View.OnClickListener {

    /**
     * The question whose answer this page edits, set once in the constructor.
     */
    private Survey survey;

    /**
     * The single receiver of navigation requests; when null, the buttons do nothing beyond Next's
     * validation.
     */
    private SurveyViewListener surveyViewListener;

    private Button nextQuestionBtn, prevQuestionBtn;

    public BaseSurveyView(Context context, Survey survey, SurveyViewListener surveyViewListener) {
        super(context);
        this.survey = survey;
        this.surveyViewListener = surveyViewListener;
    }

    /**
     * Fails fast with a RuntimeException naming the view when no survey was supplied.
     */
    public Survey getSurvey() {
        if (survey == null) {
            throw new RuntimeException("getSurvey() is @null, view: " + this.toString());
        }
        return survey;
    }

    // after inflate everything is here
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The label is marked first and the buttons are found before the hooks run, so
        // fillWithBaseData and setUpEditListeners can rely on them; saveSurvey runs once after the
        // data is filled in, before any user edit.
        markAsRequiredIfNeeded();

        nextQuestionBtn = findViewById(R.id.next_question_btn);
        nextQuestionBtn.setOnClickListener(this);
        // Next keeps its layout text until modifyButtonTextIfLastSurvey sets it, while Back gets
        // its localized text here.
        prevQuestionBtn = findViewById(R.id.prev_question_btn);
        prevQuestionBtn.setText(ActivityBase.getLocalizedString(R.string.back));
        prevQuestionBtn.setOnClickListener(this);

        fillWithBaseData();
        setUpEditListeners();

        saveSurvey();
    }

    /**
     * Back is never validated; Next is stopped when canPageTowards fails, and the subclass warning
     * runs instead of the listener.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(nextQuestionBtn)) {
            if (!canPageTowards()) {
                showWarningMessage();
                return;
            }

            if (surveyViewListener != null) {
                surveyViewListener.handleNextSurveyInvoked();
            }
        } else if (v.equals(prevQuestionBtn)) {
            if (surveyViewListener != null) {
                surveyViewListener.handlePrevSurveyInvoked();
            }
        }
    }

    /**
     * Appends " *" with a red span covering both of its characters to the question label.
     */
    protected void markAsRequiredIfNeeded () {
        if (survey.isRequired()) {
            Spannable requiredMarker = new SpannableString(" *");
            requiredMarker.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.red)), 0, requiredMarker.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ((TextView)findViewById(R.id.survey_label_tv)).append(requiredMarker);
        }
    }

    /**
     * Email and contact email types must be filled even when not marked required, while every
     * other type needs isFilled only when required. Example: an optional TEXT question left empty
     * passes, but an optional EMAIL question does not.
     */
    public boolean canPageTowards () {
        if (survey.getSurveyType().equals(SurveyType.EMAIL) || survey.getSurveyType().equals(SurveyType.CONTACT_EMAIL)){
            if (isFilled()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (survey.isRequired()) {
                if (isFilled()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    public SurveyViewListener getListener() {
        return surveyViewListener;
    }

    /**
     * Replaces rather than adds: only the last listener given receives navigation calls.
     */
    public void addListener (SurveyViewListener listener) {
        this.surveyViewListener = listener;
    }

    /**
     * Only valid after onFinishInflate has found nextQuestionBtn; true shows the end-survey text,
     * false the next-question text.
     */
    public void modifyButtonTextIfLastSurvey (boolean setToLastSurvey){
        if (setToLastSurvey) {
            nextQuestionBtn.setText(ActivityBase.getLocalizedString(R.string.end_survey));
        } else {
            nextQuestionBtn.setText(ActivityBase.getLocalizedString(R.string.next_question));
        }
    }

    /**
     * Compares the type against each branch in turn; a type with no branch reaches the
     * RuntimeException at the end, so every new SurveyType needs a branch here.
     */
    public static BaseSurveyView buildProperSurveyView(Context context, Survey survey, SurveyViewListener surveyViewListener){
        if (survey.getSurveyType().equals(SurveyType.TEXT)) {
            return new SurveyTextView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.TEXTAREA)) {
            return new SurveyTextAreaView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.PLAINTITLE)) {
            return new SurveyPlainTitle(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.PLAINTEXT)) {
            return new SurveyPlainText(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.YESNO)) {
            return new SurveyYesNoView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.CHECKBOX)) {
            return new SurveyCheckboxView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.SELECT)) {
            return new SurveySelectView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.MULTISELECT)) {
            return new SurveyMultiSelectView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.NAMES)) {
            return new SurveyNamesView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.BIRTHNAME)) {
            return new SurveyBirthNameView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.EMAIL)) {
            return new SurveyEmailView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.DATE)) {
            return new SurveyDateView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.ADDRESS)) {
            return new SurveyAddressView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.SEX)) {
            return new SurveySexView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.MOTHERNAME)) {
            return new SurveyMotherNameView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.COMPANY)) {
            return new SurveyCompanyView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.SOCIALNUMBER)) {
            return new SurveySocialNumberView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.DOCUMENT_IDENTIFIER)) {
            return new SurveyDocumentIdentifier(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.CONTACT_EMAIL)) {
            return new SurveyContactEmailView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.LOGIN_EMAIL)) {
            return new SurveyLoginEmailView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.PHONE_PRIMARY)) {
            return new SurveyPhonePrimaryView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.PHONE_SEC)) {
            return new SurveyPhoneSecView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.INFO_LINE)) {
            return new SurveyInfoLineView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.AUTO_EMAIL_ENABLED)) {
            return new SurveyAutoEmailEnabledView(context, survey, surveyViewListener);
        } else if (survey.getSurveyType().equals(SurveyType.WELCOME_TEXT)) {
            return new SurveyWelcomeText(context, survey, surveyViewListener);
        }

        throw new RuntimeException("Nincs ilyen survey type view: " + survey.getSurveyType());
    }

    /** Elmenti a survey-t, ha ki van töltve, vagy ha a mezőt kiürítették. */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // nem kell
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) { }

        @Override
        public void afterTextChanged(Editable s) {
            // Partial input that isFilled rejects is not passed to saveSurvey, but clearing the
            // field still is.
            if (isFilled() || s.toString().length() == 0) {
                saveSurvey();
            }
        }
    };

    /**
     * Subclasses attach this one shared watcher to their text fields.
     */
    protected TextWatcher getTextWatcher () {
        return textWatcher;
    }

    /**
     * Plays the bounce animation and leaves a light red background that stays until
     * changeBackColor resets it to transparent.
     */
    public void flashAnimAndChangeColor () {
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.bounce_anim);
        startAnimation(anim);
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.red_light));
    }

    public void changeBackColor () {
        setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    /**
     * Puts the survey's existing data into the page's fields; called once from onFinishInflate
     * after the buttons are found.
     */
    protected abstract void fillWithBaseData ();

    /**
     * Writes the current answer back; called once at inflation and by the text watcher on
     * qualifying edits.
     */
    public abstract void saveSurvey();

    /**
     * Attaches listeners to the page's inputs; called after fillWithBaseData, so the initial fill
     * happens before they are attached.
     */
    protected abstract void setUpEditListeners ();

    /**
     * Whether the current input counts as an answer; it drives canPageTowards and the watcher's
     * save condition.
     */
    protected abstract boolean isFilled ();

    /** Akkor hívódik, ha nem lehet továbblapozni. */
    public abstract void showWarningMessage ();

}
