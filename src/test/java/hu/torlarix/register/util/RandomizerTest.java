/*
 * Draws each Randomizer value 200 times and checks it against a pattern or range, so a rare bad
 * draw is likely to show up.
 */
package hu.torlarix.register.util;

import org.junit.Test;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The random test values keep the formats and ranges they promise. */
public class RandomizerTest {

    @Test
    public void valuesKeepTheirFormats() {
        // Zero digits gives an empty string, not null.
        assertEquals("", Randomizer.getRandomNumberDigits(0));
        for (int i = 0; i < 200; i++) {
            assertTrue(Randomizer.getRandomNumberDigits(5).matches("\\d{5}"));
            assertTrue(Randomizer.getRandomNumberDigitsStartWithZero(4).matches("0\\d{3}"));
            // The TAJ prefix is optional, but nine digits must always follow.
            assertTrue(Randomizer.getRandomSocialNumber().matches("(TAJ)?\\d{9}"));
            String address = Randomizer.getAddress();
            // Either two digits followed by one to three words, or one to three words followed by
            // two digits.
            assertTrue(address, address.matches("\\d{2}( \\w+){1,3}|(\\w+ ){1,3}\\d{2}"));
            String date = Randomizer.getRandomDate();
            LocalDate parsed = LocalDate.parse(date);
            // LocalDate.parse accepts only ISO yyyy-MM-dd. The day cap of 28 keeps every generated
            // date valid in any month.
            assertTrue(date, parsed.getYear() >= 1950 && parsed.getYear() <= 1999 && parsed.getDayOfMonth() <= 28);
            assertTrue(Randomizer.getRandomZip().length() > 0);
        }
    }
}
