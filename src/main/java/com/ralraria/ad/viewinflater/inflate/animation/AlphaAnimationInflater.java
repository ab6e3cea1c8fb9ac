/*
 * Inflates an alpha tag. fromAlpha and toAlpha are read in the constructor pass, and
 * inflateAttribute reports those two names as accepted so the second pass does not flag them.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

public class AlphaAnimationInflater extends AbstractAnimationInflater{

    @Override
    protected Animation createAnimation(Context context, AttributeSet attributeSet) throws XmlFormatException {
        // Missing attributes stay 0, so omitting toAlpha ends fully transparent. For example,
        // fromAlpha="1" toAlpha="0.5" fades to half opacity. Other names are ignored here and
        // checked in the second pass.
        float fromAlpha = 0, toAlpha = 0;
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            String name = attributeSet.getAttributeName(i);
            String value = attributeSet.getAttributeValue(i);
            try {
                if (TextUtils.equals(name, "fromAlpha")) {
                    fromAlpha = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toAlpha")) {
                    toAlpha = Float.valueOf(value);
                }
            } catch (NumberFormatException e) {
                // A value such as fromAlpha="half" becomes a float format error naming the
                // attribute.
                throw XmlFormatException.attrValueFloatFormatException(getName(),name, value);
            }
        }
        return  new AlphaAnimation(fromAlpha,  toAlpha);
    }

    @Override
    protected String getName() {
        return "alpha";
    }

    /**
     * super runs first, so common attributes are applied. The alpha names then short-circuit to
     * true without touching the animation, because their values are already in the constructor.
     */
    @Override
    protected boolean inflateAttribute(final Animation animation, String attName, String attValue) throws XmlFormatException {
        final AlphaAnimation alphaAnimation = (AlphaAnimation)animation;
        return super.inflateAttribute(animation, attName, attValue)
                || TextUtils.equals(attName, "fromAlpha")
                || TextUtils.equals(attName, "toAlpha");
    }
}
