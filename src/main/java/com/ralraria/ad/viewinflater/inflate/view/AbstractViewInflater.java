/*
 * Turns one XML element into an Android View, reading it from a pull parser that sits on the
 * element's start tag. It picks the registered inflater whose element name matches the tag. That
 * inflater builds the view, applies every attribute through inflateAttribute, then hands each
 * child element to inflateSubElement, leaving the parser on the element's own end tag. Subclasses
 * call the base hook first and handle only the names it returns false for. A false result at the
 * end becomes an XmlFormatException.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.RelativeLayout;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.ralraria.ad.viewinflater.inflate.animation.AbstractAnimationInflater;
import com.tormerio.commons.utils.HSLog;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class AbstractViewInflater
{
    /**
     * Registry built once on first use; one instance of each inflater serves every element, nested
     * calls included.
     */
    private static ArrayList<AbstractViewInflater> inflaters = null;

    public static View inflate(Context context, String workPath, XmlPullParser xmlPullParser) throws XmlFormatException, IOException, XmlPullParserException
    {
        // The class lock only guards creation of the list; after that the list is read without the
        // lock and is never changed.
        synchronized (AbstractViewInflater.class)
        {
            if (inflaters == null)
            {
                inflaters = new ArrayList<>();
                inflaters.add(new LabelInflater());
                inflaters.add(new ViewInflater());
                inflaters.add(new ImageViewInflater());
            }
        }

        // The parser must be on a START_TAG here, otherwise getName gives no tag name and no
        // inflater matches.
        String viewName = xmlPullParser.getName();
        for (AbstractViewInflater inflater : inflaters)
        {
            if (TextUtils.equals(viewName, inflater.getName()))
            {
                // Attributes are applied before children are read, so the parent's attributes are
                // already set when subviews or animations are inflated.
                View view = inflater.createView(context);
                inflater.inflateAttributes(workPath, view, Xml.asAttributeSet(xmlPullParser));
                inflater.inflateSubElements(workPath, view, xmlPullParser);
                return view;
            }
        }

        // Reached for any tag no registered inflater claims, including tags nested inside
        // subviews.
        throw new XmlFormatException(String.format("Invaoid view type : %s", viewName));
    }

    protected abstract String getName();

    protected abstract View createView(Context context);

    /**
     * Every attribute must be claimed at some level of inflateAttribute; one unknown name aborts
     * the whole inflation, and the message carries the inflater's element name.
     */
    protected void inflateAttributes(String workPath, View view, AttributeSet attributeSet) throws XmlFormatException
    {
        for (int i = 0; i < attributeSet.getAttributeCount(); i++)
        {
            boolean result = inflateAttribute(workPath, view, attributeSet.getAttributeName(i), attributeSet.getAttributeValue(i));
            if (!result)
            {
                throw XmlFormatException.invalidAttrNameException(getName(), attributeSet.getAttributeName(i));
            }
        }
    }

    /**
     * The loop stops at the first END_TAG that next() returns. That is this element's own end tag
     * only if every handled child is read up to and including its end tag. Text and other non-tag
     * events between children are skipped.
     */
    protected void inflateSubElements(String workPath, View view, XmlPullParser parser) throws XmlFormatException, IOException, XmlPullParserException
    {
        while (parser.next() != XmlPullParser.END_TAG)
        {
            if (parser.getEventType() == XmlPullParser.START_TAG)
            {
                String subElementName = parser.getName();
                boolean result = inflateSubElement(workPath, view, parser);
                if (!result)
                {
                    throw XmlFormatException.invalidAttrNameException(getName(), subElementName);
                }
            }
        }
    }

    /**
     * An animations child turns each nested element into one Animation inside a set that shares
     * its interpolator, and attaches the set to the view. Any other name returns false so a
     * subclass can try its own.
     */
    protected boolean inflateSubElement(String workPath, View view, XmlPullParser parser) throws IOException, XmlPullParserException, XmlFormatException
    {
        if (TextUtils.equals(parser.getName(), "animations"))
        {
            AnimationSet animationSet = new AnimationSet(true);

            // Like inflateSubElements, this ends at the first END_TAG seen, so each animation
            // element has to be read through its own end tag for the loop to stop at the closing
            // animations tag.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    Animation animation = AbstractAnimationInflater.inflate(view.getContext(), parser);
                    animationSet.addAnimation(animation);
                }
            }

            view.setAnimation(animationSet);
            return true;
        }

        return false;
    }

    /**
     * True means the attribute was applied. False tells an overriding inflater to try its own
     * names, and if none match, inflateAttributes throws.
     */
    protected boolean inflateAttribute(String workPath, View view, String name, String value) throws XmlFormatException
    {
        if (TextUtils.equals(name, "tag"))
        {
            return inflateAttributeTag(view, value);
        }
        else if (name != null && name.startsWith("layout"))
        {
            return inflateAttributeLayout(view, name, value);
        }
        else if (TextUtils.equals(name, "background"))
        {
            return inflateAttributeBackground(view, name, value);
        }

        return false;
    }

    /**
     * Converts dp to pixels, rounding half up for positive values: dp 10 at density 2.625 gives
     * 26.25 + 0.5 = 26.75, which truncates to 26.
     */
    protected int dpToPixel(Context context, int dp)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int)(dp * metrics.density + 0.5);
    }

    private boolean inflateAttributeTag(View view, String value)
    {
        view.setTag(value);
        return true;
    }

    /**
     * Each layout attribute updates the view's current RelativeLayout params and sets them back,
     * so several layout attributes on one element build up on the same params object.
     */
    private boolean inflateAttributeLayout(View view, String name, String value) throws XmlFormatException
    {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Fresh params start with width and height 0, so an element without layout_width or
        // layout_height stays zero sized. Params of any other type are replaced, and in debug
        // builds they trip an assertion instead.
        if (layoutParams == null || !(layoutParams instanceof RelativeLayout.LayoutParams))
        {
            if (HSLog.isDebugging() && layoutParams != null)
                throw new AssertionError();

            layoutParams = new RelativeLayout.LayoutParams(0, 0);
        }

        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) layoutParams;
        if (TextUtils.equals(name, "layout_alignParentRight"))
        {
            // Boolean.valueOf is true only for "true" in any letter case; any other value leaves
            // the rule unset instead of failing.
            boolean alignParentRight = Boolean.valueOf(value);
            if (alignParentRight)
            {
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }
        else
        {
            int l = relativeLayoutParams.leftMargin;
            int r = relativeLayoutParams.rightMargin;
            int t = relativeLayoutParams.topMargin;

            // The value is parsed before the name is checked, so an unrecognised layout name with
            // a non-integer value raises a format error instead of returning false.
            int param;
            if (TextUtils.equals(value, "match_parent"))
            {
                param = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else if (TextUtils.equals(value, "wrap_content"))
            {
                param = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            else
            {
                try
                {
                    // Plain integers are dp: a layout_marginLeft of 8 at density 2 gives a 16
                    // pixel left margin.
                    int intParam = Integer.valueOf(value);
                    param = dpToPixel(view.getContext(), intParam);
                }
                catch (NumberFormatException e)
                {
                    throw XmlFormatException.attrValueIntegerFormatException(getName(), name, value);
                }
            }

            if (TextUtils.equals(name, "layout_width"))
            {
                relativeLayoutParams.width = param;
            }
            else if (TextUtils.equals(name, "layout_height"))
            {
                relativeLayoutParams.height = param;
            }
            else if (TextUtils.equals(name, "layout_marginLeft"))
            {
                l = param;
            }
            else if (TextUtils.equals(name, "layout_marginRight"))
            {
                r = param;
            }
            else if (TextUtils.equals(name, "layout_marginTop"))
            {
                t = param;
            }
            else
            {
                return false;
            }

            // All margins are written together from the saved values so only the named one
            // changes; the bottom margin is always written as 0.
            relativeLayoutParams.setMargins(l, t, r, 0);
        }

        view.setLayoutParams(relativeLayoutParams);
        return true;
    }

    private boolean inflateAttributeBackground(View view, String name, String value) throws XmlFormatException
    {
        try
        {
            // Color.parseColor accepts #RRGGBB, #AARRGGBB and a set of colour names, and throws
            // IllegalArgumentException for anything else, which is reported here as a format
            // error.
            view.setBackgroundColor(Color.parseColor(value));
            return true;
        }
        catch (IllegalArgumentException e)
        {
            throw XmlFormatException.invalidAttrValueException("Invalid color", getName(), name, value);
        }
    }

}
