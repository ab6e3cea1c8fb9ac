/*
 * Extends ImageView with asynchronous loading by URL, file path, asset or drawable name, plus
 * circular cropping and per-corner rounded clipping. Each load first calls reset, which marks a
 * LOADING state as CANCELED and cancels the pending task and loader. It then checks the current
 * URL, the memory cache and, if asked, a global or default cache, before asking the ImageLoader to
 * fetch while a placeholder is shown. Results come back through createLoadCallback, which sets the
 * bitmap and then records currentUrl, so a repeated request for the same URL succeeds at once.
 * loadStatus and currentUrl form the shared state that every setter and load path updates.
 */
package com.bravoria.commonutils.UI;

import android.content.Context;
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

import com.bravoria.commonutils.image.BitmapUtils;
import com.bravoria.commonutils.image.ImageLoadListener;
import com.bravoria.commonutils.image.ImageLoader;
import com.bravoria.commonutils.image.UriUtils;
import com.bravoria.commonutils.loader.ImageCache;
import com.bravoria.commonutils.loader.LoadTask;
import com.bravoria.commonutils.remote.listener.ProgressListener;
import com.bravoria.commonutils.utils.ErrorInfo;
import com.bravoria.commonutils.utils.Logger;

/**
 * 提供图片异步加载的ImageView
 */
public class HSImageView extends ImageView {

    /**
     * 加载状态
     */
    public enum ImageLoadStatus {
        /**
         * 初始化
         */
        INIT,

        /**
         * 加载中
         */
        LOADING,

        /**
         * 加载完成
         */
        FINISHED,

        /**
         * 加载失败
         */
        FAILED,

        /**
         * 图片加载被取消
         */
        CANCELED,
    }

    /**
     * Reports the result of one load request. Either method may run synchronously inside the load
     * call when a cache answers.
     */
    public interface LoadCallback {

        void onSuccess();

        void onFailure(ErrorInfo error);
    }

    /**
     * 解码使用的Option
     */
    private BitmapFactory.Options bitmapOptions = ImageLoader.defaultOptions;

    /**
     * 使用的ImageLoader
     */
    private ImageLoader imageLoader;

    /**
     * 当前url
     */
    protected String currentUrl;

    /**
     * 当前的bitmap
     */
    private Bitmap currentBitmap;

    /**
     * cache
     */
    public ImageCache cache;

    /**
     * 当前的加载状态
     */
    private ImageLoadStatus loadStatus = ImageLoadStatus.INIT;

    /**
     * 加载失败时显示的ResourceId
     */
    private int failedResId = -1;

    /**
     * 是否将Bitmap裁剪成圆形
     */
    private boolean roundBitmap = false;

    /**
     * Bitmap圆形裁剪时的Padding（圆形背景）
     */
    private int circlePadding = 0;

    /**
     * 四角圆角半径
     */
    private int cornerRadius = 0;


    /**
     * These flags choose which corners onDraw rounds. They take effect only when cornerRadius is
     * above 0, and all four true gives a single rounded rectangle.
     */
    private boolean roundTopLeft = false;
    private boolean roundTopRight = false;
    private boolean roundBottomRight = false;
    private boolean roundBottomLeft = false;

    /**
     * 远端进度回调
     */
    private ProgressListener progressListener;

    /**
     * 当前的任务
     */
    private LoadTask loadTask;


    public HSImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HSImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HSImageView(Context context) {
        super(context);
    }

    /**
     * 取消当前加载的图片
     */
    public void cancelLoadTask() {
        // The task reference is dropped so the task is cancelled only once.
        if (loadTask != null) {
            loadTask.cancel();
            loadTask = null;
        }
        getImageLoader().cancel();
    }

