/*
 * Inflates a rotate tag. One pass over the attributes collects the angles and pivot settings and
 * passes them to the RotateAnimation constructor, so the second pass only has to accept these
 * names.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

public class RotateAnimationInflater extends AbstractAnimationInflater{

    @Override
    protected Animation createAnimation(Context context, AttributeSet attributeSet) throws XmlFormatException {
        // Unset values default to 0. A pivot type of 0 equals Animation.ABSOLUTE, so without pivot
        // attributes the rotation turns about the view's top-left corner.
        float fromDegrees = 0, toDegrees = 0, pivotX= 0, pivotY = 0;
        int pivotXType = 0, pivotYType = 0;
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            String name = attributeSet.getAttributeName(i);
            String value = attributeSet.getAttributeValue(i);
            try {
                if (TextUtils.equals(name, "fromDegrees")) {
                    fromDegrees = Float.valueOf(value);
                } else if (TextUtils.equals(name, "toDegrees")) {
                    toDegrees = Float.valueOf(value);
                } else if (TextUtils.equals(name, "pivotXType")) {
                    // A bad pivot word throws from toPivotType and is not caught below. It
                    // therefore gives the plain invalid-attribute message rather than a float
                    // format error.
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
        // Example: fromDegrees="0" toDegrees="360" pivotXType="relativeToSelf" pivotX="0.5"
        // pivotYType="relativeToSelf" pivotY="0.5" spins one full turn about the view's center.
        return new RotateAnimation(fromDegrees, toDegrees, pivotXType, pivotX, pivotYType, pivotY);
    }

    @Override
    protected String getName() {
        return "rotate";
    }

    /**
     * Returns true for common attributes, which the parent applies, and for the six rotate names
     * already consumed by createAnimation. Any other name fails the unknown-attribute check.
     */
    @Override
    protected boolean inflateAttribute(final Animation animation, String attName, String attValue) throws XmlFormatException {
        return super.inflateAttribute(animation, attName, attValue)
                || TextUtils.equals(attName, "fromDegrees")
                || TextUtils.equals(attName, "toDegrees")
                || TextUtils.equals(attName, "pivotX")
                || TextUtils.equals(attName, "pivotY")
                || TextUtils.equals(attName, "pivotXType")
                || TextUtils.equals(attName, "pivotYType");
    }
}
