/*
 * Draws the flashlight panel (background, sliding switch, level dial, digit and beam indicator)
 * and turns touch gestures on it into light state. A GestureDetector feeds onDown, which picks the
 * dial or the switch as the gesture's target, and onScroll, which moves that control. onScroll
 * also changes AppSettings.strobeLevel and sets flags such as lit, lightActive and offRequested,
 * and ACTION_UP in onTouchEvent snaps the control to a rest position. BlinkThread polls these
 * public flags to drive the torch, while uiHandler carries turn-on, blink-off, turn-off and
 * overlay-fade requests to the thread that built the view. A thread started by the constructor
 * counts the digit through levels when the dial hits either end.
 */
package com.dorsaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.tormerio.app.alerts.impl.Alert;
import com.tormerio.app.alerts.impl.AlertManager;
import com.dorsaria.charging.EventLogger;
import com.dorsaria.config.TouchState;
import com.dorsaria.display.AppSettings;
import com.dorsaria.display.LedPanelSkin;
import com.dorsaria.ledflashlight.FlashlightActivity;

public final class LightSwitchView extends View implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener, View.OnClickListener {

    static class LightHandler extends Handler {

    }

    /**
     * Told by setLightState when the stored light state changes to off.
     */
    public interface ToggleListener {

        void onLightOff();

    }

    /**
     * Created in the constructor, so it is bound to that thread's Looper. Message codes are: 0
     * turn on, 1 blink off, 2 turn off and reset the switch, 3 fade the overlay in then turn on, 4
     * turn off then fade the overlay out.
     */
    public Handler uiHandler;
    /**
     * Chosen by onDown for the current gesture and cleared on ACTION_UP. onScroll moves only the
     * control whose flag is set.
     */
    public boolean dialTouched;
    public boolean switchTouched;
    /**
     * Marks that a turn-on was issued from the switch. Together with lightActive, it decides
     * whether moving back to off must send an off action.
     */
    public boolean lit;
    /**
     * Consumed and cleared by BlinkThread, which then performs the off action.
     */
    public boolean offRequested;
    /**
     * While true, BlinkThread keeps the light on, blinking or flashing SOS according to
     * strobeLevel.
     */
    public boolean lightActive;
    /**
     * Vertical shift of the switch and indicator images, in skin units. onScroll keeps it between
     * panelOffset (on end) and 0 (off end) and treats panelOffset / 2 as the toggle point.
     */
    public float beamOffset;
    /**
     * offReady means the switch rests on the off side, and switchedOn that it has gone to the on
     * side. onScroll uses them so each crossing of the midpoint toggles only once.
     */
    public boolean offReady;
    public boolean switchedOn;
    /**
     * Makes draw show the indicator. BlinkThread clears and sets it so the indicator flashes with
     * the light.
     */
    public boolean showBeam;
    public boolean levelAdvanced;

    private GestureDetector gestureDetector;
    private ToggleListener toggleListener;
    private float sliderOffset;// touch control used to move around
    private int currentLevel;// the mode min is 0, this is a linear scale
    /**
     * Half of one level's width. On release, the dial moves a level only if the knob sits at least
     * this far from the current level's position.
     */
    private float stepThreshold;
    /**
     * Limits the sound at the dial's ends to once per gesture. Release clears it.
     */
    private boolean feedbackSent;
    /**
     * directionUp and stepsRemaining drive the stepping thread. Both are written under this view's
     * monitor.
     */
    private boolean directionUp;
    private int stepsRemaining;
    private boolean rateShown;
    /**
     * Makes the SOS-shown event log once each time the dial arrives at level 10.
     */
    private boolean sosShown = false;
    private PaintFlagsDrawFilter drawFilter;
    private Paint paint;
    private Matrix matrix;
    /**
     * Set only by the device check in the constructor and read by BlinkThread.
     */
    boolean slowDevice = false;

