/*
 * Draws a row of five stars for a rating from 0 to 5: floor(rating) stars in the filled colour,
 * then the remaining slots in a second colour. When the fraction is at least 0.2, a partial fill
 * is drawn over the first remaining slot. The stars are rendered once into a cached bitmap by a
 * posted task and copied to the canvas on later draws. setRating and setStarSize drop the cache so
 * the next draw rebuilds it. The star size comes from setStarSize or, if unset, from the height
 * measure spec.
 */
package com.my.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.view.View;

public final class RatingView extends View {

    /**
     * Shared by all instances; each draw sets its colour just before use.
     */
    private static final Paint starPaint = new Paint();
    /**
     * Stops a second render task from being posted while one is still pending.
     */
    private boolean cachePending;
    private float rating;
    private float starPadding;
    private Bitmap cache;
    private int starSize;

    public RatingView(final Context context) {
        super(context);
    }

    /**
     * Builds count stars, each 2·radius wide, with star i centred at offsetX + radius +
     * i·(2·radius + starPadding). Each star starts at its top point and alternates outer points on
     * the radius with inner points at 0.45 of it, a tenth of a turn apart. y is measured down from
     * the top of a 2·radius square. Example: radius 10 and padding 4 put the second star's centre
     * at 34.
     */
    private Path createStarPath(final int offsetX, final float radius, final int count) {
        final Path path = new Path();
        path.setFillType(Path.FillType.EVEN_ODD);
        // five-pointed stars: outer points alternate with inner points at 0.45 of the radius
        for (int i = 0; i < count; ++i) {
            final double centerX = i * this.starPadding + (offsetX + radius + i * radius * 2.0f);
            final float outerX = (float)(centerX + radius * Math.sin(0.0));
            final float outerBase = radius * 2.0f;
            final float outerDrop = (float)(radius + radius * Math.cos(0.0));
            final float innerX = (float)(centerX + radius * 0.45f * Math.sin(0.6283185307179586));
            final float innerBase = radius * 2.0f;
            final float innerDrop = (float)(radius + radius * 0.45f * Math.cos(0.6283185307179586));
            path.moveTo(outerX, outerBase - outerDrop);
            path.lineTo(innerX, innerBase - innerDrop);
            for (int j = 1; j < 5; ++j) {
                path.lineTo((float)(centerX + radius * Math.sin(j * 1.2566370614359172)), radius * 2.0f - (float)(radius + radius * Math.cos(j * 1.2566370614359172)));
                path.lineTo((float)(centerX + radius * 0.45f * Math.sin(j * 1.2566370614359172 + 0.6283185307179586)), radius * 2.0f - (float)(radius + radius * 0.45f * Math.cos(j * 1.2566370614359172 + 0.6283185307179586)));
            }
        }
        path.close();
        return path;
    }

    private void drawStars(final int offsetX, final int size, final int color, final Canvas canvas, final int count) {
        RatingView.starPaint.setColor(color);
        // Integer division, so size 25 gives radius 12.
        canvas.drawPath(this.createStarPath(offsetX, size / 2, count), RatingView.starPaint);
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        if (this.cache == null) {
            // Rendering is deferred to a posted task, so the draw right after a change shows
            // nothing. The task invalidates once the cache is ready.
            if (this.starSize > 0 && !this.cachePending) {
                this.cachePending = true;
                this.post((Runnable)new Runnable() {
                    @Override
                    public final void run() {
                        if (RatingView.this.starSize > 0) {
                            // Example: rating 3.6 gives 3 full stars, ceil(1.4) = 2 empty ones,
                            // and a 0.6 partial fill over the first empty slot. Rating 3.1 gives 3
                            // full, 2 empty and no partial fill, since 0.1 is below 0.2.
                            final int fullStars = (int)Math.floor(RatingView.this.rating);
                            final int emptyStars = (int)Math.ceil(5.0f - RatingView.this.rating);
                            // a remainder of at least 0.2 is shown as a partly filled star
                            final boolean drawPartial = RatingView.this.rating - fullStars >= 0.2f;
                            try {
                                // The cache is five slots wide, each starSize plus starPadding. On
                                // allocation failure the pending flag is reset so a later draw can
                                // try again.
                                RatingView.this.cache = Bitmap.createBitmap((int)((RatingView.this.starSize + RatingView.this.starPadding) * 5.0f), RatingView.this.starSize, Bitmap.Config.ARGB_8888);
                            }
                            catch (OutOfMemoryError outOfMemoryError) {
                                RatingView.this.cachePending = false;
                                return;
                            }
                            final Canvas canvas = new Canvas(RatingView.this.cache);
                            RatingView.this.drawStars(0, RatingView.this.starSize, -552162, canvas, fullStars);
                            // Empty stars begin right after the last full star.
                            final int emptyOffset = (int)(0.0f + (RatingView.this.starSize + RatingView.this.starPadding) * fullStars);
                            RatingView.this.drawStars(emptyOffset, RatingView.this.starSize, -3355444, canvas, emptyStars);
                            if (drawPartial) {
                                final int starSize = RatingView.this.starSize;
                                final float fraction = (float)(RatingView.this.rating - Math.floor(RatingView.this.rating));
                                RatingView.starPaint.setColor(-552162);
                                final Path starPath = RatingView.this.createStarPath(0, starSize / 2, 1);
                                // The partial star is rendered into a bitmap only fraction of a
                                // star wide, which cuts it off at that width. It is then drawn
                                // over the first empty star.
                                final Rect rect = new Rect(emptyOffset, 0, (int)(emptyOffset + starSize * fraction), starSize);
                                final Bitmap bitmap = Bitmap.createBitmap((int)(starSize * fraction), starSize, Bitmap.Config.ARGB_8888);
                                final Canvas canvas2 = new Canvas(bitmap);
                                canvas2.drawPath(starPath, RatingView.starPaint);
                                canvas.drawBitmap(bitmap, (Rect)null, rect, RatingView.starPaint);
                            }
                            RatingView.this.invalidate();
                            RatingView.this.cachePending = false;
                        }
                    }
                });
            }
        }
        else {
            // The cache is cleared when the rating or star size changes; otherwise it is drawn on every pass.
            canvas.drawBitmap(this.cache, 0.0f, 0.0f, (Paint)null);
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int starSize;
        if (this.starSize > 0) {
            starSize = this.starSize;
        }
        else {
            // The first measure without a star size takes the size from the height spec; later
            // measures keep that size.
            this.setStarSize(starSize = MeasureSpec.getSize(heightMeasureSpec));
        }
        // Width is five stars plus four gaps. Example: starSize 20 and padding 4 give 116 by 20.
        this.setMeasuredDimension((int)(starSize * 5 + 4.0f * this.starPadding), starSize);
    }

    public final void setRating(final float rating) {
        this.setContentDescription(Float.toString(rating));
        // Out-of-range ratings show as 0, while the content description keeps the raw value.
        if (rating > 5.0f || rating < 0.0f) {
            this.rating = 0.0f;
        }
        else {
            this.rating = rating;
        }
        this.cache = null;
        this.invalidate();
    }

    public final void setStarSize(final int starSize) {
        this.starSize = starSize;
        // Does not invalidate, so the new size appears on the next draw.
        this.cache = null;
    }

    public final void setStarsPadding(final float starPadding) {
        this.starPadding = starPadding;
    }

    static {
        RatingView.starPaint.setAntiAlias(true);
        RatingView.starPaint.setStyle(Paint.Style.FILL);
    }
}
