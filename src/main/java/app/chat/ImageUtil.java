/*
 * Bitmap helpers for camera and gallery images, grouped in three sections. Loading decodes a file
 * or content Uri and passes the result through applyExifRotation, which recycles its input
 * whenever it returns a rotated copy. Saving uses MediaStore.Images.Media.insertImage before
 * Android 10, and from Android 10 on a MediaStore record plus a PNG output stream. saveTempImage
 * keeps the Uri of its single temporary image in default SharedPreferences under "temp_image_uri",
 * and each save checks, reuses or replaces that record.
 */
package app.chat;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.exifinterface.media.ExifInterface;

import com.quatevio.gptapp.AppLog;
import com.quatevio.gptapp.BaseActivity;
import com.quatevio.gptapp.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class ImageUtil {

    /**** LOW LEVEL IMAGE UTILITIES. ****/

    public static File createImageFile(BaseActivity activity) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        AppLog.log("ImageUtil", "File: " + imageFileName);
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile inserts a generated number between prefix and suffix, so two calls in the
        // same second still get distinct files; a null storageDir makes it fall back to the system
        // temp directory.
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        );
        return image;
    }

    public static Bitmap cropToSquare(Bitmap bitmap) {
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A square input comes back as the same object and is not recycled; every other input is
        // recycled, so callers must use only the returned bitmap.
        if (width == height) return bitmap;

        Bitmap cropped;
        int newDimension;
        if (height > width) {
            // portrait
            newDimension = width;
            // This is a centered crop: a 300x500 portrait gives cropY 250 - 150 = 100 and keeps
            // rows 100 to 399.
            int cropY = (height / 2) - (width / 2);
            cropped = Bitmap.createBitmap(bitmap, 0, cropY, newDimension, newDimension, null, false);
        } else {
            // landscape
            newDimension = height;
            // Integer division drops half pixels, so 501x300 gives cropX 250 - 150 = 100.
            int cropX = (width / 2) - (height / 2);
            cropped = Bitmap.createBitmap(bitmap, cropX, 0, newDimension, newDimension, null, false);
        }
        bitmap.recycle();
        return cropped;
    }

    public static Bitmap loadOrientedBitmap(File imageFile) {
        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
        // decodeFile returns null for a missing or undecodable file, and that null goes straight
        // back to the caller.
        if (bitmap == null) return null;

        ExifInterface exif;
        try {
            exif = new ExifInterface(imageFile.getAbsoluteFile());
        } catch (IOException e) {
            // If we can't get EXIF data, assume no rotation is needed.
            AppLog.error("ImageUtil", "Can't get EXIF data for image file " + imageFile.getAbsoluteFile() + ". Using default.", e);
            return bitmap;
        }
        return applyExifRotation(bitmap, exif);
    }

    public static Bitmap applyExifRotation(Bitmap bitmap, ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL; only the three rotation values change the
        // bitmap, so mirrored or transposed orientations come back unrotated.
        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                Bitmap rotated = rotateBitmap(bitmap, 90);
                // The source is recycled only after the rotated copy exists, so callers must drop
                // their reference to the input.
                bitmap.recycle();
                return rotated;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotated = rotateBitmap(bitmap, 180);
                bitmap.recycle();
                return rotated;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotated = rotateBitmap(bitmap, 270);
                bitmap.recycle();
                return rotated;
        }
        // If we get here, no rotation is needed.
        return bitmap;
    }

    public static Bitmap rotateBitmap(Bitmap bitmap, int angle) {
        AppLog.log("ImageUtil", "Rotating image: " + angle);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Passing filter as true smooths the resampled pixels, and for 90 and 270 the width and
        // height swap. The input is not recycled here; applyExifRotation does that.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);
    }



    /**** STORING IMAGES ****/

    /** Saves an image to the external photo gallery. */
    public static void saveToGallery(BaseActivity activity, String fileName, Bitmap bitmap) {
        ContentResolver resolver = activity.getContentResolver();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10, insertImage inserts and encodes in one call, and a null return is
            // its only failure signal.
            String imageSavedPath = MediaStore.Images.Media.insertImage(resolver, bitmap, fileName, null);
            AppLog.log("ImageUtil", "Inserted image path: " + imageSavedPath);
            if (imageSavedPath != null) {
                AppLog.log("ImageUtil", "Successfully saved image.");
                AppUtils.showToast(activity, activity.getString(R.string.image_saved));
            } else {
                AppLog.error("ImageUtil", "Can't save image", "Got null Uri when saving image.");
                AppUtils.showToast(activity, activity.getString(R.string.image_save_error));
            }
            return;
        }

        // The code below is for Android 10 and later.
        Uri uri = null;
        try {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            // The image goes under Pictures with a PNG MIME type to match the PNG encoding below.
            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null)
                throw new IOException("Failed to create new MediaStore record.");

            AppLog.log("ImageUtil", "Successfully saved image file. URI: " + uri);

            OutputStream imageStream = resolver.openOutputStream(uri);
            if (imageStream == null)
                throw new IOException("Failed to open output stream.");

            try {
                // PNG is lossless, so the quality argument of 100 does not change the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                imageStream.flush();
            } finally {
                imageStream.close();
            }
            AppLog.log("ImageUtil", "Successfully saved new image.");
            AppUtils.showToast(activity, activity.getString(R.string.image_saved));
        } catch (IOException e) {
            AppLog.error("ImageUtil", "Can't save image", "Can't save image.", e);
            // Deleting the record keeps a failed write from leaving an empty or partial entry in
            // the gallery.
            if (uri != null)
                resolver.delete(uri,null,null);
            AppUtils.showToast(activity, activity.getString(R.string.image_save_error));
        }
    }

    /** Saves an image as the temporary image, replacing any earlier one. */
    public static boolean saveTempImage(BaseActivity activity, Bitmap bitmap) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        ContentResolver resolver = activity.getContentResolver();

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // delete old temp file if in prefs.
            if (prefs.contains("temp_image_uri")) {
                // The stored value is the path string insertImage returned earlier, parsed back
                // into a Uri; the key is removed whatever the delete count, so a stale entry is
                // not retried.
                int numDeleted = resolver.delete(Uri.parse(prefs.getString("temp_image_uri", "")), null, null);
                if (numDeleted == 0)
                    AppLog.warn("ImageUtil", "Failed to delete prior temp image.");
                else if (numDeleted > 1)
                    AppLog.warn("ImageUtil", "Unexpectedly deleted this many rows instead of 1: " + numDeleted);
                else
                    AppLog.log("ImageUtil", "Temp image deleted.");
                prefs.edit().remove("temp_image_uri").apply();
            }

            // Save it
            String imageSavedPath = MediaStore.Images.Media.insertImage(
                    resolver,
                    bitmap,
                    activity.getString(R.string.temp_image_filename),
                    null
            );
            AppLog.log("ImageUtil", "Inserted image path: " + imageSavedPath);
            if (imageSavedPath != null) {
                AppLog.log("ImageUtil", "Successfully saved temp image.");
                // Storing the returned path lets the next call delete this image before inserting
                // its replacement.
                prefs.edit().putString("temp_image_uri", imageSavedPath).apply();
                return true;
            } else {
                AppLog.error("ImageUtil", "Can't save image", "Got null Uri when saving image.");
                return false;
            }
        } else {

            // The code below is for Android 10 and later.
            Uri uri;
            try {
                // Check to see if we already have a temp image.
                if (prefs.contains("temp_image_uri")) {
                    String uriString = prefs.getString("temp_image_uri", "");

                    // Does it still exist?
                    Cursor cursor = resolver.query(Uri.parse(uriString), null, null,
                            null, null);
                    // A query with no row means the image was removed since it was saved; clearing
                    // the key makes the block below insert a fresh record.
                    if (cursor.moveToFirst()) {
                        AppLog.log("ImageUtil", "Temp image exists.");
                    } else {
                        // If the image was deleted for some reason, we need to update our
                        // Uri, so that we save a new temp image.
                        AppLog.log("ImageUtil", "Temp image was deleted.");
                        prefs.edit().remove("temp_image_uri").apply();
                    }
                    cursor.close();
                }

                // If we don't have a Uri for the temp image, generate one.
                if (!prefs.contains("temp_image_uri")) {
                    final ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, activity.getString(R.string.temp_image_filename));
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
                    values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                    uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    if (uri == null)
                        throw new IOException("Failed to create new MediaStore record.");
                    AppLog.log("ImageUtil", "Successfuly saved temp image file. URI: " + uri);
                    // The key is saved before writing, so if the write below fails, the catch
                    // block can find and delete this new record.
                    prefs.edit().putString("temp_image_uri", uri.toString()).apply();
                }

                // Now that we have a Uri, just overwrite the image with a new version.
                OutputStream imageStream = resolver.openOutputStream(Uri.parse(prefs.getString("temp_image_uri", "")));
                if (imageStream == null)
                    throw new IOException("Failed to open output stream.");
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, imageStream);
                    imageStream.flush();
                } finally {
                    imageStream.close();
                }
                AppLog.log("ImageUtil", "Successfully saved temp image.");
                return true;
            } catch (IOException e) {
                AppLog.error("ImageUtil", "Can't save temporary image", "Can't save temporary image.", e);

                // Clean up the database entry, if it exists.
                if (prefs.contains("temp_image_uri")) {
                    // Removing both the record and the key makes the next call start over by
                    // inserting a new record.
                    resolver.delete(Uri.parse(prefs.getString("temp_image_uri", "")),
                            null, null);
                    prefs.edit().remove("temp_image_uri").apply();
                }
                return false;
            }
        }
    }



    /**** IMAGE MANIPULATION FOR VISION API ****/

    /** Converts a URI pointing to an image to a Bitmap. Un-rotates the image
     * if needed. Throws an IOException if something goes wrong. */
    public static Bitmap loadBitmapFromUri(BaseActivity activity, Uri uri) throws IOException {
        // ExifInterface consumes its stream, so the image is decoded from a second, fresh stream
        // opened on the same Uri.
        InputStream exifStream = activity.getContentResolver().openInputStream(uri);
        ExifInterface exif = new ExifInterface(exifStream);
        exifStream.close();

        InputStream imageStream = activity.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
        imageStream.close();
        // A stream can open on data that is not an image; a null decode becomes an IOException, so
        // callers handle a single failure type.
        if (bitmap == null)
            throw new IOException("Can't decode the image.");
        AppLog.log("ImageUtil", "Original bitmap width/height: " + bitmap.getWidth() + "m " + bitmap.getHeight());
        return applyExifRotation(bitmap, exif);
    }
}
