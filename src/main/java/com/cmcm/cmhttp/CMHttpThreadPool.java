/*
 * A small worker pool that runs HTTP tasks from a shared first-in, first-out queue. execute
 * enqueues a task under the queue's monitor and starts at most one new thread when queued tasks
 * outnumber live workers. Workers call pollTask, which waits up to one second for work, and pass
 * each task to the task's own executor. threadCount tracks live workers: it is incremented before
 * a thread starts and decremented as each one exits, while running tells workers whether to keep
 * looping. Resident workers stay until running is false; temporary ones also leave after 10
 * seconds without a task.
 */
package com.cmcm.cmhttp;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class CMHttpThreadPool {
    private int minThreads = 1;
    private int maxThreads = 4;

    final AtomicInteger threadCount = new AtomicInteger(0);
    final AtomicBoolean running = new AtomicBoolean(true);

    private final List<Thread> threads = new ArrayList<Thread>();

    public static interface CMHttpThreadTaskExecutor {
        void execute(CMHttpThreadTask task);
    }

    public static class CMHttpThreadTask {
        public CMHttpRequest request;
        public CMHttpResponse response;
        public CMHttpThreadTaskExecutor executor;
        public CMHttpClient.CMHttpEventListener listener;

        public CMHttpThreadTask() {
        }

        public CMHttpThreadTask(CMHttpRequest request, CMHttpResponse response, CMHttpThreadTaskExecutor executor) {
            this.request = request;
            this.response = response;
            this.executor = executor;
        }
    }

    public CMHttpThreadPool() {
    }

    /**
     * minThreads is clamped to 1..4 and maxThreads then ends up 4: an argument of 0 gives 1 and 4,
     * and 6 gives 4 and 4.
     */
    public CMHttpThreadPool(int threadsCount) {
        if (threadsCount <= 0) {
            minThreads = 1;
        } else if (threadsCount > 4) {
            minThreads = 4;
        } else {
            minThreads = threadsCount;
        }

        if (minThreads < 4) {
            maxThreads = 4;
        } else {
            maxThreads = minThreads;
        }
    }

    /**
     * Guarded by its own monitor, which pollTask also waits on.
     */
    private final List<CMHttpThreadTask> tasks = new ArrayList<CMHttpThreadTask>();

    public final boolean execute(CMHttpRequest request, CMHttpResponse response, CMHttpThreadTaskExecutor executor) {
        // An unprepared request is refused, so only requests that passed prepare are queued.
        if (null == request || request.isInvalid()) {
            return false;
        }

        CMHttpThreadTask task = new CMHttpThreadTask(request, response, executor);

        synchronized (tasks) {
            tasks.add(task);
            // Wakes one worker waiting in pollTask; the thread-start decision below is made under
            // the same lock.
            tasks.notify();

            boolean transient_ = (minThreads <= 0);
            int threadStart = 0;
            int threadCount;
            // No worker starts while queued tasks do not exceed live workers; otherwise a resident
            // one starts below minThreads and a temporary one below maxThreads. With min 1 and max
            // 4, one live worker and three queued tasks, 3 > 1, and 1 is not below 1 but is below
            // 4, so a temporary worker starts.
            do {
                threadCount = this.threadCount.get();
                if (tasks.size() <= threadCount) {
                    break;
                }

                if (threadCount <= 0) {
                    // start resident
                    threadStart = 1;
                    break;
                }
                if (threadCount < minThreads) {
                    // start resident
                    threadStart = 1;
                    break;
                }

                if (threadCount < maxThreads) {
                    // start transient
                    threadStart = 2;
                    transient_ = true;
                    break;
                }
            } while(false);

            if (0 != threadStart) {
                // Counted before the thread starts, so the next execute call already sees the new
                // worker.
                this.threadCount.incrementAndGet();
                WorkerLoop r = new WorkerLoop(this, transient_);
                Thread t = new Thread(r);
                t.setName(transient_ ? "CMHTTP_THREAD_TEMP" : "CMHTTP_THREAD_RESIDENT");
                t.start();
            }
            // Returns true once the task is queued, whether or not a thread was started.
            return true;
        }
    }

    final CMHttpThreadTask pollTask() {
        synchronized (tasks) {
            if (tasks.isEmpty()) {
                try {
                    // The bounded wait lets an idle worker return null about once a second, so it
                    // can check its idle deadline and the running flag.
                    tasks.wait(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                if (tasks.isEmpty()) {
                    return null;
                }
            }

            try {
                // Removing from the head gives first-in, first-out order.
                CMHttpThreadTask task = tasks.remove(0);
                return task;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }

            return null;
        }
    }

    static final class WorkerLoop implements Runnable {
        final CMHttpThreadPool pool;
        final boolean temporary;
        final int idleTimeoutMillis;
        private long lastActiveTime;

        WorkerLoop(CMHttpThreadPool pool, boolean temporary) {
            this.pool = pool;
            this.temporary = temporary;
            this.idleTimeoutMillis = 10 * 1000; // in millisecond, for temporary only
            this.lastActiveTime = 0; // in millisecond, for temporary only
        }

        @Override
        public final void run() {
            do {
                // if it is temporary, then initialize or check its idle timeout
                if (this.temporary) {
                    long now = System.currentTimeMillis();
                    // The first pass sets the idle deadline to now plus 10 seconds; later passes
                    // exit, releasing the count, once that deadline has passed.
                    if (0 == this.lastActiveTime) {
                        this.lastActiveTime = now + this.idleTimeoutMillis;
                    } else {
                        if (now >= this.lastActiveTime) {
                            pool.threadCount.decrementAndGet();
                            return;
                        }
                    }
                }

                // poll task and execute it
                CMHttpThreadPool.CMHttpThreadTask task = pool.pollTask();
                if (null != task) {
                    // Tasks missing a request or an executor are taken off the queue and dropped.
                    if (null != task.request && null != task.executor) {
                        try {
                            task.executor.execute(task);
                        } catch (RuntimeException e) {
                            // A runtime exception still releases this worker's count before it
                            // propagates and ends the thread.
                            pool.threadCount.decrementAndGet();
                            throw e;
                        }
                    }

                    // if is temporary, reset its idle timeout
                    if (this.temporary) {
                        // Each completed task pushes the temporary worker's deadline another 10
                        // seconds out.
                        this.lastActiveTime = System.currentTimeMillis() + this.idleTimeoutMillis;
                    }
                }
            } while (pool.running.get());

            // Normal exit once running is false.
            pool.threadCount.decrementAndGet();
        }
    }
}
