/*
 * Runs a full-screen boost screen: it requests a full-screen ad, lays a BlackHole view over its
 * layout, and 300 ms later may lower BoostManager's percentages, start a memory clean and play a
 * timed set of animations lasting about 4.4 seconds. BoostManager is shared state here: this class
 * writes its percentages, flags and start time, and reads its listeners and handler. The screen
 * ends through EventManager: either the black-hole-end or the tip-finished event opens
 * ResultPageActivity with a megabyte figure and closes this screen if it is resumed, and otherwise
 * just finishes it.
 */
package com.dorsaria.boost;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.app.alerts.impl.AlertManager;
import com.tormerio.commons.config.ConfigManager;
import com.tormerio.commons.events.EventManager;
import com.tormerio.commons.notificationcenter.INotificationObserver;
import com.tormerio.commons.utils.HSBundle;
import com.tormerio.device.clean.memory.MemoryCleaner;
import com.tormerio.device.common.HSAppFilter;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.AdController;
import com.dorsaria.ledflashlight.panel.R;
import com.dorsaria.resultpage.ResultAdManager;
import com.dorsaria.resultpage.ResultPageActivity;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;

import net.vallara.autopilot.AutopilotLogger;

public class BoostActivity extends Activity implements INotificationObserver {
    BlackHole blackHole;
    /**
     * True only between onResume and onPause; onReceive uses it to choose between showing the
     * result page and simply finishing.
     */
    private boolean resumed;
    private Runnable pendingAction;
    /**
     * Stays 0 unless the launching intent carries a value; launch stores 5 for notification starts
     * and 0 otherwise, and onReceive passes it unchanged to ResultPageActivity.
     */
    private int resultType = 0;
    private ViewGroup contentRoot;
    private ViewGroup.LayoutParams layoutParams;
    AdController ads;

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        AlertManager.getInstance().showAlerts = false;
        PanelUtils.makeWindowShowOverLockscreen( this );
        setContentView( R.layout.activity_boost );

        // The controller must exist before showInterstitial, which does nothing while ads is null.
        ads=new AdController(this);
        ads.initAds(true);
        showInterstitial();
        // The first child of android.R.id.content is the root inflated from activity_boost, so
        // BlackHole added there with MATCH_PARENT covers the whole layout.
        contentRoot = (ViewGroup) ((ViewGroup) findViewById( android.R.id.content )).getChildAt( 0 );
        if( getIntent() != null )
            resultType = getIntent().getIntExtra( "EXTRA_KEY_RESULT_TYPE", 0 );

        ((ImageView) findViewById(R.id.background)).setBackgroundColor(0xff2572e3);
        blackHole = new BlackHole( this );
        layoutParams = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
        contentRoot.addView(blackHole, layoutParams);

        blackHole.setBlackHoleAnimationListener( new BlackHole.BlackHoleAnimationListener() {
        });

