/*
 * Lights the flash with FLASH_MODE_TORCH on the legacy Camera API. openCamera opens the default
 * camera and checks for torch support. If setSurfaceView was called beforehand, it also registers
 * a holder callback that attaches the preview display and starts preview when the surface appears.
 * openLighting and stopLighting only switch the flash mode. releaseCamera unregisters the
 * callbacks before releasing the camera, and the class's own SurfaceHolder.Callback methods act
 * only when runState and isRunning allow it.
 */
package com.tormerio.flashlight.manager;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

public class FlashlightTorch extends Flashlight implements SurfaceHolder.Callback {
	private Camera camera = null;
	private boolean isRunning;
	private boolean bSupportTorch = false;
	private SurfaceView surface;
	/**
	 * Anonymous callback registered by initSurfaceView, kept so that cleanSurfaceViewContainer can
	 * remove it.
	 */
	private SurfaceHolder.Callback surfaceCallback;
	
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
		setFlashModeTorch();
		return true;		
	}

	@Override
	public boolean stopLighting() {
		setFlashModeOff();
		return true;
	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

	@Override
	public void setSurfaceView(SurfaceView surface) {
		this.surface = surface;
	}
	
	/**
	 * Returns true without doing anything when a camera is already held.
	 */
	private boolean isAvailable() {
		if (null == camera) {		
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
				try {		
					// There is no fallback to other camera ids; if this returns null,
					// getParameters throws, and the catch below turns that into a no-op release
					// and false.
					camera = Camera.open();
				} catch (RuntimeException rex) {
					errorInfo = ErrorInfo.FLASHLIGHT_USING;
					rex.printStackTrace();
					return false;
				}
				try {
					Camera.Parameters params = camera.getParameters();
					// Null params skip the support check, so errorInfo stays FLASHLIGHT_NOT_EXIST
					// while true is returned.
					if (params != null) {
						List<String> flashs = params.getSupportedFlashModes();
						if (flashs != null && flashs.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
							bSupportTorch = true;
							errorInfo = ErrorInfo.FLASHLIGHT_OK;
						} else {
							// Torch unsupported: the camera is released and false is returned.
							releaseCamera();
							return false;
						}
					}
					// Registers the callback only if setSurfaceView supplied a surface before
					// openCamera.
					initSurfaceView();
				} catch (Exception e) {
					e.printStackTrace();
					releaseCamera();
					return false;
				}
			}			
		return true;
	}
	
	private void setFlashModeTorch() {
		if (camera != null) {
			try {
				Camera.Parameters params = camera.getParameters();
				if (params != null) {
					List<String> flashs = params.getSupportedFlashModes();
					if (flashs != null && flashs.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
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
			// Callbacks are unregistered before the release so that later surface events no longer
			// reach them.
			cleanSurfaceViewContainer();
			try {
				camera.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			camera = null;
		}
	}
	
	private void initSurfaceView(){
		if (surface != null)
		{
			SurfaceHolder mHolder = surface.getHolder();
			surfaceCallback = new SurfaceHolder.Callback() {
				
				@Override
				public void surfaceDestroyed(SurfaceHolder holder) {
					Log.d("Flahslightmanager", "surfaceDestroyed");
				}
				
				@Override
				public void surfaceCreated(SurfaceHolder holder) {
					try {
						// Skipped while runState is ACTIVITY_RESTART or once the camera has been
						// released.
						if (runState != ActivityRunState.ACTIVITY_RESTART && camera != null){
							camera.setPreviewDisplay(holder);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					if (runState != ActivityRunState.ACTIVITY_RESTART && camera != null){
						try {
							camera.startPreview();
						} catch (RuntimeException e) {
							e.printStackTrace();
						}
					}
				}
			};
			mHolder.addCallback(surfaceCallback);
			// Older platform versions need the push-buffer type for camera preview; newer ones
			// ignore this setter.
			mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			Log.d("Flahslightmanager", "initsurfaceview end");
		}
	}
	
	private void cleanSurfaceViewContainer() {
		if (surface != null) {
			try {
				// Removes both this object and the anonymous callback; surfaceCallback is then
				// cleared so a second release does not remove it again.
				surface.getHolder().removeCallback(this);
				if (surfaceCallback != null) {
					surface.getHolder().removeCallback(surfaceCallback);
					surfaceCallback = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Acts only while runState is ACTIVITY_CREATE, isRunning is set and a camera is held.
		if (runState == ActivityRunState.ACTIVITY_CREATE && isRunning && camera != null) {
			try {
				camera.setPreviewDisplay(holder);
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (runState == ActivityRunState.ACTIVITY_CREATE && isRunning && camera != null) {
			try {
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
