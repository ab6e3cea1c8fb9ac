/*
 * Draws an image and then masks it to a rounded rectangle or a circle. The shape mode and corner
 * radius come from XML attributes or from the setters. onLayout builds a RoundRectShape from the
 * radius and sizes it to the view. onDraw then paints that shape with DST_IN over the drawn image,
 * so only pixels inside the shape keep their alpha. Mode 2 sets the radius to half the shorter
 * side, which gives a circle; mode 1 uses the given radius; any other mode draws the image
 * unmasked.
 */
package com.bravoria.commonutils.UI;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.res.R;

import java.util.Arrays;

public class AcbShapedImageView extends ImageView {

    private int shapeMode = 0;
    private float radius = 0;
    private Paint paint;
    private Shape shape;

    public AcbShapedImageView(Context context) {
        super(context);
        readAttributes(null);
    }

    public AcbShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
    }

    public AcbShapedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // A hardware layer renders the view into its own buffer, so the DST_IN mask clears
            // pixels of this view only and not what lies behind it.
            setLayerType(LAYER_TYPE_HARDWARE, null);
        }

        if (attrs != null) {
            TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.AcbAppAdsShapedImageView);
            // Both attributes default to 0, which means no masking and square corners.
            shapeMode = attributes.getInt(R.styleable.AcbAppAdsShapedImageView_shape_mode, 0);
            radius = attributes.getDimension(R.styleable.AcbAppAdsShapedImageView_round_radius, 0);
            attributes.recycle();
        }

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setColor(Color.BLACK);
        // DST_IN keeps the image where the opaque shape is drawn and clears it elsewhere. The
        // black colour never shows; only its alpha matters.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = canvas.getSaveCount();
        // The image and the mask are drawn between this save and the restore to the earlier count,
        // so any canvas state they change is undone.
        canvas.save();
        super.onDraw(canvas);
        switch (shapeMode) {
        case 1:
        case 2:
            // If no changed layout has happened yet, shape is still null and the image is drawn
            // unmasked.
            if (shape != null) {
                shape.draw(canvas, paint);
            }
            break;
        }

        canvas.restoreToCount(count);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            switch (shapeMode) {
            case 2:
                // circle: radius is half of the shorter side
                radius = Math.min(getWidth(), getHeight()) / 2f;
                break;
            }

            // The corner radii are fixed when the shape is first built, except in circle mode,
            // where the shape is rebuilt for the new radius. Otherwise only the size changes, so
            // setRadius and setShapeMode take effect only if called before the first changed layout.
            if (shape == null || shapeMode == 2) {
                float[] radii = new float[8];
                // All four corners get the same radius on both axes.
                Arrays.fill(radii, radius);
                shape = new RoundRectShape(radii, null, null);
            }
            shape.resize(getWidth(), getHeight());
        }
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setShapeMode(int shapeMode) {
        this.shapeMode = shapeMode;
    }
}
