/*
 * Tracks one download at run time: the database id, sizes, numeric status codes, retries and error
 * code, beside the DownloadInfo that configures it. A request is made either from a URL, path and
 * DownloadInfo for a new task, or from a Cursor on a stored row, which rebuilds the DownloadInfo
 * through its Builder. toContentValues writes the row back, taking settings from downloadInfo and
 * progress from this object. The remaining methods derive readiness, failure and percent progress
 * from those fields.
 */
package com.cm.common.download;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * client 端针对每一个下载链接的描述，可以写入数据库或从数据库中恢复
 */

public class DownloadRequest {

    /**
     * Stays -1 for a request built from a URL; toContentValues omits _id while it is -1.
     */
    public long id = -1;
    /*
     * 下载任务的链接
     * */
    public String url;

    /*
     *   下载路径
     *   */

    public String path;


    /**
     * Not read from or written to the database.
     */
    public String tag;

    public long totalSize = 0;

    public long downloadSize = 0;

    /*
     * 下载状态：1 排队中，4 下载成功，5 下载失败
     * */
    public int status = 0;

    /**
     * A copy of the unzip flag used by isReadyToUnzip and toString; toContentValues writes
     * downloadInfo.unzip instead.
     */
    boolean unzip;
    /*
     * 解压状态：2 表示解压失败
     * */
    int unzipStatus = 0;

    /* 结果：1 成功，2 失败 */
    public int result = 0;

    /* 解压目录 */
    public String unzipPath;


    /*
     * 重试次数
     * */
    public int retryCount;

    /*
     * 错误码
     * */
    public int errorCode;

    /*
     * 下载信息 记录在bean中
     * */
    public DownloadInfo downloadInfo;


    /**
     * Neither constructor sets it, and it is not persisted.
     */
    DownloadObserver observer;

    /*
    * 更新数据库用
    * */
    private long updateTime;

    /**
     * downloadInfo must be non-null; its path is overwritten with the path given here, so both
     * objects hold the same path.
     */
    public DownloadRequest(String url, String path, DownloadInfo downloadInfo) {
        this.url = url;
        this.path = path;
        this.downloadInfo = downloadInfo;
        this.unzip = downloadInfo.unzip;
        this.downloadInfo.path = path;
    }

    /**
     * 此构造方法与上面构造方法
     * 有明显的区别该方法是从数据库中取出来的
     */
    public DownloadRequest(Cursor cursor) {
        // The cursor must sit on a row with every column read below; getColumnIndex gives -1 for a
        // missing one and the getter then throws.
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        url = cursor.getString(cursor.getColumnIndex("download_url"));
        path = cursor.getString(cursor.getColumnIndex("path"));
        String outputDir = cursor.getString(cursor.getColumnIndex("output_dir"));
        String type = cursor.getString(cursor.getColumnIndex("file_type"));
        // This local is the file id string and shadows the long id field, which was set through
        // this.id above.
        String id = cursor.getString(cursor.getColumnIndex("file_id"));

        totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
        downloadSize = cursor.getLong(cursor.getColumnIndex("download_size"));
        status = cursor.getInt(cursor.getColumnIndex("status"));
        unzipStatus = cursor.getInt(cursor.getColumnIndex("unzip_status"));
        // A stored create_time of 0 becomes the load time.
        long createTime = (cursor.getLong(cursor.getColumnIndex("create_time")) == 0) ? System.currentTimeMillis() : cursor.getLong(cursor.getColumnIndex("create_time"));
        updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        String remarks = cursor.getString(cursor.getColumnIndex("remarks"));
        errorCode = cursor.getInt(cursor.getColumnIndex("error_code"));


        // The stored value replaces the Builder default of 3, so a stored 0 stays 0.
        int retryTotal = cursor.getInt(cursor.getColumnIndex("retry_total"));

        // A stored 0 turns off delZip, which Builder otherwise starts as true.
        boolean zip = (cursor.getInt(cursor.getColumnIndex("delzip")) != 0);

        this.unzip = (cursor.getInt(cursor.getColumnIndex("unzip")) != 0);

        boolean bqmeFlag = (cursor.getInt(cursor.getColumnIndex("bqme")) != 0);
        //下载优先级
        int priority = cursor.getInt(cursor.getColumnIndex("priority"));
        //外置存储
        boolean extStorage = (cursor.getInt(cursor.getColumnIndex("ext_storage")) != 0);
        String spareStr1 = cursor.getString(cursor.getColumnIndex("spare_str1"));
        String spareStr2 = cursor.getString(cursor.getColumnIndex("spare_str2"));
        boolean spareBoolean1 = (cursor.getInt(cursor.getColumnIndex("spare_boolean1")) != 0);
        boolean spareBoolean2 = (cursor.getInt(cursor.getColumnIndex("spare_boolean2")) != 0);
        int spareInt1 = cursor.getInt(cursor.getColumnIndex("spare_int1"));
        long spareLong1 = cursor.getLong(cursor.getColumnIndex("spare_long1"));

        // Fields without Builder setters, such as outputDir, extStorage, createTime, retryTotal
        // and the spares, are assigned directly.
        DownloadInfo.Builder builder = new DownloadInfo.Builder(url);

        builder.path = path;//获取到保存的对应基础路径
        builder.outputDir = outputDir;
        builder.extStorage = extStorage;
        builder.bqme = bqmeFlag;
        builder.id = id;

        builder.priority = priority;

        builder.delZip = zip;
        builder.type = type;
        builder.createTime = createTime;
        builder.retryTotal = retryTotal;
        //是否需要解压
        if (this.unzip) {
            builder = builder.setUnzip();
        }

        builder.remarks = remarks;
        builder.spareStr1 = spareStr1;
        builder.spareStr2 = spareStr2;
        builder.spareBoolean1 = spareBoolean1;
        builder.spareBoolean2 = spareBoolean2;
        builder.spareInt1 = spareInt1;
        builder.spareLong1 = spareLong1;
        // overwrite, checkMd5, resumable, showNotification and saveToDb are not stored, so they
        // come back with the Builder defaults: false, true, true, false, true.
        downloadInfo = builder.build();
    }

