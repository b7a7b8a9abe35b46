/*
 * Keeps the user's task list in several places. A cached copy is loaded from the app's files
 * directory on a background thread the first time the singleton is created. requestTaskList
 * fetches a fresh list for logged-in users, writes it to the cache file and the task database, and
 * posts the result over EventBus. The broadcast checks read the remaining count (param1) from the
 * task database. consumeTask hands off to TaskRequestManager.
 */
package com.torrovex.tasksystem;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.io.FileUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.torrovex.cmvideo.chat.request.result.AccessTokenResult;
import com.torrovex.db.DBInstanceController;
import com.torrovex.db.auto_genx.TaskList;
import com.torrovex.tasksystem.requst.RequestTaskList;
import com.torrovex.tasksystem.result.TaskListResult;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public class TaskManager {

    private static volatile TaskManager instance;
    TaskDatas taskDatas = new TaskDatas();

    public static TaskManager getInstance() {
        if (null == instance) {
            // This is double-checked locking; because the field is volatile, other threads see a
            // fully built instance once it is non-null.
            synchronized ("TaskManager") {
                if (null == instance) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    private TaskManager() {
        // The cache is read off the caller's thread, so hasTask can report false until this thread
        // has filled taskDatas.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If no cache file exists yet, taskDatas keeps whatever state it was created with.
                if (FileUtils.isFileExists(getTaskConfigPath())) {
                    TaskListResult data = TaskListResult.parse(FileUtils.readFile(getTaskConfigPath()));
                    if (data != null)
                        AccessTokenResult.checkToken(data.getStatus());
                    // Runs even when parsing failed; a null result leaves taskDatas unchanged.
                    taskDatas.update(data);
                }
            }
        }, "Task_initdata").start();
    }

    public static void requestTaskList() {
        if (AccountManager.getInstance().isLoggedIn()) {
            TaskRequestManager mgr = TaskRequestManager.getInstance();
            String uid = AccountManager.getInstance().getUserId();
            RequestTaskList task = new RequestTaskList(mgr.getTaskListUrl(), uid,
                    new AsyncActionCallback() {
                        @Override
                        public void onResult(int status, Object result) {
                            // Status 1 means the request succeeded. Any other status posts an
                            // error TaskListResult so listeners still get a reply.
                            if (status == 1) {
                                String c = (String) result;
                                // An empty body on success posts nothing at all.
                                if (!TextUtils.isEmpty(c)) {
                                    TaskListResult data = TaskListResult.parse(c);
                                    //check
                                    if (data != null)
                                        AccessTokenResult.checkToken(data.getStatus());
                                    if (data != null) {
                                        // The raw reply is cached before isSuccess is checked, so
                                        // a parsed but unsuccessful reply still replaces the cache
                                        // file.
                                        data.sOriginData = c;
                                        FileUtils.writeFile(c, TaskManager.getInstance().getTaskConfigPath());
                                        if (data.isSuccess()) {
                                            for (TaskListResult.Data i : data.data) {
                                                // save in db
                                                TaskList tdata = new TaskList(i.id, 0l, i.pacecount);
                                                DBInstanceController.getTaskListDb().replaceTask(tdata);
                                                // For task id "6", its gold value is also saved in
                                                // the config as share_reward_value.
                                                if ("6".equals(i.id)) {
                                                    ConfigManager.getInstance().putString("share_reward_value", i.gold);
                                                }
                                            }
                                            // The result is posted only on success, after every
                                            // task row has been saved. A parsed but unsuccessful
                                            // reply is cached and not posted.
                                            EventBus.getDefault().post(data);
                                        }
                                    } else {
                                        data = new TaskListResult();
                                        data.setError();
                                        EventBus.getDefault().post(data);
                                    }
                                }
                            } else {
                                TaskListResult data = new TaskListResult();
                                data.setError();
                                EventBus.getDefault().post(data);
                            }
                        }
                    });
            HttpManager.getInstance().send(task);
        }
    }

    public static void consumeTask(String tid, int hashcode) {
        if (AccountManager.getInstance().isLoggedIn()) {
            TaskRequestManager mgr = TaskRequestManager.getInstance();
            String uid = AccountManager.getInstance().getUserId();
            mgr.consumeTask(uid, tid, hashcode, null);
        }
    }

    /**
     * Builds a path such as <filesDir>/task_config. It returns null when getFilesDir gives null.
     */
    public static String getTaskConfigPath() {
        File dir = ApplicationDelegate.c().getFilesDir();
        if (dir != null) {
            return dir.getAbsolutePath() + File.separatorChar + "task_config";
        }
        return null;
    }

    /**
     * Whether the task list loaded last holds the task with this id.
     */
    public static boolean hasTask(int taskId) {
        // The int id is turned into its decimal string before lookup, for example 2 becomes "2".
        return getInstance().taskDatas.contains(String.valueOf(taskId));
    }

    /**
     * for Task Gift 2 Broadcast
     */
    public static boolean isGift2Broadcast() {
        // The default is true when task "2" has no row. It becomes false only when the first row's
        // param1 is 0 or less.
        boolean ret = true;
        List<TaskList> list = DBInstanceController.getTaskListDb().getTasksByTid("2");
        if (list != null && list.size() > 0) {
            if (list.get(0).getParam1() <= 0) {
                ret = false;
            }
        }

        "is gift 2 braodcast:=".concat(String.valueOf(ret));
        TaskLog.log();

        return ret;
    }

    /**
     * 任务是否可广播
     */
    public static boolean isBroadcastEnabled(int gold) {
        // A value of 6 returns true without a database lookup. Any other value is used as the task
        // id, so 3 checks the rows for tid "3".
        if (gold == 6) {
            return true;
        }
        boolean ret = true;
        List<TaskList> list = DBInstanceController.getTaskListDb().getTasksByTid(String.valueOf(gold));
        if (list != null && list.size() > 0) {
            if (list.get(0).getParam1() <= 0) {
                ret = false;
            }
        }

        "is gift 2 braodcast:=".concat(String.valueOf(ret));
        TaskLog.log();

        return ret;
    }
}
