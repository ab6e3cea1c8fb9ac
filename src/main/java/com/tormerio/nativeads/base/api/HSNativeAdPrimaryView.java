/*
 * Shows the primary media of a native ad in a frame that holds one of three reusable children: an
 * ImageView, a VideoView layered over that ImageView, or a Facebook MediaView. Each fill method
 * empties the frame, directly or through the image path, then detaches its child from any earlier
 * parent and adds it here, so the children can be reused across calls. The image path loads a
 * local file through the shared ImageLoader with the static memory-only options; if that load
 * fails, it loads the remote URL and reports the result through ImageLoadCallback. The video path
 * first shows the image as a poster, then plays the file. On completion it hides the video and
 * requests the impression URL on a TaskExecutors thread. The scale type and the clickable flag are
 * kept in step with the ImageView whenever it exists.
 */
package com.tormerio.nativeads.base.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.tormerio.commons.connection.HttpConnection;
import com.tormerio.commons.utils.AdResult;
import com.tormerio.commons.utils.HSLogger;
import com.tormerio.nativeads.base.TaskExecutors;
import com.tormerio.nativeads.base.facebook.HSFacebookNativeAd;
import com.tormerio.nativeads.base.utils.imageloader.DisplayOptions;
import com.tormerio.nativeads.base.utils.imageloader.ImageLoader;
import com.tormerio.nativeads.base.utils.imageloader.assist.FailReason;
import com.tormerio.nativeads.base.utils.imageloader.listener.ImageLoadingListener;

public class HSNativeAdPrimaryView extends FrameLayout {

    /**
     * Shared by every instance: loaded images are kept in the memory cache but not written to
     * disk.
     */
    private static DisplayOptions displayOptions = new DisplayOptions.DisplayOptionsBuilder().cacheInMemory(true).cacheOnDisk(false).build();

    private MediaView mediaView;
    private VideoView videoView;

    private ImageView normalImageView;

    /**
     * Applied whenever the ImageView is created, so a type set before creation still takes effect.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    /**
     * @param context The Context the view is running in, through which it can access the current theme,
                          resources, etc.
     */
    public HSNativeAdPrimaryView(Context context) {
        super(context);
    }

    /**
     * @param context The Context the view is running in, through which it can access the current theme,
                          resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public HSNativeAdPrimaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param context The Context the view is running in, through which it can access the current theme,
                          resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that
    *                    supplies default values for the view. Can be 0 to not look for defaults.
     */
    public HSNativeAdPrimaryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Stores the type for later creation and also updates an existing ImageView at once.
     */
    public void setImageViewScaleType(ImageView.ScaleType scaleType) {

        this.scaleType = scaleType;

        if (normalImageView != null) {
            normalImageView.setScaleType(scaleType);
        }
    }

    /**
     * Creates the ImageView on first call with the current scale type; it is added to this frame
     * only by fillNormalImageView2.
     */
    public ImageView getNormalImageView() {
        if(normalImageView == null) {
            normalImageView = new ImageView(getContext());
            normalImageView.setScaleType(scaleType);
        }

        return normalImageView;
    }