    public LightSwitchView(Context context) {
        super(context);
        gestureDetector = null;
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The view is its own gesture and double-tap listener, and onTouchEvent feeds every event
        // to this detector.
        gestureDetector = new GestureDetector(this);
        gestureDetector.setOnDoubleTapListener(this);

        // Adds anti-aliasing and bitmap filtering to every draw on the canvas, since each skin
        // bitmap is drawn scaled.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint();
        matrix = new Matrix();

        this.lit = false;
        this.offReady = true;
        this.switchedOn = false;
        this.offRequested = false;
        this.lightActive = false;
        this.showBeam = false;
        this.directionUp = false;
        this.stepsRemaining = 0;
        // Keeps sliderOffset == currentLevel * panelPadding, the rule the release snap in
        // onTouchEvent restores; a reopened panel's dial stands at the level its digit shows.
        this.sliderOffset = AppSettings.panelPadding * AppSettings.strobeLevel;
        this.currentLevel = AppSettings.strobeLevel;
        this.stepThreshold = AppSettings.panelPadding / 2;

        // handleMessage runs on the Looper of the thread that created the view. That is where the
        // handler path makes its light and control calls.
        uiHandler = new LightHandler() {
            public void handleMessage(Message message) {
                super.handleMessage(message);
                switch (message.what) {
                    default:
                        return;
                    // Serves BlinkThread's handler path and the end of a fade-in. In the fade-in
                    // case, this is what sets lightActive.
                    case 0:
                        FlashlightActivity.getInstance().setControlsEnabled(false);
                        FlashlightActivity.getInstance().lightOn();
                        LightSwitchView.this.lightActive = true;
                        LightSwitchView.this.showBeam = true;
                        LightSwitchView.this.postInvalidate();
                        return;
                    // Only the LED goes dark. The switch flags stay unchanged because the blink
                    // goes on.
                    case 1:
                        FlashlightActivity.getInstance().blinkOff();
                        return;
                    // Full off, used by BlinkThread's handler path and at the end of a fade-out.
                    // In the fade-out case, lightOff runs a second time after case 4.
                    case 2:
                        FlashlightActivity.getInstance().setControlsEnabled(true);
                        FlashlightActivity.getInstance().lightOff();
                        LightSwitchView.this.showBeam = false;
                        LightSwitchView.this.beamOffset = 0.0F;
                        LightSwitchView.this.lightActive = false;
                        LightSwitchView.this.offReady = true;
                        LightSwitchView.this.switchedOn = false;
                        LightSwitchView.this.lit = false;
                        LightSwitchView.this.postInvalidate();
                        return;
                    case 3: {
                        // fade the white overlay in before the light turns on
                        AnimationSet lAnimSet = new AnimationSet(true);
                        // setFillAfter keeps the final alpha after the 700 ms animation ends
                        // instead of snapping back.
                        Object animation = new AlphaAnimation(0.0F, 1.0F);
                        ((AlphaAnimation) animation).setDuration(700L);
                        ((Animation) animation).setFillAfter(true);
                        ((Animation) animation).setInterpolator(new AccelerateInterpolator());
                        lAnimSet.addAnimation((Animation) animation);
                        // FadeListener hides the overlay and sends message 0 when the fade-in
                        // ends, so the light turns on only after the fade.
                        lAnimSet.setAnimationListener(new FadeListener(LightSwitchView.this, true));
                        FlashlightActivity.getInstance().flashOverlay.setVisibility(View.VISIBLE);
                        FlashlightActivity.getInstance().flashOverlay.startAnimation(lAnimSet);
                        return;
                    }
                    // The light goes off and the switch resets before the fade starts. When the
                    // fade-out ends, FadeListener sends message 2, which repeats the off call and
                    // the reset.
                    case 4: {
                        FlashlightActivity.getInstance().setControlsEnabled(true);
                        FlashlightActivity.getInstance().lightOff();
                        LightSwitchView.this.showBeam = false;
                        LightSwitchView.this.beamOffset = 0.0F;
                        LightSwitchView.this.lightActive = false;
                        LightSwitchView.this.offReady = true;
                        LightSwitchView.this.switchedOn = false;
                        LightSwitchView.this.lit = false;
                        // fade the white overlay out after the light turns off
                        AnimationSet lAnimSet = new AnimationSet(true);
                        Object animation = new AlphaAnimation(1.0F, 0.0F);
                        ((AlphaAnimation) animation).setDuration(700L);
                        ((Animation) animation).setFillAfter(true);
                        ((Animation) animation).setInterpolator(new AccelerateInterpolator());
                        lAnimSet.addAnimation((Animation) animation);
                        lAnimSet.setAnimationListener(new FadeListener(LightSwitchView.this, false));
                        FlashlightActivity.getInstance().flashOverlay.setVisibility(View.VISIBLE);
                        FlashlightActivity.getInstance().flashOverlay.startAnimation(lAnimSet);
                        return;
                    }
                }
            }
        };
        this.slowDevice = false;
        // Matches one device by manufacturer and model name. On it, BlinkThread moves 50 ms of
        // each SOS flash from the on phase to the off phase.
        if (Build.MANUFACTURER.equalsIgnoreCase("Samsung") && Build.MODEL.equals("GT-S5830")) {
            this.slowDevice = true;
        }
        // setLightState stores 1 in lightState when the light is turned on, so a recreated view
        // starts in the on position.
        if (AppSettings.lightState == 1) {
            // Restores the on rest position: switch at panelOffset, beam shown, and lightActive
            // set so BlinkThread turns the light on again.
            this.beamOffset = AppSettings.panelOffset;
            this.showBeam = true;
            this.lightActive = true;
            this.offReady = false;
            this.switchedOn = true;
            this.lit = true;
        }

        // Steps the LED level one unit every 50 ms after onScroll clamps the dial at an end. It
        // stops once the activity it was started for is destroyed.
        final FlashlightActivity activity = FlashlightActivity.getInstance();
        new Thread() {
            public void run() {
                super.run();
                while (!activity.destroyed) {
                    // Uses the same monitor as the synchronized onScroll and the release blocks in
                    // onTouchEvent. A drag that sets stepsRemaining to 0 therefore stops the
                    // countdown without a step slipping in between.
                    synchronized (LightSwitchView.this) {
                        if (LightSwitchView.this.stepsRemaining > 0) {
                            // Going up from level 4 with maxLevel 10 gives 6 steps, showing 5, 6, …
                            // 10. Going down from 4 shows 3, 2, 1, 0.
                            if (LightSwitchView.this.directionUp) {
                                LightSwitchView.this.stepsRemaining -= 1;
                                // onScroll has already stored maxLevel in strobeLevel. This
                                // overwrites it with the intermediate values and lands on maxLevel
                                // when stepsRemaining reaches 0. Going down, the count itself is
                                // the level shown, ending on 0.
                                AppSettings.strobeLevel = (AppSettings.maxLevel - LightSwitchView.this.stepsRemaining);
                            } else {
                                LightSwitchView.this.stepsRemaining -= 1;
                                AppSettings.strobeLevel = LightSwitchView.this.stepsRemaining;
                            }
                            LightSwitchView.this.postInvalidate();
                        }
                    }
                    try {
                        // 50 ms per step, so a sweep across 10 levels takes about half a second.
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                }
            }
        }.start();
    }

    /**
     * Also moves the dial back to level 0 and clears rateShown. AppSettings.strobeLevel is left
     * unchanged.
     */
    public void reset() {
        this.showBeam = false;
        this.lightActive = false;
        this.showBeam = false;
        this.sliderOffset = 0;
        this.currentLevel = 0;
        this.beamOffset = 0.0F;
        this.offReady = true;
        this.switchedOn = false;
        this.lit = false;
        this.rateShown = false;
    }

    /**
     * Paints each layer by placing its bitmap in skin coordinates and then scaling by the
     * activity's scaleX and scaleY. All offsets, such as beamOffset and sliderOffset, are
     * therefore in unscaled skin units.
     */
    public final void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.setDrawFilter(drawFilter);

        matrix.reset();
        matrix.postTranslate(0, 0);
        matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
        canvas.drawBitmap(FlashlightActivity.getInstance().skin.backgroundBitmap, matrix, paint);

        matrix.reset();
        // The switch image moves vertically by beamOffset.
        matrix.postTranslate(FlashlightActivity.getInstance().skin.switchX, FlashlightActivity.getInstance().skin.switchY + beamOffset);
        matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
        canvas.drawBitmap(FlashlightActivity.getInstance().skin.switchBitmap, matrix, paint);

        matrix.reset();
        // The knob moves horizontally by sliderOffset. The shadow drawn next stays fixed.
        matrix.postTranslate(FlashlightActivity.getInstance().skin.knobLimitY + sliderOffset, FlashlightActivity.getInstance().skin.knobTravel);
        matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
        canvas.drawBitmap(FlashlightActivity.getInstance().skin.knobBitmap, matrix, paint);

        matrix.reset();
        matrix.postTranslate(FlashlightActivity.getInstance().skin.knobOffsetX, FlashlightActivity.getInstance().skin.knobOffsetY);
        matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
        canvas.drawBitmap(FlashlightActivity.getInstance().skin.knobShadowBitmap, matrix, paint);

        matrix.reset();
        // The SOS image is placed at a different x than the digit images.
        if (AppSettings.strobeLevel == 10) {
            matrix.postTranslate(FlashlightActivity.getInstance().skin.digitWidth, FlashlightActivity.getInstance().skin.digitStartY);
        } else {
            matrix.postTranslate(FlashlightActivity.getInstance().skin.digitStartX, FlashlightActivity.getInstance().skin.digitStartY);
        }

        matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
        LedPanelSkin skin = FlashlightActivity.getInstance().skin;
        Bitmap ledImage;
        switch (AppSettings.strobeLevel) {
            case 0:
                ledImage = skin.digit0Bitmap;
                break;
            case 1:
                ledImage = skin.digit1Bitmap;
                break;
            case 2:
                ledImage = skin.digit2Bitmap;
                break;
            case 3:
                ledImage = skin.digit3Bitmap;
                break;
            case 4:
                ledImage = skin.digit4Bitmap;
                break;
            case 5:
                ledImage = skin.digit5Bitmap;
                break;
            case 6:
                ledImage = skin.digit6Bitmap;
                break;
            case 7:
                ledImage = skin.digit7Bitmap;
                break;
            case 8:
                ledImage = skin.digit8Bitmap;
                break;
            case 9:
                ledImage = skin.digit9Bitmap;
                break;
            case 10:
                ledImage = skin.sosBitmap;
                break;
            // Any level outside 0..10 shows the 0 image.
            default:
                ledImage = skin.digit0Bitmap;
                break;
        }
        canvas.drawBitmap(ledImage, matrix, paint);

        // The indicator follows the switch by beamOffset and appears only while showBeam is set.
        if (showBeam) {
            matrix.reset();
            matrix.postTranslate(FlashlightActivity.getInstance().skin.indicatorX, FlashlightActivity.getInstance().skin.indicatorY + beamOffset);
            matrix.postScale(FlashlightActivity.getInstance().scaleX, FlashlightActivity.getInstance().scaleY);
            canvas.drawBitmap(FlashlightActivity.getInstance().skin.indicatorBitmap, matrix, paint);
        }
    }

