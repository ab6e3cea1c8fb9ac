/*
 * Shows a full-screen grid of related flashlight apps from the shared QuickSwitchData state,
 * letting the user switch to an installed one or open a store page for a missing one. onCreate
 * refreshes that data and wires the website guide and the grid click handler. onResume rebuilds
 * the adapter, logs which apps are installed, then posts message 0 so the handler redraws the
 * grid. Grid positions are fixed: 0 WasherLed, 1 this app, 2 ButtonLed, 3 ColorLed; each indexes
 * the parallel arrays packageNameIds, activityNameIds and apps.
 */
package com.dorsaria.ledflashlight;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.tormerio.app.analytics.Analytics;
import com.tormerio.app.framework.activity.HSActivity;
import com.tormerio.commons.utils.HSLog;
import com.tormerio.quickswitch.QuickSwitchData;
import com.dorsaria.ledflashlight.panel.R;

public class QuickSwitchActivity extends HSActivity {
    private GridView gridView;
    private View websiteGuide;
    private TextView titleView;
    private TextView urlDescription;
    QuickSwitchAdapter adapter;

	/**
	 * Message 0 redraws the grid; onResume assigns adapter before it sends this message, so
	 * adapter is set when the message is handled.
	 */
	public Handler handler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				adapter.notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};


	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refreshes the shared data before the website-guide fields below are read.
		QuickSwitchData.refresh(getApplicationContext());
		Window myWindow = getWindow();
		myWindow.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		myWindow.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ledlist);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		 titleView = (TextView)findViewById(R.id.quickswitch_title);
		 
		 websiteGuide =  findViewById(R.id.website_guide);
		 urlDescription = (TextView)findViewById(R.id.url_description); 
		 // When websiteDescription is null, the description view keeps whatever text the layout
		 // gives it.
		 if(QuickSwitchData.showWebsiteGuide){
			 websiteGuide.setVisibility(View.VISIBLE);
			 urlDescription.setVisibility(View.VISIBLE);
			 if(null != QuickSwitchData.websiteDescription)
				 urlDescription.setText(QuickSwitchData.websiteDescription);
			 websiteGuide.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 // Without a URL the click does nothing.
						 if(null != QuickSwitchData.websiteUrl){
							 Uri uri = Uri.parse(QuickSwitchData.websiteUrl);
			                 Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			                 QuickSwitchActivity.this.startActivity(webIntent);
						 }
					}
				});
		 }else{
			 // INVISIBLE rather than GONE, so both views still take their space in the layout.
			 websiteGuide.setVisibility(View.INVISIBLE);
			 urlDescription.setVisibility(View.INVISIBLE);
		 }
		 
		 
		gridView = (GridView) findViewById(R.id.gridview);

		
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView parent, View view, int position, long id) {
				HSLog.d("ihsquickswitch",
						 "click position is:" + position);

				String packageName = "";
				String activityName = "";
				// Every grid position needs an entry in both resource-id arrays, or this indexing
				// throws.
				packageName = getResources().getString(
						QuickSwitchData.packageNameIds[position]);
				activityName = getResources().getString(
						QuickSwitchData.activityNameIds[position]);
				String url = "";

				if (QuickSwitchData.apps.get(position).isInstalled()) {

					// position 1 is this app itself
					if (1 == position) {					  
						  String switchAPPName = "PanelLed";
							
							Analytics.logEvent("SwitchPage_AppIcon_Clicked",   "Action", "Switch","Switch", switchAPPName);

						 // This app is opened by its class, not through the resource names looked
						 // up above.
						 Intent intent = new Intent(QuickSwitchActivity.this, FlashlightActivity.class);
						  QuickSwitchActivity.this.startActivity(intent);
						  QuickSwitchActivity.this.overridePendingTransition(R.anim.enteralpha, R.anim.outalphs);
						  QuickSwitchActivity.this.finish();

					} else {
						  String switchAPPName=null;

							// Names are for analytics only; a position other than 0, 2 or 3 leaves
							// the name null.
							if (3 == position) {
								switchAPPName = "ColorLed";
							} else if (2 == position) {
								switchAPPName = "ButtonLed";
							} else if (0 == position) {
								switchAPPName = "WasherLed";
							}
							
							Analytics.logEvent("SwitchPage_AppIcon_Clicked",   "Action", "Switch","Switch", switchAPPName);
						  
						  
						Intent intent = new Intent();
						intent.setClassName(packageName, activityName);
						// Extra passed to the other app's activity on launch.
						intent.putExtra("QuickSwitchButtonShoulShow", true);
						QuickSwitchActivity.this.startActivity(intent);
						QuickSwitchActivity.this.overridePendingTransition(R.anim.enteralpha, R.anim.outalphs);
						QuickSwitchActivity.this.finish();
						
						// Also finishes the activity returned by FlashlightActivity.getInstance(),
						// so switching to another app closes both screens.
						FlashlightActivity.getInstance().finish();
						
					}
				} else {
					String switchAPPName=null;

					// Prefix indexes don't follow grid positions: position 3 uses prefix 1,
					// position 2 uses 2, position 0 uses 0; other positions keep the empty url and
					// so get the Play Store link.
					if (3 == position) {
						switchAPPName = "ColorLed";
						url = QuickSwitchData.marketUrlPrefixes[1];
					} else if(2 == position){
						switchAPPName = "ButtonLed";
						url = QuickSwitchData.marketUrlPrefixes[2];
					}else if(0 == position){
						switchAPPName = "WasherLed";
						url = QuickSwitchData.marketUrlPrefixes[0];
					}


					Analytics.logEvent("SwitchPage_AppIcon_Clicked",   "Action", "Download","Download", switchAPPName);
					
					// fall back to the Play Store page when no download prefix is configured
					Uri uri=null;
					if(TextUtils.isEmpty(url))
						uri = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName);
					else
						uri = Uri.parse(url + packageName);
					
	                 // This screen is not finished here, so returning from the store lands back on
	                 // the grid, where onRestart refreshes the install states.
	                 Intent webIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
	                 QuickSwitchActivity.this.startActivity(webIntent);
	                 QuickSwitchActivity.this.overridePendingTransition(R.anim.enteralpha, R.anim.outalphs);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean bool = false;
		// The back key reopens the flashlight screen explicitly and consumes the
		// event, returning true even when starting the activity throws.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				startActivity(new Intent(QuickSwitchActivity.this,	FlashlightActivity.class));
				QuickSwitchActivity.this.overridePendingTransition(R.anim.enteralpha, R.anim.outalphs);
				QuickSwitchActivity.this.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			bool = true;
		} else {
			// Other keys keep the default handling.
			bool = super.onKeyUp(keyCode, event);
		}
		return bool;
	}
	
	@Override
	protected void onRestart() {
		// Refreshed before super.onRestart so onResume builds the grid from current install
		// states, for example after the user installed an app from the store page.
		QuickSwitchData.refresh(getApplicationContext());
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new adapter on every resume picks up the refreshed app list.
		adapter = new QuickSwitchAdapter(this, QuickSwitchData.apps);
		gridView.setAdapter(adapter);
		 
		titleView.setText(QuickSwitchData.title);

		// Counts installed apps for analytics; this app is always counted. With only ColorLed
		// installed besides it, appNumber becomes 2 and AppName is "ColorLed,PanelLed".
		int appNumber=0;
		StringBuffer sb=new StringBuffer();
		if(QuickSwitchData.apps.get(0).isInstalled()){
			appNumber++;
			sb.append("WasherLed,");
		}
		if(QuickSwitchData.apps.get(3).isInstalled()){
			appNumber++;
			sb.append("ColorLed,");
		}
		if(QuickSwitchData.apps.get(2).isInstalled()){
			appNumber++;
			sb.append("ButtonLed,");
		}
		sb.append("PanelLed");
		
		appNumber++;
		
		Analytics.logEvent("SwitchPage_Viewed", "AppNumber",String.valueOf(appNumber), "AppName", sb.toString());
		
		// Posted after the adapter is set, so the handler redraws the new adapter.
		Message msg = new Message();
		msg.what = 0;
		handler.sendMessage(msg);
		
	}
}
