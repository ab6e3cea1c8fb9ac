/*
 * Groups a section, a placement and a context for one parse, together with a CommonBannerParser
 * created once from them, so each parsing step shares it.
 */
package com.my.target;

import android.content.Context;

public final class BannerContext {
    final AdPlacement adSection;
    final Context context;
    final AdSection adConfig;
    final CommonBannerParser mraidHelper;

    BannerContext(AdSection adConfig, AdPlacement adPlacement, Context ctx) {
        this.adConfig = adConfig;
        this.adSection = adPlacement;
        this.context = ctx;
        this.mraidHelper = CommonBannerParser.create(adConfig, adPlacement, ctx);
    }
}
