/*
 * Holds the Google RewardedAd that AdmobRewardedVideoAdapter loaded, together with its placement,
 * as the object handed to onLoadSuccess.
 */
package net.vallara.ads.adadapter.AdmobRewardedVideoAdapter;

import com.google.android.gms.ads.rewarded.RewardedAd;

import net.vallara.ads.base.AcbPlacement;
import net.vallara.ads.base.AcbRewardAd;

public final class AdmobRewardedVideoAd extends AcbRewardAd {
    private RewardedAd rewardedAd;
    public AdmobRewardedVideoAd(AcbPlacement acbPlacement, RewardedAd rewardedAd) {
        super(acbPlacement);
        this.rewardedAd = rewardedAd;
    }

}
