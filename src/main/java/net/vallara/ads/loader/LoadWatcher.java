/*
 * Throttles background ad loads by the process's own CPU use. enqueue adds a PlacementController
 * to a pending list sorted by fill rate, and starts a repeating timer on the shared SDK handler if
 * none is running. Each tick measures CPU load from /proc/self/stat. When the load, recent
 * overloads and the gap since the last load allow it, the tick moves the first pending controller
 * to the loading list and posts a ResumeLoadTask for it. The timer stops and resets its throttle
 * state once the pending list is empty.
 */
package net.vallara.ads.loader;

import android.os.Handler;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.vallara.ads.common.timer.RepeatingTimer;
import net.vallara.ads.common.utils.AcbLog;
import net.vallara.ads.common.utils.AcbSdkConfig;
import net.vallara.ads.common.utils.LoadRequest;

public final class LoadWatcher {
    /**
     * Wall time and CPU tick total at the previous measurement; each tick measures its difference
     * against these.
     */
    static long lastCheckTime;
    static float lastCpuTicks;
    /**
     * Minimum gap between two loads. It rises to 3000 after repeated heavy overload and returns to
     * 1000 only when the timer stops.
     */
    static int loadIntervalMillis = 1000;

    static long lastLoadTime = 0L;
    /**
     * Cap on loadingQueue size; at this default the check does not limit loads.
     */
    static int maxPendingAds = Integer.MAX_VALUE;
    /**
     * Milliseconds per kernel clock tick, used to turn tick counts into CPU time; it keeps 10 if
     * the lookup below fails.
     */
    static long msPerClockTick = 10;
    /**
     * Heavy overloads, above twice cpuThreshold, seen within 5000 ms of a load.
     */
    static int overloadWithLoadCount;
    /**
     * Whole multiples of cpuThreshold in the last measured load, or 0 when not over it; 3 or more
     * blocks the next tick's load.
     */
    static int recentOverloadCount = 0;
    /**
     * Last positive measurement as a percentage of one CPU; a zero or negative reading keeps the
     * old value.
     */
    static float currentCpuLoad = 0;
    static int cpuThreshold = 60;
    static boolean cpuTimerRunning;

    /**
     * pendingQueue waits for the timer, and loadingQueue holds controllers already resumed.
     */
    static final ArrayList<PlacementController> loadingQueue;
    static final ArrayList<PlacementController> pendingQueue;

