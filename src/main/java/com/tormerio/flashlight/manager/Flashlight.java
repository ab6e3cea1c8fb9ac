/*
 * Declares the flashlight contract; runState and errorInfo are protected state that subclasses set
 * and read.
 */
package com.tormerio.flashlight.manager;

import android.view.SurfaceView;

public abstract class Flashlight {
	protected ActivityRunState runState;
	protected ErrorInfo errorInfo;
	abstract public boolean openCamera();
	abstract public void closeCamera();
	abstract public boolean openLighting();
	abstract public boolean stopLighting();
	abstract public ErrorInfo getError();
	abstract public void setSurfaceView(SurfaceView surface);
}
