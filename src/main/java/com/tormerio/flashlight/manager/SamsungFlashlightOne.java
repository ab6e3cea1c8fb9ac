/*
 * Flashes the light briefly with the legacy Camera API. openLighting opens the camera if needed,
 * sets FLASH_MODE_ON, starts preview and autofocus, then posts a message to a main-looper Handler
 * that switches the flash mode off 100 ms later. stopLighting and closeCamera both release the
 * camera, so the next openLighting reopens it. The handler does nothing if the camera has been
 * released before it fires.
 */
package com.tormerio.flashlight.manager;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceView;

import java.util.List;

public class SamsungFlashlightOne extends Flashlight {

	private Camera camera = null;

	@Override
	public boolean openCamera() {
		return isAvailable();
	}

	@Override
	public void closeCamera() {
		releaseCamera();
	}

	@Override
	public boolean openLighting() {
		boolean result = false;
		// Opens the camera on demand, so openCamera need not be called first; false results only
		// when Camera.open throws.
		if (isAvailable()) {
			setFlashModeOn();
			try {
				camera.startPreview();
				camera.autoFocus(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message's what value is 0 and the handler ignores it; the message runs on the
			// main thread about 100 ms later.
			autoFocusContinueHandler.sendEmptyMessageDelayed(0, 100);
			result = true;
		}
		return result;
	}

	@Override
	public boolean stopLighting() {
		// Releasing the camera, rather than only setting the mode off, also means a pending
		// handler message finds camera null and does nothing.
		releaseCamera();
		return true;
	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

	@Override
	public void setSurfaceView(SurfaceView surface) {
	}
	
	/**
	 * Bound to the main looper so it can be built on any thread, including one that has no looper
	 * of its own.
	 */
	private Handler autoFocusContinueHandler = new Handler(Looper.getMainLooper()) {
	    public void handleMessage(Message msg) {
	    	if (camera != null){
	    		setFlashModeOff();
	    	}
	    }
	};
	
	private boolean isAvailable() {
		if (null == camera) {		
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
				try {		
					camera = Camera.open();
				} catch (RuntimeException rex) {
					errorInfo = ErrorInfo.FLASHLIGHT_USING;
					rex.printStackTrace();
					return false;
				}
				// Also reached when Camera.open() returns null for lack of a back-facing camera,
				// so FLASHLIGHT_OK does not guarantee that a camera is held.
				errorInfo = ErrorInfo.FLASHLIGHT_OK;			
			}
		
		return true;
	}
	
	private void setFlashModeOn() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params != null) {
					List<String> flashs = params.getSupportedFlashModes();
					if (flashs != null && flashs.contains(Camera.Parameters.FLASH_MODE_ON)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
						camera.setParameters(params);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setFlashModeOff() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params != null) {					
					List<String> flashs = params.getSupportedFlashModes();
					if (flashs != null && flashs.contains(Camera.Parameters.FLASH_MODE_OFF)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(params);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}
}
