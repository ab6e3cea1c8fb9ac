// Stand-in for the Facebook bidding kit (not served): the members the app calls.
package com.facebook.bidding;

public enum FBAdBidFormat {
    BANNER_HEIGHT_50, BANNER_HEIGHT_250, INTERSTITIAL
}
