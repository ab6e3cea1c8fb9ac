package com.my.target;

import com.my.target.ad.wrapper.BannerWrapper;

/**
 * Wires banner loading into AdLoader by supplying a provider for the parser, the post-load
 * processor and the config.
 */
public final class BannerEngine extends AdLoader<BannerWrapper> {

    private BannerEngine(AdPlacement adPlacement) {
        super(new BannerEngineConfig(), adPlacement);
    }


    public static AdLoader<BannerWrapper> create(AdPlacement adPlacement) {
        return new BannerEngine(adPlacement);
    }

    /**
     * Each getter returns a new instance, so loads share no parser, processor or config state;
     * isEnabled always reports false.
     */
    private static final class BannerEngineConfig implements Provider<BannerWrapper> {
        @Override
        public final boolean isEnabled() {
            return false;
        }

        @Override
        public final BaseParser<BannerWrapper> getRequester() {
            return new BannerParser();
        }

        @Override
        public final AdAdapter<BannerWrapper> getAdapterFactory() {
            return new BannerProcessor();
        }

        @Override
        public final AdConfig getConfig() {
            return AdConfig.newConfig();
        }
    }

    public interface BannerEngineListener extends AdLoadCallback {
    }
}
