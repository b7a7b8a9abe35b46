/*
 * Shows the user's task list in a pull-to-refresh list and keeps it current through TaskManager.
 * On create and on every resume it binds TaskManager's cached task data to a TaskAdapter and asks
 * TaskManager for a fresh list. The answer arrives as a TaskListResult event on the main thread,
 * which updates the shared task data and rebinds the adapter. When TaskBaseActivity finishes
 * handling a task-consume event it calls onClose, which reloads the stored task states so each
 * button shows done or not done.
 */
package com.torrovex.tasksystem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.util.OSVersionUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torrovex.cmvideo.chat.util.CRLog;
import com.torrovex.tasksystem.result.TaskListResult;
import com.live.royal.R;

public class TaskActivity extends TaskBaseActivity implements PullToRefreshBase.OnRefreshListener2 {

    private PullToRefreshListView refreshList;
    private ListView listView;
    private TaskAdapter adapter;
    private String logTag = "TaskActivity";
    private ImageView leftImage;
    public int banner;

    /**
     * FLAG_ACTIVITY_NEW_TASK is added only when the caller is not an Activity and OSVersionUtils
     * requires it.
     */
    public static void start(Context from) {
        Intent intent = new Intent(from, TaskActivity.class);
        if (!(from instanceof Activity)) {
            if (OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        from.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.task_activity_layout);

        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 when the extra is absent; only 1 changes what the left title area
            // does.
            banner = intent.getIntExtra("banner", 0);
        }

        findViewById(R.id.title);
        View titleLeft = findViewById(R.id.left_area);
        titleLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When opened with banner == 1, leaving through the left title area first opens
                // VideoListActivity with 3 and 4, then finishes.
                if (banner == 1) {
                    VideoListActivity.openWithParams(TaskActivity.this, 3, 4);
                }
                finish();
            }
        });
        TextView title_text = (TextView) findViewById(R.id.title_text);

        title_text.setVisibility(View.GONE);

        TextView titleLeftTV = (TextView) findViewById(R.id.title_left);
        titleLeftTV.setText(R.string.task_my_attr_gate);
        titleLeftTV.setVisibility(View.VISIBLE);
        TextView titleRight = (TextView) findViewById(R.id.title_right);
        titleRight.setVisibility(View.GONE);

        refreshList = (PullToRefreshListView) findViewById(R.id.followers_list);
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshList.setOnRefreshListener(this);
        listView = refreshList.getRefreshableView();
        adapter = new TaskAdapter(TaskActivity.this);
        // Must be set before the list draws rows, because TaskAdapter.getView reads its button
        // strings through this activity.
        adapter.activity = this;

        leftImage = (ImageView) findViewById(R.id.img_left);
        leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setAdapter(adapter);
        // Binds whatever task data TaskManager already holds, so cached tasks can show before any
        // new response arrives.
        adapter.setTasks(TaskManager.getInstance().taskDatas.tasks);
        adapter.notifyDataSetChanged();
    }

    /**
     * Pull-to-refresh callback: asks TaskManager for the list; the answer comes back through
     * onEventMainThread(TaskListResult).
     */
    @Override
    public final void a(PullToRefreshBase refreshView) {
        TaskManager.getInstance();
        TaskManager.requestTaskList();
    }

    @Override
    public final void b(PullToRefreshBase refreshView) {

    }

    /**
     * A failed result leaves the shown tasks as they were; refreshList.i() is called in both
     * cases.
     */
    public void onEventMainThread(TaskListResult result) {
        CRLog.init();
        if (result.isSuccess()) {
            TaskManager manager = TaskManager.getInstance();
            CRLog.init();
            manager.taskDatas.update(result);

            adapter.setTasks(TaskManager.getInstance().taskDatas.tasks);
            adapter.notifyDataSetChanged();
        }
        refreshList.i();
    }

    /**
     * Called at the end of every TaskConsumeResult event that TaskBaseActivity receives; rereads
     * task states from the database so finished tasks show as done.
     */
    @Override
    public final void onClose() {
        adapter.reloadTasks();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Refreshes every time the screen returns, and shows the refreshing indicator only while the
     * adapter has no rows.
     */
    @Override
    public void onResume() {
        super.onResume();
        TaskManager.getInstance();
        TaskManager.requestTaskList();
        adapter.reloadTasks();
        adapter.notifyDataSetChanged();
        if (adapter.getCount() == 0) {
            refreshList.setRefreshing(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
