/*
 * Detects a stalled main thread from a background thread. Each pass posts a runnable that bumps a
 * volatile counter on the main looper, sleeps for the timeout, then checks whether the counter
 * moved. If it did not and no debugger is attached (or debugger checks are off), an
 * AppNotRespondingException goes to the ANR listener and the thread stops. An interrupt during the
 * sleep goes to the interrupt listener and also stops the thread.
 */
package com.norreren.sdk;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * A thread that monitors anr
 */
public final class AnrWatchdog extends Thread {
    /**
     * Implement us to choose another reaction upon ANR
     */
    public interface AnrListener {
        /**
         * Called on the watchdog thread, not the main thread, once the main looper has failed to
         * run the ticker within the timeout.
         */
        void onAppNotResponding(AppNotRespondingException error);
    }

    public interface InterruptListener {
        void onInterrupted(InterruptedException exception);
    }

    static Object lastThread;

    private static final AnrListener DEFAULT_ANR_LISTENER = new AnrListener() {
        @Override
        public final void onAppNotResponding(AppNotRespondingException error) {
            // The default reaction rethrows on the watchdog thread, so the error ends that thread
            // as an uncaught exception.
            throw error;
        }
    };

    private static final InterruptListener DEFAULT_INTERRUPT_LISTENER = new InterruptListener() {
        @Override
        public final void onInterrupted(InterruptedException exception) {
            // Only logs a warning with the exception message appended; the watchdog loop still
            // returns after calling this.
            Log.w(StringTable.lookup("", -2092415464), new StringBuilder(StringTable.lookup("", -1895130300)).append(exception.getMessage()).toString());
        }
    };

    public AnrWatchdog() {
        // Defaults the stall window to 5000 ms.
        this(5000);
    }

    public AnrWatchdog(int timeoutMillis) {
        ticker = new Runnable() {
            @Override
            public final void run() {
                // Runs on the main thread, the only writer of the counter; the modulo wraps it to
                // 0 instead of overflowing, e.g. Integer.MAX_VALUE - 1 becomes 0.
                tickCounter = (tickCounter + 1) % Integer.MAX_VALUE;
            }
        };
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public final void run() {
        setName(StringTable.lookup("", 190286918));
        // Starts at -1, a value the counter never takes, so the first stall seen while a debugger
        // is attached is always logged.
        int lastTick = -1;
        while (!isInterrupted()) {
            // Snapshot taken before posting, so any run of the ticker during the sleep shows up as
            // a changed value.
            int oldTick = tickCounter;
            mainHandler.post(ticker);
            try {
                int timeout = timeoutMillis;
                DebugTrace.trace("");
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                interruptListener.onInterrupted(e);
                return;
            }
            // An unchanged counter means the main looper did not run the ticker for the whole
            // timeout, e.g. a 6000 ms block against a 5000 ms timeout.
            if (tickCounter == oldTick) {
                // A connected debugger usually means the main thread is paused at a breakpoint, so
                // that case is only logged unless ignoreDebugger is set.
                if (ignoreDebugger || !Debug.isDebuggerConnected()) {
                    AppNotRespondingException error = processName != null ? AppNotRespondingException.create(processName, includeStacks) : AppNotRespondingException.create();
                    anrListener.onAppNotResponding(error);
                    // Reached only when the listener returns normally; the default listener throws
                    // first.
                    lastThread = this;
                    return;
                } else if (tickCounter != lastTick) {
                    Log.w(StringTable.lookup("", -987365588), StringTable.lookup("", -121921831));
                }
                // Recording the stuck value is what suppresses the repeat warning on the next
                // pass.
                lastTick = tickCounter;
            }
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable ticker;
    /**
     * Volatile because the main thread writes it and the watchdog thread reads it.
     */
    private volatile int tickCounter = 0;
    /**
     * Public and replaceable; it must be set before start() for the new reaction to apply.
     */
    public AnrListener anrListener = DEFAULT_ANR_LISTENER;
    private InterruptListener interruptListener = DEFAULT_INTERRUPT_LISTENER;
    private String processName = StringTable.lookup("", 535956796);
    private boolean includeStacks = false;
    public boolean ignoreDebugger = false;
    private final int timeoutMillis;
}
