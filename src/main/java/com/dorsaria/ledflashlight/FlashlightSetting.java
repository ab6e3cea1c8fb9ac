/*
 * Settings screen that lists its options through SettingsAdapter, passes row clicks to
 * SettingItemClickListener, and keeps the display awake while it is shown. onStart acquires a full
 * wake lock, sets the button backlight to full and opens a Flurry session. onStop releases that
 * lock, logs the current AppSettings flags as a quit event and ends the session, so the two
 * callbacks must stay paired. The static sendFeedbackEmail builds a mail intent whose subject and
 * body carry the app version and device details.
 */
package com.dorsaria.ledflashlight;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ListView;

import com.dorsaria.adapter.SettingsAdapter;
import com.dorsaria.ledflashlight.panel.R;

import java.util.HashMap;
import java.util.Map;

public class FlashlightSetting extends Activity {
    
    /**
     * Assigned in onStart and released then set to null in onStop, so it is non-null only while
     * the activity is started.
     */
    private PowerManager.WakeLock wakeLock;

    // Opens a mail app with a feedback message that describes the app version and device.
    static void sendFeedbackEmail(FlashlightSetting setting) {
        Uri uri = Uri.parse("mailto:feedback@mail.example");
        StringBuffer body = new StringBuffer();
        body.append(setting.getResources().getString(R.string.problem_tip));
        body.append("\n");
        body.append("\n");
        PackageManager packageManager = setting.getPackageManager();
        try {
            // If looking up this app's own package fails, the version line is left out and the
            // body goes straight on to the device line.
            body.append("Version name: " + packageManager.getPackageInfo(setting.getPackageName(), 0).versionName
                    + "\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // StringBuffer.append returns the same buffer, so text and body are one object holding the
        // tip, a blank line, the version and the device.
        StringBuffer text = body.append("Device: " + Build.DEVICE + "\n");
        // ACTION_SENDTO with a mailto URI limits handlers to mail apps. If none is installed,
        // startActivity throws ActivityNotFoundException, which is caught and logged below.
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        // The subject is the email_title string, a dash, then manufacturer, model, brand and OS
        // release joined by slashes.
        String subject = setting.getResources().getString(R.string.email_title) + "-"
                + Build.MANUFACTURER + "/" + Build.MODEL + "/"
                + Build.BRAND + "/"
                + Build.VERSION.RELEASE;
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        try {
            setting.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        // Works together with the wake lock taken in onStart so the screen does not dim while
        // settings are open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        ListView listView = (ListView)findViewById(R.id.setting_items);
        SettingsAdapter sAdapter = new SettingsAdapter(getApplicationContext());
        listView.setAdapter(sAdapter);
        // With focusable children turned off, a tap on a row reaches the item click listener
        // instead of a child view.
        listView.setItemsCanFocus(false);
        listView.setOnItemClickListener(new SettingItemClickListener(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Menu and back both close the screen and report the key as handled; any other key goes to
        // the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_BACK:
                finish();
                consumed = true;
                break;
        }
        return consumed ? true : super.onKeyDown(keyCode, event);
    }
    
    @Override
    protected void onStart()
    {
        super.onStart();
        
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = mgr.newWakeLock(
            PowerManager.FULL_WAKE_LOCK, getClass().getCanonicalName());
        wakeLock.acquire();

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The value 1 is full backlight brightness on the 0 to 1 scale.
        params.buttonBrightness = 1;
        getWindow().setAttributes(params);
        
        com.flurry.android.FlurryAgent.onStartSession(getApplicationContext());
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        
        // Relies on onStart having acquired a new lock; a fresh lock is created on each start.
        wakeLock.release();
        wakeLock = null;
        // Each setting stored as an int is reported as on only when it equals exactly 1; any other
        // value reads as off.
        String userType = com.dorsaria.display.AppSettings.firstRun?"NewUser":"OldUser";
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserType = ", userType);
        params.put("LED on when app starts", (1 == com.dorsaria.display.AppSettings.ledOnAtStart)?"on":"off");
        params.put("LED off when app quits", (1 == com.dorsaria.display.AppSettings.ledOffAtQuit)?"on":"off");
        params.put("Enable sound", (1 == com.dorsaria.display.AppSettings.soundOn)?"on":"off");
        com.flurry.android.FlurryAgent.logEvent("app_quit withParmeters:" , params);
        com.flurry.android.FlurryAgent.onEndSession(getApplicationContext());
    }
    
}
