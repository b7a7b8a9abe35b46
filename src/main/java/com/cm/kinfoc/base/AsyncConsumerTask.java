package com.cm.kinfoc.base;

import java.util.LinkedList;

/**
 * A queue with one consumer thread: items added are handed to the callback in order, on that
 * thread. The thread ends after waiting the wait time with nothing to do, and a new one starts
 * with the next item.
 */
public class AsyncConsumerTask<T> {

    public interface ConsumerCallback<T> {
        void consume(T data);
    }

    public static class Builder<T> {
        public ConsumerCallback<T> callback;
        int waitTime = 15000;

        public Builder<T> setWaitTime(int waitTime) {
            this.waitTime = waitTime;
            return this;
        }

        public Builder<T> setInterval(int interval) {
            return setWaitTime(interval);
        }

        public AsyncConsumerTask<T> build() {
            return new AsyncConsumerTask<T>(this);
        }
    }

    private final LinkedList<T> queue = new LinkedList<T>();
    private final ConsumerCallback<T> callback;
    private final int waitTime;
    private Thread thread;

    AsyncConsumerTask(Builder<T> builder) {
        this.callback = builder.callback;
        this.waitTime = builder.waitTime;
    }

    public void add(T item) {
        synchronized (queue) {
            queue.addLast(item);
            queue.notify();
            if (thread == null) {
                thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        consumeLoop();
                    }
                }, "AsyncConsumerTask");
                thread.start();
            }
        }
    }

    public int getPendingTaskCount() {
        synchronized (queue) {
            return queue.size();
        }
    }

    private void consumeLoop() {
        while (true) {
            T item;
            synchronized (queue) {
                if (queue.isEmpty()) {
                    try {
                        queue.wait(waitTime);
                    } catch (InterruptedException e) {
                        thread = null;
                        return;
                    }
                }
                if (queue.isEmpty()) {
                    thread = null;
                    return;
                }
                item = queue.removeFirst();
            }
            if (callback != null) {
                callback.consume(item);
            }
        }
    }
}
