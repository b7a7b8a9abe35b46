/*
 * Holds the reply to a task list request. Gson parses it into a status, a message and a list of
 * task entries whose fields keep their JSON key names.
 */
package com.torrovex.tasksystem.result;

import com.google.gson.Gson;
import com.torrovex.db.Keepbase;

import java.util.ArrayList;

public class TaskListResult implements Keepbase{
    /**
     * Private, yet Gson fills it through reflection; outside code reads it through getStatus.
     */
    private int status;
    private String msg;
    public String sOriginData;
    /**
     * gold, addgold, order and pace are declared as strings, and only type, loopcount and
     * pacecount as ints, so Gson reads each field with that declared type.
     */
    public class Data implements Keepbase{
        public String id;
        public String task;
        public String title;
        public String desc;
        public int type;
        public String loop;
        public int loopcount;
        public int pacecount;
        public String pace;
        public String gold;
        public String addgold;
        public String order;
        public String icon;
        public String status;
    }
    public ArrayList<Data> data;

    public static TaskListResult parse(String jsonStr) {
        try {
            TaskListResult result = new Gson().fromJson(jsonStr, TaskListResult.class);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean isSuccess() {
        return this.status == 200;
    }

    public void setError() {
        // Writing 1 makes isSuccess return false, since only 200 counts as success.
        this.status = 1;
    }

    public int getStatus() {
        return this.status;
    }
}
