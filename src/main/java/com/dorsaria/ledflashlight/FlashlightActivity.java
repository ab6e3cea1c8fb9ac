package com.dorsaria.ledflashlight;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.tormerio.app.framework.activity.HSAppCompatActivity;
import com.tormerio.flash.FlashManager;
import com.dorsaria.AutopilotConfig;
import com.dorsaria.ads.AdManager;
import com.dorsaria.brightness.BrightnessManager;
import com.dorsaria.brightness.SystemBrightness;
import com.dorsaria.charging.ChargingHelper;
import com.dorsaria.charging.GdprUtils;
import com.dorsaria.content.LottieIconController;
import com.dorsaria.display.AppSettings;
import com.dorsaria.display.LedPanelSkin;
import com.dorsaria.display.SoundEffects;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.view.BlinkThread;
import com.dorsaria.view.LightSwitchView;

/**
 * The flashlight panel: LED skin, switch, strobe dial and LED digit. The light is the camera torch
 * through FlashManager, or the screen itself (white, full brightness) on a device without a flash.
 */
public class FlashlightActivity extends HSAppCompatActivity {
    private static FlashlightActivity instance;

    /**
     * Set in onDestroy; BlinkThread and LightSwitchView's step thread run until then.
     */
    public boolean destroyed;
    public boolean isForeground;
    /**
     * The screen is the light: no camera flash could be opened.
     */
    public boolean screenFlash;
    public boolean contentLaunched;
    public LightSwitchView lightSwitchView;
    public View flashOverlay;
    public LedPanelSkin skin;
    /**
     * Screen pixels per skin unit.
     */
    public float scaleX;
    public float scaleY;
    /**
     * Right edge of the dial's touch area, in screen pixels.
     */
    public float dialRight;

    private BrightnessManager brightnessManager;
    SoundEffects soundEffects;
    private AdController ads;

    /**
     * The current screen; it stays set after onDestroy, so the panel threads can see destroyed.
     */
    public static FlashlightActivity getInstance() {
        return instance;
    }

    static Animator createStartAnimation(View view) {
        return ObjectAnimator.ofPropertyValuesHolder(view, PropertyValuesHolder.ofFloat(View.SCALE_X, 0f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 0f, 1f)).setDuration(400L);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.activity_flashlight);
        flashOverlay = findViewById(R.id.flash_overlay);

        ChargingHelper.incrementMainViewShowTimes();
        ChargingHelper.updateCompassEnabledPref();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        loadSkin(dm.widthPixels, dm.heightPixels);
        scaleX = (float) dm.widthPixels / skin.backgroundBitmap.getWidth();
        scaleY = (float) dm.heightPixels / skin.backgroundBitmap.getHeight();
        dialRight = skin.knobMaxY * scaleX;

