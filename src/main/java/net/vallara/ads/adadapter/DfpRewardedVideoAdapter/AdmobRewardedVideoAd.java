/*
 * Holds the loaded rewarded ad object together with its placement for the shared rewarded-video
 * base class; it only stores the reference.
 */
package net.vallara.ads.adadapter.DfpRewardedVideoAdapter;

import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbRewardedVideoAd;

public class AdmobRewardedVideoAd extends AcbRewardedVideoAd {
    private static final String logTag = AdmobRewardedVideoAd.class.getSimpleName();
    private com.google.android.gms.ads.c.a_2 rewardedAd;

    public AdmobRewardedVideoAd(AcbPlacement acbPlacement, com.google.android.gms.ads.c.a_2 rewardedAd) {
        super(acbPlacement);
        this.rewardedAd = rewardedAd;
    }
}
