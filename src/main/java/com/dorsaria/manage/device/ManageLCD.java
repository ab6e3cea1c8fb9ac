/*
 * Uses the activity's screen as the light. openDevice saves the system brightness, enableLighting
 * paints the root view white at full window brightness, disableLighting paints it black, and
 * restoreLighting and closeDevice set the window back to the saved brightness. Every call reaches
 * the window through the FlashlightActivity singleton.
 */
package com.dorsaria.manage.device;

import android.content.ContentResolver;
import android.graphics.Color;
import android.provider.Settings;
import android.view.WindowManager;

import com.dorsaria.ledflashlight.FlashlightActivity;

public class ManageLCD extends DeviceAction{
	/**
	 * Saved system brightness; stays -1 if openDevice failed or never ran, and a negative product
	 * leaves the window on the user's preferred brightness.
	 */
	private int lBrightness = -1;
	
	boolean openDevice(){
		final ContentResolver lContentResolver = FlashlightActivity.getInstance().getContentResolver();
		try {
			lBrightness = Settings.System.getInt(lContentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
			// Returning false means no brightness was saved.
			return false;
		}
		return true;
	}

	void closeDevice(){
		try {
			final WindowManager.LayoutParams lParams = FlashlightActivity.getInstance().getWindow().getAttributes();  
			// system brightness (0-255) scaled to the window range (0-1)
			lParams.screenBrightness = lBrightness * 0.003921569f;  
			FlashlightActivity.getInstance().getWindow().setAttributes(lParams);  
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	void enableLighting(){
		try {
			FlashlightActivity.getInstance().getRootView().setBackgroundColor(Color.WHITE);
			WindowManager.LayoutParams lParams = FlashlightActivity.getInstance().getWindow().getAttributes();  
			// 1 is the top of the window's 0-1 brightness range.
			lParams.screenBrightness = 1;  
			FlashlightActivity.getInstance().getWindow().setAttributes(lParams);  
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
	
	void disableLighting(){
		try {
			// Only the colour changes; window brightness stays full until restoreLighting or
			// closeDevice runs.
			FlashlightActivity.getInstance().getRootView().setBackgroundColor(Color.BLACK);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void restoreLighting(){
		try {
			WindowManager.LayoutParams lParams = FlashlightActivity.getInstance().getWindow().getAttributes();  
			// Example: a saved 128 gives about 0.502.
			lParams.screenBrightness = lBrightness * 0.003921569f;  
			FlashlightActivity.getInstance().getWindow().setAttributes(lParams);  
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}
}
