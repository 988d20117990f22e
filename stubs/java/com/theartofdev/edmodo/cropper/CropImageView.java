/*
 * Stand-in for the Android Image Cropper library's CropImageView, which no registry serves. It
 * shows the image turned by the given degrees and crops the largest centred part of the turned
 * image that has the given aspect ratio. It has no crop window that the user can move.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    private Bitmap original;
    private Bitmap rotated;
    private int aspectX = 1, aspectY = 1;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        original = bitmap;
        rotated = bitmap;
        super.setImageBitmap(bitmap);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        aspectX = aspectRatioX;
        aspectY = aspectRatioY;
    }

    /** Turns the image by degrees from its original orientation (a multiple of 90, negative too). */
    public void setRotatedDegrees(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
        super.setImageBitmap(rotated);
    }

    /** A new bitmap: the largest centred part of the turned image with the aspect ratio. */
    public Bitmap getCroppedImage() {
        int width = rotated.getWidth();
        int height = width * aspectY / aspectX;
        if (height > rotated.getHeight()) {
            height = rotated.getHeight();
            width = height * aspectX / aspectY;
        }
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(cropped).drawBitmap(rotated, -(rotated.getWidth() - width) / 2f, -(rotated.getHeight() - height) / 2f, null);
        return cropped;
    }
}
