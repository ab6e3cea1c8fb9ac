/*
 * Checks that a user with a French locale must confirm consent, and that the positive button of
 * the consent dialog records acceptance. The acceptance is seen both in the framework consent
 * state and in the helper's own reading. The JVM default locale is changed inside the test and put
 * back afterwards, because it is shared by the whole test process.
 */
package com.dorsaria.charging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.tormerio.app.framework.GdprConsent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "fr-rFR")
public class GdprUtilsTest {
    /**
     * Captured when the test instance is built, before the test changes it, so that the After hook
     * can restore it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void aGdprUserConfirmsInTheConsentDialogAndIsAccepted() {
        Locale.setDefault(Locale.FRANCE);
        assertTrue(GdprUtils.isToBeConfirmed());
        GdprUtils.showConsentDialog(Robolectric.setupActivity(Activity.class));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper tasks due within the next 200 ms, so work posted by the click has
        // finished before the state is read.
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(GdprConsent.ConsentState.ACCEPTED, GdprConsent.getConsentState());
        assertTrue(GdprUtils.isAccepted());
    }
}
