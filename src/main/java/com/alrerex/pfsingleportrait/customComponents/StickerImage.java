package com.alrerex.pfsingleportrait.customComponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * The photo inside the frame. It is drawn centred on a point, fitted inside the view until the
 * user pinches it; one finger drags it, two fingers zoom it, and it can be mirrored.
 */
public class StickerImage extends View {
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap bitmap;
    private float centerX, centerY;
    /** 0 until the user zooms: the photo is then fitted inside the view. */
    private float scale;
    private boolean flipped;
    private float lastX, lastY, lastDistance;

    public StickerImage(Context context) {
        super(context);
    }

    /** Replaces the photo, keeping its place, size and mirroring. */
    public void SetDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void SetXY(int x, int y) {
        centerX = x;
        centerY = y;
        invalidate();
    }

    /** Moves the photo to a new frame's anchor. */
    public void ResetXY(int x, int y) {
        SetXY(x, y);
    }

    public void ChangeFliped() {
        flipped = !flipped;
        invalidate();
    }

    private float currentScale() {
        if (scale > 0) return scale;
        return Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) return;
        float s = currentScale();
        canvas.save();
        canvas.translate(centerX, centerY);
        canvas.scale(flipped ? -s : s, s);
        canvas.drawBitmap(bitmap, -bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                lastDistance = distance(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // go on dragging with the finger that stays
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(stays);
                lastY = event.getY(stays);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    float distance = distance(event);
                    if (lastDistance > 0) {
                        scale = currentScale() * distance / lastDistance;
                    }
                    lastDistance = distance;
                } else {
                    centerX += event.getX() - lastX;
                    centerY += event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                }
                invalidate();
                break;
        }
        return true;
    }

    private static float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
