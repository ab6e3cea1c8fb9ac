package com.dorsaria.ledflashlight;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dorsaria.adapter.SettingsAdapter;

/**
 * A tap on a setting flips it; the feedback entry opens the feedback mail, the caller flash and
 * about entries open their screens.
 */
final class SettingItemClickListener implements AdapterView.OnItemClickListener {
    private final FlashlightSetting setting;

    SettingItemClickListener(FlashlightSetting setting) {
        this.setting = setting;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position == SettingsAdapter.FEEDBACK) {
            FlashlightSetting.sendFeedbackEmail(setting);
        } else if (position == SettingsAdapter.CALLER) {
            setting.startActivity(new Intent(setting, CallerSettingsActivity.class));
        } else if (position == SettingsAdapter.ABOUT) {
            setting.startActivity(new Intent(setting, AboutActivity.class));
        } else {
            SettingsAdapter.toggle(position);
            ((BaseAdapter) parent.getAdapter()).notifyDataSetChanged();
        }
    }
}
