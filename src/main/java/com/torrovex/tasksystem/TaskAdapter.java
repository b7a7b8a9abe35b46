/*
 * Supplies the rows of the task list: icon, name, HTML description, gold reward and an action
 * button. Each row joins two sources: the task definitions passed to setTasks, and the per-task
 * states read from the database, looked up by tid through taskById. A button is active unless the
 * stored task exists and its getParam1() is 0 or less. Clicks require login, then go to a
 * task-specific screen or consume action chosen by tid, and each is reported as a kewl_180007
 * event with its own tag value. The activity field must be set before rows are drawn or clicked.
 */
package com.torrovex.tasksystem;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.imageloader.AsyncImageView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.torrovex.db.DBInstanceController;
import com.torrovex.db.auto_genx.TaskList;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TaskAdapter extends BaseAdapter implements View.OnClickListener {

    public static class ViewHolder {
        public AsyncImageView icon;
        public TextView button;
        public TextView name;
        public TextView description;
        public RelativeLayout buttonLayout;
        public TextView goldValue;
    }

    private Context context;

    /**
     * The adapter's own list: setTasks copies items into it rather than keeping the caller's list.
     */
    private ArrayList<TaskDatas.TaskData> taskDatas = new ArrayList<TaskDatas.TaskData>();
    Activity activity;
    private ArrayList<TaskList> taskList;
    /**
     * Rebuilt on each reloadTasks; maps tid to the stored TaskList row. If two rows share a tid,
     * the later one wins.
     */
    private HashMap<String, TaskList> taskById;

    public TaskAdapter(Context context) {
        this.context = context;
        reloadTasks();
    }

    /**
     * A null result from the database leaves taskById empty, so every task then shows as active.
     */
    public final void reloadTasks() {
        taskList = DBInstanceController.getTaskListDb().getAllTasks();
        taskById = new HashMap<String, TaskList>();
        if (taskList != null) {
            for (TaskList task : taskList) {
                taskById.put(task.getTid(), task);
            }
        }
    }

    /**
     * A null argument is ignored and the current rows stay. Otherwise the rows are replaced and
     * the database state is reloaded, so definitions and states match.
     */
    public final void setTasks(ArrayList<TaskDatas.TaskData> tasks) {
        if (tasks != null) {
            taskDatas.clear();
            taskDatas.addAll(tasks);
            reloadTasks();
        }
    }

    @Override
    public int getCount() {
        return taskDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return taskDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Reuses convertView through its ViewHolder tag. Both the button and its layout carry the
     * row's TaskData as their tag, which onClick reads back. Rows without a tid match in taskById
     * count as not yet done.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View v = convertView;
        if (v == null) {
            LayoutInflater li = LayoutInflater.from(context);
            v = li.inflate(R.layout.taskitem, null);
            holder = new ViewHolder();
            holder.icon = (AsyncImageView) v.findViewById(R.id.task_item_user_icon);
            holder.button = (TextView) v.findViewById(R.id.task_item_button);
            holder.button.setOnClickListener(this);
            holder.name = (TextView) v.findViewById(R.id.task_item_name);
            holder.description = (TextView) v.findViewById(R.id.task_item_description);
            holder.goldValue = (TextView) v.findViewById(R.id.task_gold_value);
            holder.buttonLayout = (RelativeLayout) v.findViewById(R.id.task_btn_layout);
            holder.buttonLayout.setOnClickListener(this);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }
        TaskDatas.TaskData celebrity = taskDatas.get(position);
        holder.icon.displayImage(celebrity.iconUrl, 0);
        holder.button.setTag(taskDatas.get(position));
        holder.buttonLayout.setTag(taskDatas.get(position));
        holder.name.setText(celebrity.name);
        holder.description.setText(Html.fromHtml(celebrity.description));
        holder.goldValue.setText("+" + celebrity.gold);
        TaskList list = taskById.get(celebrity.tid);
        String str;
        // tid "1" uses the sign-in wording; every other tid uses the generic do-task wording. For
        // example, tid "1" with getParam1() == 0 gets a dark, unclickable button showing
        // task_signined_str.
        if (celebrity.tid.equals("1")) {
            if (list == null || list.getParam1() > 0) {
                holder.button.setClickable(true);
                holder.buttonLayout.setClickable(true);
                holder.button.setBackgroundResource(R.drawable.btn_bg_task);
                str = activity.getString(R.string.task_signin_str);
            } else {
                holder.button.setClickable(false);
                holder.buttonLayout.setClickable(false);
                holder.button.setBackgroundResource(R.drawable.btn_bg_dark_task);
                str = activity.getString(R.string.task_signined_str);
            }
        } else {
            if (list == null || list.getParam1() > 0) {
                holder.button.setClickable(true);
                holder.buttonLayout.setClickable(true);
                holder.button.setBackgroundResource(R.drawable.btn_bg_task);
                str = activity.getString(R.string.task_do_task_str);
            } else {
                holder.button.setClickable(false);
                holder.buttonLayout.setClickable(false);
                holder.button.setBackgroundResource(R.drawable.btn_bg_dark_task);
                str = activity.getString(R.string.task_do_task_done_str);
            }
        }

        holder.button.setText(str);
        return v;
    }

    /**
     * Login is checked before the tag, so a logged-out user is always sent to login, whatever was
     * clicked.
     */
    @Override
    public void onClick(View view) {
        Object tag = view.getTag();
        if (!AccountManager.getInstance().isLoggedIn()) {
            LoginMainAct.openWithFlag(activity.getApplication(), 2, 7);
            return;
        }
        // Mapping from tid to tracer tag: 1→1, 2→2, 3→6, 4→3, 5→4, 6→5. Any other tid does
        // nothing.
        if (tag instanceof TaskDatas.TaskData) {
            TaskDatas.TaskData taskData = (TaskDatas.TaskData) tag;
            if (TextUtils.equals(taskData.tid, "1")) {
                // Passes this activity's hashCode so that only this activity's
                // TaskBaseActivity.onEventMainThread handles the consume result.
                TaskManager.getInstance().consumeTask(taskData.tid + "", activity.hashCode());
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 1);
                baseTracer.report();
            } else if (TextUtils.equals(taskData.tid, "2")) {
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 2);
                baseTracer.report();
                if (AccountManager.getInstance().isLoggedIn()) {
                    // Casts context to Activity, so the adapter must be built with an Activity
                    // context, as TaskActivity does.
                    UpLiveActivity.launch((Activity) context, 8);
                } else {
                    LoginMainAct.openWithFlag(context, 2, 2);
                }
            } else if (TextUtils.equals(taskData.tid, "3")) {
                VideoListActivity.openWithParams((Activity) context, 0, 4);
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 6);
                baseTracer.report();
            } else if (TextUtils.equals(taskData.tid, "4")) {
                VideoListActivity.openWithParams((Activity) context, 1, 4);
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 3);
                baseTracer.report();
            } else if (TextUtils.equals(taskData.tid, "5")) {
                VideoListActivity.openWithParams((Activity) context, 1, 4);
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 4);
                baseTracer.report();
            } else if (TextUtils.equals(taskData.tid, "6")) {
                VideoListActivity.openWithParams((Activity) context, 1, 4);
                BaseTracer baseTracer = new BaseTracerImpl("kewl_180007");
                baseTracer.set("tag", 5);
                baseTracer.report();
            }
        }
    }
}