        // Posting on blackHole runs the block on the UI thread 300 ms later, after the view was
        // added; the block reads centerView's screen position, which only has meaning once the
        // view is laid out.
        blackHole.postDelayed(new Runnable()
            {
                @Override
                public final void run()
                {
                    BlackHole hole = blackHole;
                    BoostManager manager = BoostManager.getInstance();
                    int target;
                    // At 35 or below the target is -1: no clean starts, the check below fails, and
                    // targetPercentage is reset to currentPercentage.
                    if (manager.usedPercentage <= 35) {
                        target = -1;
                    } else {
                        // Use the remembered percentage when it is plausible, otherwise a random one in 29..35
                        if (manager.savedPercentage > 0 && manager.usedPercentage > manager.savedPercentage && manager.savedPercentage < 48) {
                            // Example: saved 40 and used 60 gives 40 for both fields; saved 50
                            // fails the below-48 test, so nextInt(7) + 29 picks a value from 29 to
                            // 35.
                            manager.usedPercentage = manager.boostedPercentage = manager.savedPercentage;
                        } else {
                            manager.usedPercentage = manager.boostedPercentage = new Random().nextInt(7) + 29;
                        }
                        // Listeners are held through weak references, so any that were collected
                        // are skipped.
                        for (WeakReference<BoostManager.BoostListener> reference : manager.listeners) {
                            BoostManager.BoostListener listener = reference.get();
                            if (listener != null) {
                                int percentage = manager.usedPercentage;
                                listener.onBoostStarted();
                            }
                        }
                        // The flag is set and saved before the start time is taken and the clean
                        // begins.
                        manager.isBoosting = true;
                        manager.saveState();
                        manager.boostStartTime = SystemClock.uptimeMillis();
                        // Clearing every pending message first leaves message 2, due after 20000
                        // ms, as the only one queued.
                        manager.handler.removeCallbacksAndMessages(null);
                        manager.handler.sendEmptyMessageDelayed(2, 20000L);
                        MemoryCleaner cleaner = MemoryCleaner.getInstance();
                        HSAppFilter filter = new HSAppFilter().exclude(HSAppFilter.EXCLUDE_SYSTEM_APPS);
                        // ORs bit value 4 into the exclusion flags on top of the system-app
                        // exclusion.
                        filter.excludeFlags |= 4;
                        cleaner.setAppFilter(filter);
                        MemoryCleaner.getInstance().startClean(null, new BoostManager.CleanCallback(manager));
                        target = manager.boostedPercentage;
                    }
                    hole.targetPercentage = target;
                    // The percentage is only animated downward. Example: current 60 and target 32
                    // counts from 60 to 32 over 4400 ms; a target of -1 or one at or above current
                    // instead pins targetPercentage to currentPercentage.
                    if (hole.targetPercentage > 0 && hole.targetPercentage < hole.currentPercentage) {
                        ValueAnimator percentageAnimator = ValueAnimator.ofInt(hole.currentPercentage, hole.targetPercentage);
                        // 4400 ms matches the rest of the sequence: the scale-out starts at 4080
                        // and lasts 320 (4080 + 320 = 4400), and BlackHole.AnimationEndRunnable is posted at 4400.
                        percentageAnimator.setDuration(4400L);
                        percentageAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                        percentageAnimator.addUpdateListener(new BlackHole.PercentageUpdateListener(hole));
                        percentageAnimator.start();
                    } else {
                        hole.targetPercentage = hole.currentPercentage;
                    }
                    int[] location = new int[2];
                    hole.centerView.getLocationOnScreen(location);
                    float x = location[0];
                    float y = location[1];
                    // getLocationOnScreen gives centerView's top-left corner, so the icon origin
                    // is that corner moved up 100 dp.
                    BoostIconAnimator iconAnimator = new BoostIconAnimator(x, y - PanelUtils.dpToPx(100.0F));
                    ImageView icon1 = (ImageView) hole.findViewById(R.id.boost_icon_1_iv);
                    ImageView icon2 = (ImageView) hole.findViewById(R.id.boost_icon_2_iv);
                    ImageView icon3 = (ImageView) hole.findViewById(R.id.boost_icon_3_iv);
                    ImageView icon4 = (ImageView) hole.findViewById(R.id.boost_icon_4_iv);
                    ImageView icon5 = (ImageView) hole.findViewById(R.id.boost_icon_5_iv);
                    ImageView icon6 = (ImageView) hole.findViewById(R.id.boost_icon_6_iv);
                    ImageView icon7 = (ImageView) hole.findViewById(R.id.boost_icon_7_iv);
                    Drawable[] drawables = iconAnimator.getIconDrawables(hole.getContext());
                    // With fewer than seven drawables, or none, the seven icons keep their layout
                    // content and get no animation.
                    if (drawables != null && drawables.length >= 7) {
                        icon1.setImageDrawable(drawables[0]);
                        icon2.setImageDrawable(drawables[1]);
                        icon3.setImageDrawable(drawables[2]);
                        icon4.setImageDrawable(drawables[3]);
                        icon5.setImageDrawable(drawables[4]);
                        icon6.setImageDrawable(drawables[5]);
                        icon7.setImageDrawable(drawables[6]);
                        iconAnimator.startIconAnimation(icon1, 0);
                        iconAnimator.startIconAnimation(icon2, 1);
                        iconAnimator.startIconAnimation(icon3, 2);
                        iconAnimator.startIconAnimation(icon4, 3);
                        iconAnimator.startIconAnimation(icon5, 4);
                        iconAnimator.startIconAnimation(icon6, 5);
                        iconAnimator.startIconAnimation(icon7, 6);
                    }
                    ObjectAnimator fadeInAnimator = ObjectAnimator.ofFloat(hole.fadeView, View.ALPHA, 1.0F);
                    fadeInAnimator.setDuration(600L);
                    fadeInAnimator.start();
                    // scaleView starts at zero scale, grows with an overshoot over 480 ms, then
                    // shrinks back to zero from 4080 ms to 4400 ms.
                    hole.scaleView.setScaleX(0.0F);
                    hole.scaleView.setScaleY(0.0F);
                    hole.scaleView.setVisibility(View.VISIBLE);
                    ObjectAnimator scaleInAnimator = ObjectAnimator.ofPropertyValuesHolder(hole.scaleView,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0F), PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0F));
                    scaleInAnimator.setInterpolator(new OvershootInterpolator(2.0F));
                    scaleInAnimator.setDuration(480L);
                    scaleInAnimator.start();
                    ObjectAnimator scaleOutAnimator = ObjectAnimator.ofPropertyValuesHolder(hole.scaleView,
                            PropertyValuesHolder.ofFloat(View.SCALE_X, 0.0F), PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.0F));
                    scaleOutAnimator.setDuration(320L);
                    scaleOutAnimator.setStartDelay(4080L);
                    scaleOutAnimator.start();
                    // The core and first ring appear at once, and the second and third rings
                    // follow at 320 ms and 640 ms, giving a staggered ring effect.
                    Animation coreAppear = BoostIconAnimator.createAppearAnimation(0L);
                    Animation coreLoop = BoostIconAnimator.createCoreAnimation();
                    BoostIconAnimator.playAnimations(hole.coreView, coreAppear, coreLoop);
                    Animation firstRingAppear = BoostIconAnimator.createAppearAnimation(0L);
                    Animation firstRingLoop = BoostIconAnimator.createRingAnimation();
                    BoostIconAnimator.playAnimations(hole.firstRingView, firstRingAppear, firstRingLoop);
                    Animation secondRingAppear = BoostIconAnimator.createAppearAnimation(320L);
                    Animation secondRingLoop = BoostIconAnimator.createRingAnimation();
                    BoostIconAnimator.playAnimations(hole.secondRingView, secondRingAppear, secondRingLoop);
                    Animation thirdRingAppear = BoostIconAnimator.createAppearAnimation(640L);
                    Animation thirdRingLoop = BoostIconAnimator.createRingAnimation();
                    BoostIconAnimator.playAnimations(hole.thirdRingView, thirdRingAppear, thirdRingLoop);
                    // Fifteen particle runnables fire every 200 ms, at 200, 400 and so on up to
                    // 3000 ms.
                    for (int i = 0; i < 15; i++) {
                        hole.postDelayed(new BlackHole.ParticleRunnable(hole), (i + 1) * 5 * 40);
                    }
                    // 4400 ms matches the end of both the percentage animation and the scale-out.
                    hole.postDelayed(new BlackHole.AnimationEndRunnable(hole), 4400L);
                }
            }, 300);
        TextView textView = (TextView) findViewById( R.id.boost_description );
        // The description is localized from the Application/BoostDesc config map; the layout text
        // stays when the map is empty or the view is absent.
        Map descMap = ConfigManager.getMap( "Application", "BoostDesc" );
        if( !descMap.isEmpty() && textView != null ) {
            String text = PanelUtils.getLocalizedValue( descMap );
            textView.setText( text );
        }
        // Result-page ads are loaded here so they can be ready before onReceive opens that page.
        ResultAdManager.loadAds();
        // Both events are handled the same way in onReceive; onDestroy removes the observer for
        // both.
        EventManager.addObserver("EVENT_BLACK_HOLE_ANIMATION_END", this);
        EventManager.addObserver("event_boost_tip_finished", this);
    }
    public void showInterstitial(){
        if(ads!=null){
            ads.displayFullScreenAd();
        }

    }

    /**
     * overridePendingTransition(0, 0) right after finish suppresses the exit transition.
     */
    final void closeWithoutAnimation()
    {
        finish();
        overridePendingTransition(0,0);
    }
    @Override
    protected void onDestroy()
    {
        EventManager.removeObserver(this);
        super.onDestroy();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK allows starting from a non-activity Context; the extra marks
     * notification launches as 5 and other launches as 0.
     */
    public static void launch( Context c, boolean fromNotification ) {
        Intent intent = new Intent( c, BoostActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION );
        if( fromNotification )
            intent.putExtra( "EXTRA_KEY_RESULT_TYPE", 5 );
        else intent.putExtra( "EXTRA_KEY_RESULT_TYPE", 0 );
        c.startActivity( intent );
    }

    @Override
    public final void onReceive(String eventName, HSBundle data) {
        switch (eventName) {
            case "EVENT_BLACK_HOLE_ANIMATION_END":
            case "event_boost_tip_finished":
                if (resumed) {
                    // Dividing by 0x100000 (1,048,576) turns bytes into megabytes; for example,
                    // 314572800 bytes passes 300.
                    ResultPageActivity.start(this, MemorySizeUtils.percentageToBytes(blackHole.getBoostedPercentage()) / 0x100000, resultType);
                    (new Handler()).postDelayed(new Runnable()
                    {
                        @Override
                        public final void run()
                        {
                            closeWithoutAnimation();
                        }
                    }, 400);
                    break;
                }
                // When not resumed, the screen finishes without opening the result page.
                finish();
                break;
            default:
                break;
        }
    }

    @Override public void onBackPressed() {
        // Back closes through the same no-transition path used after the result page opens.
        closeWithoutAnimation();
        super.onBackPressed();
    }
    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Any pending action runs once on the next resume and is then cleared so it does not
        // repeat.
        if( pendingAction != null ) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with the deactive log in onStop, so Autopilot sees the screen as active only
        // while it is started.
        AutopilotLogger.logExtendedActive();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AutopilotLogger.logExtendedDeactive();
    }


}
