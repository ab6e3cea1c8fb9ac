// Stand-in for the CloudMobi (ZCoup) SDK (not served): the members the app calls.
package com.zcoup.base.callback;

import com.zcoup.base.core.ZCNative;
import com.zcoup.base.vo.AdsVO;

public abstract class AdEventListener {
    public abstract void onReceiveAdSucceed(ZCNative zcNative);

    public abstract void onReceiveAdFailed(ZCNative zcNative);

    public abstract void onAdClicked(ZCNative zcNative);

    public abstract void onAdClosed(ZCNative zcNative);

    public abstract void onReceiveAdVoSucceed(AdsVO adsVO);

    public abstract void onLandPageShown(ZCNative zcNative);
}
