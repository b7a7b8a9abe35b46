package com.cmcm.user.task;

import android.view.View;

import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Back-area click handler that finishes the activity.
 */
class TaskListActivity$1 implements View.OnClickListener {

    final TaskListActivity activity;

    static {
        Factory factory = new Factory("TaskListActivity.java", TaskListActivity$1.class);
        pointStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.task.TaskListActivity$1", "android.view.View", "v", "", "void"), 49);
    }

    TaskListActivity$1(TaskListActivity taskListActivity) {
        this.activity = taskListActivity;
    }

    private static final JoinPoint.StaticPart pointStaticPart;

    @Override
    public void onClick(View view) {
        // The join point is built before the action so the finally block can report the click.
        JoinPoint point = Factory.makeJP(pointStaticPart, (Object) this, (Object) this, (Object) view);
        try {
            this.activity.finish();
        } finally {
            // Runs even if finish throws, so every click is reported.
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
        }
    }
}
