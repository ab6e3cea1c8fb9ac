/*
 * Shows a full-screen interstitial ad using an InterstitialView that must already be stored in the
 * static field before this activity starts. onCreate moves that view into the layout's container
 * and shows its preloaded ad, or finishes at once if no view is set. Closing the ad sends a close
 * report and finishes the activity. onDestroy tears the view down, tells the listener the ad was
 * dismissed, and clears the static field. RedirectHandler reads the same static field to report a
 * failed redirect.
 */
package com.ad.adcaffe.adview.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ad.adcaffe.network.AdCaffeConstants;
import com.ad.adcaffe.network.AdCaffeManager;
import com.ad.adcaffe.network.AdEventLogger;
import com.ad.adcaffe.network.AdReport;
import com.sdk.res.R;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

public class InterstitialActivity
        extends Activity {
	public Context context;
	/**
	 * Shared with RedirectHandler; onDestroy nulls it, so each new launch needs a fresh view
	 * assigned first.
	 */
	public static InterstitialView interstitialView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interstitial);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		context = this;
		FrameLayout mcontainer = (FrameLayout)
				findViewById(R.id.container);

		if (interstitialView != null) {


			interstitialView.getCloseButton().setOnClickListener(
					new View.OnClickListener() {
						public final void onClick(View view) {
							// The report is sent only when a helper exists, and any exception is
							// printed, so finish() is still reached.
							try {
								if (interstitialView.getHelper() != null) {
									AdReport report = new AdReport(context);
									report.type = AdCaffeConstants.SOURCE;
									report.setEvent("close").setSubEvent("close").setCode("5001");
									interstitialView.getTracker().sendReport(report);
								}
							} catch (Exception e) {
								ThrowableExtension.printStackTrace(e);
							}
							InterstitialActivity.this.finish();
						}
					});

			// An Android view can have only one parent, so addView would throw
			// IllegalStateException if the view were still attached to an earlier container.
			if (interstitialView.getParent() != null && (ViewGroup) interstitialView.getParent() != null) {
				ViewGroup parent = (ViewGroup) interstitialView.getParent();
				parent.removeView(interstitialView);
			}


			mcontainer.addView(interstitialView);
			interstitialView.showPreloadedAd(interstitialView.getmPlacementID());

		} else {
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (interstitialView != null) {
			interstitialView.cancelHandlerCallback();
			interstitialView.stopRedirectLoading();
			if (interstitialView.getInterstitialAdListener() != null)
				interstitialView.getInterstitialAdListener().onAdDismissed();

			interstitialView.release();
		}
		// Runs even when the view was null, so no reference outlives this activity.
		interstitialView = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		if (interstitialView != null) {

			if (interstitialView.isAdChoiceClicked()) {
				// Clearing the flag on return means the next onStop will finish the activity.
				interstitialView.setAdChoiceClicked(false);

			}
		}
		super.onStart();

	}

	@Override
	protected void onStop() {
		// Leaving the activity normally closes the ad, but leaving because the ad-choice link was
		// clicked keeps it open for the return.
		if (interstitialView != null && !interstitialView.isAdChoiceClicked()) {
			this.finish();
		}
		super.onStop();

	}


	public static final class RedirectHandler
			extends Handler {
		public final void handleMessage(Message message) {
			if (interstitialView != null) {
				// Only what == 0 counts as a redirect failure; other message codes are ignored.
				if (message.what == 0) {
					interstitialView.hideProgressSpinner();
					interstitialView.setRedirectHint("Failed to Redirect");
					interstitialView.setClickCount(0);
					interstitialView.stopRedirectLoading();
					AdReport report = new AdReport(interstitialView.getContext().getApplicationContext());
					report.type = AdCaffeConstants.SOURCE;

					report.setEvent("redirect");
					report.setSubEvent("redirectfail");
					report.setCode("4002");
					// The advertising ID is added to the report only when GDPR consent is granted.
					if (AdCaffeManager.getInstance(interstitialView.getContext().getApplicationContext()).isGDPRGranted())
						report.setGaid(AdCaffeManager.getInstance(interstitialView.getContext().getApplicationContext()).getGaid());

					new AdEventLogger(interstitialView.getContext().getApplicationContext()).sendReport(report);
					return;
				}
			}
		}
	}
}
