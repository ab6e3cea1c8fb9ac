/*
 * Chooses and drives the light source. init tries the camera flash through FlashlightManager and,
 * failing that, falls back to the screen through ManageLCD, setting DataManager flags along the
 * way. The synchronized enable, disable, restore and release calls then route to whichever source
 * init chose, so init must run first. Each call catches and prints its exceptions.
 */
package com.dorsaria.manage.device;

import android.os.Build;

import com.tormerio.flashlight.manager.ErrorInfo;
import com.tormerio.flashlight.manager.FlashlightManager;
import com.dorsaria.data.DataManager;
import com.dorsaria.ledflashlight.FlashlightActivity;

public class ManagerDevice {

	/**
	 * True when the screen is the light source; picks the branch in every routed call.
	 */
	private boolean bLCD = false;
	private boolean bLighting = false;
	private FlashlightManager light;
	private DeviceAction deviceAction = null;
	
	public void init() {
		bLCD = false;

		final int lSDK = Build.VERSION.SDK_INT;
		bLighting = false;
		DataManager.START_LIGHTING_WAITING = false;
		// The camera path needs API level 7 or later; older devices go straight to the screen.
		if(lSDK >= 7){
			light = FlashlightManager.getInstance();
			light.setSurfaceView(FlashlightActivity.getInstance().mSurfaceview);
			if(light.openCamera()){
				DataManager.bUseThread = true;
				bLCD = false;
				DataManager.bUserLCDTips = false;
				return;
			}
			// A FLASHLIGHT_USING error sets bShowAlert before falling back to the screen.
			if(ErrorInfo.FLASHLIGHT_USING == light.getErrorInfo()){
				DataManager.bShowAlert = true;
			}
		}
		// no usable camera flash: fall back to the screen
		DataManager.bUserLCDTips = true;
		DataManager.START_LIGHTING_MARK = true;
		bLCD = true;
		deviceAction = new ManageLCD();
		deviceAction.openDevice();
	}

	public synchronized void realease(){
			bLighting = false;
		try {
			if(bLCD){
				// Releases only the source init picked; the other reference stays null.
				deviceAction.closeDevice();
				deviceAction = null;
			}else{
				light.closeCamera();
				light = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public boolean isLCD(){
		return bLCD;
	}
	
	public synchronized void enableLighting(){
		bLighting = true;
		try {
			if(bLCD){
				deviceAction.enableLighting();
			}else{
				// Skips reopening when the flash is already on.
				if(!light.isLighting()){
					light.openLighting();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void disableLighting(){
		bLighting = false;
		try {
			if(bLCD){
				deviceAction.disableLighting();
			}else{
				light.stopLighting();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void restoreLighting(){
		// For the camera, restoring only stops the flash, the same as disabling it.
		bLighting = false;
		try {
			if(bLCD){
				deviceAction.restoreLighting();
			}else{
				light.stopLighting();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
