package com.bravoria.chargingad.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.selvivo.util.BitmapUtils;
import com.tormerio.app.framework.HSApplication;

/** The system wallpaper as a bitmap, loaded once for the charging screen's background. */
public final class WallpaperCache {
    private static final WallpaperCache INSTANCE = new WallpaperCache();
    public Bitmap bitmap;

    public static WallpaperCache getInstance() {
        return INSTANCE;
    }

    /** A wallpaper without its own size, such as a plain colour, leaves bitmap as it is. */
    public void loadBitmap() {
        Drawable drawable = WallpaperManager.getInstance(HSApplication.getAppContext()).getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = BitmapUtils.drawableToBitmap(drawable);
        }
    }
}
