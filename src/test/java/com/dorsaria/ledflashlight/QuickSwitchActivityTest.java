/*
 * Checks the quick-switch grid: it has four entries, a click on an app missing from the test
 * environment opens its store page, and a click on this app's own entry opens FlashlightActivity.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.dorsaria.ledflashlight.panel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchActivityTest {

    @Test
    public void listsTheSiblingAppsAndOpensTheInstalledOneOrTheStorePage() {
        QuickSwitchActivity screen = Robolectric.buildActivity(QuickSwitchActivity.class).setup().get();
        GridView grid = (GridView) screen.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());

        // The null view is passed straight to the item listener. The entry at position 0 names a
        // package that is not installed here, so a VIEW intent with that package's store page is
        // expected.
        grid.performItemClick(null, 0, 0);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.dorsaria.ledflashlight.washer", store.getDataString());

        // The entry at position 1 is this app itself, so its main screen is started directly.
        grid.performItemClick(null, 1, 1);
        assertEquals(FlashlightActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
