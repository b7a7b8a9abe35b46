/*
 * Runs downloads on two fixed-size thread pools shared by every instance: priority 3 goes to a
 * two-thread pool, any other priority to a three-thread pool. Each instance keeps its in-flight
 * requests keyed by URL, so enqueue turns away a URL already present until dequeue removes it, and
 * each accepted task calls HttpDownload.start with the caller's listener. The query methods read
 * rows from the database field and turn each into a DownloadRequest or SourceInfo.
 */
package com.cm.common.download;

import android.database.Cursor;

import com.cm.common.download.db.DownloadDataBase;
import com.cm.common.download.http.Download;
import com.cm.common.download.http.HttpDownload;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * download module
 */
public class DownloadThreadPool {
    private static final String TAG = "DownloadThreadPool";
    /**
     * 下载线程池，任务按优先级排队等待；优先级为 3 的任务进入 smallPool
     */
    private static ThreadPoolExecutor smallPool = new ThreadPoolExecutor(2, 2, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());
    /**
     * Core size equals maximum and the queue is unbounded, so at most three of these run at once;
     * tasks that must wait are ordered by DownloadRunnable.compareTo, while one that finds a
     * thread free starts without queueing.
     */
    private static ThreadPoolExecutor largePool = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, new PriorityBlockingQueue<Runnable>());

    /**
     * Not set by the constructor; while it is null the query methods return empty lists, since the
     * resulting exception is caught.
     */
    public DownloadDataBase database;
    /*
        key ：downloadRequest 的 url 值
        * */
    public ConcurrentHashMap<String, DownloadRequest> requests;

    /**
     * Lets idle core threads of the shared pools end after 60 seconds. The map is per instance, so
     * two instances do not see each other's URLs.
     */
    public DownloadThreadPool() {
        smallPool.allowCoreThreadTimeOut(true);
        largePool.allowCoreThreadTimeOut(true);
        requests = new ConcurrentHashMap<>();
    }


    /**
     * 将下载任务加入队列
     *
     * @return true 添加成功
     */
    final boolean enqueue(final DownloadRequest downloadRequest, final Download.DownloadListener listener) {
        try {
            String msg = "尝试添加到队列中 ： ";
            new StringBuilder(msg).append(downloadRequest.url);
            //通过请求返回的请求为空，说明没有在进行同样的下载
            boolean isRequesting = requests.putIfAbsent(downloadRequest.url, downloadRequest) != null;
            if (!isRequesting) {
                new StringBuilder("添加任务到队列中 ： ").append(downloadRequest.url);
                downloadRequest.status = 1;
                String smgThreadPool = "enqueue :  ThreadPool size : ";
                new StringBuilder(smgThreadPool).append(requests.size());
                // Example: priority 3 goes to smallPool; priority 1 or 5 goes to largePool.
                if (downloadRequest.downloadInfo.priority == 3) {
                    smallPool.execute(new DownloadRunnable(downloadRequest.downloadInfo.priority) {
                        @Override
                        public void run() {
                            new HttpDownload().start(downloadRequest, listener);
                        }
                    });
                } else {
                    largePool.execute(new DownloadRunnable(downloadRequest.downloadInfo.priority) {
                        @Override
                        public void run() {
                            new HttpDownload().start(downloadRequest, listener);
                        }
                    });
                }
                // true means the task was handed to a pool; the download itself runs later on a
                // pool thread.
                return true;
            } else {
                new StringBuilder("任务正在下载 ： ").append(downloadRequest.url);
                // The earlier request stays in the map; this one is neither stored nor started,
                // and its status is left as it was.
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * 从队列中移除
     */
    public final void dequeue(DownloadRequest request) {
        // Removes by URL, so whatever request is stored under that URL goes, even if it is another
        // object.
        if (request != null) {
            requests.remove(request.url);
            String msg = "onDequeue :  ThreadPool size : ";
            new StringBuilder(msg).append(requests.size());
        }
    }


    /**
     * null when no request for that URL is in flight.
     */
    public final DownloadRequest getRequest(String url) {
        return requests.get(url);
    }

    /**
     * The selection goes to the database unchanged. No matching row gives an empty list, and an
     * exception in the query or in any row conversion also gives an empty list, dropping rows
     * already read.
     */
    final synchronized ArrayList<DownloadRequest> queryRequests(String selection) {
        ArrayList<DownloadRequest> list;
        Cursor c = null;
        try {
            c = database.queryRequests(null, selection, null, null);
            list = new ArrayList<>();
            if (c != null && c.moveToFirst()) {
                do {
                    DownloadRequest request = new DownloadRequest(c);

                    list.add(request);
                } while (c.moveToNext());
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            // Closed on every path, including after an exception.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same pattern as queryRequests: rows become SourceInfo objects, and any exception yields an
     * empty list.
     */
    final synchronized ArrayList<SourceInfo> querySources(String whereClause) {
        ArrayList<SourceInfo> list;
        Cursor c = null;

        try {
            c = database.querySources(whereClause);
            list = new ArrayList<>();
            if (c != null && c.moveToFirst()) {
                do {
                    SourceInfo info = new SourceInfo(c);
                    list.add(info);
                } while (c.moveToNext());
            }
            return list;
        } catch (Exception e) {
            return new ArrayList<>();
        } finally {
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
