/*
 * Inflates a translate tag. The four delta attributes are read in the constructor pass and passed
 * to TranslateAnimation, and the second pass then applies the common timing attributes. The names
 * listed in inflateAttribute pass the unknown-attribute check, and any other name fails inflation.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

public class TranslateAnimationInflater extends AbstractAnimationInflater{

    @Override
    protected String getName() {
        return "translate";
    }

    @Override
    protected Animation createAnimation(Context context, AttributeSet attributeSet) throws XmlFormatException {
        // Deltas default to 0, so an axis with no delta attributes does not move.
        float fromXDelta = 0, fromYDelta = 0, toXDelta = 0, toYDelta = 0;
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            String name = attributeSet.getAttributeName(i);
            String value = attributeSet.getAttributeValue(i);
            try {
                if (TextUtils.equals(name, "fromXDelta")) {
                    fromXDelta = Float.valueOf(value);
                } else if (TextUtils.equals(name, "fromYDelta")) {
                    fromYDelta = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toXDelta")) {
                    toXDelta = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toYDelta")) {
                    toYDelta = Float.valueOf(value);
                }
            } catch (NumberFormatException e) {
                throw  XmlFormatException.attrValueFloatFormatException(getName(), name,
                        value);
            }
        }
        // This constructor treats all four values as absolute pixel offsets, and no attribute here
        // selects relative units. For example, fromXDelta=0 toXDelta=100 slides the view 100 px to
        // the right.
        return new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
    }

    /**
     * The parent runs first for the common attributes. The remaining listed names are accepted
     * without changing the animation, because createAnimation already used the delta values.
     */
    @Override
    protected boolean inflateAttribute(final Animation animation, String attName, String attValue) throws XmlFormatException {
        final TranslateAnimation translateAnimation = (TranslateAnimation)animation;
        return super.inflateAttribute(animation, attName, attValue)
                || TextUtils.equals(attName, "fromXDelta")
                || TextUtils.equals(attName, "fromYDelta")
                || TextUtils.equals(attName, "toXDelta")
                || TextUtils.equals(attName, "toYDelta")
                || TextUtils.equals(attName, "pivotXType")
                || TextUtils.equals(attName, "pivotYType");
    }
}
