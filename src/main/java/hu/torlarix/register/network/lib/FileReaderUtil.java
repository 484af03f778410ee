/*
 * Writes bitmaps to temporary JPEG files in the app cache directory for upload, and turns the
 * image shown in an ImageView into such a file.
 */
package hu.torlarix.register.network.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FileReaderUtil {
	public static File bitmapToTempFile(Context ctx, Bitmap bitmap) throws IOException {
		// create a file to write bitmap data
		File f = new File(ctx.getCacheDir(), "tmp_" + new Date().getTime() + "_pic");
		Log.i("BITMAP-SIZE", bitmap.getWidth() + "x" + bitmap.getHeight());
		try (FileOutputStream fos = new FileOutputStream(f)) {
			// Quality is 80 out of 100; try-with-resources closes the stream even if compress
			// throws.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
			fos.flush();
		}
		return f;
	}

	public static File getFileFromImageView(Context ctx, ImageView imageView) throws IOException {
		Drawable mDrawable = imageView.getDrawable();
		File file = null;
		Bitmap mBitmap;

		// Returns null when the view has no drawable; a drawable that is not a BitmapDrawable
		// throws ClassCastException.
		if (mDrawable != null) {
			mBitmap = ((BitmapDrawable) mDrawable).getBitmap();

			file = bitmapToTempFile(ctx, mBitmap);
		}

		return file;
	}
}
