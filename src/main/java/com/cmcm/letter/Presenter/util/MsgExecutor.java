/*
 * Runs submitted tasks strictly one after another on a single worker thread named MsgExecutor. A
 * task is handed over only after the previous one finishes. taskQueue and currentTask are guarded
 * by the instance lock. SERIAL_EXECUTOR is static, so every instance feeds the same thread.
 */
package com.cmcm.letter.Presenter.util;

import com.cm.common.run.NamedThreadFactory;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MsgExecutor implements Executor {

    public static final Executor SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(new NamedThreadFactory("MsgExecutor"));
    final ArrayDeque<Runnable> taskQueue = new ArrayDeque<>();
    Runnable currentTask;

    private MsgExecutor() {
    }

    @Override
    public synchronized void execute(final Runnable command) {
        // The wrapper calls scheduleNext in finally, so the chain moves on even if command throws.
        taskQueue.offer(new Runnable() {
            public final void run() {
                try {
                    command.run();
                } finally {
                    scheduleNext();
                }
            }
        });
        // A null currentTask means nothing is queued or running, so this starts the chain;
        // otherwise the running task's finally picks the new task up.
        if (currentTask == null) {
            scheduleNext();
        }
    }

    // hands the next queued task to the single worker thread
    protected final synchronized void scheduleNext() {
        // An empty queue sets currentTask back to null, which lets the next execute restart the
        // chain.
        if ((currentTask = taskQueue.poll()) != null) {
            SERIAL_EXECUTOR.execute(currentTask);
        }
    }

}
