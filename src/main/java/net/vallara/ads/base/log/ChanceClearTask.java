/*
 * Empties the manager's set of logged ad chances, which the manager reads only in its debug-mode
 * checks on show, click and can-show events.
 */
package net.vallara.ads.base.log;

public final class ChanceClearTask implements Runnable {
    final TridentLogManager manager;

    public ChanceClearTask(TridentLogManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        manager.loggedChances.clear();
    }
}
