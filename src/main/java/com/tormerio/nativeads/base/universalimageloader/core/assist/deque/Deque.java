package com.tormerio.nativeads.base.universalimageloader.core.assist.deque;

import java.util.Queue;

/**
 * A linear collection that supports element insertion and removal at
 * both ends.  The name <i>deque</i> is short for "double ended queue"
 * and is usually pronounced "deck".
 *
 */

public interface Deque extends Queue {

}
