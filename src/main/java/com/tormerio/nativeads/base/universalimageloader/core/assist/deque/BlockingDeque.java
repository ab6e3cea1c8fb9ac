package com.tormerio.nativeads.base.universalimageloader.core.assist.deque;

import java.util.concurrent.BlockingQueue;

/**
 * A Deque that additionally supports blocking operations that wait
 * for the deque to become non-empty when retrieving an element, and
 * wait for space to become available in the deque when storing an
 * element.
 *
 */
public interface BlockingDeque extends Deque, BlockingQueue {
}
