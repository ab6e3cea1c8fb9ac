/*
 * Builds a TextView for the label element, cut off long text with an ellipsis, and maps colour,
 * size, font, gravity, line count and line spacing onto it. Most attributes are applied as they
 * are met. The four shadow values need a single setShadowLayer call, so the first pass only
 * accepts names starting with shadow, and a second pass over the same attributes collects and
 * applies them. Fonts build on the view's current typeface, so the order of fontFamily and
 * textStyle in the XML decides the result. Bad numbers, colours, gravity parts or styles raise
 * XmlFormatException naming the label element.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ralraria.ad.viewinflater.inflate.FileUtils;
import com.ralraria.ad.viewinflater.inflate.XmlFormatException;
import com.tormerio.commons.utils.HSLog;

public class LabelInflater extends AbstractViewInflater
{
    @Override
    protected String getName()
    {
        return "label";
    }

    @Override
    protected View createView(Context context)
    {
        TextView view = new TextView(context);
        // The ellipsis only shows when the text is cut, for example by maxLines.
        view.setEllipsize(TextUtils.TruncateAt.END);
        return view;
    }

    @Override
    protected boolean inflateAttribute(String workPath, View view, String name, String value) throws XmlFormatException
    {
        TextView textView = (TextView) view;
        // Base attributes such as layout, tag and background take priority over label names.
        if (super.inflateAttribute(workPath, view, name, value))
        {
            return true;
        }

        if (TextUtils.equals(name, "textColor"))
        {
            return inflateAttributeTextColor(textView, name, value);
        }
        else if (TextUtils.equals(name, "textSize"))
        {
            return inflateAttributeTextSize(textView, name, value);
        }
        else if (TextUtils.equals(name, "fontFamily") || TextUtils.equals(name, "textStyle"))
        {
            return inflateAttributeFont(textView, workPath, name, value);
        }
        else if (name != null && name.startsWith("shadow"))
        {
            return true;
        }
        else if (TextUtils.equals(name, "gravity"))
        {
            return inflateAttributeGravity(textView, name, value);
        }
        else if (TextUtils.equals(name, "maxLines"))
        {
            return inflateAttributeMaxLiens(textView, name, value);
        }
        else if (TextUtils.equals(name, "lineSpacingExtra"))
        {
            return inflateAttributeLineSpacingExtra(textView, name, value);
        }

        return false;
    }

    @Override
    protected void inflateAttributes(String workPath, View view, AttributeSet attributeSet) throws XmlFormatException
    {
        // The base loop runs first and throws on unknown names, so by the time shadows are read
        // every name has been accepted.
        super.inflateAttributes(workPath, view, attributeSet);

        // Missing shadow attributes default to 0, so a label without any sets a shadow with zero
        // radius, zero offset and transparent colour.
        float shadowDx = 0;
        float shadowDy = 0;
        float shadowRadius = 0;
        int shadowColor = 0;

        for (int i = 0; i < attributeSet.getAttributeCount(); i++)
        {
            String name = attributeSet.getAttributeName(i);
            String value = attributeSet.getAttributeValue(i);
            // Float.valueOf throws NumberFormatException, a subclass of IllegalArgumentException,
            // so it is caught first; the second catch is left for colour errors from
            // Color.parseColor.
            try
            {
                if (TextUtils.equals(name, "shadowDx"))
                {
                    shadowDx = Float.valueOf(value);
                }
                else if (TextUtils.equals(name, "shadowDy"))
                {
                    shadowDy = Float.valueOf(value);
                }
                else if (TextUtils.equals(name, "shadowRadius"))
                {
                    shadowRadius = Float.valueOf(value);
                }
                else if (TextUtils.equals(name, "shadowColor"))
                {
                    shadowColor = Color.parseColor(value);
                }
            }
            catch (NumberFormatException e)
            {
                throw XmlFormatException.attrValueFloatFormatException(getName(), name, value);
            }
            catch (IllegalArgumentException e)
            {
                throw XmlFormatException.invalidAttrValueException("Invalid color", getName(), name, value);
            }
        }

        ((TextView)view).setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
    }

    /**
     * ORs the flags of the |-separated parts, trimming spaces around each. center_vertical|left
     * gives 0x10 | 0x03 = 0x13. An empty value or any unknown part throws and names that part.
     */
    private boolean inflateAttributeGravity(TextView textView, String name, String value) throws XmlFormatException
    {
        String[] values = value.split("\\|");

        int gravity = 0;
        for (String g : values)
        {
            String v = g.trim();

            if (TextUtils.equals(v, "top"))
            {
                gravity |= Gravity.TOP;
            }
            else if (TextUtils.equals(v, "bottom"))
            {
                gravity |= Gravity.BOTTOM;
            }
            else if (TextUtils.equals(v, "left"))
            {
                gravity |= Gravity.LEFT;
            }
            else if (TextUtils.equals(v, "right"))
            {
                gravity |= Gravity.RIGHT;
            }
            else if (TextUtils.equals(v, "center_vertical"))
            {
                gravity |= Gravity.CENTER_VERTICAL;
            }
            else if (TextUtils.equals(v, "fill_vertical"))
            {
                gravity |= Gravity.FILL_VERTICAL;
            }
            else if (TextUtils.equals(v, "center_horizontal"))
            {
                gravity |= Gravity.CENTER_HORIZONTAL;
            }
            else if (TextUtils.equals(v, "fill_horizontal"))
            {
                gravity |= Gravity.FILL_HORIZONTAL;
            }
            else if (TextUtils.equals(v, "center"))
            {
                gravity |= Gravity.CENTER;
            }
            else if (TextUtils.equals(v, "fill"))
            {
                gravity |= Gravity.FILL;
            }
            else if (TextUtils.equals(v, "clip_vertical"))
            {
                gravity |= Gravity.CLIP_VERTICAL;
            }
            else if (TextUtils.equals(v, "clip_horizontal"))
            {
                gravity |= Gravity.CLIP_HORIZONTAL;
            }
            else if (TextUtils.equals(v, "start"))
            {
                gravity |= Gravity.START;
            }
            else if (TextUtils.equals(v, "end"))
            {
                gravity |= Gravity.END;
            }
            else
            {
                throw XmlFormatException.invalidAttrValueException("Invalid gravity", getName(), name, v);
            }
        }

        textView.setGravity(gravity);
        return true;
    }

    private boolean inflateAttributeTextColor(TextView textView, String name, String value) throws XmlFormatException
    {
        try
        {
            textView.setTextColor(Color.parseColor(value));
            return true;
        }
        catch (IllegalArgumentException e)
        {
            throw XmlFormatException.invalidAttrValueException("Invalid color", getName(), name, value);
        }
    }

    private boolean inflateAttributeTextSize(TextView textView, String name, String value) throws XmlFormatException
    {
        try
        {
            float param = Float.valueOf(value);
            // setTextSize with only a float reads the size in scaled pixels, so it is not passed
            // through dpToPixel.
            textView.setTextSize(param);
            return true;
        }
        catch (NumberFormatException e)
        {
            throw XmlFormatException.attrValueFloatFormatException(getName(), name, value);
        }
    }

    private boolean inflateAttributeMaxLiens(TextView textView, String name, String value) throws XmlFormatException
    {
        try
        {
            // Only text that isn't a whole number raises an error here; 2.0 is rejected.
            int param = Integer.valueOf(value);
            textView.setMaxLines(param);
            return true;
        }
        catch (NumberFormatException e)
        {
            throw XmlFormatException.attrValueIntegerFormatException(getName(), name, value);
        }
    }

    private boolean inflateAttributeLineSpacingExtra(TextView textView, String name, String value) throws XmlFormatException
    {
        try
        {
            float param = Float.valueOf(value);
            // The value is added to each line's height in raw pixels with the multiplier kept at
            // 1; unlike layout values it is not converted from dp.
            textView.setLineSpacing(param, 1f);
            return true;
        }
        catch (NumberFormatException e)
        {
            throw XmlFormatException.attrValueFloatFormatException(getName(), name, value);
        }
    }

    /**
     * Starting from the current typeface lets a family keep an earlier style and a style apply to
     * an earlier family; with no current typeface the normal default is used.
     */
    private boolean inflateAttributeFont(TextView textView, String workPath, String name, String value) throws XmlFormatException
    {
        Typeface typeface = textView.getTypeface();
        if (typeface == null)
        {
            typeface = Typeface.defaultFromStyle(Typeface.NORMAL);
        }

        if (TextUtils.equals(name, "fontFamily"))
        {
            if (value.startsWith("asset://"))
            {
                try
                {
                    typeface = Typeface.createFromAsset(textView.getContext().getAssets(), value.substring("asset://".length()));
                }
                catch (RuntimeException e)
                {
                    if (HSLog.isDebugging())
                        HSLog.d("HSViewInflater", e.toString());
                }
            }
            else if (value.startsWith("file://"))
            {
                try
                {
                    typeface = Typeface.createFromFile(FileUtils.getAbsolutePath(workPath, value));
                }
                catch (RuntimeException e)
                {
                    if (HSLog.isDebugging())
                        HSLog.d("HSViewInflater", e.toString());
                }
            }
            else
            {
                // Any other value is taken as a family name and created with the current style, so
                // an earlier textStyle is kept. Fonts loaded from assets or files carry their own
                // style, so textStyle must come after them to take effect.
                typeface = Typeface.create(value, typeface.getStyle());
            }

            // Only a null result from a create call reaches here; the view's typeface is then left
            // as it was.
            if (typeface == null)
            {
                HSLog.d("HSViewInflater", String.format("Create typeface failed from value : %s", value));
            }
        }
        else if (TextUtils.equals(name, "textStyle"))
        {
            // Only bold, italic and bolditalic are accepted; normal has no mapping and throws.
            int style;
            if (TextUtils.equals(value, "bold"))
            {
                style = Typeface.BOLD;
            }
            else if (TextUtils.equals(value, "italic"))
            {
                style = Typeface.ITALIC;
            }
            else if (TextUtils.equals(value, "bolditalic"))
            {
                style = Typeface.BOLD_ITALIC;
            }
            else
            {
                throw XmlFormatException.invalidAttrValueException("Unknown text type", getName(), name, value);
            }

            // Passing the current typeface derives the styled variant of its family.
            typeface = Typeface.create(typeface, style);
        }

        if (typeface != null)
        {
            textView.setTypeface(typeface);
        }

        return true;
    }

}
