/*
 * Drives the flashlight screen under Robolectric with a shadowed camera. The supported flash modes
 * decide whether the camera torch or the screen acts as the light. Tests touch the switch and
 * strobe dial with synthetic motion events placed from skin coordinates. They then poll the
 * camera's flash mode while the panel threads run in real time and the main looper is advanced
 * alongside. The static AppSettings fields and the FlashManager singleton are reset in setUp, and
 * tearDown destroys a live activity and waits on BlinkThreads, so one test's settings and threads
 * do not carry into the next.
 */
package com.dorsaria.ledflashlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tormerio.flash.FlashManager;
import com.tormerio.flash.FlashStateListener;
import com.dorsaria.common.Globals;
import com.dorsaria.display.AppSettings;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.BlinkThread;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The flashlight jobs on a 720x1280 phone (skin layout 12): launch, switch, strobe dial, menu,
 * reopening, the library broadcast, on at start / off at quit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlashlightActivityTest {
    /**
     * Kept so that tests can drive the lifecycle and tearDown can destroy an activity that a test
     * left alive.
     */
    private ActivityController<FlashlightActivity> controller;
    private FlashlightActivity activity;

    @Before
    public void setUp() {
        // The flash manager is a process-wide singleton, so it is released before each test.
        FlashManager.getInstance().release();
        AppSettings.strobeLevel = 0;
        AppSettings.lightState = 0;
        AppSettings.ledOnAtStart = 0;
        // These statics are read when the activity launches, as the on-at-start test shows by
        // setting one before launch. Here the strobe starts at 0, the light at start is off and
        // off at quit is on.
        AppSettings.ledOffAtQuit = 1;
    }

    @After
    public void tearDown() throws InterruptedException {
        AppSettings.strobeLevel = 0;
        // The destroyed check skips tests that already ran pause, stop and destroy themselves.
        if (activity != null && !activity.destroyed) {
            controller.destroy();
        }
        // Each BlinkThread is given up to 3 s to end, so a strobe from this test is not still
        // toggling the flash in the next one. join returns at once for a thread that has already
        // finished.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof BlinkThread) {
                thread.join(3000);
            }
        }
        Thread.sleep(100);
    }

    private void launch(String... flashModes) {
        // The supported flash modes are set on camera 0's shadow parameters before launch. With no
        // modes given, the activity takes the screen-light path, as the screenFlash checks show.
        Camera camera = Camera.open(0);
        shadowOf(camera.getParameters()).setSupportedFlashModes(flashModes);
        camera.release();
        // setup() runs create, start, post-create, resume and visible, so the panel is laid out
        // before any touch.
        controller = Robolectric.buildActivity(FlashlightActivity.class).setup();
        activity = controller.get();
    }

    private static String flashMode() {
        // Reads the current flash mode through a fresh handle on camera 0.
        return Camera.open(0).getParameters().getFlashMode();
    }

    /** Waits on the panel threads, running the main looper, until the flash mode is the given one. */
    private static boolean waitFlash(String mode) {
        // Runs at most 40 rounds of 50 ms, about 2 s of real time, and stops early once the mode
        // matches. The final comparison gives the result, so a timeout shows as false.
        for (int i = 0; i < 40 && !mode.equals(flashMode()); i++) {
            settle(50);
        }
        return mode.equals(flashMode());
    }

    /** Lets the panel threads run for the given real time while the main looper follows. */
    private static void settle(long ms) {
        // Sleeps 25 ms of wall time and then advances the main looper's clock by the same 25 ms,
        // repeating until ms have passed. This way background threads and posted main-thread work
        // move forward together.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of silently cutting the wait short.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }

    /** Touches (x, y) on the panel and moves by (dx, dy) per step. */
    private void drag(float x, float y, float dx, float dy, int steps) {
        // All events share this down time. Moves are 20 ms apart, and the up event comes 20 ms
        // after the last move.
        long down = SystemClock.uptimeMillis();
        activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= steps; i++) {
            // Step i is at (x + dx * i, y + dy * i), so the finger ends dx * steps and dy * steps
            // from the start. For example, 6 steps of -50 move 300 pixels up.
            activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i, 0));
        }
        activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * steps + 20, MotionEvent.ACTION_UP, x + dx * steps, y + dy * steps, 0));
        // Drains the main looper so that work posted by the gesture runs before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void flipSwitch(boolean on) {
        // Turning on starts the touch 165 below switchY, and turning off starts panelOffset
        // further down, where the lit switch is drawn. With the launch test's panelOffset of -230,
        // that is switchY - 65.
        float switchY = activity.skin.switchY + (on ? 165 : AppSettings.panelOffset + 165);
        // The drag goes 50 per step over 6 steps, up to turn the light on and down to turn it off.
        drag(activity.skin.switchX + 100, switchY * activity.scaleY, 0, on ? -50 : 50, 6);
    }

    @Test
    public void launchShowsThePanelSkinForTheScreenRatio() {
        launch("off", "torch");
        // getInstance returns the very activity just built, so the screen keeps a static reference
        // to its live instance.
        assertSame(activity, FlashlightActivity.getInstance());
        // 720 is the phone's pixel width, 360 dp at xhdpi's 2x scale.
        assertEquals(720, activity.skin.backgroundBitmap.getWidth());
        assertEquals(-230, AppSettings.panelOffset);
        // The switch view is the first child of the panel container.
        assertSame(activity.lightSwitchView, ((android.view.ViewGroup) activity.findViewById(R.id.panel_container)).getChildAt(0));
        assertFalse(activity.screenFlash);
        assertTrue(activity.skin.digit0Bitmap != null && activity.skin.knobBitmap != null && activity.skin.switchBitmap != null);
    }

    @Test
    public void switchTurnsTheTorchOnAndOffWithASound() {
        launch("off", "torch");
        flipSwitch(true);
        // The torch is set from the panel threads, so the mode is polled instead of read once.
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_TORCH));
        assertTrue(FlashManager.getInstance().flashOn);
        // The sound pool's shadow records which resources were played.
        assertTrue(shadowOf(activity.soundEffects.soundPool).wasResourcePlayed(R.raw.sound_toggle));
        flipSwitch(false);
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_OFF));
        assertFalse(FlashManager.getInstance().flashOn);
    }

    @Test
    public void withoutFlashTheScreenIsTheLight() {
        // A system brightness of 51 out of 255 is 0.2, the window brightness expected once the
        // screen light is off again.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        launch();
        assertTrue(activity.screenFlash);
        flipSwitch(true);
        settle(1000);
        // While the screen is the light, the window is at full brightness 1 and the root turns
        // opaque white.
        assertEquals(1f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(0xFFFFFFFF, ((ColorDrawable) activity.findViewById(R.id.root_view).getBackground()).getColor());
        flipSwitch(false);
        settle(1000);
        // Off again, the window returns to the system brightness of 0.2 and the root to opaque
        // black.
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.root_view).getBackground()).getColor());
    }

    @Test
    public void withoutFlashASwitchPushedHalfwayAndBackLeavesTheScreenDark() {
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        launch();
        float x = activity.skin.switchX + 100;
        float y = activity.skin.switchY + 165;
        long down = SystemClock.uptimeMillis();
        // The finger moves 50, 100 and 150 up and back to 50 up, then lifts 50 above the start, so
        // the switch is released partway and must fall back dark.
        float[] moves = {-50, -100, -150, -100, -50};
        activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < moves.length; i++) {
            activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i + 20, MotionEvent.ACTION_MOVE, x, y + moves[i], 0));
        }
        activity.lightSwitchView.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, x, y - 50, 0));
        // 1.5 s of real and looper time lets any settling finish before the screen is checked.
        settle(1500);
        assertEquals(0.2f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(0xFF000000, ((ColorDrawable) activity.findViewById(R.id.root_view).getBackground()).getColor());
    }

    @Test
    public void strobeDialBlinksAtTheLevelIntervalAndTenIsSos() {
        launch("off", "torch");
        final List<Long> changes = new ArrayList<>();
        FlashStateListener listener = new FlashStateListener() {
            @Override
            public void onEvent() {
                changes.add(System.currentTimeMillis());
            }
        };
        // The listener records the wall time of each flash change on the shared manager.
        FlashManager.getInstance().listeners.add(listener);
        // The dial is dragged at half the knob radius, scaled to the screen, starting from x = 10.
        // Each panelPadding width moved adds one level, so 8 steps of one width give level 8.
        float dialY = activity.skin.knobRadius / 2 * activity.scaleY;
        drag(10, dialY, AppSettings.panelPadding, 0, 8);
        assertEquals(8, AppSettings.strobeLevel);
        flipSwitch(true);
        // 1.3 s at 200 ms per half-cycle is about six changes, so at least four are required,
        // leaving slack for thread scheduling.
        settle(1300);
        // Level 8 lights and darkens for 200 ms each.
        assertTrue(changes.size() >= 4);
        // The gap between the first two changes is one lit period, and the 150 to 600 ms range
        // allows for scheduling around the 200 ms target.
        long on = changes.get(1) - changes.get(0);
        assertTrue("on for " + on, on >= 150 && on < 600);

        // Four more panelPadding widths from level 8 land on 10, the SOS level.
        drag(10, dialY, 2 * AppSettings.panelPadding, 0, 2);
        settle(200);
        assertEquals(10, AppSettings.strobeLevel);
        // Changes from level 8 are dropped so that only SOS timings are measured.
        changes.clear();
        settle(3000);
        FlashManager.getInstance().listeners.remove(listener);
        // SOS: short flashes, then long ones.
        List<Long> onTimes = new ArrayList<>();
        for (int i = 0; i + 1 < changes.size(); i++) {
            onTimes.add(changes.get(i + 1) - changes.get(i));
        }
        // Gaps between changes mix lit and dark periods, so only the presence of a gap over 900 ms
        // and one under 400 ms is checked.
        assertTrue(onTimes.toString(), onTimes.stream().anyMatch(t -> t > 900) && onTimes.stream().anyMatch(t -> t < 400));
    }

    @Test
    @Config(qualifiers = "w360dp-h680dp-mdpi")
    public void onASmallScreenTheLitSwitchIsTouchedWhereItIsDrawn() {
        launch("off", "torch");
        // On this mdpi screen, both coordinates are scaled from skin to screen pixels, x by scaleX
        // and y by scaleY.
        float x = (activity.skin.switchX + 100) * activity.scaleX;
        drag(x, (activity.skin.switchY + 165) * activity.scaleY, 0, -50, 6);
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_TORCH));
        drag(x, (activity.skin.switchY + AppSettings.panelOffset + 165) * activity.scaleY, 0, 50, 6);
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_OFF));
    }

    @Test
    public void menuOpensTheSettings() {
        launch("off", "torch");
        // Only a key-down event is dispatched, and it is enough to open the settings.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(FlashlightSetting.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w384dp-h512dp-mdpi")
    public void aFourToThreeScreenGetsLayoutSix() {
        launch("off", "torch");
        // 384 by 512 dp has a 3:4 ratio, and the skin chosen for it ends the knob range at 480.
        assertEquals(480f, activity.skin.knobMaxY, 0f);
    }

    @Test
    public void reopenedAfterQuittingAStrobeTheDialStandsAtItsLevelAndTheOldThreadsEnd() {
        launch("off", "torch");
        float dialY = activity.skin.knobRadius / 2 * activity.scaleY;
        drag(10, dialY, AppSettings.panelPadding, 0, 3);
        assertEquals(3, AppSettings.strobeLevel);
        flipSwitch(true);
        settle(500);
        // Pausing, stopping and destroying the activity mimics quitting while the strobe is
        // blinking at level 3.
        controller.pause().stop().destroy();

        launch("off", "torch");
        // Two seconds give the earlier activity's blink thread time to end before threads are
        // counted.
        settle(2000);
        int blinkThreads = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            blinkThreads += thread instanceof BlinkThread && thread.isAlive() ? 1 : 0;
        }
        // Exactly one live BlinkThread remains after the reopen.
        assertEquals(1, blinkThreads);
        assertFalse(FlashManager.getInstance().flashOn);
        // The reopened screen starts with the flash off, even though the strobe was lit when the
        // app quit.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        // The dial kept level 3 across the reopen, so one more panelPadding width gives 4. The
        // drag adds to the stored level even though it starts at x = 10 again.
        drag(10, activity.skin.knobRadius / 2 * activity.scaleY, AppSettings.panelPadding, 0, 1);
        assertEquals(4, AppSettings.strobeLevel);
    }

    @Test
    public void libraryBroadcastTurnsTheSwitchOffAndTheSwitchLightsAgain() {
        launch("off", "torch");
        flipSwitch(true);
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_TORCH));
        // An explicit broadcast to LibraryReceiver, followed by draining the main looper, where
        // broadcasts are delivered.
        activity.sendBroadcast(new Intent(activity, LibraryReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_OFF));
        // Both the view's lit flag and the global active flag are cleared by the broadcast.
        assertFalse(activity.lightSwitchView.lightActive);
        assertFalse(Globals.isActive);
        settle(300);
        flipSwitch(true);
        // The switch still works after being turned off from outside.
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_TORCH));
    }

    @Test
    public void lightIsOnAtStartAndOffAfterQuit() {
        // Set before launch, because the activity reads it when it starts.
        AppSettings.ledOnAtStart = 1;
        launch("off", "torch");
        assertTrue(waitFlash(Camera.Parameters.FLASH_MODE_TORCH));
        controller.pause().stop().destroy();
        // Checked straight after destroy with no settling, so the flash must already be off when
        // the destroy call returns.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
        assertFalse(FlashManager.getInstance().flashOn);
    }
}
