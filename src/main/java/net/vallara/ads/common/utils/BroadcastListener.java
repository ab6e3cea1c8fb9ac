/*
 * A load request that ReceiverRegistry also feeds intents to.
 */
package net.vallara.ads.common.utils;

import android.content.Intent;

public interface BroadcastListener extends LoadRequest {
    void onReceive(Intent intent);
}