    static {
        // Asks the kernel for clock ticks per second, through reflection on the platform's
        // OsConstants and Libcore. Integer division of 1000 by that value gives milliseconds per
        // tick; for example, 100 ticks per second gives 10.
        try {
            Class<?> osConstantsClazz = Class.forName("android.system.OsConstants");
            int constantValue = osConstantsClazz.getField("_SC_CLK_TCK").getInt(null);

            Class<?> libCoreClazz = Class.forName("libcore.io.Libcore");
            Object libCoreOsObject = libCoreClazz.getField("os").get(null);
            Method sysconfMethod = libCoreOsObject.getClass().getMethod("sysconf", int.class);
            long clockTicks = (Long) sysconfMethod.invoke(libCoreOsObject, constantValue);
            msPerClockTick = 1000 / clockTicks;
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        pendingQueue = new ArrayList<>();
        loadingQueue = new ArrayList<>();
    }

    static synchronized void enqueue(PlacementController loader) {

        // At most one timer runs at a time, so an enqueue starts one only when none is running.
        // The timer stops itself once the queue drains.
        if (!cpuTimerRunning) {

            // Baseline for the first tick's difference.
            lastCpuTicks = readCpuTime();
            lastCheckTime = System.currentTimeMillis();
            cpuTimerRunning = true;

            final RepeatingTimer cpuTimer = new RepeatingTimer();
            cpuTimer.start(1000L, 1000, true, AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler, new Runnable() {
                @Override
                public final void run() {
                    if (pendingQueue.isEmpty()) {
                        cpuTimer.stop();
                        cpuTimerRunning = false;
                        recentOverloadCount = 0;
                        loadIntervalMillis = 1000;
                        overloadWithLoadCount = 0;
                        lastLoadTime = 0;

                    } else {
                        float currentCpuTicks = readCpuTime();
                        long currentCheckTime = System.currentTimeMillis();
                        // CPU time (tick difference times ms per tick) as a percentage of wall
                        // time. For example, 30 ticks at 10 ms over 1000 ms gives 30.
                        float currentCPULoad = (currentCpuTicks - lastCpuTicks) * msPerClockTick * 100.0F /
                                (currentCheckTime - lastCheckTime);
                        lastCheckTime = currentCheckTime;
                        lastCpuTicks = currentCpuTicks;
                        if (currentCPULoad > 0) {
                            currentCpuLoad = currentCPULoad;
                        }
                        AcbLog.debug("LoadWatcher", "currentCPULoad" + currentCpuLoad +
                                ",recent OverLoad Times:" + recentOverloadCount + ",CurrentAdsLoadIntervals:" +
                                loadIntervalMillis + ",OverLoadWithLoadIntervals:" + overloadWithLoadCount);

                        boolean canLoadSuccess = false;
                        // All four gates must pass. The overload count checked here comes from the
                        // previous tick, since it is recomputed below. A lastLoadTime of 0 lets
                        // the first load through at once, and at most one controller is resumed
                        // per tick.
                        if (loadingQueue.size() <= maxPendingAds && currentCpuLoad < cpuThreshold &&
                                (recentOverloadCount < 3) && currentCheckTime - lastLoadTime > loadIntervalMillis) {

                            AcbLog.debug("LoadWatcher", "load ads,recent OverLoad Times:" + recentOverloadCount);
                            // The head of the sorted list is the highest fill rate.
                            PlacementController freeLoader = pendingQueue.get(0);
                            pendingQueue.remove(0);
                            loadingQueue.add(freeLoader);
                            AcbLog.debug("LoadWatcher", "freeLoad  " + freeLoader.config.placementName);
                            Handler handler = AcbSdkConfig.AcbSdkConfigHolder.getInstance().handler;
                            handler.post(new ResumeLoadTask(freeLoader));
                            canLoadSuccess = true;
                        }

                        // More than 5 seconds without a load clears the heavy-overload streak.
                        if (currentCheckTime - lastLoadTime > 5000) {
                            overloadWithLoadCount = 0;
                        }
                        recentOverloadCount = 0;

                        if (currentCpuLoad > cpuThreshold) {
                            try {
                                // Integer quotient: for example, load 190 against threshold 60
                                // gives 3, enough to block the next tick.
                                recentOverloadCount = recentOverloadCount + (int) (currentCpuLoad / cpuThreshold);
                            } catch (Exception e) {
                                ThrowableExtension.printStackTrace(e);
                            }
                            // Only overloads within 5 seconds of a load that exceed twice the
                            // threshold count. The third such overload raises the gap to 3000 ms
                            // and restarts the count.
                            if (currentCheckTime - lastLoadTime <= 5000) {
                                if (currentCpuLoad > 2 * cpuThreshold) {
                                    overloadWithLoadCount++;

                                    if (overloadWithLoadCount > 2) {
                                        loadIntervalMillis = 3000;
                                        overloadWithLoadCount = 0;

                                    }
                                }
                            }
                        }
                        if (canLoadSuccess) {
                            // Recorded after the overload checks, so those checks measure time
                            // since the previous load.
                            lastLoadTime = currentCheckTime;
                        }

                        // This second check catches a tick that just moved the last pending
                        // controller.
                        if (pendingQueue.isEmpty()) {
                            cpuTimer.stop();
                            cpuTimerRunning = false;
                            recentOverloadCount = 0;
                            loadIntervalMillis = 1000;
                            overloadWithLoadCount = 0;
                            lastLoadTime = 0;
                        }
                    }
                }
            });
        }
        // Duplicates are ignored, but the list is re-sorted on every call.
        if (!pendingQueue.contains(loader)) {
            pendingQueue.add(loader);
        }
        // Higher fill rate comes first. The doubled fill-rate result outweighs the second term, so
        // fewer fetch calls only breaks ties; for example, 0.8 sorts before 0.5 whatever the call
        // counts.
        Collections.sort(pendingQueue, new Comparator() {
            @Override
            public final int compare(Object first, Object second) {
                PlacementController adLoader = (PlacementController) first;
                PlacementController adLoader2 = (PlacementController) second;
                int fillRateOrder = Float.compare(adLoader2.getFillRate(), adLoader.getFillRate());
                return fillRateOrder * 2 + Float.compare(adLoader.fetchCallCount, adLoader2.fetchCallCount);
            }
        });
    }

    static synchronized void finishLoading(LoadRequest request) {
        loadingQueue.remove(request);
    }

    /**
     * A removed controller is not resumed, and if the list empties, the next tick stops the timer.
     */
    static synchronized void dequeue(PlacementController loader) {
        pendingQueue.remove(loader);
    }

    /**
     * get cpu time
     */
    static long readCpuTime() {
        // The format of the /proc/pid/stat file is as follows:
        // pid -> %d		%d
        // comm -> (%s)		(fork_test)
        // state -> %c		R
        // ppid -> %d		3828
        // pgrp -> %d		5099
        // session -> %d	3828
        // tty_nr -> %d		34817
        // tpgid -> %d		5099
        // flags -> %u		4218880
        // minflt -> %lu	4
        // cminflt -> %lu	0
        // majflt -> %lu	0
        // cmajflt -> %lu	0
        // utime -> %lu		0 -> 13
        // stime -> %lu		0 -> 14
        // cutime -> %ld	0 -> 15
        // cstime -> %ld	0 -> 16
        FileInputStream fileInputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        String[] cpuInfoArray = null;
        try {
            // The process's own stat file; /proc/self is the same file as /proc/<myPid> and needs no
            // process id, which the app's host may not give.
            fileInputStream = new FileInputStream("/proc/self/stat");
            inputStreamReader = new InputStreamReader(fileInputStream);
            bufferedReader = new BufferedReader(inputStreamReader, 1000);
            String cpuInfo = bufferedReader.readLine();
            // Only the first line is read; splitting on single spaces puts utime, stime, cutime
            // and cstime at indexes 13 to 16, as listed above.
            cpuInfoArray = cpuInfo.split(" ");
        } catch (IOException ioException) {
            ThrowableExtension.printStackTrace(ioException);
        } finally {
            try {
                if (bufferedReader != null)
                    bufferedReader.close();
                if (inputStreamReader != null)
                    inputStreamReader.close();
                if (fileInputStream != null)
                    fileInputStream.close();
            } catch (IOException ignoredIOException) {
            }
        }
        long utime = Long.parseLong(cpuInfoArray[13]);
        long stime = Long.parseLong(cpuInfoArray[14]);
        long cutime = Long.parseLong(cpuInfoArray[15]);
        long cstime = Long.parseLong(cpuInfoArray[16]);

        // Ticks of this process plus its waited-for children; the timer uses only the difference
        // between two readings.
        return utime + stime + cutime + cstime;
    }
}
