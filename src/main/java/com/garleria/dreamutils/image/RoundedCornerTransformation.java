/*
 * A Glide bitmap transformation that redraws each image into a bitmap of the same size with
 * rounded corners, using a pixel radius fixed at construction.
 */
package com.garleria.dreamutils.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class RoundedCornerTransformation extends BitmapTransformation {
    private float radius;

    public RoundedCornerTransformation(Context context, int dp) {
        super(context);
        // Converts dp to pixels with the system display density; for example, 8 dp at density 2.0
        // gives a radius of 16 px.
        radius = dp * Resources.getSystem().getDisplayMetrics().density;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight) {
        // outWidth and outHeight are not used, so the result keeps the source size.
        return roundCorners(pool, bitmap);
    }

    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        // Reuses a pooled ARGB_8888 bitmap of the source size when one exists, and otherwise
        // allocates a new one.
        Bitmap output = pool.get(source.getWidth(), source.getHeight(), config);
        if (output == null)
            output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), config);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        // The clamped shader fills the rounded rectangle with the source pixels.
        BitmapShader shader = new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return output;
    }

    @Override
    public String getId() {
        // Glide uses this as a cache key, so transformations with the same rounded radius share
        // results; a 16 px radius appends 16.
        return getClass().getName() + Math.round(radius);
    }
}
