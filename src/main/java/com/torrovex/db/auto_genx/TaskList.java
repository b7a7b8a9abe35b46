/*
 * Data holder for a task row: a String tid, which DBTaskList uses for lookups, plus an optional
 * Long time and Integer param1. All three fields are reference types, so any of them can be null
 * until set.
 */
package com.torrovex.db.auto_genx;

import com.torrovex.db.DBKeep;

public class TaskList extends DBKeep {

    private String tid;
    private Long time;
    private Integer param1;

    public TaskList() {
    }

    public TaskList(String tid) {
        this.tid = tid;
    }

	public TaskList(String tid, Long time, Integer param1)
	{
		this.tid = tid;
		this.time = time;
		this.param1 = param1;
	}

	public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

	public Integer getParam1()
	{
		return param1;
	}

	public void setParam1(Integer param1)
	{
		this.param1 = param1;
	}
}
