/*
 * Scales bitmaps so that their shorter side reaches a pixel target while keeping the aspect ratio,
 * and trims plain white borders. enlarge changes only images whose shorter side is at most the
 * target, and shrink changes only images whose shorter side is larger. Both return the input
 * bitmap itself when no change applies. The network task calls enlarge before each image upload.
 */
package hu.torlarix.register.network.lib;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

public class BitmapResizer {
	public static Bitmap shrink(Bitmap image, int max) {
		return doShrinkToDimension(image, max);
	}

	public static Bitmap enlarge(Bitmap image, int max) {
		return enlargeToDimension(image, max);
	}

	/**
	 * Finds the shorter side by comparing width and height. It returns early when that side
	 * already exceeds max; otherwise it sets the side to max and scales the other by the ratio.
	 * For example, 600x800 with max 1080 gives a ratio of 1.333 and an output of 1080x1440. A
	 * shorter side equal to max still goes through createScaledBitmap at the same size.
	 */
	private static Bitmap enlargeToDimension(Bitmap image, int max) {
		Log.i("BitmapResizer", "1 bitmap in: " + image.getWidth() + ", " + image.getHeight());

		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio;
		if (height > width) {
			// Vertikalis kep
			if (width > max) {
				Log.i("BitmapResizer", "2 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}

			bitmapRatio = (float) height / (float) width;
			width = max;
			// The int cast truncates, so the longer side can come out up to one pixel below the
			// exact ratio.
			height = (int) (width * bitmapRatio);
		} else if (width > height) {
			// Horizontalis kep
			if (height > max) {
				Log.i("BitmapResizer", "3 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}
			bitmapRatio = (float) width / (float) height;
			height = max;
			width = (int) (height * bitmapRatio);
		} else if (height == width) {
			if (width > max) {
				Log.i("BitmapResizer", "4 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}
			height = max;
			width = max;
		}
		// With the filter flag false, sampling is nearest-neighbour, so enlarged images look
		// blocky rather than smoothed.
		Bitmap image2 = Bitmap.createScaledBitmap(image, width, height, false);
		Log.i("BitmapResizer", "5 bitmap out: " + image2.getWidth() + ", " + image2.getHeight());
		return image2;
	}

	/**
	 * Works like enlargeToDimension with the tests reversed: a shorter side at or below max is
	 * returned unchanged. For example, 3000x2000 with max 1080 gives a ratio of 1.5, a height of
	 * 1080 and a width of 1620.
	 */
	private static Bitmap doShrinkToDimension(Bitmap image, int max) {
		Log.i("BitmapResizer", "1 bitmap in: " + image.getWidth() + ", " + image.getHeight());

		int width = image.getWidth();
		int height = image.getHeight();

		float bitmapRatio;
		if (height > width) {
			// Vertikalis kep
			if (width <= max) {
				Log.i("BitmapResizer", "2 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}

			bitmapRatio = (float) height / (float) width;
			width = max;
			height = (int) (width * bitmapRatio);
		} else if (width > height) {
			// Horizontalis kep
			if (height <= max) {
				Log.i("BitmapResizer", "3 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}
			bitmapRatio = (float) width / (float) height;
			height = max;
			width = (int) (height * bitmapRatio);
		} else if (height == width) {
			if (width <= max) {
				Log.i("BitmapResizer", "4 bitmap out: " + image.getWidth() + ", " + image.getHeight());
				return image;
			}
			height = max;
			width = max;
		}
		Bitmap image2 = Bitmap.createScaledBitmap(image, width, height, false);
		Log.i("BitmapResizer", "5 bitmap out: " + image2.getWidth() + ", " + image2.getHeight());
		return image2;
	}

	/**
	 * From each edge, finds the first column or row holding a pixel that is not exactly opaque
	 * white. Near-white or transparent pixels count as content. The bounds are inclusive. An
	 * all-white bitmap leaves every bound at 0, so only its top-left pixel is kept.
	 */
	public static Bitmap cropWhitespace(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Log.i("BitmapResizer", "crop whitespace input params: " + width + " x " + height);

		// Crop left
		boolean stop = false;
		// Each of the four scans reads one pixel at a time with getPixel, so the cost grows with
		// the area of the white margins.
		int xCropLeft = 0;
		for (int x = 0; x < width && !stop; x++) {
			for (int y = 0; y < height && !stop; y++) {
				// Check if pixel is not white
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					xCropLeft = x;
					stop = true;
				}
			}
		}

		// Crop right
		stop = false;
		int xCropRight = 0;
		for (int x = width - 1; x >= 0 && !stop; x--) {
			for (int y = 0; y < height && !stop; y++) {
				// Check if pixel is not white
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					xCropRight = x;
					stop = true;
				}
			}
		}

		// Crop top
		stop = false;
		int yCropTop = 0;
		for (int y = 0; y < height && !stop; y++) {
			for (int x = 0; x < width && !stop; x++) {
				// Check if pixel is not white
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					yCropTop = y;
					stop = true;
				}
			}
		}

		// Crop bottom
		stop = false;
		int yCropBottom = 0;
		for (int y = height - 1; y >= 0 && !stop; y--) {
			for (int x = 0; x < width && !stop; x++) {
				// Check if pixel is not white
				if (bitmap.getPixel(x, y) != Color.WHITE) {
					yCropBottom = y;
					stop = true;
				}
			}
		}

		// If the only non-white pixels are in column 5 of a 10-pixel-wide image, left and right
		// are both 5, so the width is 1.
		int resultWidth = xCropRight - xCropLeft + 1;
		int resultHeight = yCropBottom - yCropTop + 1;
		Log.i("BitmapResizer", "crop whitespace output params: " + resultWidth + " x " + resultHeight);
		return Bitmap.createBitmap(bitmap, xCropLeft, yCropTop, resultWidth, resultHeight);
	}
}
