/*
 * Checks how Document reads a record from Fixtures.document. document_signer sets the two signing
 * flags. document_outdated, or a validity date in the past, marks the record outdated.
 * document_checkbox "multi" selects multi-type checkboxes. Each case parses a fresh object from
 * json, so a put changes only the key under test.
 */
package hu.torlarix.register.model;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import hu.torlarix.register.support.Fixtures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** How a document from get_tablet_records is read: who signs, whether it is due, its checkboxes. */
@RunWith(RobolectricTestRunner.class)
public class DocumentTest {

    /**
     * Sets document_outdated to 0, so every case starts out current and a single put can flip it.
     */
    private static JSONObject json(String signer) throws JSONException {
        return Fixtures.document("1", signer, "http://127.0.0.1/1.pdf").put("document_outdated", 0);
    }

    private static Document parse(JSONObject json) throws JSONException {
        return new Document(json, "");
    }

    @Test
    public void readsSignersValidityOutdatedAndCheckboxes() throws Exception {
        String[] signers = {"none", "patient", "doctor", "both"};
        // Row i holds the expected patient and doctor flags for signers[i]; for example "doctor"
        // expects {false, true}. The signer is the assertion message, so a failure names its case.
        boolean[][] signs = {{false, false}, {true, false}, {false, true}, {true, true}};
        for (int i = 0; i < signers.length; i++) {
            Document document = parse(json(signers[i]));
            assertEquals(signers[i], signs[i][0], document.isShouldSignByPatient());
            assertEquals(signers[i], signs[i][1], document.isShouldSignByDoctor());
        }
        // With org.json, putting null removes document_signer, and a record without a signer asks
        // no one to sign.
        Document noSigner = parse(json("both").put("document_signer", null));
        assertFalse(noSigner.isShouldSignByPatient() || noSigner.isShouldSignByDoctor());

        Document current = parse(json("patient"));
        assertFalse(current.isOutdatedOrDateOutDated());
        // In these two cases isSignedForAPI is the opposite of isOutdatedOrDateOutDated.
        assertTrue(current.isSignedForAPI());
        Document outdated = parse(json("patient").put("document_outdated", 1));
        assertTrue(outdated.isOutdatedOrDateOutDated());
        assertFalse(outdated.isSignedForAPI());
        // A past document_validity makes the record outdated even with document_outdated at 0; a
        // far-future one does not.
        assertTrue(parse(json("patient").put("document_validity", "2000-01-31")).isOutdatedOrDateOutDated());
        assertFalse(parse(json("patient").put("document_validity", "2999-12-31")).isOutdatedOrDateOutDated());

        assertFalse(current.isCheckboxIsMultiType());
        assertTrue(parse(json("patient").put("document_checkbox", "multi")).isCheckboxIsMultiType());
    }
}
