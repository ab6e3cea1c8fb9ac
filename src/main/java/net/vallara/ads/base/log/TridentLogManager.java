/*
 * Sends ad events to the Trident analytics client, through the single instance created by the
 * nested holder. Each public method first posts to the SDK config handler and then moves the real
 * work onto a TaskRunner thread, so callers return at once. The constructor builds the client off
 * the caller's thread, reads remote config, and registers a listener that re-reads the config
 * whenever it changes. logEvent copies the enabled flag, the sampled flag and the rate under the
 * object lock, then maps each incoming event name to a Trident event. setEnabled flips the static
 * Trident switch and leaves the remote-config flags alone.
 */
package net.vallara.ads.base.log;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.vallara.AcbAdsProvider;
import net.vallara.ads.base.VendorInfo;
import net.vallara.ads.base.config.RemoteConfig;
import net.vallara.ads.common.utils.AcbContextHolder;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.common.utils.TaskRunner;
import net.vallara.goldeneye.config.ConfigChangeListener;
import net.vallara.trident.TridentAnalytics;
import net.vallara.trident.inner.TridentProvider;
import net.vallara.trident.utils.ProviderCaller;

public final class TridentLogManager {
    private static final String TAG = "AcbTridentLogEventManager";

    /**
     * Master switch read from app/trident/totalEnabled. When it is false, logEvent sends nothing.
     * It starts as true until the first refresh.
     */
    boolean totalEnabled = true;
    /**
     * Ad chance names consulted only by the debug-mode checks in logEvent. ChanceClearTask empties
     * it.
     */
    Set<String> loggedChances = new HashSet<>();
    /**
     * Whether this device is inside the request sample, recomputed on each refresh. It gates the
     * adapter and strategy-cancel events.
     */
    boolean sampled;
    /**
     * Configured sampling fraction, kept within [0, 1] by refreshConfig. It is attached to sampled
     * events as sample_rate.
     */
    float samplingRate;
    /**
     * Assigned on a background thread by the constructor's task. It stays null until that task has
     * run.
     */
    TridentAnalytics tridentLogger;

