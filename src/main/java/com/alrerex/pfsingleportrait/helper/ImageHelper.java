package com.alrerex.pfsingleportrait.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ExifInterface;
import android.os.Environment;
import android.view.View;

import com.alrerex.pfsingleportrait.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Files and bitmaps for the crop, camera, editor and share screens.
 */
public class ImageHelper {

    /**
     * A new, uniquely named .jpg in DCIM for the camera to write into. The manifest's FileProvider
     * paths cover that folder.
     */
    public static File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        storageDir.mkdirs();
        return File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
    }

    /**
     * Decodes the file no larger than needed: the largest power-of-two sample size that keeps
     * both sides at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /** The EXIF orientation tag as degrees: 90, 180 or 270 for the rotations, else 0. */
    public static int exifToDegrees(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    /**
     * Writes the bitmap into the app's own folder under fileName, PNG for a .png name and JPEG
     * otherwise, and returns the file's absolute path. A failed write throws.
     */
    public static String saveBitmapAppFolder(Bitmap bitmap, Context context, String fileName) {
        File file = new File(context.getExternalFilesDir(null), fileName);
        write(bitmap, file);
        return file.getAbsolutePath();
    }

    /** What the view shows, drawn into a bitmap of the view's size. */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pictures/app_name under external storage: where works are saved and My Work lists them. */
    public static File workFolder(Context context) {
        return new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + context.getString(R.string.app_name));
    }

    /**
     * Saves the work as a new PNG in the work folder. The name carries the time, so names sort by
     * age, and never replaces an earlier work.
     */
    public static void saveBitmap(Bitmap bitmap, Context context) {
        File dir = workFolder(context);
        dir.mkdirs();
        String name = "Work_" + System.currentTimeMillis();
        File file = new File(dir, name + ".png");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".png");
        }
        write(bitmap, file);
    }

    private static void write(Bitmap bitmap, File file) {
        Bitmap.CompressFormat format = file.getName().toLowerCase(Locale.US).endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
