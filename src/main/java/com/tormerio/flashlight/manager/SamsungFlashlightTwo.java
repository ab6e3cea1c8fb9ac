/*
 * Drives the device flash through the legacy android.hardware.Camera API by setting torch mode and
 * running a camera preview tied to a supplied SurfaceView. openCamera only probes the camera: it
 * opens it, sets the flash off and releases it again, reporting FLASHLIGHT_USING if opening
 * throws. openLighting opens the camera through isAvailable, which also attaches the surface
 * callback, then sets torch mode, starts the preview and keeps autofocus running. stopLighting and
 * closeCamera both go through releaseCamera, which turns the flash off, cancels autofocus and
 * clears mCamera.
 */
package com.tormerio.flashlight.manager;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SamsungFlashlightTwo extends Flashlight implements Camera.AutoFocusCallback{
    /**
     * Holds the open camera while lighting and is null otherwise; the focus callback, the handler
     * and the surface callback all read it.
     */
    private Camera mCamera;
    private SurfaceView surfaceView;
    /**
     * Holder of the view set by setSurfaceView, taken in isAvailable and handed to
     * setPreviewDisplay when the surface is created.
     */
    private SurfaceHolder mHolder;

    @Override
    public boolean openCamera() {
        try{
            // Camera.open throws a RuntimeException when the camera is busy or missing, which is
            // reported as FLASHLIGHT_USING.
            mCamera = Camera.open();
        }
        catch (RuntimeException e){
            errorInfo = ErrorInfo.FLASHLIGHT_USING;
            return false;
        }
        try {
            Camera.Parameters parm = mCamera.getParameters();
            parm.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parm);
        } finally {
            mCamera.release();
            mCamera = null;
        }
        errorInfo = ErrorInfo.FLASHLIGHT_OK;
        return true;
    }

    @Override
    public void closeCamera() {
        releaseCamera();
    }

    @Override
    public boolean openLighting() {
        if(isAvailable()){
            Camera.Parameters parameters = mCamera.getParameters();
           
            try {
                boolean usingTorch = true;
                if (usingTorch) {
                    //Use the flashlight, Torch mode in action
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                    mCamera.setParameters(parameters);
                    mCamera.startPreview();
                    // mLoopFocus asks for autofocus again each time focus completes, so focusing
                    // repeats until the camera is released; the handler message adds one more
                    // autoFocus call 100 ms later on the main thread.
                    mCamera.autoFocus(mLoopFocus);
                    autoFocusContinueHandler.sendEmptyMessageDelayed(0, 100);
                }

                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);;
            }
            catch (Exception ex) {
                // The camera stays open after such a failure, until stopLighting or closeCamera
                // releases it.
                errorInfo = ErrorInfo.FLASHLIGHT_USING;
                return false;
            }
        }
        else {
            errorInfo = ErrorInfo.FLASHLIGHT_USING;
            return false;
        }
        return true;
    }

    @Override
    public boolean stopLighting() {
        releaseCamera();
        return true;
    }

    @Override
    public void setSurfaceView(SurfaceView view) {
        surfaceView = view;
    }

    @Override
    public ErrorInfo getError() {
        return errorInfo;
    }
    
    private  void releaseCamera() {
        // Does nothing when no camera is held, so calling stop or close again after a release has
        // no effect.
        if (mCamera != null) {
            try {
                Camera.Parameters parm = mCamera.getParameters();
                parm.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(parm);
                mCamera.cancelAutoFocus();
            } finally {
                mCamera.release();
                mCamera = null;
            }
        }
    }
    private Camera.AutoFocusCallback mLoopFocus = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            try {
                // Any exception, such as mCamera being null after a release, is swallowed, which
                // ends the focus loop.
                mCamera.autoFocus(mLoopFocus);//new auto focus callback to be called repeatedly
            } catch (Exception e) {
            }
        }
    };

    /**
     * Bound to the main looper, so its one autoFocus call runs on the main thread; exceptions from
     * a released camera are swallowed.
     */
    private Handler autoFocusContinueHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                mCamera.autoFocus(null);
            } catch (Exception e) {
            }

        }
    };
    
    
    /**
     * Left empty; the repeating focus uses mLoopFocus, not this object.
     */
    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        
    }

    private SurfaceHolder.Callback camPrevSurfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                int height) {
            // Surface events before the camera is opened, or after it is released, are ignored.
            if (mCamera == null)
                return;
            
            try{
                mCamera.startPreview();
                
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (mCamera == null)
                return;
            try{
                // mHolder is the holder this callback was added to, so it refers to the same
                // surface as the holder argument.
                mCamera.setPreviewDisplay(mHolder);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            
            
        }
        
    };
    
    @SuppressWarnings("deprecation")
    private boolean isAvailable() {
        if (mCamera == null) {
            try{
                mCamera = Camera.open();
            }
            catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        try{
            mHolder = surfaceView.getHolder();
            mHolder.addCallback(camPrevSurfaceCallback);
            // This type setting is deprecated, which the SuppressWarnings annotation on the method
            // covers.
            mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
