/*
 * An icon view that wraps an AcbShapedImageView filling the frame and loads an ad icon into it
 * from a URL. Construction sets up the image view, moving the frame's background onto it and
 * reading shape mode and radius from XML attributes. The setters for default icon, target size and
 * bitmap config take effect only on the next loadIcon. Each loadIcon cancels the previous
 * ImageLoader, shows the default icon and starts a new load whose bitmap replaces it on success.
 */
package com.bravoria.adadapter.ContainerView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bravoria.adadapter.AdResources;
import com.bravoria.adadapter.ImageConfigs;
import com.bravoria.commonutils.UI.AcbShapedImageView;
import com.tormerio.core.common.AdResult;
import com.tormerio.core.common.Logger;
import com.tormerio.app.analytics.Analytics;
import com.tormerio.libcommon.image.ImageLoadCallback;
import com.tormerio.libcommon.image.ImageLoader;

import java.net.URL;

public class AcbNativeAdIconView extends FrameLayout {
    /**
     * Scheme compared case-insensitively to decide whether a local file path is passed to the
     * loader.
     */
    private static String fileProtocol = "file";
    private Drawable defaultIcon;
    private AcbShapedImageView imageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;

    // 目标高宽
    private int targetWidth = 0;
    /**
     * Both must be above zero for the size to reach the loader.
     */
    private int targetHeight = 0;

    // ImageLoader(libcommon)
    private ImageLoader imageLoader;
    /**
     * Null keeps the loader's own bitmap config.
     */
    private Bitmap.Config bitmapConfig = null;

    public AcbNativeAdIconView(Context context) {
        super(context);
        initView(null);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public AcbNativeAdIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(attrs);
    }

    /**
     * Runs from every constructor, so imageView is built here with the default CENTER_CROP scale
     * type.
     */
    private void initView(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        if (imageView == null) {
            imageView = new AcbShapedImageView(getContext());
            imageView.setScaleType(scaleType);
            // The frame's background moves onto the inner image view and the frame turns
            // transparent, so the background is drawn once, under the image.
            if(android.os.Build.VERSION.SDK_INT >= 16){
                imageView.setBackground(getBackground());
            }else{
                imageView.setBackgroundDrawable(getBackground());
            }
            setBackgroundColor(Color.TRANSPARENT);
        }

        if (attrs != null) {
            // 从xml中获取设置属性值
            TypedArray a = getContext().obtainStyledAttributes(attrs, AdResources.StyleableRes.AcbAppAdsShapedImageView);
            // mode模式
            int mode = a.getInt(AdResources.StyleableRes.AcbAppAdsShapedImageView_shape_mode, 0);
            // Shape mode defaults to 0 when the attribute is absent.
            imageView.setShapeMode(mode);
            // 仅在 mode 非 0 时有效
            if (mode != 0) {
                // radius
                float radius = a.getDimension(AdResources.StyleableRes.AcbAppAdsShapedImageView_round_radius, 0);
                imageView.setRadius(radius);
            }
            // recycle returns the TypedArray to the framework once both attributes are read.
            a.recycle();
        }

        // add to view group
        ViewParent parent = imageView.getParent();
        // addView throws for a child that already has a parent, so any existing parent is emptied
        // first.
        if(parent != null && parent instanceof ViewGroup){
            ((ViewGroup) parent).removeAllViews();
        }

        addView(imageView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * An empty or null URL returns at once and leaves the current image as it is.
     */
    public void loadIcon(Context context, String iconUrl) {
            if (TextUtils.isEmpty(iconUrl)) {
                Logger.debug("fillIconImageView(), iconUrl are null or empty!");
                return;
            }

            // file:// 协议时直接传入本地文件路径
            String iconBase64Data = null;

            try {
                URL url = new URL(iconUrl);
                String protocol = url.getProtocol();

                if (fileProtocol.equalsIgnoreCase(protocol)) {
                    iconBase64Data = url.getFile();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            imageView.setImageBitmap(null);
            if(imageLoader != null){
                // Cancelling the earlier loader keeps a slow earlier request from overwriting this
                // icon.
                imageLoader.cancel();
            }

            //reset default
            if(defaultIcon != null){
                imageView.setImageDrawable(defaultIcon);
            }

            imageLoader = new ImageLoader(getContext());
            imageLoader.setImageConfig(ImageConfigs.getDefaultConfig());
            // Size is applied only when both values are positive, so a target of 120 by 0 loads at
            // the loader's default size.
            if (targetWidth > 0 && targetHeight > 0) {
                imageLoader.setTargetSize(targetWidth, targetHeight);
            }
            // 设置bitmapConfig
            if (bitmapConfig != null) {
                imageLoader.setBitmapConfig(bitmapConfig);
            }

            imageLoader.load(iconUrl, iconBase64Data, new ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Analytics.logEvent("AcbAdNative_Image", "Download", "icon_success");
                    Logger.verbose("Ad Icon load success ");
                    Logger.verbose("Ad Icon width: " + bitmap.getWidth() + " height: " + bitmap.getHeight());
                    imageView.setImageBitmap(bitmap);
                }

                @Override
                public void onFailure(AdResult acbError) {
                    // On failure the cleared or default image stays and only an analytics event is
                    // logged.
                    Analytics.logEvent("AcbAdNative_Image", "Download", "icon_failure");
                }

            }, null);

    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setBitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
    }

    @Override
    public void setClickable(boolean clickable) {
        // Keeps the image view's clickable state in step with the frame's, since the image view
        // covers the whole frame.
        super.setClickable(clickable);
        if (imageView != null) {
            // 将点击事件传递给 imageView
            imageView.setClickable(clickable);
        }
    }

    public void setDefaultIcon(Drawable defaultIcon) {
        this.defaultIcon = defaultIcon;
    }

    public void setImageViewScaleType(ImageView.ScaleType scaleType) {
        // Stored for later and applied at once to the existing image view.
        this.scaleType = scaleType;
        if (imageView != null) {
            imageView.setScaleType(scaleType);
        }
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // The image view fills the frame, so it gets the same listener and taps landing on it
        // reach that listener.
        super.setOnClickListener(l);
        if (imageView != null) {
            // 将点击事件传递给 imageView
            imageView.setOnClickListener(l);
        }
    }

    // 设置目标高宽
    public void setTargetSizePX(int width, int height) {
        // Used only by the next loadIcon.
        this.targetWidth = width;
        this.targetHeight = height;
    }


}
