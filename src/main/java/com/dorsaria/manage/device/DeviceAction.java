/*
 * Package-private operations every light source implements, from opening to closing.
 */
package com.dorsaria.manage.device;

public abstract class DeviceAction {
	abstract boolean openDevice();
	abstract void enableLighting();
	abstract void disableLighting();
	abstract void restoreLighting();
	abstract void closeDevice();
}
