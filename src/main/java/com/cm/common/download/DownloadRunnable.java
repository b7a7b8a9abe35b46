/*
 * Gives each task a fixed priority for ordering in a PriorityBlockingQueue; compareTo casts its
 * argument, so comparing with any other type throws ClassCastException.
 */
package com.cm.common.download;

import android.support.annotation.NonNull;

/**
 * 按优先级排序的下载任务，优先级高的排在前面
 */

public abstract class DownloadRunnable implements Comparable, Runnable {
    private int priority = 0;

    @Override
    public int compareTo(@NonNull Object object) {
        DownloadRunnable downloadRunnable = (DownloadRunnable) object;
        // Example: 3 against 1 returns -1, so 3 is taken first.
        return priority == downloadRunnable.priority ? 0 :
                priority < downloadRunnable.priority ? 1 : -1;
    }

    public DownloadRunnable(int priority) {
        this.priority = priority;
    }
}
