/*
 * Shows the charging settings screen, picking a layout by screen size. On screens that are not
 * large it also sets up the toolbar as the action bar with a white up arrow. In both cases it then
 * fills the settings holder through SettingsViewBuilder.
 */
package com.tormerio.chargingalert;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.util.DisplayUtils;

public class ChargingSettingsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Large screens use a layout with no toolbar, so no action bar is set up there; both
        // layouts must contain smart_lock_settings_holder, because the settings are added to it
        // either way.
        if (DisplayUtils.isLargeScreen()) {
            setContentView(R.layout.settings_activity_no_toolbar);
        } else {
            setContentView(R.layout.settings_activity);

            Toolbar toolbar = findViewById(R.id.toolbar_settings);

            toolbar.setTitle(R.string.settings_activity_toolbar_title);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
            toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_bgn));
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            Drawable cursor = getResources().getDrawable(R.drawable.toolbar_back_arrow);
            // SRC_ATOP keeps the arrow's shape and paints it white to match the toolbar title.
            cursor.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
            getSupportActionBar().setHomeAsUpIndicator(cursor);
        }

        SettingsViewBuilder.addSettings((ViewGroup) findViewById(R.id.smart_lock_settings_holder));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this activity instead of navigating to a parent activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