        soundEffects = new SoundEffects(this);
        initLight();
        // On at start: the switch view starts in the on position and BlinkThread lights it.
        if (AppSettings.ledOnAtStart == 1) {
            AppSettings.lightState = 1;
        }
        lightSwitchView = new LightSwitchView(this);
        ((ViewGroup) findViewById(R.id.panel_container)).addView(lightSwitchView);
        lightSwitchView.setToggleListener(new LightSwitchView.ToggleListener() {
            @Override
            public void onLightOff() {
                if (AutopilotConfig.ExitAdSettings.isShowWhenTurnOffFlashlight()) {
                    showFullScreenAd(false);
                }
            }
        });
        new BlinkThread(lightSwitchView).start();
        if (GdprUtils.isToBeConfirmed()) {
            GdprUtils.showConsentDialog(this);
        } else {
            onGdprResult();
        }
        new LottieIconController(this).updateIcon();
        View iconContainer = findViewById(R.id.lottie_icon_container);
        iconContainer.post(new StartAnimationRunnable(this, iconContainer));
    }

    /**
     * Picks the first skin layout whose height to width ratio reaches the screen's (4:3 is taken to
     * ratioStandard's two decimals); narrow 16:9 screens get the 480 wide layout 9, wider or taller
     * ones layout 12.
     */
    private void loadSkin(int width, int height) {
        skin = new LedPanelSkin();
        BitmapFactory.Options options = new BitmapFactory.Options();
        float ratio = (float) height / width;
        if (Math.round(ratio * 100) / 100f <= AppSettings.ratioStandard) {
            skin.loadLayout6(getResources(), options);
        } else if (ratio <= AppSettings.ratioSquare) {
            skin.loadLayout4(getResources(), options);
        } else if (ratio <= AppSettings.ratioTablet) {
            skin.loadLayout11(getResources(), options);
        } else if (ratio <= AppSettings.ratioWide) {
            skin.loadLayout8(getResources(), options);
        } else if (ratio < AppSettings.ratioTall && width < 720) {
            skin.loadLayout9(getResources(), options);
        } else {
            skin.loadLayout12(getResources(), options);
        }
    }

    /**
     * Uses the camera flash when it opens, otherwise the screen.
     */
    private void initLight() {
        brightnessManager = new BrightnessManager();
        FlashManager flash = FlashManager.getInstance();
        screenFlash = !flash.isAvailable();
        // With the torch BlinkThread drives the light itself; the screen is driven on the UI thread.
        AppSettings.useTorch = !screenFlash;
        if (screenFlash) {
            SystemBrightness screen = new SystemBrightness();
            screen.saveBrightness();
            brightnessManager.strategy = screen;
            BrightnessManager.strategyEnabled = true;
        } else {
            brightnessManager.fallbackController = flash;
        }
    }

    /**
     * Menu opens the settings.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            startActivity(new Intent(this, FlashlightSetting.class));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        if (AutopilotConfig.ExitAdSettings.isShowWhenAppExit()) {
            showFullScreenAd(true);
        }
        super.onBackPressed();
    }

    /**
     * The exit or turn-off full-screen ad, within AdManager's session and day limits.
     */
    private void showFullScreenAd(boolean isExit) {
        AdManager adManager = AdManager.getInstance();
        if (adManager.shouldShow(isExit) && adManager.showFullScreenAd(this, "FullScreen")) {
            adManager.onAdShown(isExit);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Off at quit.
        if (AppSettings.ledOffAtQuit == 1) {
            AppSettings.lightState = 0;
            release();
        }
        super.onDestroy();
    }

    public void lightOn() {
        brightnessManager.showWhiteScreen();
    }

    public void lightOff() {
        brightnessManager.showBlackScreen();
        brightnessManager.restoreBrightness();
    }

    public void blinkOff() {
        brightnessManager.showBlackScreen();
    }

    /**
     * Frees the torch, or gives the screen its own brightness back.
     */
    public void release() {
        brightnessManager.release();
    }

    public boolean canTurnOn() {
        return screenFlash || FlashManager.getInstance().isAvailable();
    }

    /**
     * Other controls take no touches while the light is on.
     */
    public void setControlsEnabled(boolean enabled) {
        ViewGroup icons = (ViewGroup) findViewById(R.id.lottie_icon_container);
        for (int i = 0; i < icons.getChildCount(); i++) {
            icons.getChildAt(i).setEnabled(enabled);
        }
    }

    /**
     * 1 switch toggle, 2 dial step, 3 dial end.
     */
    public void playSound(int sound) {
        soundEffects.soundPool.play(soundEffects.soundIds.get(sound), 1f, 1f, 0, 0, 1f);
    }

    /**
     * Asked on every switch change; AdController's shared delay decides whether one appears.
     */
    public void showInterstitial() {
        if (ads != null) {
            ads.displayFullScreenAd();
        }
    }

    /**
     * The torch was turned off from elsewhere (the notification toolbar): the switch goes back off.
     */
    public void onFlashlightTurnedOff() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppSettings.lightState = 0;
                lightSwitchView.reset();
                lightSwitchView.invalidate();
            }
        });
    }

    /**
     * Ads start once a GDPR user has answered the consent dialog, at once for everyone else.
     */
    public void onGdprResult() {
        ads = new AdController(this);
        ads.initAds(true);
    }
}
