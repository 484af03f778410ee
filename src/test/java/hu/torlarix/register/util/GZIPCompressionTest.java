/*
 * Checks that GZIPCompression turns text into gzip bytes and back without loss, and how it treats
 * null, empty and plain input. The round trip uses multi-byte letters and mixed line endings.
 */
package hu.torlarix.register.util;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** GZIP compression of text and its edge cases. */
public class GZIPCompressionTest {

    @Test
    public void compressedTextComesBack() throws Exception {
        // The accented letters take two bytes each in UTF-8, and the 500 repeated x's make the
        // text compress well. Without that repetition the size check below could fail.
        String text = "Árvíztűrő tükörfúrógép,\r\n" + "x".repeat(500) + "\n";
        byte[] compressed = GZIPCompression.compress(text);

        assertTrue(GZIPCompression.isCompressed(compressed));
        assertTrue(compressed.length < text.length());
        assertEquals(text, GZIPCompression.decompress(compressed));
    }

    @Test
    public void emptyInputAndPlainBytes() throws Exception {
        // Empty input gives null when compressing but an empty string when decompressing.
        assertNull(GZIPCompression.compress(null));
        assertNull(GZIPCompression.compress(""));
        assertEquals("", GZIPCompression.decompress(null));
        assertEquals("", GZIPCompression.decompress(new byte[0]));

        byte[] plain = "plain ő".getBytes(StandardCharsets.UTF_8);
        // Bytes without a gzip header are reported as not compressed, and decompress returns them
        // unchanged as UTF-8 text.
        assertFalse(GZIPCompression.isCompressed(plain));
        assertEquals("plain ő", GZIPCompression.decompress(plain));
    }
}
