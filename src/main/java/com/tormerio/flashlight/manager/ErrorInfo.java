package com.tormerio.flashlight.manager;

/**
 * Result of Flashlight.openCamera: the flash can light, the device has none, or the camera is held
 * by another app.
 */
public enum ErrorInfo {
	FLASHLIGHT_OK,
	FLASHLIGHT_NOT_EXIST,
	FLASHLIGHT_USING
}
