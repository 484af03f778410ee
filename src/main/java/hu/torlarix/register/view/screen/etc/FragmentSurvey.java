/*
 * Shows one survey as a page. newInstance stores the survey and a last-survey flag in the fragment
 * arguments. onCreateView builds the matching survey view from them and places it in the layout's
 * survey container. The listener set through addListener is handed to that view while it is built,
 * so it has to be set before onCreateView runs. The font size is applied again on every resume.
 */
package hu.torlarix.register.view.screen.etc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import hu.torlarix.register.R;
import hu.torlarix.register.model.Survey;
import hu.torlarix.register.util.FontUtil;
import hu.torlarix.register.util.LayoutTextSizeChanger;
import hu.torlarix.register.view.survey.base.BaseSurveyView;
import hu.torlarix.register.view.survey.base.SurveyViewListener;

public class FragmentSurvey extends  Fragment {


    BaseSurveyView baseSurveyView;
    ViewGroup rootView;
    /**
     * Stays null until addListener is called; setting it after onCreateView does not reach the
     * view that was already built.
     */
    SurveyViewListener surveyViewListener = null;

    @Override
    public String toString(){
        // Handles a null baseSurveyView, which stays null until onCreateView has run.
        String output = "FragmentSurvey\n" +
                "baseSurveyView:" + baseSurveyView + "\n" +
                (baseSurveyView == null ? "baseSurveyView's listener: N/A" : "baseSurveyView's listener: " + baseSurveyView.getListener() )+ "\n" +
                "surveyViewListener:" + surveyViewListener + "\n" +
                "rootView:" + rootView;

        return output;
    }

    public void addListener(SurveyViewListener surveyViewListener){
        this.surveyViewListener = surveyViewListener;
    }

    public static FragmentSurvey newInstance(Survey survey, boolean is_last_survey) {
        FragmentSurvey fragmentSurvey = new FragmentSurvey();
        Bundle bundle = new Bundle();
        bundle.putSerializable("survey", survey);
        bundle.putSerializable("is_last_survey", is_last_survey);
        fragmentSurvey.setArguments(bundle);

        return fragmentSurvey;
    }

    public BaseSurveyView getBaseSurveyView(){
        return baseSurveyView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState){
        Survey survey = (Survey) getArguments().getSerializable("survey");
        boolean isLastSurvey = getArguments().getBoolean("is_last_survey");

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_survey, container, false);
        ViewGroup surveyViewCont = rootView.findViewById(R.id.survey_view_cont);

        //TODO: ViewBinder
        //Create and populate survey view
        baseSurveyView = BaseSurveyView.buildProperSurveyView(getContext(), survey, surveyViewListener);

        //When it's the last survey of them-all, the continue button's text has to change.
        baseSurveyView.modifyButtonTextIfLastSurvey(isLastSurvey);
        // The survey view goes into the container inside the inflated root, and that root becomes
        // the fragment's view.
        surveyViewCont.addView(baseSurveyView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        updateFonts();
    }

    public void updateFonts() {
        // Works on rootView, so it has an effect only after onCreateView; the saved size is loaded
        // through the host activity.
        LayoutTextSizeChanger.changeAllTextSizeInLayout(rootView, FontUtil.loadFontSize(getActivity()));
    }

    public SurveyViewListener getListener(){
        return surveyViewListener;
    }
}
