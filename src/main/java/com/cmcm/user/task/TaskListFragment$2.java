package com.cmcm.user.task;

import android.util.SparseArray;

import com.cmcm.user.checkin.presenter.CheckInPresenter;
import com.cmcm.user.checkin.presenter.bo.StatusBO;

/**
 * Receives check-in status for a source 3 fragment.
 */
final class TaskListFragment$2 implements CheckInPresenter.OnCheckInListener {
    final TaskListFragment fragment;

    TaskListFragment$2(TaskListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCheckInData(StatusBO statusBO, final SparseArray<String> descs) {
        fragment.mainHandler.post(new TaskListFragment$2$1(this, statusBO, descs));
        // The request flag is cleared right away, before the posted update runs.
        TaskListFragment.access$6000(fragment);
    }
}