    /**
     * Synchronized on this request; writes the same columns the Cursor constructor reads, so a row
     * round-trips, and sets updateTime to now as it writes it.
     */
    public final synchronized ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        if (id != -1) {
            values.put("_id", id);
        }
        // The URL comes from downloadInfo while the path comes from this request.
        values.put("download_url", this.downloadInfo.downloadUrl);
        values.put("path", this.path);
        values.put("output_dir", this.downloadInfo.outputDir);
        values.put("file_type", this.downloadInfo.type);
        values.put("file_id", this.downloadInfo.id);
        values.put("delzip", this.downloadInfo.delZip ? 1 : 0);
        values.put("priority", this.downloadInfo.priority);
        values.put("bqme", this.downloadInfo.bqme ? 1 : 0);
        values.put("total_size", this.totalSize);
        values.put("download_size", this.downloadSize);

        values.put("status", this.status);
        values.put("unzip_status", this.unzipStatus);
        values.put("create_time", this.downloadInfo.createTime);
        values.put("update_time", this.updateTime = System.currentTimeMillis());
        values.put("error_code", this.errorCode);

        values.put("retry_total", this.downloadInfo.retryTotal);
        values.put("remarks", this.downloadInfo.remarks);

        values.put("ext_storage", this.downloadInfo.extStorage ? 1 : 0);
        // Written from downloadInfo.unzip, not from this object's own copy.
        values.put("unzip", this.downloadInfo.unzip ? 1 : 0);

        values.put("spare_str1", this.downloadInfo.spareStr1);
        values.put("spare_str2", this.downloadInfo.spareStr2);
        values.put("spare_boolean1", this.downloadInfo.spareBoolean1 ? 1 : 0);
        values.put("spare_boolean2", this.downloadInfo.spareBoolean2 ? 1 : 0);
        values.put("spare_int1", this.downloadInfo.spareInt1);

        values.put("spare_long1", this.downloadInfo.spareLong1);

        return values;
    }

    public final String getUrl() {
        return url;
    }

    /**
     * Example: status 4 with unzip off gives true; status 4 with unzip on needs unzipStatus 1, so
     * unzipStatus 0 gives false.
     */
    public final boolean isReadyToUnzip() {
        return this.status == 4 && (!this.unzip || (this.unzip && this.unzipStatus == 1));
    }

    /**
     * Either code alone counts: status 4 with unzipStatus 2 is still a failure.
     */
    public final boolean isFailed() {
        return status == 5 || unzipStatus == 2;
    }

    /**
     * Percent in 0..100, and 0 while totalSize is 0. Example: 512 of 2048 bytes gives 25.0; 3000
     * of 2048 is clamped to 100.
     */
    public final float getProgress() {
        return this.totalSize != 0 ? Math.min(100.0F, Math.max((float) this.downloadSize / (float) this.totalSize * 100.0F, 0.0F)) : 0.0F;
    }

    public final String getTag() {
        return tag;
    }

    @Override
    public String toString() {
        return "DownloadRequest{" +
                "mId=" + id +
                ", mDownLoadUrl='" + url + '\'' +
                ", mPath='" + path + '\'' +
                ", mTotalSize=" + totalSize +
                ", mDownloadSize=" + downloadSize +
                ", mDownloadStatus=" + status +
                ", mUnzip=" + unzip +
                ", mUnZipStatus=" + unzipStatus +
                ", mRetryCount=" + retryCount +
                ", mErrorCode=" + errorCode +
                ", mDownloadInfo=" + downloadInfo +
                ", mUpdateTime=" + updateTime +
                '}';
    }
}
