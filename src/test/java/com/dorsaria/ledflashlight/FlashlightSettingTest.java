/*
 * Drives the settings screen under Robolectric by building the activity, filling its list and
 * clicking rows by position. Three rows flip static flags in AppSettings, and the other three
 * start activities. The tests share those static fields and the application's onCreate, so a value
 * one click writes is what the next start reads.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dorsaria.adapter.SettingsAdapter;
import com.dorsaria.display.AppSettings;
import com.dorsaria.ledflashlight.panel.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlashlightSettingTest {

    @Test
    public void listsTheSettingsTogglesWhatTheFlashlightReadsMailsFeedbackAndOpensCallerFlashAndAbout() {
        FlashlightSetting setting = Robolectric.buildActivity(FlashlightSetting.class).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.setting_items);
        // Gives the ListView real child rows, so that getChildAt(i) returns views for the clicks
        // below.
        shadowOf(list).populateItems();
        assertEquals(6, list.getAdapter().getCount());

        // The flags are 0/1 ints, so 1 - x is the flipped value: a flag at 1 must read 0 after one
        // click, and a flag at 0 must read 1.
        int onAtStart = AppSettings.ledOnAtStart;
        int offAtQuit = AppSettings.ledOffAtQuit;
        int sound = AppSettings.soundOn;
        // Positions 0, 1 and 2 map in that order to start-on, quit-off and sound, as the three
        // asserts below show.
        for (int i = 0; i < 3; i++) {
            list.performItemClick(list.getChildAt(i), i, i);
        }
        assertEquals(1 - onAtStart, AppSettings.ledOnAtStart);
        assertEquals(1 - offAtQuit, AppSettings.ledOffAtQuit);
        assertEquals(1 - sound, AppSettings.soundOn);

        list.performItemClick(list.getChildAt(3), 3, 3);
        // getNextStartedActivity removes the intent it returns from the queue, so each click's
        // intent must be read before the next click.
        Intent mail = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        list.performItemClick(list.getChildAt(4), 4, 4);
        assertEquals(CallerSettingsActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(list.getChildAt(5), 5, 5);
        assertEquals(AboutActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSettingTurnedOffStaysOffAfterTheNextStart() {
        FlashlightSetting setting = Robolectric.buildActivity(FlashlightSetting.class).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.setting_items);
        shadowOf(list).populateItems();
        // Row 2 is sound. It starts at 1 in this run, so a single click must leave it at 0.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals(0, AppSettings.soundOn);

        // A new process starts from the defaults, then the app's start reads what was stored.
        AppSettings.soundOn = 1;
        // Calls onCreate again on the same application object, as a fresh start would, after the
        // static field has been reset to its default by hand.
        RuntimeEnvironment.getApplication().onCreate();
        assertEquals(0, AppSettings.soundOn);
        // The flag that was never clicked keeps its value 1, so only the stored change is carried
        // over.
        assertEquals(1, AppSettings.ledOnAtStart);
    }

    @Test
    public void feedbackWithoutAMailAppLeavesTheSettingsOpen() {
        FlashlightSetting setting = Robolectric.buildActivity(FlashlightSetting.class).setup().get();
        // With activity checking on, startActivity fails for an intent that no installed activity
        // resolves, as the mailto intent here does. The assertion then shows that the screen
        // handles the failure and does not finish.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ListView list = (ListView) setting.findViewById(R.id.setting_items);
        shadowOf(list).populateItems();
        // Uses the adapter's constant for the feedback row rather than the literal position 3 used
        // in the first test.
        int feedback = SettingsAdapter.FEEDBACK;
        list.performItemClick(list.getChildAt(feedback), feedback, feedback);
        assertFalse(setting.isFinishing());
    }
}
