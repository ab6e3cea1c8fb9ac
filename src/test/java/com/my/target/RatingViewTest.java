/*
 * Draws a RatingView into a bitmap with native graphics and reads one pixel inside its last star.
 * It checks that this pixel changes when the rating goes from 1 to 5. The helper draws twice with
 * a looper drain in between, because the star bitmap is only ready after a posted task has run.
 */
package com.my.target;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RatingViewTest {

    private static int centerOfLastStar(RatingView view) {
        Bitmap bitmap = Bitmap.createBitmap(100, 20, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // the bitmap is built in a posted task, then drawn on the next pass
        shadowOf(Looper.getMainLooper()).idle();
        view.draw(new Canvas(bitmap));
        // Returns the pixel as a packed ARGB int, compared directly against the expected colour
        // values.
        return bitmap.getPixel(90, 12);
    }

    @Test
    public void aNewRatingIsDrawnInsteadOfTheOldOne() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RatingView view = new RatingView(activity);
        view.setStarSize(20);
        // posted tasks run once the view is attached
        activity.setContentView(view);
        view.setRating(1.0f);
        // With one star the last star is drawn unfilled; setting five must redraw it filled, so a
        // different pixel value is expected.
        assertEquals(-3355444, centerOfLastStar(view));

        view.setRating(5.0f);
        assertEquals(-552162, centerOfLastStar(view));
    }
}
