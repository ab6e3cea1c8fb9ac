/*
 * Draws a bitmap inside a fixed 10 dp border and behaves as a pressable button. Touching down
 * applies a lighting colour filter to the image, and lifting inside the measured area performs a
 * click. setImage fixes the view's size to the image plus padding on each side, and onMeasure only
 * re-reports that size, so the parent's measure specs never change it. Until setImage runs, the
 * view keeps its previous measured size.
 */
package com.my.target;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class PaddedImageView extends View {

    private final Paint paint;
    private final Rect bounds;
    private final int padding;
    private final float density;
    private final ColorFilter pressedFilter;
    private Bitmap image;
    private int imageWidth;
    private int imageHeight;

    public PaddedImageView(final Context context) {
        super(context);
        this.paint = new Paint();
        // Bitmap filtering smooths the image when it is scaled into its bounds.
        this.paint.setFilterBitmap(true);
        this.density = context.getResources().getDisplayMetrics().density;
        // 10 dp converted to pixels, applied on all four sides.
        this.padding = DisplayHelper.dpToPx(10, context);
        this.bounds = new Rect();
        this.pressedFilter = new LightingColorFilter(-3355444, 1);
    }

    public final void setImage(final Bitmap bitmap, final boolean scaleToDensity) {
        this.image = bitmap;
        if (this.image != null) {
            if (scaleToDensity) {
                // on dense screens the image is treated as double resolution
                this.imageHeight = (int) (this.image.getHeight() / ((this.density <= 1.0f) ? 1.0f : 2.0f) * this.density);
                this.imageWidth = (int) (this.image.getWidth() / ((this.density <= 1.0f) ? 1.0f : 2.0f) * this.density);
            }
            else {
                this.imageWidth = this.image.getWidth();
                this.imageHeight = this.image.getHeight();
            }
        }
        else {
            this.imageHeight = 0;
            this.imageWidth = 0;
        }
        // The size is set here directly rather than computed from specs in onMeasure.
        this.setMeasuredDimension(this.imageWidth + this.padding * 2, this.imageHeight + this.padding * 2);
        this.requestLayout();
    }

    public final int getPadding() {
        return this.padding;
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        if (this.image != null) {
            this.bounds.left = this.padding;
            this.bounds.top = this.padding;
            this.bounds.right = this.imageWidth + this.padding;
            this.bounds.bottom = this.imageHeight + this.padding;
            // A null source rect scales the whole bitmap into the padded bounds.
            canvas.drawBitmap(this.image, (Rect) null, this.bounds, this.paint);
        }
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // Keeps the size from setImage and ignores the specs passed in.
        this.setMeasuredDimension(this.getMeasuredWidth(), this.getMeasuredHeight());
    }

    @Override
    @SuppressLint({ "ClickableViewAccessibility" })
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        boolean onTouchEvent = true;
        switch (motionEvent.getAction()) {
            default: {
                // Moves and any other actions go to the default View handling and its return
                // value.
                onTouchEvent = super.onTouchEvent(motionEvent);
                break;
            }
            // ACTION_DOWN applies the pressed filter. Returning true claims the gesture, so the
            // later up or cancel event is delivered here.
            case 0: {
                this.paint.setColorFilter(this.pressedFilter);
                this.invalidate();
                break;
            }
            case 1: {
                // A lift outside the measured area gives no click, but the highlight is still
                // cleared below.
                if (motionEvent.getX() >= 0.0f && motionEvent.getX() <= this.getMeasuredWidth() && motionEvent.getY() >= 0.0f && motionEvent.getY() <= this.getMeasuredHeight()) {
                    this.performClick();
                }
                // falls through to clear the pressed highlight
            }
            // ACTION_CANCEL clears the highlight without clicking.
            case 3: {
                this.paint.setColorFilter((ColorFilter)null);
                this.invalidate();
                break;
            }
        }
        return onTouchEvent;
    }
}
