/*
 * Displays images loaded from an http(s) URL, a local or asset path, or a drawable name, using a
 * lazily created ImageLoader. A load first checks whether the same key is already shown, then the
 * memory cache, and optionally the disk cache. Only then does it show a placeholder and load
 * asynchronously, reporting through LoadCallback. currentUrl records which key is on screen and
 * loadStatus tracks progress, and every load cancels any earlier one first. Bitmaps can be cropped
 * to a circle when set, and onDraw clips to rounded corners when a radius is set.
 */
package com.tormerio.libcommon.UI;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormerio.base.utils.AdResult;
import com.tormerio.base.utils.Logger;
import com.tormerio.libcommon.image.BitmapUtils;
import com.tormerio.libcommon.image.CacheKeyUtils;
import com.tormerio.libcommon.image.ImageLoadCallback;
import com.tormerio.libcommon.image.ImageLoader;
import com.tormerio.libcommon.net.Request;
import com.tormerio.libcommon.net.RequestOptions;
import com.tormerio.libcommon.remote.listener.ProgressListener;

public class HSImageView extends ImageView {

    private ImageLoader imageLoader;
    private Bitmap currentBitmap;
    /**
     * Key of the image on screen. It is nulled whenever a placeholder, failure image, resource or
     * null bitmap replaces that image, so a later load of the same key is not skipped.
     */
    protected String currentUrl;
    private BitmapFactory.Options bitmapOptions = ImageLoader.DEFAULT_OPTIONS;
    private LoadStatus loadStatus = LoadStatus.INIT;
    /**
     * -1 keeps the current image on failure, 0 clears it, and a positive value shows that
     * resource.
     */
    private int failedImageResId = -1;

    public RequestOptions imageRequest;
    private Request pendingRequest;
    private ProgressListener remoteProgressListener;

    private boolean circleCrop = false;
    private int circleBorder = 0;

    /**
     * 0 turns off corner clipping in onDraw; the four flags below choose which corners are
     * rounded.
     */
    private int cornerRadius = 0;
    private boolean roundTopLeft = false;
    private boolean roundTopRight = false;
    private boolean roundBottomRight = false;
    private boolean roundBottomLeft = false;

    public HSImageView(Context context) {
        super(context);
    }

    public HSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns true when the result has already been applied and the callback already called.
     * Returns false only when a remote load has been started, whose outcome arrives later through
     * the listener.
     */
    public boolean loadImage(String src, String key, boolean check, int resId, final LoadCallback loadCallback) {
        cancelLoading();
        if (TextUtils.isEmpty(key)) {
            // Without a key, the cache key is derived from the source URL, so repeated loads of
            // one URL share cache entries.
            key = CacheKeyUtils.fromUrl(src);
        }
        if (tryCurrentUrl(key, loadCallback)) return true;

        if (check) {
            Bitmap cachedBitmap = getImageLoader().getFromDiskCache(key);
            if (cachedBitmap != null) {
                return applyCachedBitmap(cachedBitmap, key, true, loadCallback);
            }
        }
        // The placeholder and LOADING status are set before the asynchronous load begins.
        showPlaceholder(resId);

        getImageLoader().loadRemote(src, key, createLoadListener(key, loadCallback), remoteProgressListener);
        return false;
    }

    @Deprecated
    public boolean loadImageLegacy(String url, boolean check, int resId, final LoadCallback loadCallback) {
        cancelLoading();
        if (check) {
            Bitmap cachedBitmap = getImageLoader().decodeLocal(url);
            return applyCachedBitmap(cachedBitmap, url, true, loadCallback);
        } else {
            showPlaceholder(resId);
            getImageLoader().loadLocal(url, createLoadListener(url, loadCallback));
            return false;
        }
    }

    public boolean loadImageFromSource(String path, boolean check, int resId, final LoadCallback loadCallback) {
        cancelLoading();
        if (tryCurrentUrl(path, loadCallback)) return true;

        return loadImageLegacy(path, check, resId, loadCallback);
    }

    public boolean loadRemoteImage(String url, boolean check, int resId, final LoadCallback loadCallback) {
        return loadImage(url, null, check, resId, loadCallback);
    }

