/*
 * Checks BitmapResizer. enlarge scales a bitmap up until its shorter side reaches the limit, and
 * shrink scales it down until its shorter side is at the limit. Each returns the same bitmap when
 * no scaling is needed. cropWhitespace cuts a bitmap to the bounding box of its non-white pixels.
 * All bitmaps start pure white via bitmap().
 */
package hu.torlarix.register.network.lib;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

/** Photos enlarged for upload, signatures cropped; then the scaling rules. */
@RunWith(RobolectricTestRunner.class)
public class BitmapResizerTest {

    @Test
    public void enlargesAPhotoAndCropsASignature() {
        // The shorter side goes from 600 to 1080, a factor of 1.8, so 800 becomes 1440.
        assertEquals("1080x1440", size(BitmapResizer.enlarge(bitmap(600, 800), 1080)));

        Bitmap ink = bitmap(10, 8);
        // Black runs in rows 1 and 5, columns 2 to 6, bound a 5x5 box whose corners (0,0) and
        // (4,4) are black.
        for (int x = 2; x <= 6; x++) {
            ink.setPixel(x, 1, Color.BLACK);
            ink.setPixel(x, 5, Color.BLACK);
        }
        Bitmap cropped = BitmapResizer.cropWhitespace(ink);
        assertEquals("5x5", size(cropped));
        assertEquals(Color.BLACK, cropped.getPixel(0, 0));
        assertEquals(Color.BLACK, cropped.getPixel(4, 4));
        // A blank signature keeps a single white pixel.
        assertEquals("1x1", size(BitmapResizer.cropWhitespace(bitmap(10, 8))));
    }

    @Test
    public void scalesByTheShorterSideOnlyPastTheLimit() {
        Bitmap big = bitmap(1200, 1600);
        // A shorter side of 1200 is already past 1080, so the same object comes back.
        assertSame(big, BitmapResizer.enlarge(big, 1080));
        // 1000 × 1080 / 700 is about 1542.86, and the expected 1542 shows the result is truncated,
        // not rounded.
        assertEquals("1542x1080", size(BitmapResizer.enlarge(bitmap(1000, 700), 1080)));
        assertEquals("1080x1080", size(BitmapResizer.enlarge(bitmap(100, 100), 1080)));

        Bitmap small = bitmap(1000, 700);
        // A shorter side of 700 does not exceed 1080, so shrink returns the same object.
        assertSame(small, BitmapResizer.shrink(small, 1080));
        // The factor 1080/2000 = 0.54 takes 3000 to 1620; the 3000x2000 case mirrors it.
        assertEquals("1080x1620", size(BitmapResizer.shrink(bitmap(2000, 3000), 1080)));
        assertEquals("1620x1080", size(BitmapResizer.shrink(bitmap(3000, 2000), 1080)));
        assertEquals("1080x1080", size(BitmapResizer.shrink(bitmap(2000, 2000), 1080)));

        Bitmap faint = bitmap(10, 8);
        // A near-white pixel still counts as ink. The box from (1,1) to (7,6) is 7x6, and that
        // pale pixel becomes (0,0).
        faint.setPixel(1, 1, 0xFFFEFEFE);
        faint.setPixel(7, 6, Color.BLACK);
        Bitmap cropped = BitmapResizer.cropWhitespace(faint);
        assertEquals("7x6", size(cropped));
        assertEquals(0xFFFEFEFE, cropped.getPixel(0, 0));
    }

    /**
     * Erased to pure white, so only pixels a test sets count as ink.
     */
    private static Bitmap bitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        return bitmap;
    }

    private static String size(Bitmap bitmap) {
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
