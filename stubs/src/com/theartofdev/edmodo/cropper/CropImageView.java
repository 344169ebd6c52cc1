package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the Android-Image-Cropper library (not served): shows an image with the crop
 * window drawn over it. The window is the largest centred rectangle of the requested aspect
 * ratio (the whole image when the ratio is not fixed); it cannot be dragged.
 */
public class CropImageView extends ImageView {

    public enum Guidelines { OFF, ON_TOUCH, ON }

    private Bitmap bitmap;
    private boolean fixAspectRatio;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private Guidelines guidelines = Guidelines.ON_TOUCH;
    private final Paint framePaint = new Paint();

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        this.fixAspectRatio = true;
        invalidate();
    }

    public void setGuidelines(Guidelines guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The crop window in the image's own pixels. */
    public Rect getCropRect() {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (!fixAspectRatio) return new Rect(0, 0, w, h);
        int cropW = w;
        int cropH = (int) ((long) w * aspectRatioY / aspectRatioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * aspectRatioX / aspectRatioY);
        }
        int left = (w - cropW) / 2;
        int top = (h - cropH) / 2;
        return new Rect(left, top, left + cropW, top + cropH);
    }

    public Bitmap getCroppedImage() {
        Rect r = getCropRect();
        if (r == null) return null;
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Rect r = getCropRect();
        if (r == null || getWidth() == 0 || getHeight() == 0) return;
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        float left = dx + r.left * scale, top = dy + r.top * scale;
        float right = dx + r.right * scale, bottom = dy + r.bottom * scale;
        canvas.drawRect(left, top, right, bottom, framePaint);
        // Only ON draws the thirds here, and ON_TOUCH draws nothing because the window takes no
        // touches. In the library, ON_TOUCH shows the guidelines while the crop window is being
        // dragged.
        if (guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                float x = left + (right - left) * i / 3;
                float y = top + (bottom - top) * i / 3;
                canvas.drawLine(x, top, x, bottom, framePaint);
                canvas.drawLine(left, y, right, y, framePaint);
            }
        }
    }
}
