/*
 * Checks that SurveyBundle turns a document id, a welcome text and a fields array into an ordered
 * list of surveys. The list starts with a WELCOME_TEXT survey, then keeps the questions in array
 * order. Select and multiselect questions that have no options are dropped, while an infoline
 * without options stays.
 */
package hu.torlarix.register.model;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static hu.torlarix.register.support.Fixtures.options;
import static hu.torlarix.register.support.Fixtures.question;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SurveyBundleTest {

    @Test
    public void putsTheWelcomeTextFirstAndDropsSelectsWithoutOptions() throws Exception {
        // Five fields: two selects with no options that should vanish, a text, a select with one
        // option, and an infoline with none.
        JSONArray fields = new JSONArray()
                .put(options(question("select", "empty_select", "Empty", true)))
                .put(question("text", "complaint", "Complaint", true))
                .put(options(question("multiselect", "empty_multi", "Empty", false)))
                .put(options(question("select", "smoker", "Smoker?", true), "s1", "Never"))
                .put(options(question("infoline", "pt_infoline", "Line", false)));
        SurveyBundle bundle = new SurveyBundle("5", "Welcome to the clinic", fields);

        assertEquals("5", bundle.getDocumentId());
        List<Survey> surveys = bundle.getSurveys();
        // Five fields, minus the two empty selects, plus the welcome survey, give four surveys.
        assertEquals(4, surveys.size());
        assertEquals(SurveyType.WELCOME_TEXT, surveys.get(0).getSurveyType());
        assertEquals(SurveyGroupType.WELCOME, surveys.get(0).getSurveyGroupType());
        // Called with null, the welcome survey's label is the text passed to the constructor.
        assertEquals("Welcome to the clinic", surveys.get(0).getLabel(null));
        assertEquals("complaint", surveys.get(1).getField());
        assertEquals("smoker", surveys.get(2).getField());
        assertEquals("pt_infoline", surveys.get(3).getField());
    }
}
