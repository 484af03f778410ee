/*
 * Control runs from onCreate to takePhoto, out to the camera app, back through onActivityResult to
 * showPhoto and decodePhoto, which hand the bitmap to the CropImageView; the done button then
 * reads the cropped part, writes it and finishes. photoFile is the one piece of state shared
 * across these steps, and its fixed path lets a re-created activity find the same photo. Every
 * failure, from a missing camera app to an unreadable or unwritable file, leaves through
 * finishWithError, which logs the exception and passes it back to the caller.
 */
package hu.torlarix.register.lib.crop;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.core.content.FileProvider;

import hu.torlarix.register.R;
import hu.torlarix.register.view.screen.etc.ActivityBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * The crop screen: takes a photo with the device camera, shows it in a CropImageView and returns
 * the cropped part as a JPEG file in the cache. Answers RESULT_OK with the file's Uri,
 * CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE with the error, or RESULT_CANCELED.
 */
public class CropImageActivity extends ActivityBase implements View.OnClickListener {

    /**
     * Request code of the camera intent; onActivityResult acts only on answers that carry it.
     */
    final int TAKE_PHOTO_RC = 1;
    /**
     * Photos are decoded at most this large on their longer side.
     */
    final int MAX_PHOTO_SIZE = 2048;

    /**
     * Found once in onCreate; onClick tells the buttons apart by comparing against these
     * references.
     */
    CropImageView cropImageView;
    Button doneBtn;
    Button backBtn;

    /**
     * The camera writes here; the folder is the one shared through the FileProvider
     * (res/xml/crop_file_paths).
     */
    File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);

        cropImageView = findViewById(R.id.crop_image_view);
        // The extra is null when the activity is started without the builder; the view then keeps
        // its own default.
        CropImageView.Guidelines guidelines = (CropImageView.Guidelines) getIntent().getSerializableExtra(CropImage.CROP_IMAGE_EXTRA_GUIDELINES);
        if (guidelines != null) {
            cropImageView.setGuidelines(guidelines);
        }

        doneBtn = findViewById(R.id.crop_done_btn);
        doneBtn.setText(getLocalizedString(R.string.done));
        doneBtn.setOnClickListener(this);
        backBtn = findViewById(R.id.crop_back_btn);
        backBtn.setText(getLocalizedString(R.string.cancel));
        backBtn.setOnClickListener(this);

        // Fixed name, so each run overwrites the earlier photo and a re-created activity finds it
        // again.
        photoFile = new File(new File(getCacheDir(), "camera"), "photo.jpg");

        // After a re-creation the photo already taken is shown again; the camera is opened only
        // on the first start.
        if (savedInstanceState == null) {
            takePhoto();
        } else if (photoFile.length() > 0) {
            showPhoto();
        }
    }

    private void takePhoto() {
        // mkdirs creates the folder on first use; delete removes the last run's photo so the
        // length check in onCreate cannot show a stale one.
        photoFile.getParentFile().mkdirs();
        photoFile.delete();
        // getUriForFile throws IllegalArgumentException for a file outside the paths the provider
        // shares.
        Uri photoUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", photoFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // The camera app may read and write the content Uri only through these grants.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivityForResult(intent, TAKE_PHOTO_RC);
        } catch (ActivityNotFoundException e) {
            // No app handles ACTION_IMAGE_CAPTURE, so the caller gets the error code.
            finishWithError(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TAKE_PHOTO_RC) {
            if (resultCode == RESULT_OK) {
                showPhoto();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    private void showPhoto() {
        try {
            cropImageView.setImageBitmap(decodePhoto());
        } catch (IOException e) {
            finishWithError(e);
        }
    }

    /**
     * Decodes the photo scaled down to MAX_PHOTO_SIZE and turned upright as the camera's EXIF
     * orientation says.
     */
    private Bitmap decodePhoto() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size. If the file cannot be decoded, outWidth and outHeight
        // are -1, the loop stops at 1 and the second decode returns null.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoFile.getPath(), options);
        options.inSampleSize = 1;
        // Sample size doubles until the longer side fits: 4000x3000 gives 2 (4000/2 = 2000 ≤
        // 2048), decoded as about 2000x1500.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_PHOTO_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(photoFile.getPath(), options);
        if (bitmap == null) {
            throw new IOException("The photo could not be read: " + photoFile);
        }

        // ExifInterface throws IOException for an unreadable file, which reaches showPhoto; tags
        // other than the three rotations leave the bitmap as decoded.
        int orientation = new ExifInterface(photoFile.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degrees = 0;
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
            degrees = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
            degrees = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
            degrees = 270;
        }
        if (degrees != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degrees);
            // Makes a rotated copy; at 90 or 270 degrees width and height swap.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        if (v.equals(doneBtn)) {
            // Null only while no bitmap has been set.
            Bitmap cropped = cropImageView.getCroppedImage();
            if (cropped == null) {
                // No photo yet.
                return;
            }
            // In the cache itself, so FileHelper.deleteTempFiles clears it later.
            File croppedFile = new File(getCacheDir(), "cropped_" + new Date().getTime() + ".jpg");
            // The stream is closed even when writing fails.
            try (FileOutputStream fos = new FileOutputStream(croppedFile)) {
                cropped.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            } catch (IOException e) {
                finishWithError(e);
                return;
            }
            Intent result = new Intent();
            // A file Uri, which CropImage.getActivityResult hands back to the caller.
            result.putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT_URI, Uri.fromFile(croppedFile));
            setResult(RESULT_OK, result);
            finish();
        } else if (v.equals(backBtn)) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void finishWithError(Exception e) {
        // The exception goes in as a Serializable extra under CROP_IMAGE_EXTRA_ERROR.
        Log.e("CropImageActivity", "Crop failed", e);
        Intent result = new Intent();
        result.putExtra(CropImage.CROP_IMAGE_EXTRA_ERROR, e);
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        finish();
    }
}
