/*
 * Holds the reply to a task consume request, filled by Gson from the JSON keys status, msg, tid,
 * hashcode and data, where data carries gold and task counts.
 */
package com.torrovex.tasksystem.result;

import com.google.gson.Gson;
import com.torrovex.db.Keepbase;

public class TaskConsumeResult implements Keepbase{
    public int status;
    public String msg;
    public String tid;
    public int hashcode;

    public static class Data implements Keepbase{
        public int gold;
        public int task;
    }

    public Data data;

    public static TaskConsumeResult parse(String jsonStr) {
        try {
            TaskConsumeResult result = new Gson().fromJson(jsonStr, TaskConsumeResult.class);
            return result;
        }catch (Exception e) {
            // Any parse failure is printed and turned into a null return, so callers get null
            // rather than an exception.
            e.printStackTrace();
        }
        return null;
    }

    public void setTid(final String s) {
        this.tid = s;
    }

    public boolean isSuccess() {
        return this.status == 200;
    }

    public void setError() {
        // Only status 200 counts as success, so writing 1 makes isSuccess return false.
        this.status = 1;
    }

    public void setHashcode(final int hashCode) {
        this.hashcode = hashCode;
    }
}
