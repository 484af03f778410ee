// Stand-in for the host: android.graphics.pdf.PdfRenderer throws in its constructor under
// Robolectric, which has no PDF renderer. This shadow opens the file, answers the page count read
// from the PDF's page objects and gives pages (ShadowPdfRendererPage) that render blank.
package hu.torlarix.register.host;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s+([-\\d.]+)\\s*\\]");

    @RealObject
    private PdfRenderer realRenderer;
    private ParcelFileDescriptor input;
    private int pageCount;
    /** Size in points of every page: the first /MediaBox in the file, else A4. */
    int pageWidth = 595;
    int pageHeight = 842;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        Objects.requireNonNull(input, "File descriptor cannot be null!");
        String pdf = new String(read(input), StandardCharsets.ISO_8859_1);
        int header = pdf.indexOf("%PDF-");
        if (header < 0 || header > 1024) {
            throw new IOException("file not in PDF format or corrupted");
        }
        Matcher pages = PAGE.matcher(pdf);
        while (pages.find()) {
            pageCount++;
        }
        if (pageCount == 0) {
            // Page objects packed in compressed object streams can't be counted: take the page
            // tree's /Count if it is readable, else one page.
            Matcher count = COUNT.matcher(pdf);
            while (count.find()) {
                pageCount = Math.max(pageCount, Integer.parseInt(count.group(1)));
            }
            pageCount = Math.max(pageCount, 1);
        }
        Matcher box = MEDIA_BOX.matcher(pdf);
        if (box.find()) {
            pageWidth = (int) Math.round(Double.parseDouble(box.group(3)) - Double.parseDouble(box.group(1)));
            pageHeight = (int) Math.round(Double.parseDouble(box.group(4)) - Double.parseDouble(box.group(2)));
        }
        this.input = input;
    }

    /** Reads the whole file without moving the descriptor's position or closing it. */
    private static byte[] read(ParcelFileDescriptor input) throws IOException {
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        ByteBuffer bytes = ByteBuffer.allocate((int) channel.size());
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position()) > 0) {
        }
        return bytes.array();
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        try {
            input.close();
        } catch (IOException ignored) {
        }
        input = null;
    }

    private void throwIfClosed() {
        if (input == null) {
            throw new IllegalStateException("Already closed");
        }
    }
}
