/*
 * Checks how Survey parses one question object. The type string picks a SurveyType, and an unknown
 * type throws. Options and infolines are read, and required and value are normalised. The
 * documentidentifier sub-fields are combined into one value, and the phone sub-fields decide
 * between primary and secondary. The parse helper builds a question with an empty options array
 * and a fields array of field/value objects, which is the shape these sub-field types read.
 */
package hu.torlarix.register.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static hu.torlarix.register.support.Fixtures.options;
import static hu.torlarix.register.support.Fixtures.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * subFields alternate field name and value; for example ("a", "1", "b", "2") gives two
     * entries. An odd count throws ArrayIndexOutOfBoundsException at subFields[i + 1].
     */
    private static Survey parse(String type, String... subFields) throws Exception {
        JSONArray fields = new JSONArray();
        for (int i = 0; i < subFields.length; i += 2) {
            fields.put(new JSONObject().put("field", subFields[i]).put("value", subFields[i + 1]));
        }
        JSONObject json = question(type, "f", "Label", false).put("options", new JSONArray()).put("fields", fields);
        return new Survey(json, "surveyFields");
    }

    @Test
    public void eachTypeGetsItsSurveyTypeAndOnlyNameIsMasterData() throws Exception {
        // types[i] pairs with expected[i]. "phone" expects PHONE_PRIMARY here because parse adds
        // no pt_phone2 sub-field (see the last test).
        String[] types = {"yesno", "name", "birthname", "login", "gender", "email", "date", "phone", "address",
                "checkbox", "text", "infoline", "textarea", "plaintitle", "plaintext", "select", "multiselect",
                "socialnumber", "documentidentifier"};
        SurveyType[] expected = {SurveyType.YESNO, SurveyType.NAMES, SurveyType.BIRTHNAME, SurveyType.LOGIN_EMAIL,
                SurveyType.SEX, SurveyType.EMAIL, SurveyType.DATE, SurveyType.PHONE_PRIMARY, SurveyType.ADDRESS,
                SurveyType.CHECKBOX, SurveyType.TEXT, SurveyType.INFO_LINE, SurveyType.TEXTAREA, SurveyType.PLAINTITLE,
                SurveyType.PLAINTEXT, SurveyType.SELECT, SurveyType.MULTISELECT, SurveyType.SOCIALNUMBER,
                SurveyType.DOCUMENT_IDENTIFIER};
        for (int i = 0; i < types.length; i++) {
            Survey survey = parse(types[i]);
            assertEquals(types[i], expected[i], survey.getSurveyType());
            // Only "name" is master data, and every survey parsed here is in the HISTORY group.
            assertEquals(types[i], types[i].equals("name"), survey.isMasterData());
            assertEquals(SurveyGroupType.HISTORY, survey.getSurveyGroupType());
        }
        // An unknown type is expected to throw a RuntimeException whose message is
        // UNKNOWN_SURVEY_TYPE: followed by the type string.
        try {
            parse("signature");
            fail("an unknown type must throw");
        } catch (RuntimeException e) {
            assertEquals("UNKNOWN_SURVEY_TYPE: signature", e.getMessage());
        }
    }

    @Test
    public void readsOptionsRequiredAndValue() throws Exception {
        // After the question, options takes value and label pairs, so "s2"/"Daily" is option index
        // 1.
        Survey select = new Survey(options(question("select", "smoker", "Smoker?", true), "s1", "Never", "s2", "Daily"), "x");
        assertEquals(2, select.getSelectOptions().size());
        assertEquals("s2", select.getSelectOptions().get(1).getValue());
        assertEquals("Daily", select.getSelectOptions().get(1).getLabel());
        assertTrue(select.isRequired());
        // A question whose value was never set reads as an empty string.
        assertEquals("", select.getValue());
        Survey multi = new Survey(options(question("multiselect", "m", "M", false), "a", "A"), "x");
        assertEquals("A", multi.getSelectOptions().get(0).getLabel());
        Survey infoline = new Survey(options(question("infoline", "pt_infoline", "Line", false), "7", "Hotline"), "x");
        assertEquals("7", infoline.getInfoLines().get(0).getValue());

        // A required value of 2 reads as not required.
        assertFalse(new Survey(question("text", "t", "T", false).put("required", 2), "x").isRequired());
        assertEquals("Kept", new Survey(question("text", "t", "T", false).put("value", "Kept"), "x").getValue());
        // An explicit JSONObject.NULL value also reads as an empty string, not as the text "null".
        assertEquals("", new Survey(question("text", "t", "T", false).put("value", JSONObject.NULL), "x").getValue());
        try {
            // Without an options key a select fails with JSONException.
            new Survey(question("select", "s", "S", false), "x");
            fail("a select without options must throw");
        } catch (org.json.JSONException expectedFailure) {
            // the bundle is not built
        }
    }

    @Test
    public void readsTheSubFieldsOfDocumentIdentifierAndPhone() throws Exception {
        // The value is the document type, "_", then the number; for example "2" and "AB123" give
        // "2_AB123". An empty number becomes "%" whichever pair comes first, and no sub-fields at
        // all give "0_0".
        assertEquals("2_AB123", parse("documentidentifier",
                "pt_oep_id_document_type", "2", "pt_oep_id_document_no", "AB123").getValue());
        assertEquals("1_%", parse("documentidentifier",
                "pt_oep_id_document_no", "", "pt_oep_id_document_type", "1").getValue());
        assertEquals("0_0", parse("documentidentifier").getValue());
        // Any pt_phone2 sub-field makes the survey the secondary phone; pt_phone_number alone
        // keeps it primary.
        assertEquals(SurveyType.PHONE_SEC, parse("phone", "pt_phone2_number", "", "pt_phone2_areacode", "").getSurveyType());
        assertEquals(SurveyType.PHONE_PRIMARY, parse("phone", "pt_phone_number", "").getSurveyType());
    }
}
