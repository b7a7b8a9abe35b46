/*
 * Holds the settings of one download: source URL, target path and output directory, retry count,
 * priority, unzip and overwrite flags, verification and storage flags, and spare values that
 * DownloadRequest writes to database columns. Instances come from Builder, which starts with 3
 * retries and priority 1, with delete-zip, MD5 check, resumable and save-to-db all on. The
 * constructor copies every builder field and replaces a createTime of 0 with the current time.
 * DownloadRequest sets path after construction, and it rebuilds an instance from a stored row by
 * assigning builder fields directly.
 */
package com.cm.common.download;

public class DownloadInfo {

    String downloadUrl;


    /**
     * 最终文件路径
     */

    String path;

    /**
     * Stored in the retry_total column; Builder starts it at 3.
     */
    public int retryTotal;

    /**
     * DownloadThreadPool sends priority 3 to its two-thread pool and every other value to the
     * three-thread pool; inside a pool, higher values are taken first.
     */
    int priority;


    /**
     * Milliseconds since the epoch, set to the build time when the builder value is 0.
     */
    long createTime;


    String remarks;


    /**
     * Also copied into DownloadRequest.unzip when a request is built from this object.
     */
    public boolean unzip;
    public boolean overwrite;
    public String outputDir;


    /**
     * Starts true in Builder; only a direct field write, as the row restore does, sets it false.
     */
    public boolean delZip;


    public String type;


    public String id;


    public boolean bqme;


    /**
     * Package-private with no Builder setter; DownloadRequest fills it from the ext_storage
     * column.
     */
    boolean extStorage;

    /** Verify the file against the MD5 its URL carries once downloaded. */
    public boolean checkMd5;
    /** Continue a partial file with a Range request on a retry. */
    public boolean resumable;
    /** No download shows a notification; callers only turn it off. */
    public boolean showNotification;
    /** Keep the request in the download database. */
    public boolean saveToDb;


    /**
     * Passed through unchanged and stored in the matching spare_* columns; nothing here reads them
     * otherwise.
     */
    String spareStr1;
    String spareStr2;
    boolean spareBoolean1;
    boolean spareBoolean2;
    int spareInt1;
    long spareLong1;

    public DownloadInfo(Builder builder) {
        this.downloadUrl = builder.downloadUrl;
        this.path = builder.path;
        this.retryTotal = builder.retryTotal;
        this.overwrite = builder.overwrite;
        this.createTime = (builder.createTime == 0) ? System.currentTimeMillis() : builder.createTime;
        this.remarks = builder.remarks;
        this.unzip = builder.unzip;
        this.priority = builder.priority;
        this.type = builder.type;
        this.id = builder.id;
        this.delZip = builder.delZip;
        this.bqme = builder.bqme;
        this.extStorage = builder.extStorage;
        this.outputDir = builder.outputDir;
        this.checkMd5 = builder.checkMd5;
        this.resumable = builder.resumable;
        this.showNotification = builder.showNotification;
        this.saveToDb = builder.saveToDb;
        this.spareStr1 = builder.spareStr1;
        this.spareStr2 = builder.spareStr2;
        this.spareBoolean1 = builder.spareBoolean1;
        this.spareBoolean2 = builder.spareBoolean2;
        this.spareInt1 = builder.spareInt1;
        this.spareLong1 = builder.spareLong1;
    }

    /**
     * Leaves out overwrite, checkMd5, resumable, showNotification, saveToDb and the spare fields.
     */
    @Override
    public String toString() {
        return "DownloadInfo{" +
                "downLoadUrl='" + downloadUrl + '\'' +
                ", path='" + path + '\'' +
                ", retryTotal=" + retryTotal +
                ", createTime=" + createTime +
                ", remarks='" + remarks + '\'' +
                ", unzip=" + unzip +
                ", delZip=" + delZip +
                ", priority=" + priority +
                ", type='" + type + '\'' +
                ", id='" + id + '\'' +
                ", bqme=" + bqme +
                ", extStorage=" + extStorage +
                ", outputDir='" + outputDir + '\'' +
                '}';
    }

    /**
     * Setters cover only some fields; the rest are package-private or public and assigned
     * directly, while downloadUrl is fixed by the constructor.
     */
    public static class Builder {
        private String downloadUrl;
        String path;
        long createTime;

        int retryTotal = 3;

        String remarks;

        public boolean unzip;

        public boolean overwrite;

        public int priority = 1;

        public boolean delZip = true;
        public String type;

        public String id;

        public boolean bqme;

        public boolean extStorage;

        public String outputDir;

        public boolean checkMd5 = true;
        public boolean resumable = true;
        public boolean showNotification;
        public boolean saveToDb = true;

        public String spareStr1;
        public String spareStr2;
        public boolean spareBoolean1;
        public boolean spareBoolean2;
        public int spareInt1;
        public long spareLong1;

        public Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        /**
         * One-way: no setter clears unzip again.
         */
        public final Builder setUnzip() {
            this.unzip = true;
            return this;
        }

        /**
         * Downloads again even when the resource is already on disk.
         */
        public final Builder setOverwrite() {
            this.overwrite = true;
            return this;
        }

        public final Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public final Builder setType(String type) {
            this.type = type;
            return this;
        }

        public final Builder setId(String id) {
            this.id = id;
            return this;
        }

        public final Builder setPath(String path) {
            this.path = path;
            return this;
        }

        /**
         * delZip already starts true, so this only matters after the field was set false directly.
         */
        public final Builder setDelZip() {
            this.delZip = true;
            return this;
        }

        public final Builder setBqme(boolean state) {
            this.bqme = state;
            return this;
        }

        /**
         * Each call makes a new DownloadInfo that takes the builder's values at that moment, with
         * createTime stamped then if still 0.
         */
        public final DownloadInfo build() {
            return new DownloadInfo(this);
        }

    }

}
