/*
 * Opens the result page for a boost or a CPU cool-down and, on a first launch, shows an
 * interstitial ad. start() passes the freed megabytes and the source as intent extras. onCreate()
 * reads the source to pick a result controller, then inflates the controller's layout into the
 * transition container and starts the controller's transition. onDestroy() releases the
 * interstitial and destroys the shared express ad held by ResultAdManager.
 */
package com.dorsaria.resultpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorsaria.ledflashlight.panel.R;

import net.vallara.ads.base.AcbInterstitialViewBase;

/**
 * The page shown after a boost (freed megabytes) or a CPU cool-down (temperature).
 */
public class ResultPageActivity extends Activity {
    static final String EXTRA_KEY_FREED_MB = "EXTRA_KEY_FREED_MB";
    static final String EXTRA_KEY_SOURCE = "EXTRA_KEY_SOURCE";
    /** Source of the CPU cooler's page; the boost's are 0 (main view) and 5 (toolbar). */
    public static final int SOURCE_CPU_COOLER = 3;

    /**
     * True when onCreate ran with saved state, as after a rotation or process restore, so the
     * interstitial is not shown a second time.
     */
    boolean restored;
    ResultController controller;

    public static void start(Context context, long freedMb, int source) {
        Intent intent = new Intent(context, ResultPageActivity.class);
        intent.putExtra(EXTRA_KEY_FREED_MB, freedMb);
        intent.putExtra(EXTRA_KEY_SOURCE, source);
        // Starting an activity from a non-Activity context, such as a service or the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restored = savedInstanceState != null;
        setContentView(R.layout.activity_result_page);
        // A missing source reads as 0 and falls to the boost branch.
        int source = getIntent().getIntExtra(EXTRA_KEY_SOURCE, 0);
        if (source == SOURCE_CPU_COOLER) {
            controller = new CpuCoolerResultController(this, ContentType.CARD_VIEW);
        } else {
            // The long extra is narrowed to int; 0 when the extra is absent.
            int freedMb = (int) getIntent().getLongExtra(EXTRA_KEY_FREED_MB, 0L);
            controller = new BoostPlusResultController(this, source, freedMb, ContentType.CARD_VIEW);
        }
        ViewGroup container = (ViewGroup) findViewById(R.id.result_page_transition_container);
        final View transitionView = LayoutInflater.from(this).inflate(controller.getLayoutId(), container, false);
        container.addView(transitionView);
        controller.onContentViewCreated(transitionView);
        // Posting delays the animation until the inflated view has been attached and laid out, so
        // it has its real size.
        transitionView.post(() -> controller.onStartTransitionAnimation(transitionView));
        ResultAdManager ads = ResultAdManager.getInstance();
        AcbInterstitialViewBase interstitialAd = restored ? null : ads.fetchInterstitialAd(true);
        if (interstitialAd != null) interstitialAd.show(this, ads.getInterstitialPlacement());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ResultAdManager ads = ResultAdManager.getInstance();
        ads.releaseInterstitialAd();
        // The shown express ad's view belongs to this page; the next page takes a fresh one.
        if (ads.expressAd != null) ads.expressAd.destroy();
        ads.expressAd = null;
    }
}
