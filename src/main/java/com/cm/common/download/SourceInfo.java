/*
 * Holds one resource record: its url, local path, type, id, timestamps and spare fields. It
 * converts to and from database rows using the same column names in the Cursor constructor and
 * toContentValues. DownloadUtil builds instances through Builder when it records a finished or
 * looked-up resource, and the Cursor constructor rebuilds them from stored rows.
 */
package com.cm.common.download;

import android.content.ContentValues;
import android.database.Cursor;

public class SourceInfo {

    public String downloadUrl;

    String localPath;

    String fileType;

    private String fileId;

    long createTime;

    long updateTime;

    private String spareStr1;

    private String spareStr2;

    private boolean spareBoolean1;

    private boolean spareBoolean2;

    private int spareInt1;

    private long spareLong1;

    /**
     * A zero createTime from the builder is replaced with the current time.
     */
    public SourceInfo(Builder builder) {
        this.downloadUrl = builder.downloadUrl;

        this.localPath = builder.localPath;
        this.createTime = builder.createTime == 0 ? System.currentTimeMillis() : builder.createTime;
        this.updateTime = builder.updateTime;
        this.fileType = builder.fileType;
        this.fileId = builder.fileId;
        this.spareStr1 = builder.spareStr1;
        this.spareStr2 = builder.spareStr2;
        this.spareBoolean1 = builder.spareBoolean1;
        this.spareBoolean2 = builder.spareBoolean2;
        this.spareInt1 = builder.spareInt1;
        this.spareLong1 = builder.spareLong1;
    }

    /**
     * Only the url comes from the constructor; localPath, fileType and fileId are package-visible
     * fields set directly, and the rest keep their defaults.
     */
    public static class Builder {
        private String downloadUrl;

        String localPath;

        private long createTime;

        private long updateTime;

        String fileType;

        String fileId;

        private String spareStr1;

        private String spareStr2;

        private boolean spareBoolean1;

        private boolean spareBoolean2;

        private int spareInt1;

        private long spareLong1;

        public Builder(String downloadUrl) {
            this.downloadUrl = downloadUrl;
        }

        public SourceInfo build() {
            return new SourceInfo(this);
        }
    }

    /**
     * Columns are read by name; the boolean columns hold ints where any non-zero value is true,
     * and a zero create_time becomes the current time.
     */
    public SourceInfo(Cursor cursor) {
        this.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
        this.localPath = cursor.getString(cursor.getColumnIndex("local_path"));
        this.fileType = cursor.getString(cursor.getColumnIndex("file_type"));
        this.fileId = cursor.getString(cursor.getColumnIndex("file_id"));
        long download_time =  cursor.getLong(cursor.getColumnIndex("create_time"));
        this.createTime = download_time == 0 ? System.currentTimeMillis() : download_time;
        this.updateTime = cursor.getLong(cursor.getColumnIndex("update_time"));
        this.spareStr1 = cursor.getString(cursor.getColumnIndex("spare_str1"));
        this.spareStr2 = cursor.getString(cursor.getColumnIndex("spare_str2"));
        this.spareBoolean1 = cursor.getInt(cursor.getColumnIndex("spare_boolean1")) != 0 ? true : false;
        this.spareBoolean2 = cursor.getInt(cursor.getColumnIndex("spare_boolean2")) != 0 ? true : false;
        this.spareInt1 = cursor.getInt(cursor.getColumnIndex("spare_int1"));
        this.spareLong1 = cursor.getLong(cursor.getColumnIndex("spare_long1"));
    }

    /**
     * update_time is written as the moment of conversion, not the stored field, and booleans are
     * written as 1 or 0.
     */
    public synchronized ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("download_url", this.downloadUrl);
        values.put("local_path", this.localPath);
        values.put("file_type", this.fileType);
        values.put("file_id", this.fileId);
        values.put("create_time", this.createTime);
        values.put("update_time", System.currentTimeMillis());
        values.put("spare_str1", this.spareStr1);
        values.put("spare_str2", this.spareStr2);
        values.put("spare_boolean1", this.spareBoolean1 ? 1 : 0);
        values.put("spare_boolean2", this.spareBoolean2 ? 1 : 0);
        values.put("spare_int1", this.spareInt1);
        values.put("spare_long1", this.spareLong1);
        return values;
    }

    @Override
    public boolean equals(Object o) {
        if (null == o) {
            return false;
        }
        if (this == o) {
            return true;
        }
        if (!(o instanceof SourceInfo)) {
            return false;
        }
        SourceInfo rhs = (SourceInfo) o;

        // Records are equal when their urls match; a record with a null url equals only itself.
        return downloadUrl != null && downloadUrl.equals(rhs.downloadUrl);

    }

}
