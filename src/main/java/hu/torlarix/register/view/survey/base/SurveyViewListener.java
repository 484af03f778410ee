/*
 * Receives a survey page's Next and Back navigation requests.
 */
package hu.torlarix.register.view.survey.base;

public interface SurveyViewListener {

    void handleNextSurveyInvoked ();

    void handlePrevSurveyInvoked ();

}
