/*
 * Lights the flash through the legacy android.hardware.Camera API using FLASH_MODE_ON. openCamera
 * opens a camera and checks that the mode is supported, recording the outcome in errorInfo.
 * openLighting sets the mode and starts a background thread that restarts preview and autofocus
 * every 50 ms until stopLighting clears the shared volatile flag and switches the mode off.
 * closeCamera releases the camera, and setSurfaceView is ignored.
 */
package com.tormerio.flashlight.manager;

import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceView;

import java.util.List;

public class FlashlightOn extends Flashlight {
	private Camera camera = null;
	private boolean bSupportOn = false;
	/**
	 * Loop condition of the preview thread; it is volatile so the write from stopLighting on the
	 * caller's thread is seen by that thread.
	 */
	private volatile boolean bAutoGoon = true;

	@Override
	public boolean openCamera() {
		bSupportOn = false;
		return isAvailable();
	}

	@Override
	public void closeCamera() {
		releaseCamera();
	}

	@Override
	public boolean openLighting() {
		// Reset here so that a thread started after an earlier stop keeps running.
		bAutoGoon = true;
		setFlashModeOn();
		Thread restarPreviewThread = new Thread() {
			public void run() {
				// Each pass restarts preview, triggers autofocus and sleeps 50 ms, so there are
				// about 20 passes a second while lit.
				while(bAutoGoon) {
					try {
						camera.startPreview();
						camera.autoFocus(null);
						sleep(50);
					} catch (Exception e) {
						// Any failure ends the loop; after closeCamera the camera is null, so
						// startPreview throws and the thread exits.
						bAutoGoon = false;
						e.printStackTrace();
						break;
					}
				}
			}
		};
		restarPreviewThread.start();
		return true;
	}

	@Override
	public boolean stopLighting() {
		bAutoGoon = false;
		setFlashModeOff();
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
	 * Opens a camera only when none is held; with one already held it returns true without
	 * checking again.
	 */
	private boolean isAvailable() {
		if (null == camera) {		
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
				try {		
					camera = Camera.open();
					// Camera.open() returns null when there is no back-facing camera; each id up
					// to getNumberOfCameras is then tried in order, and the first one opened is
					// kept.
					if (camera == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						int cameraCount = Camera.getNumberOfCameras();
						for (int i = 0; i < cameraCount; i++) {
							camera = Camera.open(i);
							if (camera != null) {
								break;
							}
						}
					}
				} catch (RuntimeException rex) {
					// An open that throws is reported as the camera being in use.
					errorInfo = ErrorInfo.FLASHLIGHT_USING;
					rex.printStackTrace();
					return false;
				}
				if (camera == null) {
					errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
					return false;
				} else {
					Camera.Parameters params = camera.getParameters();
					// Null params skip the support check, so true is returned with the camera held
					// and errorInfo still FLASHLIGHT_NOT_EXIST.
					if (params != null) {
						List<String> flashs = params.getSupportedFlashModes();
						if (flashs != null && flashs.contains(Camera.Parameters.FLASH_MODE_ON)) {
							bSupportOn = true;
							errorInfo = ErrorInfo.FLASHLIGHT_OK;
						} else {
							// No FLASH_MODE_ON: returns false with errorInfo still
							// FLASHLIGHT_NOT_EXIST, and the opened camera is released.
							releaseCamera();
							return false;
						}
					}
				}					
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
