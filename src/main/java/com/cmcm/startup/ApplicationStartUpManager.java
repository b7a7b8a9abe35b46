/*
 * Runs the startup tasks chosen for the current process, passing each task the process name and a
 * mask of conditions. Tasks with runMode 2 run one after another on the caller's thread, and their
 * exceptions propagate to the caller. Other tasks are wrapped in TaskRunnable and posted to a
 * background pool, where any Throwable is caught and logged instead of being propagated.
 */
package com.cmcm.startup;

import android.os.SystemClock;

import com.cm.common.run.BackgroundThreadPool;
import com.cmcm.startup.task.BaseTask;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.List;

public class ApplicationStartUpManager {
    public static final String TAG = "ApplicationStartUpManager";

    public ApplicationStartUpManager() {
        String message = "ApplicationStartUpManager init, instance: " + toString();
    }


    /**
     * Carries a task and its arguments to a pool thread, so the task runs later with the values
     * captured here.
     */
    static final class TaskRunnable implements Runnable {
        private BaseTask task;
        private String processName;
        private int mask;

        public TaskRunnable(BaseTask t, final String p, int m) {
            task = t;
            processName = p;
            mask = m;
        }

        @Override
        public final void run() {
            try {
                task.process(processName, mask);
            } catch (Throwable e) {
                LogHelper.d(TAG, "background run exception: " + e);
            }
        }
    }

    /**
     * @param processName
     * @param mask        bit 1: after cold boot, bit 2: after user authorization
     */
    public static void runTasks(final String processName, int mask) {
        long start = SystemClock.uptimeMillis();
        // A new TaskCollection is built on every call, so the task list always reflects the
        // process type checks at this moment. Task objects, and their once-only flags, are
        // therefore not shared between calls.
        List<BaseTask> tasks = new TaskCollection().tasks;
        if (tasks == null) {
            return;
        }

        for (BaseTask task : tasks) {
            // run mode 2 runs on the calling thread, anything else goes to the pool
            if (task.runMode == 2) {
                task.process(processName, mask);
            } else {
                BackgroundThreadPool.post(new TaskRunnable(task, processName, mask));
            }
        }
        long finish = SystemClock.uptimeMillis();
        String message = "[" + processName + "] process run done, cost " +
                (finish - start) + "ms, total task count: " + tasks.size();
    }
}
