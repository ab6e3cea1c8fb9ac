/*
 * Base for settings screens: each subclass supplies a layout and a title resource, onCreate
 * installs them with a styled toolbar and status bar, and the home item closes the screen.
 */
package com.dorsaria.base;

import android.os.Bundle;
import android.view.MenuItem;

import com.dorsaria.charging.UiUtils;
import com.dorsaria.ledflashlight.panel.R;

public abstract class BaseSettingsActivity extends BasePermissionActivity {

    protected abstract int getLayoutId();

    protected abstract int getTitleResId();

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Both abstract ids are read during onCreate, so subclasses must return them without
        // needing state set up later.
        setContentView(getLayoutId());

        UiUtils.setToolbarTitle(this, getString(getTitleResId()), android.support.v4.content.a_2.c(this, R.color.material_text_black_primary));
        UiUtils.applyStatusBarStyle(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Consumes the home item by finishing; other items go to the superclass.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

}
