/*
 * Lists six settings rows and keeps the first three as toggles in AppSettings' static fields. The
 * position constants index TITLES, and the three toggle positions also index KEYS, so both arrays
 * must keep that order. readSettings loads stored values into the fields at start, toggle flips
 * one field and writes it back, and getView shows a checkbox only on the toggle rows.
 */
package com.dorsaria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorsaria.display.AppSettings;
import com.dorsaria.ledflashlight.panel.R;

/**
 * The flashlight settings list: light on at start (AppSettings.ledOnAtStart), light off at quit
 * (ledOffAtQuit), sound (soundOn), each 1 for on and kept in its own preference, then the feedback,
 * caller flash and about entries.
 */
public class SettingsAdapter extends BaseAdapter {
    public static final int LED_ON_AT_START = 0;
    public static final int LED_OFF_AT_QUIT = 1;
    public static final int SOUND = 2;
    public static final int FEEDBACK = 3;
    public static final int CALLER = 4;
    public static final int ABOUT = 5;
    private static final int[] TITLES = {R.string.setting_led_on_at_start, R.string.setting_led_off_at_quit,
            R.string.setting_sound, R.string.setting_feedback, R.string.settings_activity_call_remind, R.string.about};
    private static final String[] KEYS = {"dorsaria_led_on_at_start", "dorsaria_led_off_at_quit", "dorsaria_sound"};

    private final Context context;

    public SettingsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Positions other than 0 and 1 all read soundOn; only 0 to 2 are toggle rows.
     */
    public static boolean isOn(int position) {
        switch (position) {
            case LED_ON_AT_START:
                return AppSettings.ledOnAtStart == 1;
            case LED_OFF_AT_QUIT:
                return AppSettings.ledOffAtQuit == 1;
            default:
                return AppSettings.soundOn == 1;
        }
    }

    public static void toggle(int position) {
        // Flips between 1 and 0: with ledOnAtStart at 1, position 0 sets it to 0 and writes 0
        // under its key. A stored value other than 0 or 1 counts as off, so toggling it writes 1.
        // Only positions 0 to 2 have a key in KEYS.
        int value = isOn(position) ? 0 : 1;
        set(position, value);
        AppSettings.writeIntPref(KEYS[position], value);
    }

    /**
     * At the app's start: each stored setting; a stored -1 (none stored) keeps the default.
     */
    public static void readSettings() {
        for (int position = 0; position < KEYS.length; position++) {
            int value = AppSettings.readIntPref(KEYS[position]);
            if (value != -1) {
                set(position, value);
            }
        }
    }

    /**
     * Mirrors isOn: every position past 1 lands on soundOn.
     */
    private static void set(int position, int value) {
        switch (position) {
            case LED_ON_AT_START:
                AppSettings.ledOnAtStart = value;
                break;
            case LED_OFF_AT_QUIT:
                AppSettings.ledOffAtQuit = value;
                break;
            default:
                AppSettings.soundOn = value;
                break;
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Object getItem(int position) {
        return context.getString(TITLES[position]);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, so every row must reset both its title and its
        // checkbox, as the next lines do.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
        ((TextView) view.findViewById(R.id.setting_item_title)).setText(TITLES[position]);
        CheckBox check = (CheckBox) view.findViewById(R.id.setting_item_check);
        // The feedback, caller flash and about rows are plain entries without a checkbox and are
        // never shown checked.
        check.setVisibility(position >= FEEDBACK ? View.GONE : View.VISIBLE);
        check.setChecked(position < FEEDBACK && isOn(position));
        return view;
    }
}
