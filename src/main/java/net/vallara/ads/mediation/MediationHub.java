package net.vallara.ads.mediation;

import java.util.List;

import net.vallara.ads.base.AdItem;
import net.vallara.ads.loader.AdLoader;

/**
 * Where a placement with mediation.enabled gets ads from another mediation. This app registers no
 * provider, so mediation is skipped.
 */
public final class MediationHub {
    private static final MediationHub instance = new MediationHub();
    private AdProvider provider;

    public interface AdProvider {
        List<AdItem> fetchAds(int count, AdLoader loader, String placementName);
    }

    public static MediationHub getInstance() {
        return instance;
    }

    public AdProvider getAdProvider() {
        return provider;
    }
}
