/*
 * Builds the list of four related LED apps shown on the quick-switch screen from parallel resource
 * arrays, with one index per app. refresh reads each app's package name, description and icons
 * from resources, asks the package manager whether the app is installed, and picks the status icon
 * to match. It then publishes the new list through apps in a single assignment. The other statics
 * hold screen text and links that callers set.
 */
package com.tormerio.quickswitch;

import android.content.Context;
import android.content.pm.PackageManager;

import com.dorsaria.ledflashlight.LedListItem;
import com.dorsaria.ledflashlight.panel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The four sibling LED apps of the quick-switch screen, in grid order (index 1 is this app), with
 * their install state, refreshed from the package manager.
 */
public final class QuickSwitchData {
    /**
     * The five arrays are parallel: entry i of each one describes the same app. They must
     * therefore keep the length and order of packageNameIds, whose length drives the loop in
     * refresh.
     */
    public static final int[] packageNameIds = {R.string.washerled_packagename, R.string.panelled_packagename,
            R.string.buttonled_packagename, R.string.colorled_packagename};
    public static final int[] activityNameIds = {R.string.washerled_activityname, R.string.panelled_activityname,
            R.string.buttonled_activityname, R.string.colorled_activityname};
    private static final int[] icons = {R.drawable.flashlight_quickswitch_washer, R.drawable.flashlight_quickswitch_panel,
            R.drawable.flashlight_quickswitch_button, R.drawable.flashlight_quickswitch_color};
    private static final int[] maskIcons = {R.drawable.flashlight_quickswitch_washer_mask, R.drawable.flashlight_quickswitch_panel_mask,
            R.drawable.flashlight_quickswitch_button_mask, R.drawable.flashlight_quickswitch_color_mask};
    private static final int[] descriptions = {R.string.washerled_description, R.string.panelled_description,
            R.string.buttonled_description, R.string.colorled_description};

    /** Store-link prefixes of WasherLed, ColorLed and ButtonLed; empty means the Play Store page. */
    public static String[] marketUrlPrefixes = {"", "", ""};
    public static boolean showWebsiteGuide;
    public static String websiteUrl;
    public static String websiteDescription;
    public static String title;
    public static List<LedListItem> apps = new ArrayList<>();

    private QuickSwitchData() {
    }

    public static void refresh(Context context) {
        title = context.getString(R.string.quickswitch_title);
        List<LedListItem> items = new ArrayList<>();
        for (int i = 0; i < packageNameIds.length; i++) {
            LedListItem item = new LedListItem();
            String packageName = context.getString(packageNameIds[i]);
            item.setPackageName(packageName);
            item.setDescription(context.getString(descriptions[i]));
            item.setIcon(icons[i]);
            item.setMaskIcon(maskIcons[i]);
            boolean installed = isInstalled(context, packageName);
            item.setInstalled(installed);
            item.setStatusIcon(installed ? R.drawable.flashlight_quickswitch_exist : R.drawable.flashlight_quickswitch_install);
            items.add(item);
        }
        // The list is built locally and assigned only when complete, so apps never holds a partly
        // filled list.
        apps = items;
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters
            // here.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
