/*
 * Samples whole-device and own-process CPU use from the kernel's cumulative jiffy counters and
 * publishes the results as percentages. updateTask reads the aggregate cpu line of /proc/stat and
 * the user and system time fields of /proc/self/stat. It subtracts the counters saved by the
 * previous run, saves the new counters as the baseline, and converts the deltas into percentages
 * in cpuPercentage, all while holding the write lock. Sampling runs only while running is true:
 * setting it and posting updateTask to the BackgroundThread handler starts a chain that re-posts
 * itself every five seconds.
 */
package com.cmcm.util;

import android.os.Build;
import android.text.TextUtils;

import com.cm.common.util.BackgroundThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class CPUMonitor {

    private static CPUMonitor instance;
    private static final Object instanceLock = new Object();
    /**
     * Write-locked for the whole of each update, so a reader holding the read lock never sees
     * diffs and percentages that come from different samples.
     */
    public ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    /**
     * These are the cumulative counters from the previous sample. They start at zero, so the first
     * sample measures everything since boot or process start rather than one interval.
     */
    public long prevTotalJiffies = 0L;
    public long prevIdleJiffies = 0L;
    public long prevProcessJiffies = 0L;
    /**
     * Deltas for the latest interval. Each update resets them to zero first, so a failed read
     * leaves its delta at zero.
     */
    public long totalDiff = 0L;
    public long idleDiff = 0L;
    public long processDiff = 0L;
    public CPUPercentage cpuPercentage = new CPUPercentage();
    /** The same lock and reading under the names the heartbeat statistics read them by. */
    public final ReentrantReadWriteLock rwLock = lock;
    public final CPUPercentage latestPercentage = cpuPercentage;
    /**
     * Checked both before an update runs and before the next one is posted. Clearing it stops the
     * chain after at most the current run.
     */
    public AtomicBoolean running = new AtomicBoolean(false);

    // Returns an empty list on API 26 and above.
    private static List<String> readLines(File filePath, int readCount){
        List<String> result = new ArrayList<>();
        try {
            if(android.os.Build.VERSION.SDK_INT < 26){
                FileInputStream fis = new FileInputStream(filePath);
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                int count = 0;
                // A readCount of zero or less reads to the end of the file. Blank lines are
                // skipped and not counted. On an exception, the lines read so far are returned, so
                // callers must treat a short or empty list as missing data.
                while (readCount <=0 || count < readCount) {
                    String line = null;
                    line = in.readLine();
                    if(line == null){
                        break;
                    }
                    if(!TextUtils.isEmpty(line)){
                        result.add(line);
                        count++;
                    }
                }
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public Runnable updateTask = new Runnable() {
        @Override
        public final void run() {
            // Removes any queued copy of this task, so calling run directly while one is pending
            // does not start a second five-second chain.
            BackgroundThread.getHandler().removeCallbacks(updateTask);
            if (!running.get()) {
                return;
            }
            lock.writeLock().lock();
            totalDiff = 0L;
            idleDiff = 0L;
            processDiff = 0L;
            // The do/while(false) runs once; it only gives the block a target for break.
            do {
                List<String> lines = readLines(new File("/proc/stat"),10);
                if(lines.size() > 0)
                {
                    for (String line : lines) {
                        line = line.toLowerCase();
                        // The prefix test also matches per-core lines such as cpu0. The exact
                        // check on parts[0] keeps only the aggregate line, and the break stops
                        // after it.
                        if (line.startsWith("cpu")) {
                            String[] parts = line.split("\\s+");
                            if (parts.length < 8) {
                                continue;
                            }
                            if (parts[0].equals("cpu")) {
                                try {
                                    long user = Long.valueOf(parts[1].trim());
                                    long nice = Long.valueOf(parts[2].trim());
                                    long system = Long.valueOf(parts[3].trim());
                                    long idle = Long.valueOf(parts[4].trim());
                                    long iowait = Long.valueOf(parts[5].trim());
                                    long irq = Long.valueOf(parts[6].trim());
                                    long softirq = Long.valueOf(parts[7].trim());
                                    // Example: user 100, nice 0, system 50, idle 800, iowait 50,
                                    // irq 0 and softirq 0 give a total of 1000 and an idle count
                                    // of 850. iowait counts as idle here, and any columns after
                                    // softirq are ignored.
                                    long total_cpu_jiffies = user + nice + system + idle + iowait + irq + softirq;
                                    long idle_jiffies = idle + iowait;
                                    // Baselines move only after a successful parse. A
                                    // NumberFormatException keeps the old baseline and leaves the
                                    // deltas at zero.
                                    totalDiff = total_cpu_jiffies - prevTotalJiffies;
                                    idleDiff = idle_jiffies - prevIdleJiffies;
                                    prevTotalJiffies = total_cpu_jiffies;
                                    prevIdleJiffies = idle_jiffies;
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                break;
                            }
                        }
                    }
                }
            } while (false);
            do {
                List<String> lines = readLines(new File("/proc/self/stat"), 1);
                if(lines.size() > 0){
                    // Indexes 13 and 14 are the 14th and 15th fields of /proc/self/stat, the
                    // process's user and system jiffies. A line with fewer than 15 fields leaves
                    // processDiff at zero.
                    String[] parts = lines.get(0).split("\\s+");
                    if (parts.length < 15) {
                        break;
                    }
                    try {
                        long self_jiffies = Long.valueOf(parts[13]) + Long.valueOf(parts[14]);
                        processDiff = self_jiffies - prevProcessJiffies;
                        prevProcessJiffies = self_jiffies;
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            } while (false);
            // Example: totalDiff 1000, idleDiff 850 and processDiff 30 give cpuPercent 15.0 and
            // myCpuPercent 3.0. A zero totalDiff, from no new ticks or a failed read, yields 0 for
            // both instead of dividing by zero.
            cpuPercentage.cpuPercent = (totalDiff != 0) ? (totalDiff - idleDiff) * 100.0f / totalDiff : 0;
            cpuPercentage.myCpuPercent = (totalDiff != 0) ? processDiff * 100.0f / totalDiff : 0;
            new StringBuilder()
                    .append("updated: diff=").append(totalDiff)
                    .append(", idle_diff=").append(idleDiff)
                    .append(", me_diff=").append(processDiff)
                    .append(", cpu%=").append(cpuPercentage.cpuPercent)
                    .append("my_cpu%=").append(cpuPercentage.myCpuPercent);
            lock.writeLock().unlock();
            if (running.get()) {
                BackgroundThread.getHandler().postDelayed(updateTask, 5000l);
            }
        }
    };

    /**
     * Synchronizing on instanceLock stops two first callers from creating two monitors with
     * separate baselines.
     */
    public static CPUMonitor getInstance() {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new CPUMonitor();
            }
            return instance;
        }
    }

    /**
     * Updated in place by each run rather than replaced, so callers holding it should read it
     * under the read lock.
     */
    public static class CPUPercentage {

        public float cpuPercent = 0f;
        public float myCpuPercent = 0f;

    }

}
