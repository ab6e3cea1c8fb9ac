/*
 * Inflates a scale tag. Start and end scales for each axis, together with the pivot settings, are
 * gathered in a single attribute pass and given to the ScaleAnimation constructor. The later
 * inflateAttribute pass only applies the common timing attributes and accepts these names, so they
 * are not reported as unknown.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

public class ScaleAnimationInflater extends AbstractAnimationInflater{

    @Override
    protected Animation createAnimation(Context context, AttributeSet attributeSet) throws XmlFormatException {
        // Unset scales default to 0, so omitting fromXScale or toXScale collapses that axis to
        // zero size. Pivot types default to 0, which is Animation.ABSOLUTE.
        float fromXScale = 0, fromYScale = 0, toXScale = 0, toYScale = 0, pivotX = 0, pivotY = 0;
        int pivotXType = 0, pivotYType = 0;
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            String name = attributeSet.getAttributeName(i);
            String value = attributeSet.getAttributeValue(i);
            try {
                if (TextUtils.equals(name, "fromXScale")) {
                    fromXScale = Float.valueOf(value);
                } else if (TextUtils.equals(name, "fromYScale")) {
                    fromYScale = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toXScale")) {
                    toXScale = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toYScale")) {
                    toYScale = Float.valueOf(value);
                } else if (TextUtils.equals(name, "pivotXType")) {
                    // Pivot type words go through toPivotType, whose error escapes the
                    // NumberFormatException catch unchanged.
                    pivotXType = toPivotType(name, value);
                } else if (TextUtils.equals(name, "pivotYType")) {
                    pivotYType = toPivotType(name, value);
                } else if (TextUtils.equals(name, "pivotX")) {
                    pivotX = Float.valueOf(value);
                } else if (TextUtils.equals(name, "pivotY")) {
                    pivotY = Float.valueOf(value);
                }
            } catch (NumberFormatException e) {
                throw  XmlFormatException.attrValueFloatFormatException(getName(), name,
                        value);
            }
        }
        // The constructor takes fromX, toX, fromY, toY in that order, not the order in which the
        // attributes are read. For example, fromXScale=1 toXScale=2 fromYScale=1 toYScale=2
        // doubles both axes about the chosen pivot.
        return new ScaleAnimation(fromXScale, toXScale, fromYScale, toYScale,  pivotXType, pivotX, pivotYType, pivotY);
    }

    @Override
    protected String getName() {
        return "scale";
    }

    /**
     * The parent handles the common attributes first. The eight scale names are accepted without
     * further work, because createAnimation already read their values.
     */
    @Override
    protected boolean inflateAttribute(final Animation animation, String attName, String attValue) throws XmlFormatException {
        final ScaleAnimation scaleAnimation = (ScaleAnimation)animation;
        return super.inflateAttribute(animation, attName, attValue)
                || TextUtils.equals(attName, "fromXScale")
                || TextUtils.equals(attName, "fromYScale")
                || TextUtils.equals(attName, "toXScale")
                || TextUtils.equals(attName, "toYScale")
                || TextUtils.equals(attName, "pivotX")
                || TextUtils.equals(attName, "pivotY")
                || TextUtils.equals(attName, "pivotXType")
                || TextUtils.equals(attName, "pivotYType");
    }
}
