package com.bravoria.chargingad.view;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.tormerio.app.framework.HSApplication;

/** The system wallpaper as a bitmap, loaded once for the charging screen's background. */
public final class WallpaperCache {
    private static final WallpaperCache INSTANCE = new WallpaperCache();
    public Bitmap bitmap;

    public static WallpaperCache getInstance() {
        return INSTANCE;
    }

    public void loadBitmap() {
        Drawable drawable = WallpaperManager.getInstance(HSApplication.getAppContext()).getDrawable();
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            Bitmap drawn = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            drawable.setBounds(0, 0, drawn.getWidth(), drawn.getHeight());
            drawable.draw(new Canvas(drawn));
            bitmap = drawn;
        }
    }
}
