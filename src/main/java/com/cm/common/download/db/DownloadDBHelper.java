/*
 * Creates the downloads.db SQLite schema at version 1 through one shared SQLiteOpenHelper.
 * getInstance builds the helper on its first call and returns that same helper afterwards, so only
 * the first Context passed is kept. onCreate defines two tables: downloads, keyed by an
 * autoincrement _id, and sources, keyed by download_url.
 */
package com.cm.common.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DownloadDBHelper extends SQLiteOpenHelper {

    static final String DB_NAME = "downloads.db";

    private static DownloadDBHelper instance;

    private DownloadDBHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    public synchronized static DownloadDBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        //create table
        db.execSQL("CREATE TABLE downloads(_id INTEGER PRIMARY KEY autoincrement,download_url TEXT,path"
                + " TEXT,output_dir TEXT,file_type TEXT,file_id TEXT,delzip"
                + " INTEGER,priority INTEGER,bqme TEXT,total_size Long,download_size"
                + " Long,status INTEGER,unzip INTEGER,create_time Long,update_time"
                + " Long,error_code TEXT,retry_total TEXT,unzip_status INTEGER,remarks"
                + " TEXT,ext_storage INTEGER,spare_str1 TEXT,spare_str2 TEXT,spare_boolean1"
                + " INTEGER,spare_boolean2 INTEGER,spare_int1 INTEGER,spare_long1 Long);");
        // download_url is this table's primary key, so a replace with an existing URL overwrites
        // that row. Columns declared Long get NUMERIC affinity under SQLite's type-name rules.
        db.execSQL("CREATE TABLE sources(download_url TEXT PRIMARY KEY ,local_path TEXT,"
                + "file_type TEXT,file_id TEXT,create_time Long,update_time Long,"
                + "spare_str1 TEXT,spare_str2 TEXT,spare_boolean1 INTEGER,spare_boolean2 INTEGER,"
                + "spare_int1 INTEGER,spare_long1 Long);");
    }

    /**
     * With the version fixed at 1 this is not called; as written, a higher version would leave the
     * schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
