/*
 * Shows a grid of four LED variants, each with a description, icons and install status, plus an
 * optional website guide and a quit button. onCreate registers a session observer, measures the
 * screen and sets up the click listeners. onResume rebuilds the item list from parallel resource
 * arrays, binds a new LedGridAdapter and starts a LedListLoaderThread. The listeners, the loader
 * thread and the handler are each given this activity. onDestroy empties the list.
 */
package com.dorsaria.ledflashlight;

import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormerio.apps.framework.sub.SessionObserverFactory;
import com.tormerio.session.HSActivity;
import com.tormerio.session.SessionManager;
import com.dorsaria.config.AppSettings;
import com.dorsaria.ledflashlight.panel.R;

import java.util.ArrayList;

public class LedListActivity extends HSActivity {

	private GridView gridView;

	LedGridAdapter adapter;
	private LedListItem currentItem;
	/**
	 * Set once in onCreate; onResume reads it to choose the shorter color LED description.
	 */
	private boolean smallScreen = false;

	ArrayList ledItems;
	/**
	 * packageNames, icons, maskIcons and descriptions are read by the same index 0 to 3 in
	 * onResume, which loops exactly four times, so every array must keep four entries in the same
	 * order.
	 */
	int[] packageNames = { R.string.washerled_packagename,
			R.string.panelled_packagename, R.string.buttonled_packagename, R.string.colorled_packagename };

	int[] activityNames = { R.string.washerled_activityname,
			R.string.panelled_activityname, R.string.buttonled_activityname , R.string.colorled_activityname};

	private int[] icons = { R.drawable.flashlight_quickswitch_washer,
			R.drawable.flashlight_quickswitch_panel,
			R.drawable.flashlight_quickswitch_button, R.drawable.flashlight_quickswitch_color };

	private int[] maskIcons = {
			R.drawable.flashlight_quickswitch_washer_mask,
			R.drawable.flashlight_quickswitch_panel_mask,
			R.drawable.flashlight_quickswitch_button_mask, R.drawable.flashlight_quickswitch_color_mask };

	private int[] descriptions = {
			R.string.washerled_description, R.string.panelled_description,
			R.string.buttonled_description, R.string.colorled_description };

	private TextView urlDescription;
	private View showArrow;
	private View websiteGuide;
	
	Handler handler = new LedListHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstance) {
		super.onCreate(savedInstance);
		SessionManager.getInstance().addObserver(SessionObserverFactory.getSessionObserver());
		setContentView(R.layout.ledlist);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Small screens get a shorter description for the color LED
		if (metrics.widthPixels <= 320 && metrics.heightPixels <= 480) {
			// Both limits must hold: 320x480 qualifies, while 320x533 does not.
			smallScreen = true;
		}

		Log.d("testdevice", "screen height is:" + metrics.heightPixels
				+ ", width is:" + metrics.widthPixels + ", display dpi is "
				+ metrics.densityDpi + ", density rate is " + metrics.density);

		websiteGuide = findViewById(R.id.website_guide);
		urlDescription = (TextView) findViewById(R.id.url_description);
		showArrow = findViewById(R.id.showarraw);

		// When the guide is off, the views are INVISIBLE rather than GONE, so they keep their
		// space in the layout, and no click listener is set.
		if (AppSettings.showWebsiteGuide) {
			websiteGuide.setVisibility(View.VISIBLE);
			urlDescription.setVisibility(View.VISIBLE);
			showArrow.setVisibility(View.VISIBLE);

			// A null guide text leaves whatever text the layout already gives the view.
			if (AppSettings.websiteGuideText != null) {
				urlDescription.setText(AppSettings.websiteGuideText);
			}

			websiteGuide.setOnClickListener(new WebsiteClickListener(this));
		} else {
			websiteGuide.setVisibility(View.INVISIBLE);
			urlDescription.setVisibility(View.INVISIBLE);
			showArrow.setVisibility(View.INVISIBLE);
		}

		gridView = (GridView) findViewById(R.id.gridview);

		ImageView quitBtn = (ImageView) findViewById(R.id.ib_quit);
		quitBtn.setOnClickListener(new QuitClickListener(this));

		gridView.setOnItemClickListener(new GridItemClickListener(this));

	}

	@Override
	protected void onDestroy() {

		// ledItems stays null until the first onResume, hence the check.
		if (ledItems != null) {
			ledItems.clear();
			ledItems = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only the back key gets the fade transition; the result always comes from the default
			// key handling.
			overridePendingTransition(android.R.anim.fade_in,
					android.R.anim.fade_out);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list is rebuilt on every resume, so the old one is emptied before a new list
		// replaces it.
		if (ledItems != null) {
			ledItems.clear();
		}
		ledItems = null;
		ledItems = new ArrayList();

		for (int i = 0; i < 4; i++) {
			currentItem = new LedListItem();
			String description = getResources().getString(descriptions[i]);
			// Index 3 is the color LED entry in every array.
			if (i==3 && smallScreen) {
				description = getResources().getString(R.string.colorled_description_480);
			}
			currentItem.setDescription(description);

			String packageName = getResources().getString(packageNames[i]);
			currentItem.setPackageName(packageName);
			currentItem.setIcon(icons[i]);
			currentItem.setMaskIcon(maskIcons[i]);
			// Index 1, the panel entry, is always marked installed with the exist icon; the other
			// three start as not installed with the install icon.
			if (i == 1) {
				currentItem.setStatusIcon(R.drawable.flashlight_quickswitch_exist);
				currentItem.setInstalled(true);
			} else {
				currentItem.setStatusIcon(R.drawable.flashlight_quickswitch_install);
				currentItem.setInstalled(false);
			}
			ledItems.add(currentItem);
		}
		// A new adapter is bound on each resume so the grid shows the rebuilt list.
		adapter = new LedGridAdapter(this, ledItems);
		gridView.setAdapter(adapter);
		// A new loader thread starts on every resume, only after the adapter is attached to the
		// grid.
		new LedListLoaderThread(this).start();
	}

}
