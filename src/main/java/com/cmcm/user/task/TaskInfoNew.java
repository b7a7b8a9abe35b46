package com.cmcm.user.task;

/**
 * One task of the task list: its id, the number it needs and the number done, its status (0
 * waiting, 1 under way, 2 ready to claim, 3 claimed, 4 hidden) and its light and star reward.
 */
public class TaskInfoNew {
    public int taskId;
    public int taskTotal;
    public int done;
    public int status;
    public int isLight;
    public int lightId;
    public int starNumber;
    public long secondNumber;

    public TaskInfoNew(int taskId, int taskTotal, int done, int status, int isLight) {
        this.taskId = taskId;
        this.taskTotal = taskTotal;
        this.done = done;
        this.status = status;
        this.isLight = isLight;
    }
}
