/*
 * Times downloads by URL: start records the queue time, markDownloadStart the transfer start, and
 * finish the end time, result and size before handing the record to the report delegate. Each call
 * takes its timestamp on the calling thread and posts the map work to IOThreadHandler, so the
 * recorded times are those of the calls, not of when the posts run. The pending map holds one
 * record per URL; starting a URL again replaces its record, and only finish removes one.
 */
package com.cm.common.download;

import com.cm.common.run.IOThreadHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载任务统计
 */
public final class DownloadStatistics {
    public interface ReportDelegate {
        void onFinished(Data data);

        void onCancelled(Data data);
    }

    public static final class Data {
        public String url = "";
        public String type = "";
        public String tag = "";

        public long queueTime;
        public long downloadStartTime;
        public long endTime;
        public long sizeKb;
        /**
         * 1 for success, 2 for failure, set by finish.
         */
        public int result;

        /**
         * If markDownloadStart never ran, downloadStartTime is 0, so wait_time comes out negative
         * and download_time equals endTime.
         */
        @Override
        public final String toString() {
            return "Data{" +
                    "type='" + type + '\'' +
                    ", tag='" + tag + '\'' +
                    ", url='" + url + '\'' +
                    ", wait_time=" + (downloadStartTime - queueTime) +
                    ", download_time=" + (endTime - downloadStartTime) +
                    ", total_time=" + (endTime - queueTime) +
                    ", result=" + result +
                    '}';
        }
    }

    /**
     * Read when each posted runnable runs, so a delegate set after a call but before its post runs
     * still gets the report.
     */
    private static ReportDelegate reportDelegate;
    private static final Map<String, Data> pending = new HashMap<>();

    public static void start(final String url, final String type, final String tag) {
        final long queueTime = System.currentTimeMillis();

        IOThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Data data = new Data();
                data.url = url;
                data.type = type;
                data.tag = tag;
                data.queueTime = queueTime;

                pending.put(url, data);
            }
        });

    }

    /**
     * Does nothing if the URL has no pending record at run time.
     */
    public static void markDownloadStart(final String url) {
        final long now = System.currentTimeMillis();
        IOThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Data data = pending.get(url);
                if (data == null) {
                    return;
                }
                data.downloadStartTime = now;
            }
        });
    }

    public static void finish(final String url, final boolean success, final long sizeBytes) {
        final long endTime = System.currentTimeMillis();

        IOThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // remove makes a report happen once per record; a second finish for the same URL
                // finds nothing.
                Data data = pending.remove(url);
                if (data == null) {
                    return;
                }
                data.endTime = endTime;
                data.result = success ? 1 : 2;
                // Whole kilobytes by integer division: 1500 bytes gives 1, anything under 1024
                // gives 0.
                data.sizeKb = sizeBytes / 1024;

                ReportDelegate delegate = DownloadStatistics.reportDelegate;
                if (delegate != null) {
                    delegate.onFinished(data);
                }
            }
        });
    }

    /**
     * Leaves any pending record in place and reports a new Data with only the URL set, so its
     * times and result are 0.
     */
    public static void cancel(final String url) {
        IOThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                Data data = new Data();
                data.url = url;
                ReportDelegate delegate = DownloadStatistics.reportDelegate;
                if (delegate != null) {
                    delegate.onCancelled(data);
                }
            }
        });
    }

    public static void setReportDelegate(ReportDelegate delegate) {
        reportDelegate = delegate;
    }
}
