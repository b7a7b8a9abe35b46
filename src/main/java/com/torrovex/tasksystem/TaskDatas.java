package com.torrovex.tasksystem;

import com.torrovex.tasksystem.result.TaskListResult;

import java.util.ArrayList;

/**
 * The task list as the task page shows it, built from the last task list the server sent.
 */
public class TaskDatas {

    public static class TaskData {
        public String tid;
        public String name;
        public String description;
        public String iconUrl;
        public String gold;
    }

    public volatile ArrayList<TaskData> tasks = new ArrayList<TaskData>();

    /**
     * Replaces the list with the tasks of a successful result; a null or failed result leaves the
     * list as it is.
     */
    public void update(TaskListResult result) {
        if (result == null || !result.isSuccess() || result.data == null) {
            return;
        }
        ArrayList<TaskData> list = new ArrayList<TaskData>();
        for (TaskListResult.Data item : result.data) {
            TaskData task = new TaskData();
            task.tid = item.id;
            task.name = item.title;
            task.description = item.desc;
            task.iconUrl = item.icon;
            task.gold = item.gold;
            list.add(task);
        }
        this.tasks = list;
    }

    public boolean contains(String tid) {
        for (TaskData task : this.tasks) {
            if (task.tid != null && task.tid.equals(tid)) {
                return true;
            }
        }
        return false;
    }
}
