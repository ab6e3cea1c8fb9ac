package com.tormerio.nativeads.base.universalimageloader.core.assist;

/**
 * Defines queue processing type of task execution
 *
 */
public enum QueueProcessingType {
	/**
	 * FIFO runs queued tasks in arrival order. LIFO runs the newest first.
	 */
	FIFO, LIFO
}
