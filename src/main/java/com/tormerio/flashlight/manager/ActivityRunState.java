package com.tormerio.flashlight.manager;

/**
 * Whether the screen that owns the preview surface was just created or is restarting.
 */
public enum ActivityRunState {
	ACTIVITY_CREATE,
	ACTIVITY_RESTART
}
