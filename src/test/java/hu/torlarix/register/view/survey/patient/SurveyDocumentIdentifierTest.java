/*
 * Checks the document-identifier question in portrait, where a spinner picks the document type and
 * an edit text holds the number that canPageTowards judges together with the type. setUp builds
 * the survey with both field values preset. find walks the window's view tree to locate the view,
 * so it still works after a rotation rebuilds the views. accepts sets both inputs and idles the
 * main looper before asking whether paging is allowed.
 */
package hu.torlarix.register.view.survey.patient;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import hu.torlarix.register.R;
import hu.torlarix.register.support.Fixtures;
import hu.torlarix.register.view.screen.process.b.ActivitySurvey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "port")
public class SurveyDocumentIdentifierTest {

    private ActivityController<ActivitySurvey> controller;
    private SurveyDocumentIdentifier view;
    private Spinner type;
    private EditText number;

    @Before
    public void setUp() throws Exception {
        Fixtures.logIn();
        // The preset values are type "0" and an empty number.
        JSONArray fields = new JSONArray()
                .put(new JSONObject().put("field", "pt_oep_id_document_type").put("value", "0"))
                .put(new JSONObject().put("field", "pt_oep_id_document_no").put("value", ""));
        JSONObject question = Fixtures.question("documentidentifier", "pt_oep", "Document", true).put("fields", fields);
        controller = Robolectric.buildActivity(ActivitySurvey.class,
                Fixtures.surveyIntent(RuntimeEnvironment.getApplication(), Fixtures.survey("5", question), true)).setup();
        find();
    }

    private void find() {
        shadowOf(Looper.getMainLooper()).idle();
        view = find(controller.get().getWindow().getDecorView());
        type = view.findViewById(R.id.document_identifier_spinner);
        number = view.findViewById(R.id.survey_edit);
    }

    /**
     * A depth-first search that returns the first match, or null when the tree holds none.
     */
    private static SurveyDocumentIdentifier find(View view) {
        if (view instanceof SurveyDocumentIdentifier) {
            return (SurveyDocumentIdentifier) view;
        }
        // The loop condition tests instanceof first, so a leaf view stops at once without being
        // cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SurveyDocumentIdentifier found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private boolean accepts(int position, String typed) {
        type.setSelection(position);
        number.setText(typed);
        shadowOf(Looper.getMainLooper()).idle();
        return view.canPageTowards();
    }

    @Test
    public void socialNumberNeedsNineDigitsWithTheCheckDigitAndNoDocumentAnEmptyNumber() {
        // Type 0 accepts only an empty number; any typed text, even "1", is refused.
        assertTrue(accepts(0, ""));
        assertFalse(accepts(0, "1"));
        // For type 1, "123456788" passes but "123456789", which differs only in its last digit,
        // fails. Eight or ten digits are refused, and so is a leading plus sign.
        assertTrue(accepts(1, "123456788"));
        assertFalse(accepts(1, "123456789"));
        assertFalse(accepts(1, "12345678"));
        assertFalse(accepts(1, "1234567880"));
        assertFalse(accepts(1, "+12345678"));
        // The warning dialog is expected to show exactly the fixed text below.
        view.showWarningMessage();
        assertEquals("A megadott TAJ szám helytelen.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // Type 2 takes letters mixed with digits but refuses an empty number.
        assertTrue(accepts(2, "AB1234"));
        assertFalse(accepts(2, ""));
    }

    @Test
    public void typedNumberSurvivesRebuildingTheViewsOnRotation() {
        assertTrue(accepts(1, "123456788"));
        // The survey value is stored as the type position, an underscore, then the number, as in
        // "1_123456788".
        assertEquals("1_123456788", view.getSurvey().getValue());
        assertEquals("123456788", ActivitySurvey.patient.getOepDocumentNumber());

        // The added land qualifier turns the device to landscape; the view is then found again
        // because the rebuilt screen holds new view objects.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        controller.visible();
        find();

        // The rebuilt view must restore both the chosen type and the typed number.
        assertEquals(1, type.getSelectedItemPosition());
        assertEquals("123456788", number.getText().toString());
    }
}
