/*
 * Base for vendor native ads. A subclass loads the ad, then calls handleAdRequestSuccess, which
 * either goes live at once or first pre-caches icon, image and video through MediaDownloadRunnable
 * on the factory's thread pool. One Handler drives the lifecycle: going LIVING schedules
 * WILL_EXPIRE and EXPIRED, and a 60-second fallback forces LIVING if caching stalls. Listener
 * callbacks are posted to notifyHandler and re-check the listener when they run, so clearing it or
 * calling release drops pending events. registerView binds the ad's text and media into a
 * NativeAdContainerView and starts the subclass's tracking, and release deletes the cached files.
 */
package com.tormerio.nativeads.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.adreport.api.HSAdCaffeReportManager;
import com.tormerio.app.analytics.HSAnalytics;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.nativeads.base.api.HSNativeAd;
import com.tormerio.nativeads.base.api.HSNativeAdContainerView;
import com.tormerio.nativeads.base.api.HSNativeAdPrimaryView;
import com.tormerio.nativeads.base.api.INativeAdListener;
import com.tormerio.nativeads.base.universalimageloader.core.DisplayImageOptions;
import com.tormerio.nativeads.base.universalimageloader.core.ImageLoader;

import java.io.File;
import java.net.URI;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement the three tracking methods; the other hooks here have default behavior
 * they may override.
 */
public abstract class NativeAd extends HSNativeAd {

    /**
     * Protected so subclasses can schedule it on handler as their request timeout; handling it
     * resets state to BLANK and reports a load failure with reason 8.
     */
    protected static final int MSG_REQUEST_AD_TIME_OUT = 102;
    /**
     * Shared by every instance: decoded bitmaps are kept in the image loader's memory cache but
     * never written to its disk cache.
     */
    protected static DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(false).build();

    protected Context context;
    protected INativeAdListener listener;
    protected Handler notifyHandler;

    protected NativeAdController controller;

    /**
     * Wall-clock milliseconds at construction; only read by toString.
     */
    protected long createDate;
    /**
     * Milliseconds from going LIVING until EXPIRED, used directly as a Handler delay.
     */
    protected long liveTime;
    protected float cpm;
    /**
     * Starts BLANK and moves through PRE_CACHING, LIVING, WILL_EXPIRE and EXPIRED as
     * handleAdRequestSuccess and the handler messages run.
     */
    protected HSNativeAd.State state;
    /**
     * Passed to MediaDownloadRunnable together with the media folder path when pre-caching.
     */
    protected String fileNamePrefix;
    /**
     * Local URI of the cached media, null until a pre-cache download succeeds; release deletes the
     * file it points to, as it does for the image and video URIs.
     */
    protected String iconFileUri;
    protected String imageFileUri;
    protected String videoFileUri;
    protected PreCacheOption preCacheOption;

    private static final int MSG_NATIVE_AD_LIVING = 103;
    private static final int MSG_NATIVE_AD_WILL_EXPIRE = 101;
    private static final int MSG_NATIVE_AD_EXPIRED = 100;

    /**
     * Set by release and read by the download callback, so files that finish downloading after
     * release are deleted too.
     */
    private boolean released;

