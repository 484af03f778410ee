/*
 * Checks LoggingUtils.getHumanReadableParameters. With false, each entry prints as "key = value",
 * with empty strings and nulls shown by markers. With true, only the keys are printed, as readable
 * words.
 */
package hu.torlarix.register.network.lib;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The request parameters as the network log prints them. */
public class LoggingUtilsTest {

    @Test
    public void printsParametersOrReadableKeys() {
        // LinkedHashMap keeps insertion order, and the expected strings depend on that order.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("patientId", 1001);
        params.put("email", "");
        params.put("phone", null);

        assertEquals("\npatientId = 1001\nemail = <empty-string>\nphone = @null",
                LoggingUtils.getHumanReadableParameters(params, false));
        assertEquals("\n - Patient id\n - Email\n - Phone",
                LoggingUtils.getHumanReadableParameters(params, true));
    }
}
