/*
 * Tracks which ad placements are active and keeps at most one PlacementController per placement
 * name. Configs are built from RemoteConfig under configId and cached per placement. getLoader
 * returns a controller only for active placements, creating it on first request. Activation builds
 * controllers at once when the preload strategy is session or app; refresh rebuilds every cached
 * config and pushes updates to live controllers; deactivation posts a DestroyTask. All controller
 * work is posted to the shared SDK handler, and the public methods synchronize on the manager.
 */
package net.vallara.ads.loader;

import android.app.Activity;
import android.content.Context;
import android.support.v4.os.TraceCompat;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.base.log.AcbCacheStore;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbSdkConfig;

public final class PlacementManager {
    private HashMap<String, PlacementController> adLoaders = new HashMap<>();
    private HashMap<String, PlacementConfig> placementConfigs = new HashMap<>();
    /**
     * Each name appears once, since activatePlacements skips placements already present.
     */
    private CopyOnWriteArrayList<String> activePlacements = new CopyOnWriteArrayList<>();

    private String configId;
    private String configSource;

    public PlacementManager(PlacementParams params) {
        this.configId = params.configId;
        this.configSource = params.configSource;
    }

    /**
     * For each active placement, sends the cached config to an existing controller, or creates a
     * controller when the preload strategy asks for one.
     */
    private synchronized void preloadActive() {
        for (String placement : activePlacements) {
            if (adLoaders.containsKey(placement)) {
                PlacementConfig config = loadConfig(placement);
                PlacementController placementController = adLoaders.get(placement);
                if (placementController != null && config != null) {
                    AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new UpdateConfigTask(placementController, config));
                }
            } else if (needsPreload(placement)) {
                PlacementConfig placementConfig = loadConfig(placement);
                getLoader(AcbContextHolder.getContext(), placementConfig);
            }
        }
    }

    private boolean needsPreload(final String placement) {
        // Compared case-insensitively; any other value, including null, means no preload.
        final String strategy = RemoteConfig.getString("", configId, placement, "preload", "strategy");
        return "session".equalsIgnoreCase(strategy) || "app".equalsIgnoreCase(strategy);
    }

    /**
     * Cached configs are returned as they are. A null result from PlacementConfig.create is not
     * cached, so the next call asks RemoteConfig again. A null placement gives null.
     */
    synchronized final PlacementConfig loadConfig(String placement) {
        if (placement == null) {
            return null;
        }
        if (placementConfigs.get(placement) != null) {
            return placementConfigs.get(placement);
        }
        Map<String, Object> parameters = RemoteConfig.getMap(configId, placement);
        PlacementConfig config = PlacementConfig.create(configSource, placement, parameters);
        if (config != null) {
            placementConfigs.put(placement, config);
        }
        return config;
    }

    /**
     * Returns null for a null config or an inactive placement. Otherwise it returns the registered
     * controller, creating and registering one on first use.
     */
    synchronized final PlacementController getLoader(Context context, PlacementConfig config) {
        if (config != null && activePlacements.contains(config.placementName)) {
            PlacementController PlacementController = adLoaders.get(config.placementName);
            if (PlacementController == null) {
                PlacementController = new PlacementController(context, config, this);
                adLoaders.put(config.placementName, PlacementController);
            }
            return PlacementController;
        }
        return null;
    }

    /**
     * Rebuilds each cached config from RemoteConfig and drops those that no longer build.
     * Replacing the value of an existing key does not change the map's structure, so iteration
     * continues, but removal must go through the iterator. preloadActive then runs with the new
     * configs.
     */
    public final synchronized void refresh() {
        Iterator<Map.Entry<String, PlacementConfig>> iter = placementConfigs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, PlacementConfig> entry = iter.next();
            String key = entry.getKey();
            Map<String, Object> parameters = RemoteConfig.getMap(configId, key);
            PlacementConfig config = PlacementConfig.create(configSource, key, parameters);
            if (config != null) {
                placementConfigs.put(key, config);
            } else {
                iter.remove();
            }
        }
        preloadActive();
    }

    /**
     * Posts a RemoveActivityAdsTask for this activity to every controller.
     */
    public final synchronized void notifyActivity(Activity activity) {
        for (PlacementController placementController : adLoaders.values()) {
            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new RemoveActivityAdsTask(placementController, activity));
        }
    }

    final synchronized void removeLoader(PlacementController loader) {
        adLoaders.remove(loader.config.placementName);
    }

    /**
     * Adds new placements in order. A placement with no controller and a preload strategy gets one
     * at once; otherwise one is made later through getLoader. Exceptions are sent to Crashlytics
     * and swallowed, and a failure of that report is ignored too.
     */
    public final synchronized void activatePlacements(String... placements) {
        String activityMethodLog = AcbCacheStore.begin("activePlacement");
        try {
            // Ended in the inner finally, so the trace section closes even when setup throws.
            TraceCompat.beginSection("Trace#3" + getClass().getSimpleName());
            try {
                if (placements != null && placements.length > 0) {
                    for (String placement : placements) {
                        if (!activePlacements.contains(placement)) {
                            activePlacements.add(placement);
                            if (!adLoaders.containsKey(placement)) {
                                if (needsPreload(placement)) {
                                    PlacementConfig config = loadConfig(placement);
                                    getLoader(AcbContextHolder.getContext(), config);
                                }
                            }
                        }
                    }
                }
            } finally {
                TraceCompat.endSection();
            }
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (Throwable ignored) {
            }
        } finally {
            AcbCacheStore.end(activityMethodLog);
        }
    }

    /**
     * Removes each active placement and posts a DestroyTask for its controller. The controller
     * stays in adLoaders, which only removeLoader clears, so a later activation of the same name
     * builds no new one.
     */
    public final synchronized void deactivatePlacements(String... placements) {
        String activityMethodLog = AcbCacheStore.begin("deactivePlacement");
        try {
            if (placements != null && placements.length > 0) {
                for (String placement : placements) {
                    if (activePlacements.contains(placement)) {
                        activePlacements.remove(placement);
                        if (adLoaders.containsKey(placement)) {
                            PlacementController loader = adLoaders.get(placement);
                            AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new DestroyTask(loader));
                        }
                    }
                }
            }
        } finally {
            AcbCacheStore.end(activityMethodLog);
        }
    }

}
