/*
 * Builds a RelativeLayout for the view element and fills it from a subviews child. Each nested
 * element is inflated through the shared registry and added in document order, and a nested view
 * may hold its own subviews.
 */
package com.ralraria.ad.viewinflater.inflate.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralraria.ad.viewinflater.inflate.XmlFormatException;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ViewInflater extends AbstractViewInflater
{

    @Override
    protected String getName()
    {
        return "view";
    }

    @Override
    protected View createView(Context context)
    {
        return new RelativeLayout(context);
    }

    @Override
    protected boolean inflateSubElement(String workPath, View view, XmlPullParser parser) throws IOException, XmlPullParserException, XmlFormatException
    {
        RelativeLayout relativeLayout = (RelativeLayout) view;
        // The base animations child is tried first; only other names reach the subviews check.
        if (super.inflateSubElement(workPath, view, parser))
        {
            return true;
        }

        if (TextUtils.equals(parser.getName(), "subviews"))
        {
            // Each recursive inflate returns with the parser on that child's end tag, so this loop
            // stops at the closing subviews tag.
            while (parser.next() != XmlPullParser.END_TAG)
            {
                if (parser.getEventType() == XmlPullParser.START_TAG)
                {
                    View subview = AbstractViewInflater.inflate(view.getContext(), workPath, parser);
                    if (subview != null)
                    {
                        relativeLayout.addView(subview);
                    }
                }
            }

            return true;
        }

        return false;
    }

}
