/*
 * Runs doInBackground2 once on an executor thread and hands its result to onPostExecute through a
 * shared static handler. execute2 requires status PENDING, stores the params in the worker and
 * submits the FutureTask to defaultExecutor, which on API 11 and up is a SerialExecutor running
 * one task at a time on threadPoolExecutor. The worker posts message code 1, and the handler calls
 * onPostExecute unless cancel() ran, then sets status FINISHED. A task cancelled before its worker
 * starts still gets a null message from done(), so its status ends FINISHED too.
 */
package com.cm.common.common;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 重写android自带的AsyncTask
 */
public abstract class AsyncTask<Params, Progress, Result> {

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {

        private final AtomicInteger threadCount = new AtomicInteger(1);

        public final Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    };
    /**
     * Handler() binds to the Looper of the thread that initializes this class and throws if that
     * thread has none, so the class must first load on a looper thread such as the main thread;
     * every result is delivered on that thread.
     */
    private static final InternalHandler handler = new InternalHandler();
    public static final Executor threadPoolExecutor;
    public static final Executor sDefaultExecutor;
    public static final Executor singleThreadExecutor;
    public static final Executor fixedPoolExecutor;
    public static final Executor fixedPoolExecutor2;
    /**
     * Must stay declared above the static block that builds threadPoolExecutor, since static
     * initializers run in textual order and it would otherwise still be null there.
     */
    private static final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(
            10);
    private static volatile Executor defaultExecutor;
    private volatile Status status;
    private final AtomicBoolean mCancelled;
    private final AtomicBoolean mTaskInvoked;
    private final WorkerCallable<Params, Result> worker;
    private final FutureTask<Result> future;

    static {
        // Five core threads, growing up to 128 once the 10-slot queue is full; past that,
        // DiscardOldestPolicy drops the oldest queued task to accept the new one, and the dropped
        // task never runs.
        threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, sPoolWorkQueue,
                sThreadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
        sDefaultExecutor = BaseUtils.isAtLeastHoneycomb() ? new SerialExecutor() : Executors
                .newSingleThreadExecutor(sThreadFactory);

        singleThreadExecutor = Executors.newSingleThreadExecutor(sThreadFactory);
        fixedPoolExecutor = Executors.newFixedThreadPool(2, sThreadFactory);
        fixedPoolExecutor2 = Executors.newFixedThreadPool(2, sThreadFactory);
    }

    {
        status = Status.PENDING;
        mCancelled = new AtomicBoolean();
        mTaskInvoked = new AtomicBoolean();
        worker = new WorkerCallable<Params, Result>() {
            public final Result call() throws Exception {
                // Set before the work starts so done() can tell a task that ran from one cancelled
                // before starting.
                mTaskInvoked.set(true);
                android.os.Process.setThreadPriority(10);
                return postResult(doInBackground2(params));
            }
        };
        future = new FutureTask<Result>(worker) {
            @SuppressWarnings("unchecked")
            protected final void done() {
                try {
                    Result result = get();
                    if (!mTaskInvoked.get())
                        postResult(result);
                } catch (InterruptedException e) {

                } catch (ExecutionException e) {
                    // A throw from doInBackground2 is rethrown on the executor thread with its
                    // cause, and no result message is posted in that case.
                    throw new RuntimeException("An error occured while executing doInBackground()",
                            e.getCause());
                } catch (CancellationException e) {
                    if (!mTaskInvoked.get())
                        postResult(null);
                }
            }
        };
    }

    static {
        defaultExecutor = sDefaultExecutor;
    }

    private Result postResult(Result result) {
        handler.obtainMessage(1, new TaskMessage<Result>(this, result)).sendToTarget();
        return result;
    }

    public final boolean cancel() {
        // Flagged first, so even a result already queued to the handler skips onPostExecute;
        // cancel(true) also interrupts a running worker.
        mCancelled.set(true);
        return future.cancel(true);
    }

    protected abstract Result doInBackground2(Params... params);

    @SuppressWarnings("unchecked")
    public final AsyncTask<Params, Progress, Result> execute2(Params... params) {
        Executor executor = defaultExecutor;
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException(
                            "Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException(
                            "Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
                    break;
            }
        }

        // Set before submitting, so a second execute2 throws even while the task is still waiting
        // in the queue.
        status = Status.RUNNING;
        worker.params = params;
        executor.execute(future);

        return this;
    }

    public static void executeRunnable(Runnable runnable) {
        // Goes through the same executor as tasks, so on API 11 and up it waits its turn behind
        // them.
        defaultExecutor.execute(runnable);
    }

    protected void onPostExecute(Result result) {
    }

    public static enum Status {
        PENDING, RUNNING, FINISHED;

    }

    @TargetApi(11)
    static final class SerialExecutor implements Executor {

        final ArrayDeque<Runnable> tasks;
        Runnable active;

        private SerialExecutor() {
            tasks = new ArrayDeque<Runnable>();
        }

        public final synchronized void execute(final Runnable command) {
            tasks.offer(new Runnable() {
                public final void run() {
                    try {
                        command.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // Each wrapper schedules the next one in its finally, so a chain is started here only
            // when nothing is active; both methods are synchronized so tasks and active change
            // together.
            if (active == null)
                scheduleNext();
        }

        protected final synchronized void scheduleNext() {
            if ((active = tasks.poll()) != null)
                threadPoolExecutor.execute(active);
        }
    }

    abstract static class WorkerCallable<Params, Result> implements Callable<Result> {

        Params[] params;

    }

    static final class TaskMessage<Data> {

        final AsyncTask task;
        final Data[] data;

        TaskMessage(AsyncTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    @SuppressWarnings("unchecked")
    static final class InternalHandler extends Handler {

        public final void handleMessage(Message message) {
            TaskMessage taskmessage = (TaskMessage) message.obj;
            switch (message.what) {
                default:
                    return;

                case 1:
                    AsyncTask task = taskmessage.task;
                    if (!task.mCancelled.get())
                        task.onPostExecute(taskmessage.data[0]);
                    // Set on the handler thread for cancelled tasks as well.
                    task.status = Status.FINISHED;
                    break;
            }
        }
    }
}
