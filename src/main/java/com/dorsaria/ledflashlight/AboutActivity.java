/*
 * Shows the about screen and asks an AdController for a full-screen ad each time the activity is
 * created, with the controller's own delay deciding whether one actually appears. A toolbar with a
 * white back arrow is set up unless PanelUtils.isSamsungAndroid422() selects the layout without a
 * toolbar. The privacy-policy row opens a configured web address. The analytics row is wired only
 * for users that GdprUtils reports as GDPR users and is hidden for everyone else.
 */
package com.dorsaria.ledflashlight;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.tormerio.commons.config.ConfigManager;
import com.dorsaria.charging.GdprUtils;
import com.dorsaria.charging.IntentUtils;
import com.dorsaria.charging.PanelUtils;
import com.dorsaria.ledflashlight.panel.R;
import com.tormerio.app.framework.activity.HSAppCompatActivity;

public class AboutActivity extends HSAppCompatActivity {

	AdController ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (PanelUtils.isSamsungAndroid422()) {
			setContentView(R.layout.activity_about_no_toolbar);

			// The controller is created after setContentView because initAds looks up
			// inlineBannerLayout in this activity's views; creating it earlier would leave its
			// banner layout null.
			ads = new AdController(this);
			ads.initAds(true);
			showInterstitial();
		} else {
			setContentView(R.layout.activity_about);

			ads = new AdController(this);
			ads.initAds(true);
			showInterstitial();

			PanelUtils.applyTranslucentStatusBar(this);

			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_settings);
			toolbar.setTitle(R.string.about);
			toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.white));
			toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.settings_activity_toolbar_bgn));

			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().show();

			// The RTL variant replaces the default arrow, and both are tinted white with SRC_ATOP
			// so they match the white title on the coloured toolbar.
			Drawable backIcon = getResources().getDrawable(R.drawable.back_arrow);
			if (PanelUtils.isRtlLayout()) {
				backIcon = getResources().getDrawable(R.drawable.back_arrow_rtl);
			}
			int color = getResources().getColor(R.color.white);
			backIcon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(backIcon);
		}

		findViewById(R.id.settings_holder_privacy_policy).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Builds a VIEW intent from the address returned by ConfigManager for the
				// Application/PrivacyPolicyURL keys, so any app that handles web links can open
				// it.
				Intent intent = new Intent("android.intent.action.VIEW",
						Uri.parse(ConfigManager.getString("http://www.flashlight-app.example/privacy.html",
								new String[] { "Application", "PrivacyPolicyURL" })));
				IntentUtils.startActivity(AboutActivity.this, intent);
			}
		});
		// 需要显示"Analytics & Advertising"的用户
		if (GdprUtils.isGdprUser()) {
			findViewById(R.id.settings_holder_analytics_advertising).setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(AboutActivity.this, AnalyticsAdvertisingActivity.class);
					IntentUtils.startActivity(AboutActivity.this, intent);
				}
			});
		} else {
			// Non-GDPR users never see the row, so it gets no click listener.
			findViewById(R.id.settings_holder_analytics_advertising).setVisibility(View.GONE);
		}
	}

	/**
	 * The null check covers a call made before onCreate has created the controller.
	 */
	public void showInterstitial(){
		if (ads != null){
			ads.displayFullScreenAd();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// android.R.id.home is the up arrow enabled on the toolbar, and finishing returns to the
		// previous screen.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