    /**
     * Also applies to the ImageView, but only if it already exists; an ImageView created later is
     * not updated.
     */
    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);

        if(normalImageView != null) {
            normalImageView.setClickable(clickable);
        }
    }

    /**
     * Receives the outcome of fillNormalImageView2; when the local file fails, only the result of
     * the remote URL attempt is reported.
     */
    public interface ImageLoadCallback {
        void onLoaded();

        void onFailed();

        void onCancelled();
    }

    /**
     * imagePath and imageUrl give the poster image; impressionUrl is requested once playback
     * completes.
     */
    public void fillVideoView2(Context context, String videoFileUri, String imagePath, String imageUrl, final String impressionUrl) {

        HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView(), videoUri = " + videoFileUri);

        // Runs first because it clears this frame and adds the ImageView, so the video added below
        // draws on top and the image shows through once the video is hidden. If both image strings
        // are empty, this call does nothing and the frame keeps its old children.
        fillNormalImageView2(context, imagePath, imageUrl, null);

        // Created once with MATCH_PARENT params and reused on later calls.
        if (videoView == null) {
            videoView = new VideoView(context);
            videoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        // Both listeners are replaced on each call, so only the latest impressionUrl is used.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion(), Video Play Completion.");

                videoView.setVisibility(GONE);

                // The HTTP request runs on the shared executor, which keeps network work off the
                // thread that delivers the completion callback.
                TaskExecutors.getInstance().getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().onCompletion().run()");
                        HttpConnection hsHttpConnection = new HttpConnection(impressionUrl);

                        hsHttpConnection.setConnectionListener(new HttpConnection.ConnectionListener() {
                            @Override
                            public void onConnectionFinished(HttpConnection hsHttpConnection) {
                                HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished()");
                                if (hsHttpConnection == null) {
                                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection == null");
                                } else {
                                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), hsHttpConnection.getResponseCode() = " + hsHttpConnection.getResponseCode());

                                    // Only a 200 response is logged as success; other codes are
                                    // only logged, and nothing is retried.
                                    if (hsHttpConnection.getResponseCode() == 200) {
                                        HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFinished(), Send Impression Url Success!");
                                    }
                                }
                            }

                            @Override
                            public void onConnectionFailed(HttpConnection hsHttpConnection, AdResult hsError) {
                                HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed()");
                                if (hsError == null) {
                                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError == null");
                                } else {
                                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().run().onConnectionFailed(), hsError.getMessage() = " + hsError.getMessage());
                                }
                            }
                        });

                        hsHttpConnection.start();
                    }
                });
            }
        });


        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

                HSLogger.debug("HSLog.NativeAdPrimaryView", "fillVideoView().onError(), Video Play Error, what = " + what);

                // Returning false marks the error as unhandled, so MediaPlayer then calls the
                // completion listener: the video is hidden and the impression URL is still
                // requested.
                return false;
            }
        });

        // If the video view still has a parent, for example this frame when the image path
        // returned early, every child of that parent is removed, not only the video; otherwise
        // addView would throw.
        ViewParent viewParent = videoView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        addView(videoView);
        videoView.setVisibility(VISIBLE);
        // The path is set after the view is attached and visible, and playback starts at once.
        videoView.setVideoPath(videoFileUri);
        videoView.start();
    }

    public void fillNormalImageView2(Context context, final String imageFileUri, final String imageUrl, final ImageLoadCallback callback) {

        HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView(), imageFileUri = " + imageFileUri + "  | imageUrl = " + imageUrl);

        // With neither source there is nothing to load, so the frame is left untouched and the
        // callback is never called.
        if (TextUtils.isEmpty(imageFileUri) && TextUtils.isEmpty(imageUrl)) {
            HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView(), Both imageFileUri and imageUrl are null or empty! Return!");
            return;
        }

        // Clears the video or media view left by an earlier fill.
        this.removeAllViews();

        if (normalImageView == null) {
            normalImageView = new ImageView(context);
            normalImageView.setScaleType(scaleType);
        }

        // If the ImageView already sits in some parent, that parent loses all its children so the
        // addView below does not throw.
        ViewParent viewParent = normalImageView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }
        addView(normalImageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Handles every remote URL load, both as the only attempt and as the retry after a local
        // failure; it forwards the outcome to the callback and logs nothing.
        final ImageLoadingListener fallbackListener = new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                if (callback != null) {
                    callback.onLoaded();
                }

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                if (callback != null) {
                    callback.onCancelled();
                }
            }
        };

        // Example: with a file URI and a URL where the file is missing, the listener below logs
        // the failure and starts the URL load with fallbackListener, so the callback sees only the
        // URL's outcome.
        if (!TextUtils.isEmpty(imageFileUri)) {
            ImageLoader.getInstance().displayImage(imageFileUri, normalImageView, displayOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingStarted(), normalImageDisplay imageUri = " + s);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingComplete(), normalImageDisplay imageUri = " + s);

                    if (callback != null) {
                        callback.onLoaded();
                    }

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), normalImageDisplay imageUri = " + s + " | failReason = " + failReason);

                    // The local file failed, so fall back to the remote image URL.
                    ImageLoader.getInstance().displayImage(imageUrl, normalImageView, displayOptions, fallbackListener);
                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingFailed(), use imageUrl to Display Secondly!");
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    HSLogger.debug("HSLog.NativeAdPrimaryView", "fillNormalImageView().onLoadingCancelled(), normalImageDisplay imageUri = " + s);

                    if (callback != null) {
                        callback.onCancelled();
                    }
                }
            });

            // Returning here keeps the URL from loading in parallel with the local file.
            return;
        }

        // Reached only when the file URI is empty, so the URL is the only source.
        ImageLoader.getInstance().displayImage(imageUrl, normalImageView, displayOptions, fallbackListener);
    }

    public void fillFacebookMediaView2(Context context, String imagePath, NativeAd nativeAd) {

        HSLogger.debug("HSLog.NativeAdPrimaryView", "fillFacebookMediaView(), uri = " + imagePath);

        // The frame is cleared before the SDK check, so the previous image or video is gone even
        // when the call returns early.
        this.removeAllViews();

        if (!HSFacebookNativeAd.isSdkAvailable()) {
            if (HSLogger.isDebugging()) {
                throw new RuntimeException("Facebook sdk is not found");
            }
            return;
        }
        // Created once and reused; imagePath is only logged.
        if (mediaView == null) {
            mediaView = new MediaView(context);
        }
        ViewParent viewParent = mediaView.getParent();
        if (viewParent != null && viewParent instanceof ViewGroup) {
            ((ViewGroup) viewParent).removeAllViews();
        }

        addView(mediaView);

        // The ad is bound after the view has been attached to this frame.
        mediaView.setNativeAd(nativeAd);
    }
}