    public final ToggleListener getToggleListener() {
        return toggleListener;
    }

    public final void onClick(View v) {

    }

    public final boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    public final boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * Hit-tests in screen pixels by scaling the skin rectangles. The dial is tested first, and a
     * dial hit skips the switch test. onTouchEvent ignores the detector's result, so the false
     * returned here has no effect there.
     */
    public final boolean onDown(MotionEvent e) {
        boolean switchHit = false;
        dialTouched = false;
        switchTouched = false;
        boolean dialHit;
        // Dial area runs from knobLimitY * scaleX to dialRight horizontally, and from knobTravel
        // for knobRadius vertically, both scaled by scaleY.
        if (e.getX() >= FlashlightActivity.getInstance().skin.knobLimitY * FlashlightActivity.getInstance().scaleX && e.getX() <= FlashlightActivity.getInstance().dialRight && e.getY() >= FlashlightActivity.getInstance().skin.knobTravel * FlashlightActivity.getInstance().scaleY && e.getY() <= FlashlightActivity.getInstance().skin.knobTravel * FlashlightActivity.getInstance().scaleY + FlashlightActivity.getInstance().skin.knobRadius * FlashlightActivity.getInstance().scaleY) {
            dialTouched = true;
            dialHit = true;
        } else {
            dialHit = false;
        }
        // The switch rectangle is shifted by beamOffset, so it follows the switch where it is
        // drawn.
        if (!dialHit && e.getX() >= FlashlightActivity.getInstance().skin.switchX * FlashlightActivity.getInstance().scaleX && e.getX() <= FlashlightActivity.getInstance().skin.switchX * FlashlightActivity.getInstance().scaleX + FlashlightActivity.getInstance().skin.switchWidth * FlashlightActivity.getInstance().scaleX && e.getY() >= FlashlightActivity.getInstance().skin.switchY * FlashlightActivity.getInstance().scaleY + beamOffset * FlashlightActivity.getInstance().scaleY && e.getY() <= FlashlightActivity.getInstance().skin.switchY * FlashlightActivity.getInstance().scaleY + beamOffset * FlashlightActivity.getInstance().scaleY + FlashlightActivity.getInstance().skin.switchHeight * FlashlightActivity.getInstance().scaleY) {
            switchTouched = true;
            switchHit = true;
        }
        if (!dialHit && !switchHit) {
            dialTouched = false;
            switchTouched = false;
        }
        return false;
    }

    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    public final void onLongPress(MotionEvent e) {

    }

