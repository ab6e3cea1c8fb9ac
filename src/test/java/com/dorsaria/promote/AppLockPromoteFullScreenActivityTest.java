/*
 * Puts a promotion into the in-memory config and loads it through PromoteManager. It then checks
 * the full-screen promote page: its title, the link its button opens, and the installed status
 * stored when a package-added broadcast names the promoted package. The @After method removes the
 * whole Application section, so the injected config stays out of other tests.
 */
package com.dorsaria.promote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.HSApplication;
import com.tormerio.commons.config.HSConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLockPromoteFullScreenActivityTest {

    @After
    public void dropPromoteConfig() {
        HSConfig.getConfigMap().remove("Application");
    }

    @SuppressWarnings("unchecked")
    @Test
    public void anActivePromotionIsShownOpensItsLinkAndItsInstallIsMarked() {
        Map<String, Object> enable = new HashMap<>();
        enable.put("Time", "2000-01-01");
        enable.put("After", true);
        Map<String, Object> colorPhone = new HashMap<>();
        colorPhone.put("Enable", enable);
        colorPhone.put("MaxShowTime", 3);
        colorPhone.put("Title", "Color Phone");
        colorPhone.put("Detail", "Colorful call screens");
        colorPhone.put("ButtonText", "Get it");
        colorPhone.put("PromoteAppPackageName", "com.example.colorphone");
        colorPhone.put("LinkUrl", "https://colorphone.example/get");
        // The nesting is Application, then Promote, then ColorPhone. The ColorPhone key reappears
        // in the preference key "AppTarget_ColorPhone_status" read at the end.
        Map<String, Object> promote = new HashMap<>();
        promote.put("ColorPhone", colorPhone);
        Map<String, Object> application = new HashMap<>();
        application.put("Promote", promote);
        ((Map<String, Object>) HSConfig.getConfigMap()).put("Application", application);

        // Loads after injecting and before building the page, so the page sees this promotion.
        PromoteManager.getInstance().loadConfig();
        AppLockPromoteFullScreenActivity screen = Robolectric.buildActivity(AppLockPromoteFullScreenActivity.class).setup().get();
        assertEquals("Color Phone", ((TextView) screen.findViewById(R.id.dialog_title)).getText().toString());
        screen.findViewById(R.id.promote_page_ok).performClick();
        assertEquals("https://colorphone.example/get", shadowOf(screen).getNextStartedActivity().getDataString());

        // setClass makes the broadcast explicit, so only PackageAddReceiver receives it. The
        // package URI carries the same name as PromoteAppPackageName.
        HSApplication.getContext().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.colorphone"))
                .setClass(HSApplication.getContext(), PackageAddReceiver.class));
        ShadowLooper.idleMainLooper();
        // getInt returns 0 when the key was never written.
        assertEquals(PromoteTarget.STATUS_INSTALLED, PromotePrefs.getPrefs().getInt("AppTarget_ColorPhone_status", 0));
    }
}
