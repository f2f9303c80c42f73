package com.cyleto.mobile.weather.radar.widget.custom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap blurred by the set radius: the bitmap is shrunk by that factor and drawn back at
 * full size with filtering.
 */
public class WallpaperDrawable extends Drawable {
    private final Bitmap bitmap;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float radius;

    public WallpaperDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        // Bounds start at the bitmap's own size. A host may set other bounds, and draw stretches
        // the bitmap to fit them.
        setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    /**
     * Draws the drawable into a new bitmap of its intrinsic size; a drawable without one, such as
     * a plain gradient, gives a 1 x 1 bitmap.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Radii below 1, the unset 0 included, draw at full size. A radius of 4 on a 1080 x 1920
        // bitmap scales it to 270 x 480 first.
        float factor = Math.max(1f, radius);
        // The bitmap is scaled again on every draw. Neither side drops below 1 pixel, however
        // large the radius.
        Bitmap small = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(bitmap.getWidth() / factor)),
                Math.max(1, Math.round(bitmap.getHeight() / factor)), true);
        // A null source rectangle takes the whole small bitmap. The paint's filter flag smooths
        // the upscale, and that smoothing is the blur.
        canvas.drawBitmap(small, null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the alpha can be lowered through the paint.
        return PixelFormat.TRANSLUCENT;
    }
}
