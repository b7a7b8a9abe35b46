/*
 * Builds the startup task list by checking the process type in a fixed order and stopping at the
 * first match. The main process gets CommonTask mode 1 plus UiProcessTask, the live process gets
 * mode 3, and the crash-feedback process gets mode 4. The watch process, or any unmatched process,
 * gets an empty list.
 */
package com.cmcm.startup;

import com.cm.crash.RuntimeCheck;
import com.cmcm.startup.task.BaseTask;
import com.cmcm.startup.task.CommonTask;
import com.cmcm.startup.task.UiProcessTask;

import java.util.ArrayList;
import java.util.List;

public class TaskCollection {
    List<BaseTask> tasks = new ArrayList<BaseTask>();

    public TaskCollection() {
        if (RuntimeCheck.isMainProcess()) {
            tasks.add(new CommonTask(1));
            tasks.add(new UiProcessTask());
            return;
        }
        if (RuntimeCheck.isLiveProcess()) {
            tasks.add(new CommonTask(3));
            return;
        }
        if (RuntimeCheck.isWatchProcess()) {
            return;
        }
        if (RuntimeCheck.isCrashFeedbackProcess()) {
            tasks.add(new CommonTask(4));
        }
    }
}