    protected AdType adType = AdType.UNKNOWN;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the ad, which must have one; every state change made by these messages happens on
     * that thread.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NATIVE_AD_WILL_EXPIRE:
                    state = HSNativeAd.State.WILL_EXPIRE;
                    onNativeAdWillExpire();
                    break;
                case MSG_NATIVE_AD_EXPIRED:
                    state = HSNativeAd.State.EXPIRED;
                    onNativeAdExpired();
                    break;
                case MSG_REQUEST_AD_TIME_OUT:
                    state = HSNativeAd.State.BLANK;
                    onNativeAdLoadFailed(8, "Request NativeAd Time Out!");
                    break;
                case MSG_NATIVE_AD_LIVING:
                    state = HSNativeAd.State.LIVING;
                    handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_EXPIRED, liveTime);
                    // The warning fires 100000 ms (100 s) before expiry: with liveTime 3600000 it
                    // arrives at 3500000 ms. If liveTime is under 100000, the negative delay is
                    // treated as zero and the warning is delivered at once.
                    handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_WILL_EXPIRE, liveTime - 100000);
                    onNativeAdLoadSucceed();
                    break;
            }
        }
    };

    public NativeAd(Context context, long liveTime, float cpm, String persistentName,
                    NativeAdController controller, PreCacheOption preCacheOption) {
        this.context = context;
        this.liveTime = liveTime;
        this.cpm = cpm;
        this.fileNamePrefix = persistentName;
        this.controller = controller;
        this.preCacheOption = preCacheOption;
        this.createDate = System.currentTimeMillis();
        this.state = HSNativeAd.State.BLANK;
    }

    @Override
    public void setNativeAdListener(INativeAdListener listener) {
        setNativeAdListener(listener, null);
    }

    /**
     * A non-null listener on an ad that has already expired gets onNativeAdExpired synchronously
     * on the calling thread and is not stored. Otherwise callbacks go through the given handler
     * or, when it is null, the main thread.
     */
    public void setNativeAdListener(INativeAdListener listener, Handler handler) {
        HSLog.i("HSLog.NativeAd", "setNativeAdListener(), listener = " + listener + ", handler = " + handler);
        if (null == listener) {
            this.listener = null;
            // Clearing notifyHandler makes every later notification a no-op until a new listener
            // is set.
            notifyHandler = null;
        } else {
            HSLog.i("HSLog.NativeAd", "setNativeAdListener(), is expired = " + isExpired());
            if (isExpired()) {
                listener.onNativeAdExpired(this);
            } else {
                this.listener = listener;
                this.notifyHandler = handler == null ? new Handler(Looper.getMainLooper()) : handler;
            }
        }
    }

    public void setIconFileUri(String iconFileUri) {
        this.iconFileUri = iconFileUri;
    }

    public void setImageFileUri(String imageFileUri) {
        this.imageFileUri = imageFileUri;
    }

    public void setVideoFileUri(String videoFileUri) {
        this.videoFileUri = videoFileUri;
    }

    public boolean isExpired() {
        return state == HSNativeAd.State.EXPIRED;
    }

    public String getIconFileUri() {
        return iconFileUri;
    }

    public String getImageFileUri() {
        return imageFileUri;
    }

    public String getVideoFileUri() {
        return videoFileUri;
    }

    @Override
    public void registerView(Context context, HSNativeAdContainerView hsNativeAdContainerView) {
        registerView(context, hsNativeAdContainerView, null);
    }

    @Override
    public void registerView(Context context, HSNativeAdContainerView hsNativeAdContainerView, List<View> clickableViews) {
        HSLog.i("HSLog.NativeAd", "registerView()");
        if (null == hsNativeAdContainerView) {
            HSLog.i("HSLog.NativeAd", "registerView(), hsNativeAdContainerView is null, Return Null!");
        } else {
            HSAnalytics.logEvent("AdNative_RegisterView", "Vendor", getVendor().name());
            final NativeAdContainerView nativeAdContainerView = (NativeAdContainerView)hsNativeAdContainerView;
            // Unregister first when the container is reused.
            if (nativeAdContainerView.getNativeAd() != null) {
                final NativeAd previousAd = nativeAdContainerView.getNativeAd();
                previousAd.unregisterView(nativeAdContainerView);
            }

            View adTitleView = nativeAdContainerView.getAdTitleView();
            if (null != adTitleView) {
                adTitleView.setClickable(false); // Disable View's click event, let the AdView to receive the click!
                if(adTitleView instanceof TextView) {
                    ((TextView) adTitleView).setText(getTitle());
                }
            }

            View adSubTitleView = nativeAdContainerView.getAdSubTitleView();
            if (null != adSubTitleView) {
                adSubTitleView.setClickable(false); // Disable View's click event, let the AdView to receive the click!
                if(adSubTitleView instanceof TextView) {
                    ((TextView) adSubTitleView).setText(getSubtitle());
                }
            }

            View adBodyView = nativeAdContainerView.getAdBodyView();
            if (null != adBodyView) {
                adBodyView.setClickable(false); // Disable View's click event, let the AdView to receive the click!
                if(adBodyView instanceof TextView) {
                    ((TextView) adBodyView).setText(getBody());
                }
            }

            View adActionView = nativeAdContainerView.getAdActionView();
            if (null != adActionView) {
                adActionView.setClickable(false); // Disable View's click event, let the AdView to receive the click!
                // Button is itself a TextView subclass, so both branches set the same text.
                if(adActionView instanceof Button) {
                    ((Button) adActionView).setText(getCallToAction());
                } else if(adActionView instanceof TextView) {
                    ((TextView) adActionView).setText(getCallToAction());
                }
            }

            // ad choice
            ViewGroup adChoiceView = nativeAdContainerView.getAdChoiceView();
            if (null != adChoiceView) {
                // The base version empties and hides the container; a subclass can override
                // handleAdChoice to fill it.
                handleAdChoice(context, adChoiceView);
            }

            ImageView adIconView = nativeAdContainerView.getAdIconView();
            if (null != adIconView) {
                adIconView.setClickable(false); // Disable Icon's click event, let the AdView to receive the click!
                handleAdIconDisplay(adIconView);
            }

            HSNativeAdPrimaryView adPrimaryView = nativeAdContainerView.getAdPrimaryView();
            if (null != adPrimaryView) {
                adPrimaryView.setClickable(false); // Disable Image's click event, let the AdView to receive the click!
                handleAdMediaDisplay(context, adPrimaryView);
            }

            // The container keeps a reference to this ad, which the reuse check above reads on the
            // next registerView.
            nativeAdContainerView.setNativeAd(this);
            nativeAdContainerView.fillCommonGroup(context);
            final View containerView = nativeAdContainerView.getContainerView();
            if (containerView != null) {
                containerView.setClickable(false);  // Disable AdView's click event, let the ad SDK to receive the click!
                // With a list, tracking gets those views as well; without one, the single-view
                // overload is used.
                if (clickableViews != null) {
                    startTracking(containerView, clickableViews);
                } else {
                    startTracking(containerView);
                }
            }

            // Catching NoClassDefFoundError lets registration complete when the report manager
            // class cannot be loaded at runtime.
            try {
                reportAdEvent(HSAdCaffeReportManager.AdEvent.SHOW);
            } catch (NoClassDefFoundError ignore) {}
        }
    }

    protected abstract void startTracking(View view);
    protected abstract void startTracking(View view, List<View> clickableView);
    protected abstract void stopTracking(View view);

    public void unregisterView(final NativeAdContainerView nativeAdContainerView) {
        // A null container is ignored; the container's reference to this ad is left in place
        // either way.
        if (nativeAdContainerView != null) {
            final View contentView = nativeAdContainerView.getContainerView();
            stopTracking(contentView);
        }
    }

    /**
     * Only the expiry and pending living messages are removed. The cached icon, image and video files are deleted on
     * the pool thread, which keeps disk I/O off the caller. The stored values must be file: URIs,
     * because File(URI) rejects any other scheme.
     */
    @Override
    public void release() {
        // Clearing the listener also silences callbacks already posted to notifyHandler, because
        // each one re-checks it when it runs.
        listener = null;
        released = true;
        handler.removeMessages(MSG_NATIVE_AD_LIVING);
        handler.removeMessages(MSG_NATIVE_AD_WILL_EXPIRE);
        handler.removeMessages(MSG_NATIVE_AD_EXPIRED);
        NativeAdFactory.getInstance().getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Each of the three URIs is handled the same way: a null or empty one is skipped,
                // only an existing regular file is deleted, and a failed delete is ignored.
                String path = getIconFileUri();
                if (!TextUtils.isEmpty(path)) {
                    File iconFile = new File(URI.create(path));
                    if (iconFile.isFile()) {
                        if (iconFile.exists()) {
                            iconFile.delete();
                        }
                    }
                }

                path = getImageFileUri();
                if (!TextUtils.isEmpty(path)) {
                    File imageFile = new File(URI.create(path));
                    if (imageFile.isFile()) {
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                    }
                }

                path = getVideoFileUri();
                if (!TextUtils.isEmpty(path)) {
                    File imageFile = new File(URI.create(path));
                    if (imageFile.isFile()) {
                        if (imageFile.exists()) {
                            imageFile.delete();
                        }
                    }
                }
            }
        });
    }

    /**
     * Video is pre-cached only together with the image, and a media kind that is not requested is
     * passed as an empty string. With neither flag set, the ad goes LIVING at once with no cached
     * files.
     */
    protected void handleAdRequestSuccess(boolean isNeedPreCacheIcon, boolean isNeedPreCacheImage) {
        if (isNeedPreCacheIcon || isNeedPreCacheImage) {
            try {
                preCacheAndNotify(isNeedPreCacheIcon ? getIconUrl() : "",
                        isNeedPreCacheImage ? getImageUrl() : "",
                        isNeedPreCacheImage ? getVideoUrl() : "");
            } catch (PreCacheNativeAdException e) {
                e.printStackTrace();
                // If pre-caching throws, the 60-second fallback is removed so success is not
                // reported twice, and the ad goes live without cached files.
                handler.removeMessages(MSG_NATIVE_AD_LIVING);
                state = HSNativeAd.State.LIVING;
                handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_EXPIRED, liveTime);
                handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_WILL_EXPIRE, liveTime - 100000);
                onNativeAdLoadSucceed();
            }
        } else {
            state = HSNativeAd.State.LIVING;
            handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_EXPIRED, liveTime);
            handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_WILL_EXPIRE, liveTime - 100000);
            onNativeAdLoadSucceed();
        }
    }

    protected void preCacheAndNotify(String iconUrl, String imageUrl, String videoUrl) throws PreCacheNativeAdException {
        HSLog.i("HSLog.NativeAd", "preCacheAndNotify(), adVendor = " + getVendor());
        state = HSNativeAd.State.PRE_CACHING;
        // If no download result arrives within 60000 ms, this LIVING message takes the ad live
        // without cached files and schedules expiry. A result that arrives later finds state no
        // longer PRE_CACHING and only stores the URIs.
        handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_LIVING, 60000);

        MediaDownloadRunnable downloadRunnable = new MediaDownloadRunnable(iconUrl, imageUrl, videoUrl, FolderPathUtil.getMediaFolderPath(), fileNamePrefix, handler, new MediaDownloadRunnable.ResultListener() {
            @Override
            public void onMediaDownloadFinished(boolean success, String iconFileUri, String imageFileUri, String videoFileUri) {
                HSLog.i("HSLog.NativeAd", "preCacheAndNotify().onMediaDownloadFinished(), success = " + success + ", icon file uri = " + iconFileUri + ", image file uri = " + imageFileUri + ", video file uri = " + videoFileUri);
                // Removing the fallback first keeps it from firing after this result has already
                // been handled.
                handler.removeMessages(MSG_NATIVE_AD_LIVING);
                if (success) {
                    NativeAd.this.setIconFileUri(iconFileUri);
                    NativeAd.this.setImageFileUri(imageFileUri);
                    NativeAd.this.setVideoFileUri(videoFileUri);
                }

                // If release ran during the download, calling it again deletes the files just
                // stored and skips the success callback.
                if (released) {
                    release();
                    return;
                }
                // Reached when the 60-second fallback or a request timeout has already changed
                // state, so success is not reported a second time.
                if (state != HSNativeAd.State.PRE_CACHING) {
                    return;
                }

                state = HSNativeAd.State.LIVING;
                handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_EXPIRED, liveTime);
                handler.sendEmptyMessageDelayed(MSG_NATIVE_AD_WILL_EXPIRE, liveTime - 100000);
                onNativeAdLoadSucceed();
            }
        });

        NativeAdFactory.getInstance().getThreadPoolExecutor().execute(downloadRunnable);
    }

    protected void handleAdChoice(Context context, ViewGroup adChoiceContainer) {
        if (adChoiceContainer != null) {
            adChoiceContainer.removeAllViews();
            // INVISIBLE rather than GONE keeps the container's layout space.
            adChoiceContainer.setVisibility(View.INVISIBLE);
        }

    }

    protected void handleAdIconDisplay(ImageView iconView) {
        HSLog.i("HSLog.NativeAd", "handleAdIconDisplay()");
        // Cleared first so a reused ImageView stops showing a previous ad's icon before the new
        // one loads.
        iconView.setImageDrawable(null);
        String iconUrl = getIconUrl();

        // Nothing is shown when the ad has no icon URL, even if a cached file URI is set.
        if (!TextUtils.isEmpty(iconUrl)) {
            if (!TextUtils.isEmpty(getIconFileUri())) {
                HSLog.i("HSLog.NativeAd", "handleAdIconDisplay(), getIconFileUri() = " + getIconFileUri());
                // Decodes the cached file synchronously on the calling thread. A null bitmap falls
                // through to loading the remote URL asynchronously.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(getIconFileUri(), displayImageOptions);

                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                    return;
                }
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                ImageLoader.getInstance().displayImage(getIconUrl(), iconView, displayImageOptions);
            }
        }
    }

    protected void handleAdMediaDisplay(Context context, HSNativeAdPrimaryView adPrimaryView) {
        HSLog.i("HSLog.NativeAd", "handleAdMediaDisplay()");
        // The primary view receives both the cached file URI, which may be null, and the remote
        // URL; its display results feed the image-download analytics through
        // primaryViewDisplayListener.
        adPrimaryView.fillNormalImageView(context, getImageFileUri(), getImageUrl(), primaryViewDisplayListener);
    }

    protected void onNativeAdLoadSucceed() {
        HSLog.i("HSLog.NativeAd", "onNativeAdLoadSucceed(), adVendor = " + getVendor());
        // With no listener registered, notifyHandler is null and the event is dropped rather than
        // queued for a later listener.
        if (null != notifyHandler) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onNativeAdLoadSucceed(NativeAd.this);
                    }
                }
            });
        }
    }

    protected void onNativeAdLoadFailed(final int reason, final String errorMessage) {
        HSLog.i("HSLog.NativeAd", "onNativeAdLoadFailed(), adVendor = " + getVendor() + " reason = " + reason + ", error message = " + errorMessage);
        if (null != notifyHandler) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onNativeAdLoadFailed(NativeAd.this, reason, errorMessage);
                    }
                }
            });
        }
    }

    protected void reportAdEvent(HSAdCaffeReportManager.AdEvent adEvent) {
        // Only ADMOB and FACEBOOK ads are reported; other vendors return without building tags.
        if (getVendor() == AdVendor.ADMOB || getVendor() == AdVendor.FACEBOOK) {
            JSONObject eventTags = new JSONObject();
            try {
                eventTags.put("title", getTitle());
                eventTags.put("icon", getIconUrl());
                eventTags.put("action", getCallToAction());
            } catch (JSONException e) {
                // A failed put leaves the tags partly filled, and the event is still reported with
                // them.
                e.printStackTrace();
            }

            try {
                HSAdCaffeReportManager.getInstance().reportAdEvent(getVendor().name(), adEvent, eventTags);
            } catch (NoClassDefFoundError ignore) {}
        }
    }

    protected void onNativeAdClicked() {
        HSLog.i("HSLog.NativeAd", "onNativeAdClicked(), adVendor = " + getVendor());
        HSAnalytics.logEvent("ADNative_Clicked", "Vendor", getVendor().name());
        if (null != notifyHandler) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onNativeAdClicked(NativeAd.this);
                    }
                }
            });

            // The CLICK report sits inside the notifyHandler check, so it is sent only while a
            // listener is registered; the analytics event above is logged either way.
            try {
                reportAdEvent(HSAdCaffeReportManager.AdEvent.CLICK);
            } catch (NoClassDefFoundError ignore) {
            }
        }
    }

    private void onNativeAdWillExpire() {
        HSLog.i("HSLog.NativeAd", "onNativeAdWillExpire(), adVendor = " + getVendor());
        if (null != notifyHandler) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onNativeAdWillExpire(NativeAd.this);
                    }
                }
            });
        }
    }

    private void onNativeAdExpired() {
        HSLog.i("HSLog.NativeAd", "onNativeAdExpired(), adVendor = " + getVendor());
        if (null != notifyHandler) {
            notifyHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (null != listener) {
                        listener.onNativeAdExpired(NativeAd.this);
                        // After delivery the ad stops notifying. A later setNativeAdListener sees
                        // EXPIRED and calls back at once instead of storing the listener.
                        listener = null;
                        notifyHandler = null;
                    }
                }
            });
        }
    }

    @Override
    public String toString() {
        // Multi-line dump for logs; every getter is called again on each use.
        return "Native ad:\n" +
                "-----------------------------------------------\n" +
                " vendor = " + getVendor() + "\n" +
                " ad type = " + adType + "\n" +
                " state = " + state + "\n" +
                " create date = " + createDate + "\n" +
                " live time = " + liveTime + "\n" +
                " title = " + getTitle() + "\n" +
                " subtitle = " + getSubtitle() + "\n" +
                " body = " + getBody() + "\n" +
                " image url = " + getImageUrl() + "\n" +
                " image file uri = " + getImageFileUri() + "\n" +
                " icon url = " + getIconUrl() + "\n" +
                " icon file uri = " + getIconFileUri() + "\n" +
                " call to action = " + getCallToAction() + "\n" +
                "-----------------------------------------------\n";

    }

    private void recordAdNativeImageDownloadAnalytics(String downloadResult) {
        // Logged twice: as an analytics event keyed by vendor, and as a Google Analytics event
        // whose label joins vendor and result, for example FACEBOOK_Success.
        HSAnalytics.logEvent("ADNative_ImageDownload", getVendor().toString(), downloadResult);
        HSAnalytics.logGoogleAnalyticsEvent("libNativeAdsBase", "ADNative", "ADNative_ImageDownload", getVendor().toString() + "_" + downloadResult, null, null, null);

        if (HSLog.isDebugging()) {
            HSLog.d("ADNative_ImageDownload" + "{" + getVendor().toString() + ":" + downloadResult + "}");
        }
    }

    /**
     * Turns primary image display results into download analytics; a canceled display is not
     * recorded.
     */
    protected HSNativeAdPrimaryView.PrimaryViewDisplayListener primaryViewDisplayListener = new HSNativeAdPrimaryView.PrimaryViewDisplayListener() {
        @Override
        public void onDisplaySuccess() {
            recordAdNativeImageDownloadAnalytics("Success");
        }

        @Override
        public void onDisplayFailed() {
            recordAdNativeImageDownloadAnalytics("Failure");
        }

        @Override
        public void onDisplayCanceled() {

        }
    };

    /**
     * Checked exception declared by preCacheAndNotify; handleAdRequestSuccess catches it and goes
     * live without cached files.
     */
    public static class PreCacheNativeAdException extends Exception {

        public PreCacheNativeAdException(String detailMessage) {
            super(detailMessage);
        }
    }
}