    /**
     * 创建加载图片结果回调函数
     */
    private ImageLoadListener createLoadCallback(final String url, final LoadCallback callback) {
        return new ImageLoadListener() {
            @Override
            public void onLoaded(Bitmap bitmap) {
                // setImageBitmap clears currentUrl, so the URL must be recorded after it. A later
                // load of the same URL then returns early in loadFromCache.
                setImageBitmap(bitmap);
                currentUrl = url;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onFailed(ErrorInfo error) {
                // The failure image is applied first, then the caller receives the loader's own
                // error.
                showFailedImage();
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        };
    }

    /**
     * 设置加载过程中的占位图
     */
    private void showPlaceholder(int loadingResId) {
        // A positive id shows that resource, 0 clears the image, and a negative id keeps whatever
        // is shown. In every case the status becomes LOADING.
        if (loadingResId > 0) {
            super.setImageResource(loadingResId);
            currentUrl = null;
        } else if (loadingResId == 0) {
            super.setImageBitmap(null);
            currentUrl = null;
        }
        loadStatus = ImageLoadStatus.LOADING;
    }

    /**
     * 处理图片缓存包括缓存不存在和失败的情况
     *
     * @return 加载是否成功
     */
    private boolean applyCachedBitmap(Bitmap cachedBitmap, String url, boolean isFullLoad, final LoadCallback callback) {
        if (cachedBitmap != null) {
            setImageBitmap(cachedBitmap);
            currentUrl = url;
            if (callback != null) {
                callback.onSuccess();
            }
            return true;
        } else {
            // A miss reports failure only for full loads, which are the global and default cache
            // paths. A memory-cache miss returns false silently so the caller can go on to fetch.
            if (isFullLoad && callback != null) {
                callback.onFailure(new ErrorInfo(2, "Not found from cache"));
            }
            return false;
        }
    }


    /**
     * 从缓存中读取图片
     *
     * @return 是否有缓存
     */
    private boolean loadFromCache(String url, final LoadCallback callback) {
        // The URL already on display counts as a hit with no work. TextUtils.equals treats two
        // nulls as equal, so a null URL also succeeds while currentUrl is null.
        if (TextUtils.equals(currentUrl, url)) {
            if (callback != null) {
                callback.onSuccess();
            }
            return true;
        } else if (TextUtils.isEmpty(url)) {
            showFailedImage();
            if (callback != null) {
                callback.onFailure(new ErrorInfo(2, "Not found from cache"));
            }
            return true;
        } else {
            return applyCachedBitmap(getImageLoader().getFromMemoryCache(url), url, false, callback);
        }
    }

    /**
     * 创建ImageLoader
     */
    private ImageLoader buildImageLoader() {
        ImageLoader loader = new ImageLoader();
        // The loader takes the cache and options the view has at this moment.
        loader.setCache(cache);
        loader.setBitmapOptions(bitmapOptions);
        return loader;
    }


    /**
     * 显示加载失败的占位图
     */
    private void showFailedImage() {
        // Follows the same rules as showPlaceholder: a positive id shows that resource, 0 clears,
        // and a negative id, the default -1, leaves the image. The status is always FAILED.
        if (failedResId > 0) {
            super.setImageResource(failedResId);
            currentUrl = null;
        } else if (failedResId == 0) {
            super.setImageBitmap(null);
            currentUrl = null;
        }
        loadStatus = ImageLoadStatus.FAILED;
    }

    /**
     * 获取ImageLoader，不存在或已失效时重新创建
     */
    private ImageLoader getImageLoader() {
        // A loader is rebuilt once it reports itself destroyed, and it picks up the current cache
        // and bitmapOptions. Otherwise, changes to those fields reach only the next rebuilt
        // loader.
        if (imageLoader == null || imageLoader.isDestroyed()) {
            imageLoader = buildImageLoader();
        }
        return imageLoader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The clip path is rebuilt every frame from the view size. With a radius of 0, nothing is
        // clipped.
        if (cornerRadius > 0) {
            Path mPath = new Path();
            int width = getWidth();
            int height = getHeight();
            if (roundTopLeft && roundTopRight && roundBottomRight && roundBottomLeft) {
                mPath.addRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, Path.Direction.CW);
            } else {
                // The outline is traced clockwise from the top-left, with a quarter arc inside a
                // 2r square at each rounded corner and a sharp corner elsewhere. Example: r 10 on
                // a 100 x 50 view with only the top-right rounded goes (0,0) to (90,0), arcs
                // within 80..100 x 0..20 to (100,10), then runs to (100,50), (0,50) and back.
                if (roundTopLeft) {
                    mPath.moveTo(0, cornerRadius);
                    mPath.arcTo(new RectF(0, 0, cornerRadius * 2, cornerRadius * 2), 180, 90);
                } else {
                    mPath.moveTo(0, 0);
                }
                if (roundTopRight) {
                    mPath.lineTo(width - cornerRadius, 0);
                    mPath.arcTo(new RectF(width - cornerRadius * 2, 0, width, cornerRadius * 2), 270, 90);
                } else {
                    mPath.lineTo(width, 0);
                }
                if (roundBottomRight) {
                    mPath.lineTo(width, height - cornerRadius);
                    mPath.arcTo(new RectF(width - cornerRadius * 2, height - cornerRadius * 2, width, height), 0, 90);
                } else {
                    mPath.lineTo(width, height);
                }
                if (roundBottomLeft) {
                    mPath.lineTo(cornerRadius, height);
                    mPath.arcTo(new RectF(0, height - cornerRadius * 2, cornerRadius * 2, height), 90, 90);
                } else {
                    mPath.lineTo(0, height);
                }
                if (roundTopLeft) {
                    mPath.lineTo(0, cornerRadius);
                } else {
                    mPath.lineTo(0, 0);
                }
            }

            canvas.clipPath(mPath);
        }
        // Any Throwable from the platform drawing is logged instead of propagated.
        try {
            super.onDraw(canvas);
        } catch (Throwable e) {
            Logger.logError(e.toString());
        }

    }

    public void setBitmapFactoryOptions(BitmapFactory.Options bitmapOptions) {
        this.bitmapOptions = bitmapOptions;
    }

    /**
     * 设置请求失败时的resourceID
     */
    public void setFailedImageResId(int resId) {
        failedResId = resId;
    }


    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Circle mode crops the bitmap to a square, draws a white circle mask larger by
        // circlePadding on each side, and passes both to BitmapUtils.applyMask. Example: a 100 px
        // square and padding 4 give radius 54 and a 108 x 108 result.
        if (bitmap != null && roundBitmap) {
            // 先裁剪一个正方向的mask
            Bitmap roundBitmap = BitmapUtils.cropToSquare(bitmap);

            // 计算出新的圆形的Bitmap大小
            int radius = roundBitmap.getWidth() / 2 + circlePadding;
            Bitmap circleBitmap = Bitmap.createBitmap(radius * 2, radius * 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(circleBitmap);
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas.drawCircle(radius, radius, radius, paint);

            // 得到最终的圆形头像的bitmap
            bitmap = BitmapUtils.applyMask(circleBitmap, roundBitmap);
        }
        // 清除之前的加载
        reset();
        super.setImageBitmap(bitmap);
        currentBitmap = bitmap;
        //直接设置的bitmap不对应任何url，currentUrl应该为null
        currentUrl = null;
        loadStatus = ImageLoadStatus.FINISHED;
    }

    public void setImageDrawable(String drawableName){
        // Resolves the name as a drawable in this app's package. getIdentifier returns 0 when none
        // is found, and setImageResource then shows the failure image.
        int id = getResources().getIdentifier(getContext().getPackageName() + ":drawable/" + drawableName, null, null);
        setImageResource(id);
    }

    @Override
    public void setImageResource(int resId) {
        // In circle mode the resource is decoded so setImageBitmap can crop it. Otherwise the
        // platform resource path is used.
        if (roundBitmap && resId > 0) {
            setImageBitmap(BitmapFactory.decodeResource(getResources(), resId));
        } else {
            // 清除之前的加载
            reset();
            if (resId <= 0) {
                showFailedImage();
            } else {
                super.setImageResource(resId);
                currentUrl = null;
                loadStatus = ImageLoadStatus.FINISHED;
            }
        }
    }

    public void setImageUri(String uri, boolean useCache, int placeholderResId, LoadCallback callback){
        // An empty URI clears the image and sets FINISHED. A URI with none of the listed prefixes
        // is ignored, leaving the view and status as they were.
        if (TextUtils.isEmpty(uri)) {
            setImageBitmap(null);
        } else if (uri.startsWith("http://") || uri.startsWith("https://")) {
            loadRemote(uri, useCache, placeholderResId, callback);
        } else if (uri.startsWith("file://")) {
            loadUrl(uri.substring("file://".length()), useCache, placeholderResId, callback);
        } else if (uri.startsWith("asset://")) {
            loadUrl(uri.substring("asset://".length()), useCache, placeholderResId, callback);
        } else if (uri.startsWith("drawable://")) {
            setImageDrawable(uri.substring("drawable://".length()));
        }

    }

    public void setRemoteProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * 从默认缓存、sd卡或Assets中加载图片
     *
     * @param idOrPath       如果uri为空，则此值可以是资源id或本地文件路径
     * @param uri            远端uri，为空时由idOrPath生成
     * @param useCache       是否先从全局缓存中获取
     * @param placeholderResId 默认图片id，若为0则忽略
     * @param callback       加载图片后续回调函数
     */
    public boolean loadImage(String idOrPath, String uri, boolean useCache, int placeholderResId, LoadCallback callback) {
        reset();

        // 从本地或远端加载
        String remoteUri = TextUtils.isEmpty(uri) ? UriUtils.buildUri(getContext(), idOrPath) : uri;

        // 优先检查缓存中有没有bitmap
        if (!loadFromCache(remoteUri, callback)) {
            if (useCache) {
                // 从全局cache中获取图片，如未命中，请求远端
                Bitmap cachedBitmap = getImageLoader().getFromGlobalCache(remoteUri);
                // A global-cache hit returns true through applyCachedBitmap. A miss falls through
                // to the placeholder and the fetch.
                if (cachedBitmap != null) {
                    return applyCachedBitmap(cachedBitmap, remoteUri, true, callback);
                }
            }
            showPlaceholder(placeholderResId);
            // Both idOrPath and the built uri are passed, together with progressListener. The
            // result arrives later through createLoadCallback, so false here only means the image
            // is still pending.
            getImageLoader().load(getContext(), idOrPath, remoteUri, createLoadCallback(remoteUri, callback), progressListener);
            return false;
        } else {
            return true;
        }
    }

    /**
     * 从默认缓存或远端加载图片
     */
    public boolean loadUrl(String url, boolean useCache, int placeholderResId, LoadCallback callback) {
        reset();

        // Unlike loadImage there is no UriUtils step here, so the raw string is the cache key.
        if (loadFromCache(url, callback)) {
            return true;
        } else {
            return loadLegacy(url, useCache, placeholderResId, callback);
        }
    }

    /**
     * 重置当前状态
     */
    public void reset() {
        // Only an in-flight load becomes CANCELED; FINISHED and FAILED stay as they were.
        if (loadStatus == ImageLoadStatus.LOADING) {
            loadStatus = ImageLoadStatus.CANCELED;
        }
        cancelLoadTask();
        getImageLoader().cancel();
    }

    /**
     * 从远端加载图片（默认缓存）
     *
     * @param url            url地址
     * @param useCache       是否只从缓存中获取
     * @param placeholderResId 默认图片id，若为0则忽略
     * @param callback       加载图片后续回调函数
     */
    @Deprecated
    public boolean loadLegacy(String url, boolean useCache, int placeholderResId, LoadCallback callback) {
        reset();
        // With useCache the call never fetches: a default-cache miss reports failure and returns
        // false. Without it, the placeholder is shown and loadUrl fetches without the progress
        // listener.
        if (useCache) {
            // 从缓存中加载图片
            return applyCachedBitmap(getImageLoader().getFromDefaultCache(url), url, true, callback);
        } else {
            // 直接请求
            showPlaceholder(placeholderResId);
            getImageLoader().loadUrl(url, createLoadCallback(url, callback));
            return false;
        }
    }

    /**
     * 根据url请求远端数据
     */
    public boolean loadRemote(String url, boolean useCache, int placeholderResId, LoadCallback callback) {
        // The URL goes in as idOrPath with a null uri, so loadImage builds the key through
        // UriUtils.buildUri.
        return loadImage(url, null, useCache, placeholderResId, callback);
    }

    /**
     * Only setImageBitmap sets this, so it keeps the last bitmap even after setImageResource or a
     * failure image.
     */
    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    public ImageLoadStatus getImageLoadStatus() {
        return loadStatus;
    }

}
