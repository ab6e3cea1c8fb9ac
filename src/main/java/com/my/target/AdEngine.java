package com.my.target;

import com.my.target.ad.wrapper.AbstractWrapper;

/**
 * Ad loader for the ad engine
 */
public final class AdEngine extends AdLoader<AbstractWrapper> {

    /**
     * Creates a new ad engine instance with given ad placement
     *
     * @param adPlacement ad placement
     */
    public AdEngine(AdPlacement adPlacement) {
        // The factory supplies the parser and the image-preloading adapter that this engine uses
        // for every load.
        super(new DefaultFactory(), adPlacement);
    }

    /**
     * Ad engine callback interface
     */
    public interface Options extends AdLoadCallback {
    }

    /**
     * Always enabled. Each call to getRequester or getAdapterFactory builds a new instance, so a
     * parser or adapter is never shared between loads.
     */
    private static final class DefaultFactory implements Provider<AbstractWrapper> {

        /**
         * Returns true
         *
         * @return true
         */
        @Override
        public boolean isEnabled() {
            return true;
        }

        /**
         * Returns new AdResponseParser instance
         *
         * @return new AdResponseParser instance
         */
        @Override
        public BaseParser<AbstractWrapper> getRequester() {
            return new AdResponseParser();
        }

        /**
         * Returns new ImagePreloadProcessor instance
         *
         * @return new ImagePreloadProcessor instance
         */
        @Override
        public AdAdapter<AbstractWrapper> getAdapterFactory() {
            return new ImagePreloadProcessor();
        }

        /**
         * Returns the ad configuration
         *
         * @return the ad configuration
         */
        @Override
        public AdConfig getConfig() {
            return AdConfig.newConfig();
        }
    }
}
