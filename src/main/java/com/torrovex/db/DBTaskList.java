/*
 * Wraps the task-list table in the same forbidDB file, and lists, looks up and saves TaskList
 * rows. If opening the database throws, the stack trace is printed and dao stays null. In that
 * case each method returns an empty list or 0, or does nothing, instead of touching the database.
 * All public methods are synchronized on this instance.
 */
package com.torrovex.db;

import android.content.Context;

import com.torrovex.db.auto_genx.TaskList;
import com.torrovex.db.auto_genx.TaskListDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.ArrayList;
import java.util.List;

public class DBTaskList extends DBBase {

    private TaskListDao dao;
    
    public DBTaskList(Context context) {
        super(context);
        try {
            initDatabase("forbidDB");
            dao = daoSession.taskListDao;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized ArrayList<TaskList> getAllTasks() {
        if (dao == null) {
            return new ArrayList<TaskList>();
        }

        // Copies the query result into a new ArrayList to match the declared return type.
        return new ArrayList<TaskList>(dao.queryBuilder().build().list());
    }

    private synchronized long saveTask(TaskList taskList) {
        if (dao != null) {
            // insertOrReplace overwrites any row with the same primary key and returns the row id.
            return dao.insertOrReplace(taskList);
        }
        return 0;
    }

    public final synchronized void replaceTask(TaskList task){
        if (dao != null){
            WhereCondition tidCon = TaskListDao.Properties.tid.eq(task.getTid());
            dao.queryBuilder().where(tidCon).list();
            saveTask(task);
        }
    }

    public final synchronized List<TaskList> getTasksByTid(String videoId) {
        if (dao == null) {
            return new ArrayList<TaskList>();
        }

        // Matches rows whose tid column equals videoId; the returned list comes straight from the
        // query.
        WhereCondition tidCon = TaskListDao.Properties.tid.eq(videoId);
        return dao.queryBuilder().where(tidCon).build().list();

    }
}
