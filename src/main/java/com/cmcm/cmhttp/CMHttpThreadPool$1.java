package com.cmcm.cmhttp;

/**
 * Worker loop for CMHttpThreadPool. Temporary workers exit after sitting idle, and resident
 * workers run until running is cleared.
 */
final class CMHttpThreadPool$1 implements Runnable {
    final CMHttpThreadPool pool;
    final boolean temporary;
    final int idleTimeoutMillis;
    private long lastActiveTime;

    CMHttpThreadPool$1(CMHttpThreadPool pool, boolean temporary) {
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
                if (0 == this.lastActiveTime) {
                    // The first pass sets a deadline of now plus 10 s rather than a start time.
                    this.lastActiveTime = now + this.idleTimeoutMillis;
                } else {
                    if (now >= this.lastActiveTime) {
                        // Each exit path must decrement threadCount exactly once, or execute would
                        // under-count workers and stop starting new ones.
                        pool.threadCount.decrementAndGet();
                        return;
                    }
                }
            }

            // poll task and execute it
            CMHttpThreadPool.CMHttpThreadTask task = pool.pollTask();
            if (null != task) {
                // A task without a request or executor is dropped silently.
                if (null != task.request && null != task.executor) {
                    try {
                        task.executor.execute(task);
                    } catch (RuntimeException e) {
                        pool.threadCount.decrementAndGet();
                        throw e;
                    }
                }

                // if is temporary, reset its idle timeout
                if (this.temporary) {
                    this.lastActiveTime = System.currentTimeMillis() + this.idleTimeoutMillis;
                }
            }
        } while (pool.running.get());

        pool.threadCount.decrementAndGet();
    }
}
