/*
 * Runnable that, when run, walks the owning manager's weakly held listener list and calls
 * onBoostUpdate on every listener still reachable.
 */
package com.dorsaria.boost;

import java.lang.ref.WeakReference;

final class ListenerNotifier implements Runnable {
    private final BoostManager.CleanCallback owner;
    private final int index;

    /**
     * The list is read from the owner's manager when run executes, not when this object is built,
     * so listeners added in between are also notified.
     */
    ListenerNotifier(BoostManager.CleanCallback owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        // Listeners are held weakly; skip those already collected
        for (WeakReference weakReference : this.owner.manager.listeners) {
            BoostManager.BoostListener boostListener = (BoostManager.BoostListener) weakReference.get();
            if (boostListener != null) {
                boostListener.onBoostUpdate();
            }
        }
    }
}
