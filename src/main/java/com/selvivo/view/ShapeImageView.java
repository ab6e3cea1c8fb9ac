/*
 * Image view that paints its bitmap through a BitmapShader, shaped as a rounded rectangle, circle
 * or oval, with an optional stroked border. Setting an image turns the drawable into a bitmap and
 * rebuilds the shader. A size change recomputes the drawing bounds and the shader matrix, which
 * scales the bitmap to cover the view and centres it. The scale type is fixed at center crop, and
 * each corner radius falls back to the single radius attribute.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.selvivo.ViewResources.TypefaceAttrs;
import com.selvivo.util.BitmapUtils;

public class ShapeImageView extends AppCompatImageView {
    /**
     * Holds one of the ShapeType constants. onDraw reads it on every draw, so a subclass may
     * overwrite it after construction.
     */
    protected int shape = ShapeType.ROUND_RECT;

    private float borderSize = 0f;
    private int borderColor = Color.WHITE;
    private float radius = 0f;

    private Paint imagePaint;
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BitmapShader shader;
    private Bitmap sourceBitmap;
    /**
     * Drawing area, inset by half the border width so the stroke stays inside the view.
     */
    private RectF bounds = new RectF();
    /**
     * Reused by every shader update and cleared before each new scale and translation is set.
     */
    private final Matrix matrix = new Matrix();
    private float radiusBottomRight;
    private float radiusTopRight;
    private float radiusBottomLeft;
    private float radiusTopLeft;
    private Path path = new Path();


    public ShapeImageView(Context context) {
        this(context, null, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShapeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        imagePaint = new Paint();

        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, TypefaceAttrs.ShapeImageView);

        // An absent attribute reads as 0, and both 0 and any unknown value map to ROUND_RECT
        // through the default branch.
        int shape = typedArray.getInt(TypefaceAttrs.ShapeImageView_shape, 0);
        switch (shape) {
            case 1:
                shape = ShapeType.ROUND_RECT;
                break;
            case 2:
                shape = ShapeType.CIRCLE;
                break;
            case 3:
                shape = ShapeType.OVAL;
                break;
            default:
                shape = ShapeType.ROUND_RECT;
                break;

        }
        this.shape = shape;

        // The four corner attributes below default to this radius, so it must be read before them.
        radius = typedArray.getDimension(TypefaceAttrs.ShapeImageView_radius, this.radius);
        borderSize = typedArray.getDimension(TypefaceAttrs.ShapeImageView_border_size, this.borderSize);
        borderColor = typedArray.getColor(TypefaceAttrs.ShapeImageView_border_color, this.borderColor);
        radiusBottomLeft = typedArray.getDimension(TypefaceAttrs.ShapeImageView_radius_leftBottom, this.radius);
        radiusTopLeft = typedArray.getDimension(TypefaceAttrs.ShapeImageView_radius_leftTop, this.radius);
        radiusBottomRight = typedArray.getDimension(TypefaceAttrs.ShapeImageView_radius_rightBottom, this.radius);
        radiusTopRight = typedArray.getDimension(TypefaceAttrs.ShapeImageView_radius_rightTop, this.radius);

        typedArray.recycle();

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderSize);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);

        imagePaint.setAntiAlias(true);

        // Calls the superclass directly because the override below never forwards a call.
        super.setScaleType(ScaleType.CENTER_CROP);
    }

    private void updateShader() {
        // imagePaint is still null if the superclass constructor sets an image from XML, because
        // this constructor's body has not run yet. The shader is then built later, in
        // onSizeChanged.
        if (imagePaint == null || sourceBitmap == null) {
            return;
        }
        shader = new BitmapShader(sourceBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setShader(shader);
        matrix.set(null);
        // Center-crop scale: the larger ratio makes the bitmap cover both dimensions. Example: a
        // 200x100 view and a 100x100 bitmap give scale max(2, 1) = 2, dx 0 and dy (100 - 200) / 2
        // = -50, which crops 50 px from the top and from the bottom.
        float scale = Math.max(getWidth() * 1.0f / sourceBitmap.getWidth(), getHeight() * 1.0f / sourceBitmap.getHeight());
        float dx = (getWidth() - sourceBitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - sourceBitmap.getHeight() * scale) / 2;
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        shader.setLocalMatrix(matrix);
        invalidate();
    }

    private void updateBounds() {
        // Half the stroke width, because a stroke is centred on its outline.
        float boundsOffset = this.borderSize / 2;

        this.bounds.top = boundsOffset;
        this.bounds.left = boundsOffset;

        this.bounds.right = getWidth() - boundsOffset;
        this.bounds.bottom = getHeight() - boundsOffset;
    }

    /**
     * Path.addRoundRect takes eight values, an x and a y radius for each corner, clockwise from
     * the top left; equal pairs make every corner circular.
     */
    private float[] getRadii() {
        return new float[]{
                radiusTopLeft, radiusTopLeft,
                radiusTopRight, radiusTopRight,
                radiusBottomRight, radiusBottomRight,
                radiusBottomLeft, radiusBottomLeft
        };
    }

    public float getBorderSize() {
        return borderSize;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (sourceBitmap != null) {
            // The circle's radius is half the smaller of right and bottom, and it is centred in
            // the bounds.
            if (shape == ShapeType.CIRCLE) {
                canvas.drawCircle(
                        bounds.centerX(),
                        bounds.centerY(),
                        Math.min(bounds.right, bounds.bottom) / 2,
                        imagePaint);
            } else if (shape == ShapeType.OVAL) {
                canvas.drawOval(bounds, imagePaint);
            } else {
                path.reset();
                path.addRoundRect(bounds, getRadii(), Path.Direction.CW);
                canvas.drawPath(path, imagePaint);
            }
        }
        // The border is drawn after the image so it sits on top. A size of 0 draws no border.
        if (borderSize > 0f) {
            if (shape == ShapeType.CIRCLE) {
                // The radius is reduced by half the stroke so the stroke's outer edge lines up
                // with the image circle.
                canvas.drawCircle(
                        bounds.centerX(),
                        bounds.centerY(),
                        Math.min(bounds.right, bounds.bottom) / 2 - borderSize / 2,
                        borderPaint);
            } else if (shape == ShapeType.OVAL) {
                canvas.drawOval(bounds, borderPaint);
            } else {
                path.reset();
                path.addRoundRect(bounds, getRadii(), Path.Direction.CW);
                canvas.drawPath(path, borderPaint);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both the bounds and the shader matrix depend on the view size, so both are rebuilt here.
        updateBounds();
        updateShader();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    /**
     * Only the bounds are recomputed here. The shader matrix depends on the view size alone.
     */
    public void setBorderSize(int size) {
        borderSize = size;
        borderPaint.setStrokeWidth(size);
        updateBounds();
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The bitmap feeds the shader, and onDraw paints the image only when it is non-null.
        sourceBitmap = BitmapUtils.drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        sourceBitmap = BitmapUtils.drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other scale type throws. CENTER_CROP is accepted but not forwarded, because the
        // constructor already set it and updateShader applies the same crop.
        if (scaleType != ScaleType.CENTER_CROP) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }


    /**
     * The values match the shape attribute values mapped in the constructor.
     */
    public static final class ShapeType {
        public static final int ROUND_RECT = 1;
        public static final int CIRCLE = 2;
        public static final int OVAL = 3;

        private static final int[] ALL_SHAPES = {ROUND_RECT, CIRCLE, OVAL};

        protected ShapeType() {

        }
    }
}
