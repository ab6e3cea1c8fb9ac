package com.dorsaria.resultpage;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.dorsaria.ledflashlight.panel.R;

import net.vallara.ads.base.AcbBannerViewBase;

/**
 * One kind of result page: its transition layout and animations. ResultPageActivity inflates
 * getLayoutId(), hands the view to onContentViewCreated and then starts the transition.
 */
abstract class ResultController implements View.OnClickListener {
    Activity activity;
    Handler handler = new Handler();
    /** Where the page was opened from: 0 main view, 5 toolbar, 3 CPU cooler. */
    int source;
    int screenHeight;
    TimeInterpolator interpolator = new DecelerateInterpolator();
    ContentType contentType;

    final void init(ResultPageActivity activity, int displayStyle, ContentType contentType) {
        this.activity = activity;
        this.source = displayStyle;
        this.contentType = contentType;
        this.screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
    }

    final Context getContext() {
        return activity;
    }

    /** The transition is skipped when the page is restored rather than opened. */
    final boolean isTransitionSkipped() {
        return ((ResultPageActivity) activity).restored;
    }

    /** Shows the content area below the transition, where the page's express ad goes. */
    final void showContent() {
        ViewGroup content = (ViewGroup) activity.findViewById(R.id.result_page_content_container);
        AcbBannerViewBase expressAd = ResultAdManager.getInstance().getExpressAd();
        if (expressAd != null) content.addView(expressAd.getAdView(activity));
        content.setVisibility(View.VISIBLE);
    }

    final void animateContentIn() {
        View content = activity.findViewById(R.id.result_page_content_container);
        content.setTranslationY(screenHeight);
        content.animate().translationY(0f).setDuration(400L).setInterpolator(interpolator).start();
    }

    final void setPageColor(int color) {
        activity.findViewById(R.id.bg_view).setBackgroundColor(color);
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    protected abstract int getLayoutId();

    protected abstract void onContentViewCreated(View resultPageContentView);

    protected abstract void playEnterAnimation();

    protected abstract boolean onStartTransitionAnimation(View view);
}
