/*
 * Switches the flashlight through reflection on hidden platform classes instead of the camera.
 * openCamera looks up the "hardware" binder from android.os.ServiceManager, wraps it with
 * IHardwareService.Stub.asInterface, and caches the resulting service and its
 * setFlashlightEnabled(boolean) method. openLighting and stopLighting invoke that cached method
 * with true or false. closeCamera drops both references, after which the two switches do nothing
 * and return true.
 */
package com.tormerio.flashlight.manager;

import android.os.IBinder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

public class MotoFlashlight extends Flashlight {
    private Object svc = null;
    private Method setFlashlightEnabled = null;
	
	public boolean openCamera() {
		
		try {	
			// Set first so that every early return and the catch report FLASHLIGHT_NOT_EXIST; only
			// a complete lookup reaches FLASHLIGHT_OK.
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
			Class<?> clz = Class.forName("android.os.ServiceManager");
            if (clz == null) {
            		return false;
            }
            Method getService = clz.getMethod("getService", String.class);
            // getService is static, so null is passed as the receiver; asInterface below is
            // invoked the same way.
            Object binder = getService.invoke(null, "hardware");
            if (binder == null) {
                	return false;
            }
            
            clz = Class.forName("android.os.IHardwareService$Stub");
            if (clz == null) {
            		return false;
            }
            
            Method asInterface = clz.getMethod("asInterface", IBinder.class);        
            if (asInterface == null) {
            		return false;
            }
            
            svc = asInterface.invoke(null, binder);
            if (svc == null) {
            		return false;
            }
            
            clz = svc.getClass();
            if (clz == null) {
            		return false;
            }
            
            setFlashlightEnabled = clz.getMethod("setFlashlightEnabled",  boolean.class);
            if (setFlashlightEnabled == null) {
            		return false;
            }
		} catch (Exception e) {
			errorInfo = ErrorInfo.FLASHLIGHT_NOT_EXIST;
			return false;
		}	
		errorInfo = ErrorInfo.FLASHLIGHT_OK;
		return true;
	}

	public void closeCamera() {
		svc = null;
		setFlashlightEnabled = null;
	}

	
	public boolean openLighting() {
		// Without a cached method, as before a successful openCamera or after closeCamera, nothing
		// is switched but true is still returned.
		if (this.setFlashlightEnabled != null) {
            try {
            		this.setFlashlightEnabled.invoke(this.svc,	true);
            } catch (Exception e) {
            		// Invocation errors surface only as the false result; errorInfo is not
            		// changed.
            		return false;
            }
		}
		return true;
	}

	@Override
	public boolean stopLighting() {
		if (this.setFlashlightEnabled != null) {
            try {
            		this.setFlashlightEnabled.invoke(this.svc,	false);
            } catch (Exception e) {
            		return false;
            }
		}
		return true;
	}

	@Override
	public ErrorInfo getError() {
		return errorInfo;
	}

	@Override
	public void setSurfaceView(SurfaceView surface) {

	}

}
