/*
 * Gathers the app's R resource ids that the com.selvivo views use, so those views read their
 * attributes, colours and font names through one class. TypefaceAttrs holds styleable arrays with
 * their attribute indices. ColorResources holds colour ids and FontResources holds string ids for
 * font names.
 */
package com.selvivo;

import com.dorsaria.ledflashlight.panel.R;

/** The app resources that the com.selvivo views read: their attributes, colours and fonts. */
public final class ViewResources {

    /**
     * Each int[] is a styleable array passed when obtaining styled attributes. The ints after it
     * are indices into the resulting TypedArray, valid only for the array whose name they share as
     * a prefix.
     */
    public static final class TypefaceAttrs {
        /**
         * Text view font settings: a named typeface, an asset file name, a style, and the size of
         * compound drawables.
         */
        public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
        public static final int TypefacedTextView_typeface = R.styleable.TypefacedTextView_typeface;
        public static final int TypefacedTextView_typefaceFileName = R.styleable.TypefacedTextView_typefaceFileName;
        public static final int TypefacedTextView_font_style = R.styleable.TypefacedTextView_font_style;
        public static final int TypefacedTextView_drawable_width = R.styleable.TypefacedTextView_drawable_width;
        public static final int TypefacedTextView_drawable_height = R.styleable.TypefacedTextView_drawable_height;
        /**
         * Radius of the click effect.
         */
        public static final int[] ClickEffectLayout = R.styleable.ClickEffectLayout;
        public static final int ClickEffectLayout_click_radius = R.styleable.ClickEffectLayout_click_radius;
        /**
         * The width-to-height ratio that the layout keeps.
         */
        public static final int[] FixedRatioLayout = R.styleable.FixedRatioLayout;
        public static final int FixedRatioLayout_aspectRatio = R.styleable.FixedRatioLayout_aspectRatio;
        /**
         * A base value and a ratio, kept under these attribute names.
         */
        public static final int[] RatioRoundAttr = R.styleable.RatioRoundAttr;
        public static final int RatioRoundAttr_super_apps_base = R.styleable.RatioRoundAttr_super_apps_base;
        public static final int RatioRoundAttr_super_apps_ratio = R.styleable.RatioRoundAttr_super_apps_ratio;
        /**
         * Horizontal and vertical corner radii of the clipped container.
         */
        public static final int[] RoundCornerContainer = R.styleable.RoundCornerContainer;
        public static final int RoundCornerContainer_radiusX = R.styleable.RoundCornerContainer_radiusX;
        public static final int RoundCornerContainer_radiusY = R.styleable.RoundCornerContainer_radiusY;
        /**
         * Shape, uniform radius, border size and colour, plus one radius for each corner.
         */
        public static final int[] ShapeImageView = R.styleable.ShapeImageView;
        public static final int ShapeImageView_shape = R.styleable.ShapeImageView_shape;
        public static final int ShapeImageView_radius = R.styleable.ShapeImageView_radius;
        public static final int ShapeImageView_border_size = R.styleable.ShapeImageView_border_size;
        public static final int ShapeImageView_border_color = R.styleable.ShapeImageView_border_color;
        public static final int ShapeImageView_radius_leftBottom = R.styleable.ShapeImageView_radius_leftBottom;
        public static final int ShapeImageView_radius_leftTop = R.styleable.ShapeImageView_radius_leftTop;
        public static final int ShapeImageView_radius_rightBottom = R.styleable.ShapeImageView_radius_rightBottom;
        public static final int ShapeImageView_radius_rightTop = R.styleable.ShapeImageView_radius_rightTop;
    }

    /**
     * Colour resource ids for the click highlight and for selected and normal text.
     */
    public static final class ColorResources {
        public static final int default_click_color = R.color.default_click_color;
        public static final int default_text_select_color = R.color.default_text_select_color;
        public static final int default_text_normal_color = R.color.default_text_normal_color;
    }

    /**
     * These are string resource ids, not fonts. TypefaceLoader.FontNameResolver.resolve turns one
     * into its family name string, which can then go to TypefaceLoader.load(familyName, style).
     */
    public static final class FontResources {
        public static final int roboto_regular = R.string.roboto_regular;
        public static final int roboto_medium = R.string.roboto_medium;
        public static final int roboto_black = R.string.roboto_black;
    }
}
