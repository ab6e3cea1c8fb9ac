/*
 * The three-argument constructor reads typeface, font style and drawable size attributes, picks a
 * typeface, optionally resizes every compound drawable and then remembers the top drawable. A
 * typeface file name wins over the font resource; if the name is empty or fails to load, the
 * resource id is resolved to a font name and loaded with the requested style. When a top drawable
 * was present at construction, onMeasure replaces the height spec with an exact height built from
 * that drawable and one line of text.
 */
package com.selvivo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.selvivo.ViewResources;
import com.selvivo.util.TypefaceLoader;

/**
 * TextView that applies a typeface given by XML attributes (a font resource or a typeface file name)
 * and can resize its compound drawables to a fixed width and height.
 */
public class TypefacedTextView extends DebuggableTextView {

    /**
     * Captured once at the end of construction; later setCompoundDrawables calls do not update it,
     * and it stays null in edit mode.
     */
    private Drawable topDrawable = null;

    public TypefacedTextView(Context context) {
        this(context, null);
    }

    public TypefacedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public TypefacedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {

            TypedArray a = context.obtainStyledAttributes(attrs, ViewResources.TypefaceAttrs.TypefacedTextView);
            int typefaceResId = a.getResourceId(ViewResources.TypefaceAttrs.TypefacedTextView_typeface, ViewResources.FontResources.roboto_regular);
            String fileName = a.getString(ViewResources.TypefaceAttrs.TypefacedTextView_typefaceFileName);
            int textFontStyle = a.getInt(ViewResources.TypefaceAttrs.TypefacedTextView_font_style, Typeface.NORMAL);
            // -1 marks the size as unset; resizing needs both dimensions above zero.
            int drawableWidth = a.getDimensionPixelSize(ViewResources.TypefaceAttrs.TypefacedTextView_drawable_width, -1);
            int drawableHeight = a.getDimensionPixelSize(ViewResources.TypefaceAttrs.TypefacedTextView_drawable_height, -1);
            a.recycle();

            Typeface tf = null;
            if (!TextUtils.isEmpty(fileName)) {
                tf = TypefaceLoader.load(fileName);
            }
            if (null == tf) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && typefaceResId == ViewResources.FontResources.roboto_black) {
                    typefaceResId = ViewResources.FontResources.roboto_medium;
                }
                String fontName = TypefaceLoader.FontNameResolver.resolve(typefaceResId);
                tf = TypefaceLoader.load(fontName, textFontStyle);
            }
            if (tf != null) {
                this.setTypeface(tf);
            }

            // Example: width 24 and height 24 on a drawable with bounds (5,5,15,15) give
            // (5,5,29,29); the top-left corner stays put and the size is set without keeping the
            // aspect ratio.
            if (drawableWidth > 0 && drawableHeight > 0) {
                Drawable[] drawables = getCompoundDrawables();
                for (Drawable d : drawables) {
                    if (d == null) {
                        continue;
                    }
                    final Rect rect = new Rect(d.getBounds());
                    rect.set(rect.left, rect.top, rect.left + drawableWidth, rect.top + drawableHeight);
                    d.setBounds(rect);
                }
                // The array order is left, top, right, bottom; setCompoundDrawables keeps the
                // bounds just set.
                setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }
            topDrawable = getCompoundDrawables()[1];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced; the width spec from the parent passes through
        // unchanged.
        super.onMeasure(widthMeasureSpec, heightMeaureSpec(heightMeasureSpec));
    }

    // With a top drawable, the height is fixed to the drawable, one line of text, paddings and the drawable padding.
    private int heightMeaureSpec(int originalMeasureSpec) {
        if (topDrawable != null) {
            // Example: a drawable 48 px high, text size 30 at multiplier 1.0, paddings of 8 and 8
            // and a drawable padding of 4 give 98 px; with multiplier 1.5 the text term is 20,
            // giving 88, and fractions are truncated.
            return MeasureSpec.makeMeasureSpec((int) (topDrawable.getBounds().bottom - topDrawable.getBounds().top
                    + 1f / getLineSpacingMultiplier() * getTextSize() + getPaddingTop() + getPaddingBottom() + getCompoundDrawablePadding()),
                    MeasureSpec.EXACTLY);
        } else {
            return originalMeasureSpec;
        }
    }

    public void setTypefaceFileName(String fileName) {
        // Null or empty names and failed loads leave the current typeface; the font style
        // attribute is not applied here.
        if (!TextUtils.isEmpty(fileName)) {
            Typeface tf = TypefaceLoader.load(fileName);
            if (null != tf) {
                this.setTypeface(tf);
            }
        }
    }
}
