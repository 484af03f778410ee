/*
 * Checks User's permission flags. They are first built from the login fixture; refreshPermissions
 * with a new dr_level and rights list then replaces them rather than adding to them.
 */
package hu.torlarix.register.model;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The user's rights, as the login answers them and as refreshPermissions replaces them. */
public class UserTest {

    @Test
    public void rightsSetTheFlagsAndARefreshReplacesThem() throws Exception {
        User user = new User(Fixtures.login());
        // Order: patient tab, view all folders, create patient, create and view treatments, see
        // patient data.
        assertEquals("[true, false, false, false, true]", flags(user));

        // The unrecognised "unknown" right is accepted without an exception.
        user.refreshPermissions(new JSONObject().put("dr_level", "doctor").put("rights", new JSONArray()
                .put("patient_view_all_folders").put("patient_create").put("calendar_add_treatment").put("unknown")));
        // The patient-tab and patient-data flags set at login are now off, so the refresh replaced
        // the earlier rights.
        assertEquals("[false, true, true, true, false]", flags(user));
        assertTrue(user.canAddTreatment());
    }

    private static String flags(User user) {
        return java.util.Arrays.toString(new boolean[]{user.isPatientTabAllowed(), user.isPatientViewAllFoldersAllowed(),
                user.canCreateNewPatient(), user.canCreateAndViewTreatments(), user.canSeePatientData()});
    }
}
