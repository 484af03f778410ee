package hu.torlarix.register.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZIPCompression {

    /**
     * Compress the given text using GZIP.
     * In case of the text value is null, or empty string, NULL value will be returned.
     *
     * @param text the text to compress
     * @return null, or the byte[] compressed bytes
     */
    public static byte[] compress(String text) throws IOException {
        if (text == null || text.length() == 0) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(text.getBytes("UTF-8"));
        gzip.flush();
        gzip.close();
        return out.toByteArray();
    }


    /**
     * Decompress the byte[], that was compressed with compress.
     * In case of NULL value, or empty byte[] is given as input parameter, the "" (empty string) value
     * will be returned.
     * In case of non-compressed string is given as byte[], will return String value of it.
     * @param compressed the compressed byte[] of string value
     * @return the decompressed string value
     */

    public static String decompress(byte[] compressed) throws IOException {

        StringBuilder outStr = new StringBuilder();
        if ((compressed == null) || (compressed.length == 0)) {
            return "";
        }
        if (isCompressed(compressed)) {
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(compressed));
            try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(gis, "UTF-8"))) {
                char[] buffer = new char[1024];
                int read;
                while ((read = bufferedReader.read(buffer)) != -1) {
                    outStr.append(buffer, 0, read);
                }
            }
        } else {
            outStr.append(new String(compressed, "UTF-8"));
        }
        return outStr.toString();
    }


    public static boolean isCompressed(byte[] compressed) {
        return (compressed[0] == (byte) (GZIPInputStream.GZIP_MAGIC)) && (compressed[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));
    }


}
