/*
 * Hosts a TaskListFragment for the signed-in user below a title bar whose only visible text is the
 * left-hand title. The fragment is added to layout_task when the activity is created. A tap on the
 * left area finishes the activity through BackClickListener, which also reports the click to the
 * tracking aspect. RESULT_OK is set both on creation and on destroy.
 */
package com.cmcm.user.task;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class TaskListActivity extends BaseActivity {
    private TaskListFragment taskFragment;
    private FrameLayout layoutTask;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setting the result at the start means every way of leaving, including system back,
        // returns OK to the caller.
        setResult(RESULT_OK);
        setContentView(R.layout.activity_task_list);
        View componentTitle = findViewById(com.vk.sdk.R.id.title);
        findViewById(R.id.left_area).setOnClickListener(new BackClickListener(this));
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.GONE);
        TextView leftTitleView = (TextView) findViewById(R.id.title_left);
        leftTitleView.setText(R.string.task_star_missions);
        leftTitleView.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        componentTitle.setVisibility(View.VISIBLE);

        layoutTask = (FrameLayout) findViewById(R.id.layout_task);
        // With source 1 and from 0, the fragment loads its tasks in onResume, uses a white list
        // background and never requests check-in status.
        taskFragment = TaskListFragment.newInstance(AccountManager.getInstance().getUserId(), 1, 0);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.layout_task, taskFragment);
        // The state-loss variant does not throw if state has already been saved; in that case the
        // add can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
        layoutTask.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        setResult(RESULT_OK);
        super.onDestroy();
    }

    /**
     * A static nested class, so the only activity reference it holds is the one passed in.
     */
    static class BackClickListener implements View.OnClickListener {

        final TaskListActivity activity;

        static {
            Factory factory = new Factory("TaskListActivity.java", BackClickListener.class);
            pointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.task.TaskListActivity$1", "android.view.View", "v", "", "void"), 49);
        }

        BackClickListener(TaskListActivity taskListActivity) {
            this.activity = taskListActivity;
        }

        private static final JoinPoint.StaticPart pointStaticPart;

        @Override
        public void onClick(View view) {
            JoinPoint point = Factory.makeJP(pointStaticPart, this, this, view);
            try {
                this.activity.finish();
            } finally {
                // Runs in finally so the back tap is tracked even if finish throws.
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        }
    }
}
