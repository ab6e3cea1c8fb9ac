/*
 * Runs one screen of the app as a JUnit test and reports what it shows. A system property names an
 * activity class or a broadcast action, and show() turns it into a started activity. It then idles
 * the main looper, prints each visible text and renders the window into a PNG file. Native
 * graphics mode and the fixed w360dp-h640dp-xhdpi qualifier give real pixels at a set size: at
 * xhdpi, twice the dp size, the image is 720x1280.
 */
package com.dorsaria.ledflashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start command: mvn -q test -Dtest=LaunchScreen [-Dlaunch=ActivityClass|broadcast.action]
 * starts the screen through the manifest's Application (with the loopback ad server up), prints its
 * texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchScreen {

    @Test
    public void launch() throws Exception {
        // The ad server the app's AdCaffe client asks, on loopback.
        com.ad.adcaffe.AdCaffeServer server = com.ad.adcaffe.AdCaffeServer.start();
        // The finally block stops the server even when show() throws.
        try {
            show(System.getProperty("launch", "FlashlightActivity"));
        } finally {
            server.stop();
        }
    }

    private void show(String launch) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        try {
            // A name without a dot is looked up in this test's package, so "AboutActivity" becomes
            // com.dorsaria.ledflashlight.AboutActivity. A dotted name is used as it stands. A name
            // that loads no class falls to the catch and is treated as a broadcast action.
            intent = new Intent(app, Class.forName(launch.contains(".") ? launch : getClass().getPackage().getName() + "." + launch));
        } catch (ClassNotFoundException e) {
            // A broadcast action: deliver it and show the screen it starts.
            app.sendBroadcast(new Intent(launch).setPackage(app.getPackageName()));
            // Idling delivers the broadcast to its receivers. Any activity they start is only
            // queued, so it is read back on the next line.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
            // Null means that no receiver started an activity, so there is nothing to render.
            if (intent == null) {
                System.out.println("No screen started by " + launch);
                return;
            }
        }
        // Builds whichever class the intent names and hands it that intent, so the extras reach
        // the activity. asSubclass throws if the class is not an Activity.
        Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        // Runs posted work that falls due within one second, so that UI shown after a delay
        // appears in the output.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View root = activity.getWindow().getDecorView();
        System.out.println("Screen " + activity.getClass().getName() + " shows:");
        printTexts(root);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Measures and lays out at the full display size, which is 720x1280 pixels here, so that
        // draw has bounds matching the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the Maven module root when the
        // test is run through mvn.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
        if (activity instanceof FlashlightActivity) {
            ((FlashlightActivity) activity).destroyed = true;
        }
    }

    /**
     * Walks the view tree depth first and prints each non-empty TextView. A view that is INVISIBLE
     * or GONE is skipped together with its whole subtree, even when its children are themselves
     * set visible.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
