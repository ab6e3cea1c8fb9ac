package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorsaria.display.AppSettings;
import com.dorsaria.ledflashlight.panel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashlightSettingTest {

    @Test
    public void listsTheSettingsTogglesWhatTheFlashlightReadsAndMailsFeedback() {
        FlashlightSetting setting = Robolectric.buildActivity(FlashlightSetting.class).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.setting_items);
        shadowOf(list).populateItems();
        assertEquals(4, list.getAdapter().getCount());

        int onAtStart = AppSettings.modeDefault;
        int offAtQuit = AppSettings.modeAlt;
        int sound = AppSettings.modeOn;
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        assertEquals(1 - onAtStart, AppSettings.modeDefault);
        assertEquals(1 - offAtQuit, AppSettings.modeAlt);
        assertEquals(1 - sound, AppSettings.modeOn);

        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }
}