    /**
     * Synchronized on the view, like the stepping thread, because it writes stepsRemaining,
     * directionUp and strobeLevel. The dial part follows the finger horizontally and changes the
     * level. The switch part follows it vertically and toggles the light.
     */
    public final synchronized boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean handled = false;
        if (dialTouched) {
            // GestureDetector reports distanceX as the previous position minus the current one.
            // Subtracting it moves the knob with the finger, so a drag to the right raises
            // sliderOffset.
            sliderOffset -= distanceX;
            if (sliderOffset <= 0.0F) {
                new StringBuilder("lTempIndex = 0; f == ").append(sliderOffset);
                // Overshoot past the left end is limited to a fifth of a level's width.
                if (sliderOffset < -AppSettings.panelPadding / 5) {
                    sliderOffset = -AppSettings.panelPadding / 5;
                }
                // A countdown starts only on arrival at this end, or when none is running, so
                // repeated events held at the end don't restart it. strobeLevel jumps to 0 at
                // once, and the stepping thread then shows the levels in between.
                if (currentLevel != 0 || stepsRemaining == 0) {
                    directionUp = false;
                    stepsRemaining = AppSettings.strobeLevel;
                    AppSettings.strobeLevel = 0;
                }
                currentLevel = 0;
                // The sound at this end plays once per gesture, until release clears feedbackSent.
                if (!feedbackSent && 1 == AppSettings.soundOn) {
                    FlashlightActivity.getInstance().playSound(3);
                    feedbackSent = true;
                }
            } else if (sliderOffset >= AppSettings.panelHeight) {
                new StringBuilder("lTempIndex = 10; f == ").append(sliderOffset).append("  d == ").append(AppSettings.panelHeight);
                // Overshoot past the right end is limited to a quarter of a level's width beyond
                // panelHeight.
                if (sliderOffset > AppSettings.panelHeight + AppSettings.panelPadding / 4) {
                    sliderOffset = AppSettings.panelHeight + AppSettings.panelPadding / 4;
                }
                // Same rule as the left end, counting up: stepsRemaining is the distance from the
                // current level to maxLevel.
                if (currentLevel != AppSettings.maxLevel || stepsRemaining == 0) {
                    directionUp = true;
                    stepsRemaining = AppSettings.maxLevel - AppSettings.strobeLevel;
                    AppSettings.strobeLevel = AppSettings.maxLevel;
                }
                currentLevel = AppSettings.maxLevel;
                if (!feedbackSent && 1 == AppSettings.soundOn) {
                    FlashlightActivity.getInstance().playSound(3);
                    feedbackSent = true;
                }
            } else {
                // Between the ends, the level changes by exactly one per event once the knob fully
                // enters the next level's span. With panelPadding 50 at level 2, an offset of 151
                // gives floor 3 and ceil 4, so the level becomes 3. At level 3, dropping to 99
                // gives ceil 2, so it becomes 2. An event that skips more than one level matches
                // neither branch, and release then moves at most one level.
                int ceilLevel = (int) Math.ceil(sliderOffset / AppSettings.panelPadding);
                int floorLevel = (int) Math.floor(sliderOffset / AppSettings.panelPadding);
                if (floorLevel >= currentLevel && ceilLevel > currentLevel) {
                    if (1 == floorLevel - currentLevel) {
                        currentLevel = floorLevel;
                        // Clearing stepsRemaining stops any end countdown still running.
                        stepsRemaining = 0;
                        AppSettings.strobeLevel = currentLevel;
                        levelAdvanced = true;
                        if (1 == AppSettings.soundOn) {
                            FlashlightActivity.getInstance().playSound(2);
                        }
                    }
                } else if (ceilLevel <= currentLevel && floorLevel < currentLevel && 1 == currentLevel - ceilLevel) {
                    currentLevel = ceilLevel;
                    stepsRemaining = 0;
                    AppSettings.strobeLevel = currentLevel;
                    if (1 == AppSettings.soundOn) {
                        FlashlightActivity.getInstance().playSound(2);
                    }
                }
                new StringBuilder("lTempIndex == ").append(currentLevel).append("  f == ").append(sliderOffset);
            }
            // Tests the literal 10, the level drawn with the SOS image.
            if (currentLevel == 10) {
                if (!sosShown) {
                    EventLogger.logEvent("Flashlight_SOS_Show");
                    sosShown = true;
                }
            } else {
                sosShown = false;
            }
            invalidate();
        } else if (switchTouched) {
            // distanceY is also previous minus current, so dragging up lowers beamOffset toward
            // panelOffset, the on end.
            beamOffset -= distanceY;
            // At the off end: clamp, and if the light was lit send the off action. In screen-flash
            // mode that goes through the fade-out (message 4); otherwise through BlinkThread via
            // offRequested.
            if (beamOffset >= 0.0F) {
                beamOffset = 0.0F;
                if (lit && lightActive) {
                    if (FlashlightActivity.getInstance().screenFlash) {
                        Message message = new Message();
                        message.what = 4;
                        uiHandler.sendMessage(message);
                    } else {
                        offRequested = true;
                    }
                    if (1 == AppSettings.soundOn) {
                        FlashlightActivity.getInstance().playSound(1);
                    }
                }
                // Covers a switch that was never lit: offRequested is still set, and the sound
                // plays only if the switch had been on the on side.
                if (!FlashlightActivity.getInstance().screenFlash && !offRequested) {
                    offRequested = true;
                    if (!offReady && 1 == AppSettings.soundOn) {
                        FlashlightActivity.getInstance().playSound(1);
                    }
                }
                lit = false;
                lightActive = false;
                showBeam = false;
                switchedOn = false;
                offReady = true;
                // Every event resting at the off end calls setLightState(0). Only the first one
                // changes the stored state.
                setLightState(0);
            } else if (beamOffset < AppSettings.panelOffset) {
                showBeam = true;
                if (!lit && !lightActive) {
                    setLightState(1);
                    if (FlashlightActivity.getInstance().screenFlash) {
                        Message message = new Message();
                        message.what = 3;
                        uiHandler.sendMessage(message);
                    } else {
                        lightActive = true;
                    }
                    if (1 == AppSettings.soundOn) {
                        FlashlightActivity.getInstance().playSound(1);
                    }
                    lit = true;
                }
                // Without screen flash, ensures lightActive even when lit was already set. The
                // sound plays only if the switch wasn't already on.
                if (!FlashlightActivity.getInstance().screenFlash && !lightActive) {
                    lightActive = true;
                    if (!switchedOn && 1 == AppSettings.soundOn) {
                        FlashlightActivity.getInstance().playSound(1);
                    }
                }
                beamOffset = AppSettings.panelOffset;
                offReady = false;
                switchedOn = true;
            } else if (!switchedOn && beamOffset < AppSettings.panelOffset / 2) {
                showBeam = true;
                switchedOn = true;
                offReady = false;
                setLightState(1);
                if (FlashlightActivity.getInstance().screenFlash) {
                    Message message = new Message();
                    message.what = 3;
                    uiHandler.sendMessage(message);
                    lit = true;
                } else {
                    lightActive = true;
                }
                if (1 == AppSettings.soundOn) {
                    FlashlightActivity.getInstance().playSound(1);
                }
            } else if (!offReady && beamOffset > AppSettings.panelOffset / 2) {
                if (FlashlightActivity.getInstance().screenFlash && lit) {
                    Message message = new Message();
                    message.what = 4;
                    uiHandler.sendMessage(message);
                }
                offReady = true;
                switchedOn = false;
                lightActive = false;
                showBeam = false;
                setLightState(0);
                offRequested = true;
                if (1 == AppSettings.soundOn) {
                    FlashlightActivity.getInstance().playSound(1);
                }
                lit = false;
                rateShown = true;
                // When brightnessLevel is 1 and the device is supported, turning off here also
                // stops alerts and disables the RateAlert entry. A missing RateAlert is skipped.
                if (1 == AppSettings.brightnessLevel && AppSettings.isDeviceSupported()) {
                    AlertManager alertManager = AlertManager.getInstance();
                    alertManager.showAlerts = false;
                    Alert rateAlert = alertManager.getAlert("RateAlert");
                    if (rateAlert != null) {
                        rateAlert.enabled = false;
                        alertManager.updateAlert(rateAlert);
                    }
                }
            }
            invalidate();
        }
        invalidate();
        return handled;
    }

    public final void onShowPress(MotionEvent e) {

    }

    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public final boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    /**
     * Passes every event to the View and the gesture detector, then handles the release itself,
     * since the listener methods here get no separate release call. Returning true keeps the rest
     * of the gesture coming to this view.
     */
    @SuppressLint("ClickableViewAccessibility")
    public final boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                if (switchTouched) {
                    // Release snaps the switch to the nearer end and sets the flags for
                    // BlinkThread directly, with no sound and no setLightState call. Anything past
                    // the midpoint toward 0 counts as off.
                    if (beamOffset > AppSettings.panelOffset / 2) {
                        beamOffset = 0;
                        offReady = true;
                        switchedOn = false;
                        showBeam = false;
                        lightActive = false;
                        offRequested = true;
                    } else {
                        beamOffset = AppSettings.panelOffset;
                        offReady = false;
                        switchedOn = true;
                        showBeam = true;
                        lightActive = true;
                        offRequested = false;
                    }
                    new StringBuilder("lighting state is ").append(lightActive);
                } else if (dialTouched) {
                    // The release point is clamped to 0..panelPadding * maxLevel before the level
                    // is adjusted.
                    if (sliderOffset < 0.0F) {
                        sliderOffset = 0.0F;
                    }

                    if (sliderOffset > AppSettings.panelPadding * AppSettings.maxLevel) {
                        sliderOffset = AppSettings.panelPadding * AppSettings.maxLevel;
                    }

                    // The level moves at most one step on release. With panelPadding 50 at level 3
                    // (position 150), releasing at 180 is 30 past, which meets the threshold 25,
                    // so the level becomes 4 and the knob snaps to 200. Releasing at 170 stays at
                    // 3 and snaps back to 150.
                    float currentPos = AppSettings.panelPadding * currentLevel;
                    if (sliderOffset > currentPos) {
                        if (sliderOffset - currentPos >= stepThreshold) {
                            currentLevel++;
                            if (1 == AppSettings.soundOn) {
                                FlashlightActivity.getInstance().playSound(2);
                            }
                            // Held under the view's monitor so the stepping thread can't overwrite
                            // strobeLevel with a countdown value afterwards.
                            synchronized (this) {
                                stepsRemaining = 0;
                                AppSettings.strobeLevel = currentLevel;
                            }
                        }
                    } else if (currentPos - sliderOffset >= stepThreshold) {
                        currentLevel--;
                        if (1 == AppSettings.soundOn) {
                            FlashlightActivity.getInstance().playSound(2);
                        }
                        synchronized (this) {
                            stepsRemaining = 0;
                            AppSettings.strobeLevel = currentLevel;
                        }
                    }

                    // Snaps the knob to the chosen level's position. A level outside 0..10 is
                    // placed at the level-9 position.
                    switch (currentLevel) {
                        case 0:
                            sliderOffset = 0.0F;
                            break;
                        case 1:
                            sliderOffset = AppSettings.panelPadding * 1;
                            break;
                        case 2:
                            sliderOffset = AppSettings.panelPadding * 2;
                            break;
                        case 3:
                            sliderOffset = AppSettings.panelPadding * 3;
                            break;
                        case 4:
                            sliderOffset = AppSettings.panelPadding * 4;
                            break;
                        case 5:
                            sliderOffset = AppSettings.panelPadding * 5;
                            break;
                        case 6:
                            sliderOffset = AppSettings.panelPadding * 6;
                            break;
                        case 7:
                            sliderOffset = AppSettings.panelPadding * 7;
                            break;
                        case 8:
                            sliderOffset = AppSettings.panelPadding * 8;
                            break;
                        case 9:
                            sliderOffset = AppSettings.panelPadding * 9;
                            break;
                        case 10:
                            sliderOffset = AppSettings.panelPadding * 10;
                            break;
                        default:
                            sliderOffset = AppSettings.panelPadding * 9;
                            break;
                    }

                    feedbackSent = false;
                    invalidate();
                }
                invalidate();
                // Ends the gesture, so the next onDown picks a target again.
                dialTouched = false;
                switchTouched = false;
                feedbackSent = false;
                postInvalidate();
                break;
            case MotionEvent.ACTION_DOWN:
                // Sets the shared TouchState flag on every press.
                TouchState.touched = true;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * showInterstitial runs on every call, even when the state doesn't change. The state is stored
     * in lightState even if canTurnOn() refuses, but then nothing is logged or notified.
     */
    public final void setLightState(int state) {
        FlashlightActivity.getInstance().showInterstitial();

        if (AppSettings.lightState != state) {
            AppSettings.lightState = state;
            if (state != 1 || FlashlightActivity.getInstance().canTurnOn()) {
                EventLogger
                        .logEvent("Flashlight_swtichbutton_" + (state == 1 ? "turnon" : "turnoff"), EventLogger.flagCrashlytics | EventLogger.flagFirebase);
                // Only turn-offs reach the listener, and only when the stored state actually
                // changed.
                if (toggleListener != null && state != 1) {
                    toggleListener.onLightOff();
                }
            }
        }
    }

    /**
     * Moves the switch to the off end the same way a drag to 0 in onScroll does, but lets the
     * caller choose offReady. offReady gates the downward midpoint check in onScroll and the sound
     * at the off end.
     */
    public final void setSwitchOff(boolean flagOff) {
        this.beamOffset = 0.0F;
        if (this.lit && this.lightActive) {
            if (FlashlightActivity.getInstance().screenFlash) {
                Message message = new Message();
                message.what = 4;
                this.uiHandler.sendMessage(message);
            } else {
                this.offRequested = true;
            }
            if (1 == AppSettings.soundOn) {
                FlashlightActivity.getInstance().playSound(1);
            }
        }
        if (!FlashlightActivity.getInstance().screenFlash && !this.offRequested) {
            this.offRequested = true;
            if (!this.offReady && 1 == AppSettings.soundOn) {
                FlashlightActivity.getInstance().playSound(1);
            }
        }
        this.lit = false;
        this.lightActive = false;
        this.showBeam = false;
        this.switchedOn = false;
        this.offReady = flagOff;
        setLightState(0);
        this.invalidate();
    }

    /**
     * Moves the switch to the on end the same way reaching panelOffset in onScroll does, but takes
     * switchedOn from the caller. With false, a later drag across the midpoint upward runs the
     * turn-on branch again.
     */
    public final void setSwitchOn(boolean flagOn) {
        this.showBeam = true;
        if (!this.lit && !this.lightActive) {
            setLightState(1);
            if (FlashlightActivity.getInstance().screenFlash) {
                Message message = new Message();
                message.what = 3;
                this.uiHandler.sendMessage(message);
            } else {
                this.lightActive = true;
            }
            if (1 == AppSettings.soundOn) {
                FlashlightActivity.getInstance().playSound(1);
            }
            this.lit = true;
        }
        if (!FlashlightActivity.getInstance().screenFlash && !this.lightActive) {
            this.lightActive = true;
            if (!this.switchedOn && 1 == AppSettings.soundOn) {
                FlashlightActivity.getInstance().playSound(1);
            }
        }
        this.beamOffset = AppSettings.panelOffset;
        this.offReady = false;
        this.switchedOn = flagOn;
        invalidate();
    }

    public final void setToggleListener(ToggleListener toogleListener) {
        this.toggleListener = toogleListener;
    }
}
