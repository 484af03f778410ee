/*
 * Checks the two maps Patient builds for the API. The edit map carries pt_id and the patient's
 * fields but no password. The new-patient map has one more entry, pt_password, and sends pt_id as
 * "0".
 */
package hu.torlarix.register.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class PatientTest {

    @Test
    public void mapsCarryEveryPatientFieldWithTheIdOnlyWhenEditing() throws Exception {
        // The social number is stored with '#' separators, and the map is expected to carry the
        // digits alone.
        Patient patient = new Patient(Fixtures.patient().put("pt_socialnumber", "123#456#788")
                .put("pt_phone_sms", "+36301234567"));
        patient.setOepDocumentType("1");

        Map<?, ?> edit = patient.getMapForEditPatient();
        // 35 entries when editing and 36 when creating; the extra entry is pt_password.
        assertEquals(35, edit.size());
        assertFalse(edit.containsKey("pt_password"));
        assertEquals("1001", edit.get("pt_id"));
        assertEquals("Kovacs", edit.get("pt_name_lastname"));
        assertEquals("1985-03-14", edit.get("pt_birth"));
        assertEquals("123456788", edit.get("pt_socialnumber"));
        assertEquals("1", edit.get("pt_oep_id_document_type"));
        // These keys are kept in the map with empty-string values rather than left out.
        assertEquals("", edit.get("pt_oep_id_document_no"));
        assertEquals("", edit.get("pt_email"));
        assertEquals("+36301234567", edit.get("pt_phone_sms"));

        patient.setPassword("pw1");
        Map<?, ?> created = patient.getMapForNewPatient();
        assertEquals(36, created.size());
        // A new patient is sent with id "0", whatever pt_id was parsed.
        assertEquals("0", created.get("pt_id"));
        assertEquals("pw1", created.get("pt_password"));
        assertEquals("Kovacs", created.get("pt_name_lastname"));
    }
}
