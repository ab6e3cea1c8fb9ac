/*
 * When run, passes a background job to TaskRunner that sends the stored segment id to the Trident
 * content provider. The job packs the id into a Bundle under the segment-id extra key and issues
 * the set-segment call through ProviderCaller. The id is fixed when the task is built, so each
 * task sends one value.
 */
package net.vallara.ads.base.log;

import android.content.Context;
import android.os.Bundle;

import net.vallara.ads.common.utils.TaskRunner;
import net.vallara.trident.inner.TridentContextHolder;
import net.vallara.trident.inner.TridentProvider;
import net.vallara.trident.utils.ProviderCaller;

public final class SetSegmentIdTask implements Runnable {
    final TridentLogManager manager;
    final String segmentId;

    public SetSegmentIdTask(TridentLogManager manager, String segmentId) {
        this.manager = manager;
        this.segmentId = segmentId;
    }

    @Override
    public final void run() {
        TaskRunner.execute(new Runnable() {
            @Override
            public final void run() {
                String id = SetSegmentIdTask.this.segmentId;
                Context context = TridentContextHolder.getContext();
                // Without a context no provider URI can be resolved, so the id is dropped and
                // nothing is retried.
                if (context != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("EXTRA_KEY_AD_SEGMENT_ID_VALUE", id);
                    ProviderCaller.call(context, TridentProvider.getContentUri(context), "CALL_SET_AD_SEGMENT_ID", bundle);
                }
            }
        }, "AcbTridentLogEventManager");
    }
}
