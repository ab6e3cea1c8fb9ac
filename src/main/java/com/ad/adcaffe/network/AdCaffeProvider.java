/*
 * ContentProvider that exposes the AdPool and the Facebook token to other processes through
 * call(), reached at the URI built by AdUtils.generateProviderUri. Ads cross the boundary as Gson
 * JSON under the "ad" key. A null result means the pool had nothing or the operation failed. Only
 * call is supported, and the query, insert, update, delete and getType methods throw
 * UnsupportedOperationException.
 */
package com.ad.adcaffe.network;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.ad.adcaffe.Model.Ad;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;

public class AdCaffeProvider extends ContentProvider {
    
    /**
     * Suffix appended to the host package name to form the provider authority.
     */
    public static String AUTHORITY = "AdCaffeProvider";

    private Gson gson = new Gson();

    private Context context;

    /**
     * Returns null both when the pool is empty and when an error occurs, so callers cannot tell
     * the two apart.
     */
    private Bundle fetchInterstitialAd() {
        try {
            Bundle bundle = new Bundle();
            Ad ad = AdPool.getInstance(getContext()).nextInterstitialAd();
            if (ad != null) {
                bundle.putString("ad", gson.toJson(ad));
            } else {
                bundle = null;
            }
            return bundle;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    private Bundle fetchNativeAd() {
        try {
            Bundle bundle = new Bundle();
            Ad ad = AdPool.getInstance(getContext()).nextNativeAd();
            if (ad != null) {
                bundle.putString("ad", gson.toJson(ad));
            } else {
                bundle = null;
            }
            return bundle;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    /**
     * Puts the count under "interstitial_pool_size" and returns null on failure.
     */
    private Bundle getInterstitialPoolSize() {
        try {
            Bundle bundle = new Bundle();
            bundle.putInt("interstitial_pool_size", AdPool.getInstance(getContext()).getInterstitialCount());
            return bundle;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return null;
        }
    }

    @Override
    public Bundle call(String arg, final String json, Bundle extras) {
        Bundle bundle = null;
        if (arg.equals("METHOD_FETCH_NATIVE_AD")) {
            bundle = fetchNativeAd();
        } else if (arg.equals("METHOD_FETCH_INTERSTITIAL_AD")) {
            bundle = fetchInterstitialAd();
        } else if (arg.equals("METHOD_GET_INTERSTITIAL_POOL_SIZE")) {
            bundle = getInterstitialPoolSize();
        } else if (arg.equals("ADD_INTERSTITIAL_AD_TO_POOL")) {

            try {
                Ad ad = gson.fromJson(json, Ad.class);
                AdPool.getInstance(getContext()).addInterstitialAd(ad);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else if (arg.equals("METHOD_GET_FB_TOKEN")) {
            String fbToken = AdCaffeManager.fbToken;
            bundle = new Bundle();
            bundle.putString("fb_token", fbToken);
        }

        return bundle;
    }

    @Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

    @Override
    public boolean onCreate() {
        // Keeps the application context rather than the provider's own context.
        context = getContext().getApplicationContext();
        return false;
    }

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException("Not yet implemented");
	}
}
