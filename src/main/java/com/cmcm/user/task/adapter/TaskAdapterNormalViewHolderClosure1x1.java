package com.cmcm.user.task.adapter;

/**
 * Hands a claim result to its holder on the adapter's handler thread.
 */
final class TaskAdapterNormalViewHolderClosure1x1 implements Runnable {
    final TaskAdapterNormalViewHolderClosure closure;
    final int resultCode;
    final Object result;

    TaskAdapterNormalViewHolderClosure1x1(TaskAdapterNormalViewHolderClosure closure, int resultCode, Object result) {
        this.closure = closure;
        this.resultCode = resultCode;
        this.result = result;
    }

    @Override
    public final void run() {
        this.closure.viewHolder.onClaimResult(this.resultCode, this.result);
    }
}
