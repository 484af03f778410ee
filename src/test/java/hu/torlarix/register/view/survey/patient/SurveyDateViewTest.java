/*
 * Checks that the birth-date question blocks paging for every refused year, month and day
 * combination, and saves an accepted date into ActivitySurvey.patient with month and day padded to
 * two digits.
 */
package hu.torlarix.register.view.survey.patient;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import hu.torlarix.register.R;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SurveyDateViewTest {

    @Test
    public void acceptsOnlyAFourDigitYearFrom1900To2100AndAValidMonthAndDayAndPadsTheSavedDate() throws Exception {
        Fixtures.logIn();
        ActivitySurvey activity = Robolectric.buildActivity(ActivitySurvey.class, Fixtures.surveyIntent(
                RuntimeEnvironment.getApplication(),
                Fixtures.survey("5", Fixtures.question("date", "pt_birth", "Birth date", true)), true)).setup().get();
        // The date question is child 1 of the container.
        SurveyDateView view = (SurveyDateView) ((ViewGroup) activity.findViewById(R.id.landscape_views_cont)).getChildAt(1);
        EditText year = view.findViewById(R.id.dateEditText);
        EditText month = view.findViewById(R.id.dateEditText2);
        EditText day = view.findViewById(R.id.dateEditText3);
        // The three fields are expected to start filled with 1985, 03 and 14.
        assertEquals("1985|03|14", year.getText() + "|" + month.getText() + "|" + day.getText());

        // Refused cases: years 1899 and 2101 just outside the range, a five-digit year "01990",
        // month 0 and 13, day 0 and 32, and an empty year or day.
        String[][] refused = {{"1899", "1", "1"}, {"2101", "1", "1"}, {"01990", "1", "1"}, {"2000", "0", "1"},
                {"2000", "13", "1"}, {"2000", "1", "0"}, {"2000", "1", "32"}, {"", "1", "1"}, {"2000", "1", ""}};
        for (String[] date : refused) {
            year.setText(date[0]);
            month.setText(date[1]);
            day.setText(date[2]);
            assertFalse(String.join("-", date), view.canPageTowards());
        }

        year.setText("1900");
        month.setText("3");
        day.setText("7");
        // Idling the main looper runs any queued work from the setText calls before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(view.canPageTowards());
        // A month of "3" and a day of "7" are expected to be saved as 03 and 07.
        assertEquals("1900-03-07", ActivitySurvey.patient.getBirth());
    }
}
