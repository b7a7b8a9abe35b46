package com.cmcm.user.task;

import android.util.SparseArray;

import com.cmcm.user.checkin.presenter.bo.StatusBO;

/**
 * Applies loaded check-in status on the UI thread.
 */
final class TaskListFragment$2$1 implements Runnable {
    final TaskListFragment$2 callback;
    final StatusBO status;
    final SparseArray descs;

    TaskListFragment$2$1(TaskListFragment$2 listener, StatusBO statusBO, SparseArray sparseArray) {
        callback = listener;
        status = statusBO;
        descs = sparseArray;
    }

    @Override
    public final void run() {
        // A null status keeps any earlier status, but descs are always replaced.
        if (status != null) {
            callback.fragment.checkInStatus = status;
        }
        callback.fragment.checkInDescs = descs;
        // If the task list is built already, the check-in entry is inserted now; otherwise
        // loadTasks adds it.
        if (callback.fragment.checkInReady && callback.fragment.checkInStatus != null) {
            callback.fragment.tasks.add(0, new CheckInTaskInfo(callback.fragment.checkInStatus.signStatus == 0, callback.fragment.checkInStatus, callback.fragment.checkInDescs));
            callback.fragment.adapter.notifyDataSetChanged();
        }
        TaskListFragment.access$7300(callback.fragment);
    }
}