    /**
     * 先通过 handler 转发，再在后台线程中创建 Trident 客户端并读取远程配置
     */
    private TridentLogManager() {
        // The two hops mean the instance handed out by the holder has no client or config yet when
        // it is returned.
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
            @Override
            public final void run() {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public final void run() {
                        TridentLogManager.this.tridentLogger = new TridentAnalytics(AcbContextHolder.getContext());
                        refreshConfig();
                        TridentAnalytics.setEnabled(AcbContextHolder.isEnabled());
                        // Each config change posts a refresh to the handler. refreshConfig is
                        // synchronized and logEvent reads the three fields under the same lock, so
                        // an event sees either the old values or the new ones, never a mix.
                        RemoteConfig.addConfigListener(new ConfigChangeListener() {
                            @Override
                            public final void onConfigChanged() {
                                AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        TridentLogManager.this.refreshConfig();
                                    }
                                });
                            }
                        });

                    }
                }, "AcbTridentLogEventManager");
            }
        });
    }

    /**
     * Used only by SingletonHolder. The byte argument is ignored and only selects this overload
     * over the private constructor.
     */
    TridentLogManager(byte ignored) {
        this();
    }

    /**
     * 获取远程配置的参数
     *
     */
    final synchronized void refreshConfig() {
        totalEnabled = RemoteConfig.getBoolean(true, new String[]{"app", "trident", "totalEnabled"});
        // Per-device value from the ads provider. It is compared with the configured rate below.
        float adsSampling = AcbAdsProvider.getSamplingValue();
        samplingRate = RemoteConfig.getFloat("app", "trident", "requestSamplingRate");
        AcbLog.info("tridentsampling", "sampling   " + adsSampling + "  configSampling  " + samplingRate);
        // Rates outside [0, 1] are replaced by 0.1. For example, 1.5 and -1 both become 0.1, while
        // 0 and 1 are kept as they are.
        if (samplingRate < 0 || samplingRate > 1) {
            samplingRate = 0.1f;
        }
        // Strictly below decides the sample: adsSampling 0.05 with rate 0.1 gives true, and 0.1
        // with 0.1 gives false.
        sampled = adsSampling < samplingRate;
    }

    /**
     * Reports one ad event asynchronously. After the handler and TaskRunner hops it reads the
     * config snapshot, replaces null arguments, and builds vendor and ad id strings from the
     * properties map. The event name must not be null, since a switch on a null String throws
     * NullPointerException on the background thread. Names the switch does not handle are dropped.
     * Meta objects passed in are not copied, so the properties added below land in the caller's
     * object.
     */
    public final void logEvent(final String event, final Map<String, String> eventProperties, final JsonObject eventMeta) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
            @Override
            public final void run() {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public final void run() {
                        TridentLogManager manager = TridentLogManager.this;
                        String eventName = event;
                        Map<String, String> properties = eventProperties;
                        JsonObject meta = eventMeta;
                        final boolean isTotalEnabled;
                        final boolean isSampled;
                        final float rate;
                        // The lock is the one refreshConfig holds, so a config change arriving
                        // during this event cannot split the three values.
                        synchronized (manager) {
                            isTotalEnabled = manager.totalEnabled;
                            isSampled = manager.sampled;
                            rate = manager.samplingRate;
                        }
                        // With the master switch off, nothing is sent and the passed maps are left
                        // untouched.
                        if (isTotalEnabled) {
                            // Null inputs are replaced so that the lookups and addProperty calls
                            // below run on empty objects instead of throwing.
                            if (properties == null) {
                                properties = new HashMap<>();
                            }
                            if (meta == null) {
                                meta = new JsonObject();
                            }
                            // Every event that passes the switch carries the SDK version in its
                            // meta.
                            meta.addProperty("acbadsversion", RemoteConfig.getSdkVersion());
                            String placementType = properties.get("ad_type");
                            String adChance = properties.get("ad_chance");
                            String vendorName = properties.get("vendor");
                            String placementName = properties.get("placement_name");
                            String id0 = properties.get("id0");
                            String id1 = properties.get("id1");
                            String id2 = properties.get("id2");

                            // The ad id joins id0, id1 and id2 with underscores and skips empty
                            // parts. For example, id0 "a", id1 "" and id2 "c" give "a_c". A
                            // missing id0 is appended as the text "null".
                            StringBuilder adidBuilder = new StringBuilder();
                            adidBuilder.append(id0);
                            if (!TextUtils.isEmpty(id1)) {
                                adidBuilder.append("_");
                                adidBuilder.append(id1);
                            }
                            if (!TextUtils.isEmpty(id2)) {
                                adidBuilder.append("_");
                                adidBuilder.append(id2);
                            }
                            String adid = adidBuilder.toString();

                            // The vendor stays empty unless a vendor property is present.
                            // VendorInfo.parse splits that property into a pair joined as
                            // first_second, and the adapter version is looked up by the lowercased
                            // vendor name.
                            String vendor = "";
                            if (!TextUtils.isEmpty(vendorName)) {
                                Pair<String, String> vendorResPair = VendorInfo.parse(vendorName);
                                vendor = vendorResPair.first + "_" + vendorResPair.second;

                                meta.addProperty("adapterversion", vendor + "_" + RemoteConfig.getAdapterVersion(vendorName.toLowerCase(Locale.ENGLISH)));
                            }

                            // Each recognised name maps to a Trident event name. ad_show_success
                            // becomes ad_show, rewarded_video_can_show becomes ad_can_show, and
                            // all three adapter events become ad_request.
                            switch (eventName) {
                                case "ad_chance":
                                    if (AcbLog.isDebugging()) {
                                        AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + meta);
                                    }
                                    // A chance event passes only the type, the chance and the
                                    // meta. Vendor, placement and ad id are sent as null.
                                    manager.tridentLogger.logEvent("ad_chance", placementType, null, null, adChance, null, meta);
                                    break;
                                case "ad_show_success":
                                    if (AcbLog.isDebugging()) {
                                        AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + adid + "; meta====>" + meta);
                                        // Debug-only check: a show whose chance is missing from
                                        // loggedChances raises a developer warning, and the event
                                        // is still sent.
                                        if (!manager.loggedChances.contains(adChance)) {
                                            DebugWarning.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就展示了广告！Ad chance ==> " + adChance);
                                        }

                                    }
                                    manager.tridentLogger.logEvent("ad_show", placementType, vendor, placementName, adChance, adid, meta);
                                    break;
                                case "ad_click":
                                    if (AcbLog.isDebugging()) {
                                        AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adChance====>" + adChance + "; adid====>" + adid + "; meta====>" + meta);
                                        // Same debug-only check as for shows. The click is
                                        // reported whatever the outcome.
                                        if (!manager.loggedChances.contains(adChance)) {
                                            DebugWarning.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会就点击了广告！Ad chance ==> " + adChance);
                                        }
                                    }
                                    manager.tridentLogger.logEvent("ad_click", placementType, vendor, placementName, adChance, adid, meta);
                                    break;
                                case "adapter_request":
                                case "adapter_success":
                                case "adapter_failed":
                                    // Adapter events are sent only when this device is sampled,
                                    // and they carry the rate as sample_rate. No ad chance is
                                    // passed with them.
                                    if (isSampled) {
                                        if (AcbLog.isDebugging()) {
                                            AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adid====>" + adid + "; meta====>" + meta);
                                        }
                                        meta.addProperty("sample_rate", rate);
                                        manager.tridentLogger.logEvent("ad_request", placementType, vendor, placementName, null, adid, meta);
                                    }
                                    break;
                                case "strategy_cancel":
                                    // Strategy cancellation follows the same sampling rule and is
                                    // reported as ad_waterfall_cancel.
                                    if (isSampled) {
                                        if (AcbLog.isDebugging()) {
                                            AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; vendor====>" + vendor + "; placement====>" + placementName + "; adid====>" + adid + "; meta====>" + meta);
                                        }
                                        meta.addProperty("sample_rate", rate);
                                        manager.tridentLogger.logEvent("ad_waterfall_cancel", placementType, vendor, placementName, null, adid, meta);
                                    }
                                    break;
                                case "rewarded_video_can_show":
                                    if (AcbLog.isDebugging()) {
                                        AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + meta);
                                        // Same debug-only chance check. The can-show event still
                                        // carries vendor, placement and ad id.
                                        if (!manager.loggedChances.contains(adChance)) {
                                            DebugWarning.report("没有调用 logAdChance 或 logAdChanceStart / End 报告展示机会，就调用 logAdCanShow(ad, \"AdChanceName\") Ad chance ==> " + adChance);
                                        }
                                    }
                                    manager.tridentLogger.logEvent("ad_can_show", placementType, vendor, placementName, adChance, adid, meta);
                                    break;
                                // Channel reports skip the client's logEvent and call the Trident
                                // content provider directly, using the client's context.
                                case "channel_report": {
                                    //Channel Report
                                    if (AcbLog.isDebugging()) {
                                        AcbLog.debug(TAG, "eventName ====>" + eventName + "; placementType====>" + placementType + "; adChance====>" + adChance + "; meta====>" + meta);
                                    }
                                    TridentAnalytics logger = manager.tridentLogger;
                                    JsonObject channelMeta = new JsonObject();
                                    // Only non-empty channel fields are copied, renamed to media,
                                    // channel, store, agency and customId. The whole object is
                                    // then stored as a JSON string under channel_info.
                                    if (properties != null && !properties.isEmpty()) {
                                        JsonObject channelInfo = new JsonObject();
                                        String media = properties.get("channel_media");
                                        String subChannel = properties.get("channel_sub_channel");
                                        String store = properties.get("channel_store");
                                        String agency = properties.get("channel_agency");
                                        String customId = properties.get("channel_customId");
                                        if (!TextUtils.isEmpty(media)) {
                                            channelInfo.addProperty("media", media);
                                        }
                                        if (!TextUtils.isEmpty(subChannel)) {
                                            channelInfo.addProperty("channel", subChannel);
                                        }
                                        if (!TextUtils.isEmpty(store)) {
                                            channelInfo.addProperty("store", store);
                                        }
                                        if (!TextUtils.isEmpty(agency)) {
                                            channelInfo.addProperty("agency", agency);
                                        }
                                        if (!TextUtils.isEmpty(customId)) {
                                            channelInfo.addProperty("customId", customId);
                                        }
                                        channelMeta.addProperty("channel_info", channelInfo.toString());
                                    }
                                    JsonObject extra = new JsonObject();
                                    if (!TextUtils.isEmpty("")) {
                                        extra.addProperty("usage", "");
                                    }
                                    Bundle bundle = new Bundle();
                                    bundle.putString("EXTRA_KEY_EVENT_NAME", "channel_report");
                                    if (!extra.isJsonNull()) {
                                        bundle.putString("EXTRA_KEY_EXTRA_JSON", extra.toString());
                                    }
                                    // Event meta is attached only when channel_info was added. The
                                    // shared meta built above, with its SDK and adapter versions,
                                    // is not sent with this event.
                                    if (channelMeta.size() > 0) {
                                        bundle.putString("EXTRA_KEY_EVENT_META", channelMeta.toString());
                                    }
                                    ProviderCaller.call(logger.context, TridentProvider.getContentUri(logger.context), "CALL_LOG_EVENT", bundle);
                                    break;
                                }
                            }
                        }
                    }
                }, "AcbTridentLogEventManager");
            }
        });
    }

    /**
     * Toggles Trident analytics through the static TridentAnalytics switch, using the same
     * handler-then-TaskRunner hops. It does not change totalEnabled, which only remote config
     * sets.
     */
    public final void setEnabled(final boolean enabled) {
        AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler.post(new Runnable() {
            @Override
            public final void run() {
                TaskRunner.execute(new Runnable() {
                    @Override
                    public final void run() {
                        TridentAnalytics.setEnabled(enabled);
                    }
                }, "AcbTridentLogEventManager");
            }
        });
    }

    /**
     * Holder-class singleton: the JVM creates the instance when this class is first initialised,
     * and that also starts the constructor's background setup.
     */
    public static final class SingletonHolder {
        private static final TridentLogManager instance = new TridentLogManager((byte) 0);

        public static TridentLogManager getInstance() {
            return instance;
        }
    }
}
