/*
 * Registers both AdMob adapters with the SDK under "ADMOB" and supplies two request helpers they
 * call before each load. One sets a request agent depending on the installed Google Play Services
 * version, and the other copies the SDK's user data into the request.
 */
package com.millennialmedia.clientmediation;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.millennialmedia.InlineAd;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMLog;
import com.millennialmedia.MMSDK;
import com.millennialmedia.UserData;
import com.millennialmedia.internal.utils.Utils;

import java.lang.ref.WeakReference;

public class AdMobMediationAdapter extends MediationAdapter
{
    public static final String VERSION = "1.0.3-3e431b1";
    private static final String TAG = AdMobMediationAdapter.class.getSimpleName();
    /**
     * Holds the last UserData applied without keeping that object alive.
     */
    private static WeakReference<UserData> userDataRef = new WeakReference<>(null);

    static void setRequestAgent(Context context, AdRequest.Builder builder)
    {
        try
        {
            // Parses the part before the first dot as the major version: "8.4.87" gives 8 and sets
            // the agent, while "6.5.87" gives 6 and only logs. Any exception, such as a missing
            // package or a non-numeric part, is caught and logged, leaving the builder unchanged.
            String version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).versionName;

            if (MMLog.isDebugEnabled())
            {
                MMLog.d(TAG, "Google Play Services version name: " + version);
            }

            int majorVersion = Integer.parseInt(version.split("\\.")[0]);
            if (majorVersion >= 7)
            {
                builder.setRequestAgent("mm-mediation");
            }
            else
            {
                if (MMLog.isDebugEnabled())
                {
                    MMLog.d(TAG, "Unable to set request agent -- requires Google Play Services version >= 7.0.0");
                }
            }
        }
        catch (Exception e)
        {
            MMLog.w(TAG, "Unable to determine current version of Google Play Services", e);
        }
    }

    static void applyUserData(AdRequest.Builder builder)
    {
        // apply new user data if user data has changed
        UserData prevData = userDataRef.get();
        UserData currentData = MMSDK.getUserData();
        // Compared by identity: when MMSDK returns the same instance as last time, this builder
        // gets no user data.
        if (prevData != currentData)
        {
            // update our reference to current user data
            userDataRef = new WeakReference<>(currentData);

            String gender = currentData.getGender();
            if (gender != null)
            {
                // Male maps to 1, female to 2 and any other gender string to 0.
                int adMobGender = gender.equals(UserData.Gender.MALE.value) ? 1 :
                        gender.equals(UserData.Gender.FEMALE.value) ? 2 : 0;
                builder.setGender(adMobGender);
            }

            builder.setBirthday(currentData.getDob());

            if (!Utils.isEmpty(currentData.getKeywords()))
            {
                // Keywords are comma-separated; each is trimmed and blanks are dropped, so
                // "sports, ,news " adds "sports" and "news".
                for (String keyword : currentData.getKeywords().split(","))
                {
                    keyword = keyword.trim();
                    if (!Utils.isEmpty(keyword))
                    {
                        builder.addKeyword(keyword);
                    }
                }
            }
        }
    }

    @Override
    public void register()
    {
        MMSDK.registerMediatedAdAdapter("ADMOB", InlineAd.class, AdMobInlineAdapter.class);
        MMSDK.registerMediatedAdAdapter("ADMOB", InterstitialAd.class, AdMobInterstitialAdapter.class);
    }
}
