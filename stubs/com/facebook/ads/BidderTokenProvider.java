// Stand-in for the Facebook Audience Network SDK (not served): without the SDK there is no bidder
// token, so it is empty.
package com.facebook.ads;

import android.content.Context;

public class BidderTokenProvider {
    public static String getBidderToken(Context context) {
        return "";
    }
}