    public void cancelRemoteRequest() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
    }

    public void cancelLoading() {
        // Only a LOADING status becomes CANCELED, so a FINISHED or FAILED status is kept; the
        // remote request and the loader are cancelled in every case.
        if (loadStatus == LoadStatus.LOADING) {
            loadStatus = LoadStatus.CANCELED;
        }
        cancelRemoteRequest();
        getImageLoader().cancel();
    }

    // Returns true when the key is already shown, is empty, or is found in the memory cache
    private boolean tryCurrentUrl(String loadKey, final LoadCallback loadCallback) {
        // A null or empty key always reaches the failure branch, even when nothing is shown.
        if (!TextUtils.isEmpty(loadKey) && TextUtils.equals(currentUrl, loadKey)) {
            if (loadCallback != null) {
                loadCallback.onSuccess();
            }
            return true;
        } else if (TextUtils.isEmpty(loadKey)) {
            showFailed();
            if (loadCallback != null) {
                loadCallback.onFailure(new AdResult(2, "Not found from cache"));
            }
            return true;
        }

        Bitmap cachedBitmap = getImageLoader().getFromMemoryCache(loadKey);
        if (cachedBitmap != null) {
            applyCachedBitmap(cachedBitmap, loadKey, false, loadCallback);
            return true;
        }
        return false;
    }

    /**
     * callbackFailure decides only whether a null bitmap is reported. Either way nothing is shown
     * and false is returned. currentUrl is set before setImageBitmap, which keeps it because the
     * bitmap is non-null.
     */
    private boolean applyCachedBitmap(Bitmap cachedBitmap, String loadKey, boolean callbackFailure, final LoadCallback loadCallback) {
        if (cachedBitmap == null) {
            if (callbackFailure && loadCallback != null) {
                loadCallback.onFailure(new AdResult(2, "Not found from cache"));
            }
            return false;
        }

        currentUrl = loadKey;
        setImageBitmap(cachedBitmap);
        if (loadCallback != null) {
            loadCallback.onSuccess();
        }
        return true;
    }

    /**
     * Uses the ImageView super methods, so the overrides' cancelLoading and FINISHED status do not
     * run. A negative resId leaves the current image in place but still marks the view LOADING.
     */
    private void showPlaceholder(int resId) {
        if (resId > 0) {
            super.setImageResource(resId);
            currentUrl = null;
        } else if (resId == 0) {
            super.setImageBitmap(null);
            currentUrl = null;
        }
        loadStatus = LoadStatus.LOADING;
    }

    /**
     * onLoaded goes through the overridden setImageBitmap, which cancels loading and sets
     * FINISHED, and only then records the key. onFailed shows the failure image and passes the
     * loader's result on.
     */
    private ImageLoadCallback createLoadListener(final String loadKey, final LoadCallback loadCallback) {
        return new ImageLoadCallback() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                setImageBitmap(bitmap);
                currentUrl = loadKey;
                if (loadCallback != null) {
                    loadCallback.onSuccess();
                }
            }

            @Override
            public void onFailed(AdResult adResult) {
                showFailed();
                if (loadCallback != null) {
                    loadCallback.onFailure(adResult);
                }

            }
        };
    }

    /**
     * Follows the same resId rules as showPlaceholder, using failedImageResId, and always ends
     * with the FAILED status.
     */
    private void showFailed() {
        if (failedImageResId > 0) {
            super.setImageResource(failedImageResId);
            currentUrl = null;
        } else if (failedImageResId == 0) {
            super.setImageBitmap(null);
            currentUrl = null;
        }

        loadStatus = LoadStatus.FAILED;
    }

    /**
     * A loader is made on first use and again once it reports released. Options are handed over
     * only when a loader is created, so reassigning imageRequest or calling
     * setBitmapFactoryOptions later affects only a loader created afterwards.
     */
    private ImageLoader getImageLoader() {
        if (imageLoader == null || imageLoader.isReleased()) {
            imageLoader = createImageLoader();
        }
        return imageLoader;
    }

    private ImageLoader createImageLoader() {
        ImageLoader imageLoader = new ImageLoader(getContext());
        imageLoader.setRequestOptions(imageRequest);
        imageLoader.setBitmapOptions(bitmapOptions);
        return imageLoader;
    }

    public void setImageUri(String url, boolean localFirst, int placeHolderID, LoadCallback loadCallback) {
        if (TextUtils.isEmpty(url)) {
            setImageBitmap(null);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            loadRemoteImage(url, localFirst, placeHolderID, loadCallback);
        } else if (url.startsWith("file://")) {
            loadImageFromSource(url.substring("file://".length()), localFirst, placeHolderID, loadCallback);
        } else if (url.startsWith("asset://")) {
            loadImageFromSource(url.substring("asset://".length()), localFirst, placeHolderID, loadCallback);
        } else if (url.startsWith("drawable://")) {
            setImageDrawable(url.substring("drawable://".length()));
        }
    }

    public void setRemoteProgressListener(ProgressListener listener) {
        remoteProgressListener = listener;
    }

    public void setBitmapFactoryOptions(BitmapFactory.Options options) {
        this.bitmapOptions = options;
    }

    public void setFailedImageResId(int resId) {
        failedImageResId = resId;
    }

    public void setImageDrawable(String name) {
        String pkgName = getContext().getPackageName();
        Resources res = getContext().getResources();
        // getIdentifier returns 0 for an unknown name, and setImageResource treats 0 as a failure
        // and shows the failure image.
        int resId = res.getIdentifier(pkgName + ":drawable/" + name, null, null);
        setImageResource(resId);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // For example, a cropped width of 100 with circleBorder 4 gives radius 54, so the mask is
        // 108x108 with a white circle of radius 54, and applyMask combines it with the cropped
        // bitmap.
        if (bm != null && circleCrop) {
            Bitmap targetBm = BitmapUtils.cropSquare(bm);
            int radius = targetBm.getWidth() / 2 + circleBorder;

            Bitmap roundBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(roundBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawCircle(radius, radius, radius, paint);

            bm = BitmapUtils.applyMask(roundBitmap, targetBm);
        }
        // Setting a bitmap directly cancels any pending load and marks the status FINISHED, even
        // when the bitmap is null.
        cancelLoading();
        super.setImageBitmap(bm);
        currentBitmap = bm;

        // Forgetting the key lets tryCurrentUrl load the same key again instead of skipping it.
        if (bm == null) {
            currentUrl = null;
        }
        loadStatus = LoadStatus.FINISHED;
    }

    @Override
    public void setImageResource(int resId) {
        // With circle crop, the resource is decoded and sent through setImageBitmap so it is
        // cropped too. Otherwise a resId of 0 or less shows the failure image.
        if (circleCrop && resId > 0) {
            setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), resId));
        } else {
            cancelLoading();
            if (resId <= 0) {
                showFailed();
            } else {
                super.setImageResource(resId);
                currentUrl = null;
                loadStatus = LoadStatus.FINISHED;
            }
        }
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public LoadStatus getImageLoadStatus() {
        return loadStatus;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cornerRadius > 0) {
            Path path = new Path();
            int width = getWidth();
            int height = getHeight();

            // When all four corners are rounded, one rounded rectangle suffices; otherwise the
            // outline is built clockwise from the top-left.
            if (roundTopLeft && roundTopRight && roundBottomRight && roundBottomLeft) {
                path.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
            } else {
                if (roundTopLeft) {
                    // For example, with width 200, height 100, radius 10 and only the top-left
                    // flag set, the path starts at (0,10), arcs to (10,0), runs through (200,0),
                    // (200,100) and (0,100), and closes back at (0,10).
                    path.moveTo(0, cornerRadius);
                    path.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
                } else {
                    path.moveTo(0, 0);
                }
                if (roundTopRight) {
                    path.lineTo(width - cornerRadius, 0);
                    path.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 270, 90);
                } else {
                    path.lineTo(width, 0);
                }
                if (roundBottomRight) {
                    path.lineTo(width, height - cornerRadius);
                    path.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
                } else {
                    path.lineTo(width, height);
                }
                if (roundBottomLeft) {
                    path.lineTo(cornerRadius, height);
                    path.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
                } else {
                    path.lineTo(0, height);
                }
                if (roundTopLeft) {
                    path.lineTo(0, cornerRadius);
                } else {
                    path.lineTo(0, 0);
                }
            }
            // Clipping happens before super.onDraw, so the image is drawn only inside the path.
            canvas.clipPath(path);
        }
        // Any Throwable from drawing is logged and dropped instead of propagating out of onDraw.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            Logger.d(e.toString());
        }
    }

    /**
     * INIT lasts until the first load. LOADING runs from the placeholder to the result, and
     * CANCELED is reached only from LOADING through cancelLoading.
     */
    public enum LoadStatus {
        INIT, LOADING, FINISHED, FAILED, CANCELED
    }

    /**
     * Either method may run synchronously inside the load call, when the image comes from the
     * screen or a cache, or later from the loader.
     */
    public interface LoadCallback {
        void onSuccess();
        void onFailure(AdResult loadError);
    }
}
