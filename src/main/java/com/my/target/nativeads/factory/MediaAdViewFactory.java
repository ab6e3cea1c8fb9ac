/*
 * Provides a static method that builds a MediaAdView for a given Context.
 */
package com.my.target.nativeads.factory;

import android.content.Context;

import com.my.target.nativeads.views.MediaAdView;

public final class MediaAdViewFactory
{
    public static MediaAdView createMediaAdView(Context context)
    {
        return new MediaAdView(context);
    }
}
