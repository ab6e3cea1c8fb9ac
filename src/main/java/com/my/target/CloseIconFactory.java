/*
 * Draws a round close button into a square bitmap of the given pixel size. The drawing is a filled
 * disc, then a white ring inset by half its stroke so the stroke stays inside the bitmap, then a
 * white cross. All geometry sits on a 100-unit grid multiplied by size / 100. Returns null when
 * the bitmap cannot be allocated.
 */
package com.my.target;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class CloseIconFactory {
    public static Bitmap createIcon(final int size) {
        Bitmap bitmap;
        float scale;
        Paint strokePaint;
        Canvas canvas;
        float strokeWidth;
        try {
            bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }
        catch (OutOfMemoryError outOfMemoryError) {
            // A failed allocation gives null instead of propagating the error, so callers must
            // handle a missing icon.
            bitmap = null;
        }
        if (bitmap != null) {
            // Example: size 60 gives scale 0.6, a stroke of 1.8 px, and a cross spanning 19.8 to
            // 39.6 px on each axis.
            scale = size / 100.0f;
            strokePaint = new Paint();
            strokePaint.setColor(0);
            strokePaint.setStyle(Paint.Style.STROKE);
            canvas = new Canvas(bitmap);
            strokeWidth = scale * 3.0f;
            final Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(-2013265920);
            canvas.drawOval(new RectF(0.0f, 0.0f, size, size), paint);
            final Paint paint2 = new Paint();
            paint2.setAntiAlias(true);
            paint2.setStyle(Paint.Style.STROKE);
            paint2.setStrokeWidth(strokeWidth);
            paint2.setColor(-1);
            // Shrinking the radius by half the stroke width keeps the whole ring inside the
            // bitmap.
            canvas.drawCircle(size / 2, size / 2, size / 2 - strokeWidth / 2.0f, paint2);
            strokePaint.setStrokeWidth(strokeWidth);
            strokePaint.setColor(-1);
            strokePaint.setAntiAlias(true);
            // the cross, drawn on a 100 x 100 grid scaled to the icon size
            final Path path = new Path();
            path.setFillType(Path.FillType.EVEN_ODD);
            path.moveTo(scale * 33.0f, scale * 33.0f);
            path.lineTo(scale * 66.0f, scale * 66.0f);
            path.moveTo(scale * 33.0f, scale * 66.0f);
            path.lineTo(scale * 50.0f, scale * 50.0f);
            path.moveTo(scale * 55.0f, scale * 45.0f);
            path.lineTo(scale * 66.0f, scale * 33.0f);
            path.close();
            canvas.drawPath(path, strokePaint);
        }
        return bitmap;
    }
}
