/*
 * Runs the wrapped action when run, and does nothing if it was constructed with null.
 */
package com.dorsaria.content;

final class NullSafeRunnable implements Runnable {

    private final Runnable action;

    NullSafeRunnable(Runnable action) {
        this.action = action;
    }

    @Override
    public final void run() {
        if (action != null) {
            action.run();
        }
    }
}
