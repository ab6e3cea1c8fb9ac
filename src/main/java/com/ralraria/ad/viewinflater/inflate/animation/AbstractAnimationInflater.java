/*
 * Turns the animation element at the parser's current start tag into an Android Animation, using a
 * lazily built registry that holds one inflater per tag name. The matching inflater first builds
 * the animation from its constructor-only attributes. Every attribute is then passed again through
 * inflateAttribute, which applies the common timing attributes and must accept the subclass's own
 * names so they are not reported as unknown. Finally the parser is advanced past the element's end
 * tag, and any child element is rejected. Subclasses supply the tag name, the constructor step and
 * their accepted attribute names.
 */
package com.ralraria.ad.viewinflater.inflate.animation;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Xml;
import android.view.animation.Animation;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.view.AbstractViewInflater;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractAnimationInflater {

    /**
     * Filled on first use. Lookup is linear by tag name, and the four names are distinct, so their
     * order does not change which inflater matches.
     */
    private static List<AbstractAnimationInflater> inflaters = null;

    public static Animation inflate(Context context, XmlPullParser xmlPullParser) throws XmlFormatException, IOException, XmlPullParserException {
        synchronized (AbstractViewInflater.class) {
            if (inflaters == null) {
                inflaters = new ArrayList<>();

                inflaters.add(new TranslateAnimationInflater());
                inflaters.add(new RotateAnimationInflater());
                inflaters.add(new ScaleAnimationInflater());
                inflaters.add(new AlphaAnimationInflater());

            }
        }
        // The parser must sit on the animation's START_TAG so that getName returns its tag. On
        // success the parser is left on the matching END_TAG.
        String name = xmlPullParser.getName();
        for (AbstractAnimationInflater inflater : inflaters) {
            if (TextUtils.equals(name, inflater.getName())) {
                // Both attribute sets wrap the same parser position, so both passes see the same
                // attributes.
                Animation animation = inflater.createAnimation(context, Xml.asAttributeSet(xmlPullParser));
                inflater.inflateAttributes(animation, Xml.asAttributeSet(xmlPullParser));
                inflater.inflateSubElements(xmlPullParser);
                return animation;
            }
        }
        // Reached for any tag that has no registered inflater, such as set.
        throw new XmlFormatException(String.format("Invalid animation : %s", name));
    }

    protected abstract Animation createAnimation(Context context, AttributeSet attributeSet) throws XmlFormatException;

    protected abstract String getName();


    /**
     * Returns true when the name is a common attribute and its value was applied. Returns false
     * for names this level does not know, so subclasses can chain with ||. A value that cannot be
     * parsed throws instead of returning false.
     */
    protected boolean inflateAttribute(final Animation animation, String attName, String attValue) throws XmlFormatException{
        if (TextUtils.equals(attName, "repeatCount")) {
            // "infinite" maps to Animation.INFINITE (-1). Any other value must be a decimal
            // integer, so "3" sets 3 and "many" raises an integer format error.
            if (TextUtils.equals(attValue, "infinite")) {
                animation.setRepeatCount(Animation.INFINITE);
            } else {
                try {
                    animation.setRepeatCount(Integer.valueOf(attValue));
                } catch (NumberFormatException e) {
                    throw XmlFormatException.attrValueIntegerFormatException(getName(), attName, attValue);
                }
            }
        } else if (TextUtils.equals(attName, "repeatMode")) {
            if (TextUtils.equals(attValue, "restart")) {
                animation.setRepeatMode(Animation.RESTART);
            } else if (TextUtils.equals(attValue, "reverse")) {
                animation.setRepeatMode(Animation.REVERSE);
            } else {
                throw XmlFormatException.invalidAttrValueException("Unknown reportMode", getName(), attName, attValue);
            }
        } else if (TextUtils.equals(attName, "duration")) {
            try {
                // Duration and start offset are parsed as long milliseconds: "300" gives 300 ms,
                // while "0.5" fails with a long format error.
                animation.setDuration(Long.valueOf(attValue));
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueLongFormatException(getName(), attName, attValue);
            }
        } else if (TextUtils.equals(attName, "startOffset")) {
            try {
                animation.setStartOffset(Long.valueOf(attValue));
            } catch (NumberFormatException e) {
                throw XmlFormatException.attrValueLongFormatException(getName(), attName, attValue);
            }

        } else {
            return false;
        }
        return true;
    }

    /**
     * Maps the three pivot words to Animation constants. The error it throws is not a
     * NumberFormatException, so it passes through the subclasses' catch blocks unchanged.
     */
    protected int toPivotType(String attName, String attValue) throws XmlFormatException{
        if (TextUtils.equals(attValue, "absolute")) {
            return Animation.ABSOLUTE;
        } else if (TextUtils.equals(attValue, "relativeToSelf")) {
            return Animation.RELATIVE_TO_SELF;
        } else if (TextUtils.equals(attValue, "relativeToParent")) {
            return Animation.RELATIVE_TO_PARENT;
        } else {
            throw XmlFormatException.invalidAttrValueException(getName(), attName, attValue);
        }
    }


    /**
     * Stops at the first attribute that no level accepts. Attributes already applied stay on the
     * animation, but the animation is discarded because the exception propagates.
     */
    private void inflateAttributes(Animation animation, AttributeSet attributeSet) throws XmlFormatException {
        for (int i = 0; i < attributeSet.getAttributeCount(); i++) {
            boolean succeed = inflateAttribute(animation, attributeSet.getAttributeName(i), attributeSet.getAttributeValue(i));
            if (!succeed) {
                throw XmlFormatException.invalidAttrNameException(getName(), attributeSet.getAttributeName(i));
            }
        }
    }


    /**
     * Reads events until the first END_TAG, skipping text and other non-tag events. Because any
     * START_TAG throws, that END_TAG is always the element's own.
     */
    protected void inflateSubElements(XmlPullParser xmlPullParser) throws XmlFormatException, IOException, XmlPullParserException {
        do {
            int eventType = xmlPullParser.next();
            boolean success = eventType == XmlPullParser.END_TAG;
            if (success) {
                break;
            }
            boolean isStartTag = xmlPullParser.getEventType() == XmlPullParser.START_TAG;
            if (isStartTag) {
                throw new XmlFormatException(String.format("%s should not have sub element", getName()));
            }

        } while (true);
    }
}
