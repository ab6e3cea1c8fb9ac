package com.bravoria.chargingad.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import com.selvivo.util.BitmapUtils;
import com.tormerio.app.framework.HSApplication;

/** The system wallpaper as a bitmap, loaded once for the charging screen's background. */
public final class WallpaperCache {
    private static final WallpaperCache INSTANCE = new WallpaperCache();
    public Bitmap bitmap;

    public static WallpaperCache getInstance() {
        return INSTANCE;
    }

    public void loadBitmap() {
        bitmap = BitmapUtils.drawableToBitmap(WallpaperManager.getInstance(HSApplication.getAppContext()).getDrawable());
    }
}
