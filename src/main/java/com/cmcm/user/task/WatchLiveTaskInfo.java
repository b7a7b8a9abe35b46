/*
 * A task list entry holding the watch-live sub-tasks passed to its constructor.
 */
package com.cmcm.user.task;

import java.util.ArrayList;

public class WatchLiveTaskInfo extends TaskInfoNew {
    public ArrayList<TaskInfoNew> tasks;

    public WatchLiveTaskInfo(ArrayList<TaskInfoNew> result) {
        super(2, 3, 1, 1, 1);
        tasks = result;
    }
}
