/*
 * Writes a bitmap as PNG into the app cache, under a name made of the prefix and the current time
 * in milliseconds, with no extension. It returns the file, or returns null after showing an error
 * dialog when creating or writing the file fails.
 */
package hu.torlarix.register.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.format.Formatter;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class FUtils {
    public static File generate_FileFromBitmap(Context context, String prefix, Bitmap bitmap) {
        // Example: prefix "signature" at millisecond 123456 gives the file "signature_123456" in
        // the cache directory.
        File file = new File(context.getCacheDir(), prefix + "_" + String.valueOf(new Date().getTime()));// without extension

        try {

            // createNewFile returns false when a file of that name already exists, for example two
            // calls with the same prefix in the same millisecond. That case shows an error and
            // returns null.
            boolean isSuccessfulCreation = file.createNewFile();
            if (isSuccessfulCreation) {

                //save bitmap in file then return the file object
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 60 is ignored and the full image is
                // stored.
                bitmap.compress(Bitmap.CompressFormat.PNG, 60, byteArrayOutputStream);
                byte[] bitMapData = byteArrayOutputStream.toByteArray();

                //write the bytes in file
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(bitMapData);
                    fos.flush();
                }
                Log.i("Signature_file_created", file.getName() + ", size: " + Formatter.formatShortFileSize(context, file.length()));
                return file;
            } else {
                DialogHelper.showError(context, "File [" + prefix + "] couldn't be created.");

            }


        } catch (IOException e) {
            e.printStackTrace();
            // The dialog appears only if the context is a live Activity, as DialogHelper requires;
            // null is returned either way.
            DialogHelper.showError(context, e.getMessage());
        }

        return null;
    }
}
