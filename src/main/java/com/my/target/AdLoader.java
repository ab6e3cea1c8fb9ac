/*
 * Loads an ad of type T. loadAd requests the configured section and parses the answer. When the
 * provider is enabled, it then walks the section's child services depth first, and each service
 * may extend the parsed ad before the provider's adapter converts the result. loadFromService and
 * loadFromServices call each other recursively. A service whose answer leaves the ad's duration
 * unchanged falls back to its parent section. loadAsync runs this through TaskRunner and hands the
 * ad and any error message to callback on the main thread, clearing callback afterwards.
 */
package com.my.target;

import android.content.Context;
import android.os.Looper;

import java.util.Iterator;
import java.util.List;

public abstract class AdLoader<T extends StatSource> {

    protected final Provider<T> provider;
    protected final AdPlacement settings;
    /**
     * Set by loadAd only when the first request fails, then read by loadAsync and passed to the
     * callback together with the null ad.
     */
    protected String errorMessage;
    /**
     * Assigned by the caller before loadAsync completes, and reset to null after one delivery.
     */
    public AdLoadCallback<T> callback;

    public AdLoader(final Provider<T> provider, final AdPlacement settings) {
        this.provider = provider;
        this.settings = settings;
    }

    /**
     * Requests one service and merges its answer into ad, then recurses into that service's
     * children; a failed request returns ad untouched. Whether the service contributed is judged
     * by total duration. Example: an ad of 30 that is still 30 after this section and its children
     * counts as an empty answer, so the parent section is requested with the same parser and
     * loader.
     */
    private T loadFromService(final AdSection section, T ad, final BaseParser<T> parser, final AdResponseLoader loader, final Context context) {
        loader.load(section.name, context);
        if (loader.isSuccess()) {
            EventLogger.log(section.getStatsByType("serviceRequested"), context);
            // A null ad counts as duration 0, so any first answer with content registers as a
            // change.
            final int duration = (ad != null) ? ad.getDuration() : 0;
            T requestAd;
            final String requestResult = (String) loader.getResult();
            if (requestResult != null) {
                // The parser gets the current ad and returns the combined one, which the children
                // then extend further.
                final T parsedAd = parser.parse(requestResult, section, ad, this.settings, context);
                requestAd = this.loadFromServices(section.children, parsedAd, parser, loader, context);
            }
            else {
                requestAd = ad;
            }
            // nothing was added by this service: try its fallback section
            if (duration == ((requestAd != null) ? requestAd.getDuration() : 0)) {
                EventLogger.log(section.getStatsByType("serviceAnswerEmpty"), context);
                final AdSection parent;
                if ((parent = section.parent) != null) {
                    requestAd = this.loadFromService(parent, requestAd, parser, loader, context);
                }
            }
            ad = requestAd;
        }
        return ad;
    }

    /**
     * Threads the ad through the sections in list order, each service receiving the ad produced by
     * the one before; an empty list returns ad as is.
     */
    private T loadFromServices(final List<AdSection> list, T ad, final BaseParser<T> parser, final AdResponseLoader loader, final Context context) {
        if (list.size() > 0) {
            final Iterator<AdSection> iterator = list.iterator();
            T current = ad;
            while (iterator.hasNext()) {
                current = this.loadFromService(iterator.next(), current, parser, loader, context);
            }
            ad = current;
        }
        return ad;
    }

    public final AdLoader<T> loadAsync(final Context context) {
        // The task captures only the application context, not the context that was passed in.
        final Context applicationContext = context.getApplicationContext();
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                final StatSource loadAd = AdLoader.this.loadAd(applicationContext);
                final AdLoader<T> loader = AdLoader.this;
                final String error = AdLoader.this.errorMessage;
                if (loader.callback != null) {
                    // If TaskRunner ran the task on the main thread, the callback is called
                    // directly. Otherwise the call is posted there and callback is checked again,
                    // since it may have been cleared before the post runs.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        loader.callback.onLoaded((T) loadAd, error);
                        loader.callback = null;
                    }
                    else {
                        TaskRunner.postToMain((Runnable)new Runnable() {
                            @Override
                            public final void run() {
                                if (loader.callback != null) {
                                    loader.callback.onLoaded((T) loadAd, error);
                                    loader.callback = null;
                                }
                            }
                        });
                    }
                }
            }
        });
        return this;
    }

    /**
     * Runs synchronously and returns null when the first request fails or when parsing yields no
     * ad.
     */
    protected final T loadAd(final Context context) {
        final AdConfig config = this.provider.getConfig();
        final AdSection section = config.getSection(this.settings, context);
        // One AdResponseLoader serves both the main section and every child service.
        final AdResponseLoader adResponseLoader = new AdResponseLoader();
        adResponseLoader.load(section.name, context);
        String result;
        if (adResponseLoader.isSuccess()) {
            result = (String) adResponseLoader.getResult();
        }
        else {
            result = null;
            this.errorMessage = adResponseLoader.getError();
        }
        T t = null;
        if (result != null) {
            final BaseParser<T> requester = this.provider.getRequester();
            T parse = requester.parse(result, section, null, this.settings, context);
            // Child services are consulted only when the provider is enabled; otherwise the first
            // parsed ad goes straight to the adapter.
            if (this.provider.isEnabled()) {
                parse = this.loadFromServices(section.children, parse, requester, adResponseLoader, context);
            }
            if (parse != null) {
                // Only a non-null ad is adapted; a null parse result is returned as null.
                t = this.provider.getAdapterFactory().adapt(parse, this.settings, context);
            }
            else {
                t = parse;
            }
        }
        return t;
    }

    public interface AdLoadCallback<T extends StatSource> {
        void onLoaded(T ad, String error);
    }

    public interface Provider<T extends StatSource> {
        boolean isEnabled();

        BaseParser<T> getRequester();

        AdAdapter<T> getAdapterFactory();

        AdConfig getConfig();
    }
}
