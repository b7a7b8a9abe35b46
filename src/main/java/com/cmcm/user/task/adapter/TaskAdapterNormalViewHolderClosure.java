package com.cmcm.user.task.adapter;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback for a holder's async action; the result may come on another thread, so it is handed to
 * the adapter's handler before touching views.
 */
final class TaskAdapterNormalViewHolderClosure implements AsyncActionCallback {
    final TaskAdapter.NormalViewHolder viewHolder;

    TaskAdapterNormalViewHolderClosure(TaskAdapter.NormalViewHolder normalViewHolder) {
        this.viewHolder = normalViewHolder;
    }

    @Override
    public final void onResult(int resultCode, Object result) {
        this.viewHolder.adapter.handler.post(new TaskAdapterNormalViewHolderClosure1x1(this, resultCode, result));
    }
}
