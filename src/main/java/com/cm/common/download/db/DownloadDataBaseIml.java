/*
 * Reads and writes the downloads and sources tables of the shared helper's database. Every
 * operation takes the same lock and opens the writable database lazily. On SQLiteDiskIOException
 * an operation closes and reopens the database, counts the error, waits 300 ms and calls itself
 * again; the recursive call re-enters the lock because Java monitors are reentrant. Most
 * operations report other SQLExceptions through logError and return their default of 0 or null.
 * When no database can be opened, each operation does nothing and returns that default.
 */
package com.cm.common.download.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;

import com.cm.common.download.DownloadRequest;
import com.cm.common.download.SourceInfo;
import com.cm.common.runtime.ApplicationDelegate;

import java.util.Map;

public class DownloadDataBaseIml implements DownloadDataBase{
    /**
     * Guards the database field and every statement; every public operation synchronizes on it.
     */
    private Object lock = new Object();
    private DownloadDBHelper dbHelper;
    /**
     * Counts disk I/O errors across every operation of this instance. shouldRetry stops allowing
     * retries once the count exceeds 10.
     */
    private volatile int retryCount = 0;
    /**
     * Opened lazily and replaced by reopenDatabase; null when opening failed.
     */
    private SQLiteDatabase database;

    /**
     * If the helper cannot be obtained, the failure is swallowed and dbHelper stays null. Every
     * open attempt then yields a null database.
     */
    public DownloadDataBaseIml(Context context) {
        try {
            dbHelper = DownloadDBHelper.getInstance(context);
        } catch (Exception e) {
        }
    }

    /**
     * Called after incrementRetry, so the count seen here is already raised. Errors 1 through 10
     * each retry after a 300 ms sleep; the 11th does not. An interrupt during the sleep restores
     * the interrupt flag and stops the retry.
     */
    private boolean shouldRetry() {
        if (retryCount > 10) {
            return false;
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            logError(e.getMessage());
        }
        return true;
    }

    private void incrementRetry() {
        retryCount++;
    }

    /**
     * Reuses an open handle; otherwise asks the helper, and leaves null on any failure so callers
     * skip the statement.
     */
    private SQLiteDatabase openWritableDatabase() {
        try {
            if (database == null || !database.isOpen()) {
                database = dbHelper.getWritableDatabase();
            }
        } catch (Exception e) {
            database = null;
        }
        return database;
    }

    /**
     * Closes the current handle before asking the helper for a new one. Used after a disk error.
     */
    private SQLiteDatabase reopenDatabase() {
        try {
            if (database != null && database.isOpen()) {
                database.close();
            }
            database = dbHelper.getWritableDatabase();
        } catch (Exception e) {
            database = null;
        }
        return database;
    }

    /**
     * Writes the new row id back into the request. insert returns -1 on failure, and that value is
     * stored too. Returns 0 when no database is available.
     */
    public final long insertRequest(DownloadRequest downloadRequest) {
        ContentValues contentValues = downloadRequest.toContentValues();
        long id = 0;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    id = database.insert("downloads", null, contentValues);
                    downloadRequest.id = id;
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    id = insertRequest(downloadRequest);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return id;
    }
    public final synchronized int updateRequest(DownloadRequest downloadRequest) {
        return updateRequestLocked(downloadRequest);
    }
    /**
     * Matches the single row whose _id equals the request's id. Returns the number of rows
     * changed, which is 0 when none match or the database is unavailable. Retries call this
     * private method directly.
     */
    private int updateRequestLocked(DownloadRequest downloadRequest) {
        ContentValues contentValues = downloadRequest.toContentValues();
        String where = DownloadColumns._ID + "=?";
        String[] args = new String[]{downloadRequest.id + ""};
        int count = 0;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    count = database.update("downloads", contentValues, where, args);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    count = updateRequestLocked(downloadRequest);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return count;
    }
    /**
     * Deletes by URL, so every request row with that URL goes, not only the row with this
     * request's id.
     */
    public final void deleteRequest(DownloadRequest request) {
        deleteRequestByUrl(request.url);
    }

    public final int deleteRequestByUrl(String url) {
        String where = "download_url=?";
        // String.valueOf turns a null url into the text null, so only rows whose URL is literally
        // that text match.
        String[] args = new String[]{String.valueOf(url)};
        int count = 0;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    count = database.delete("downloads", where, args);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    // The retry's result is returned.
                    count = deleteRequestByUrl(url);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return count;
    }
    /**
     * The returned cursor is left open for the caller to close. It is null when the database is
     * unavailable or a non-disk SQLException occurs.
     */
    @Override
    public final Cursor queryRequests(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    cursor = database.query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    // The retried cursor is returned.
                    cursor = queryRequests(projection, selection, selectionArgs, sortOrder);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return cursor;
    }

    /**
     * A null selection returns every source row with all columns.
     */
    @Override
    public final Cursor querySources(String selection) {
        Cursor cursor = null;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    cursor = database.query("sources", null, selection, null, null, null, null);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    // The retry queries the sources table and its result is returned.
                    cursor = querySources(selection);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return cursor;
    }
    /**
     * Uses SQLite REPLACE, so an existing row with the same download_url is removed and a new one
     * inserted. Returns the new row id, or -1 on failure.
     */
    public final long replaceSource(SourceInfo sourceInfo) {
        ContentValues contentValues = sourceInfo.toContentValues();
        long id = 0;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    id = database.replace("sources", null, contentValues);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    id = replaceSource(sourceInfo);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return id;
    }

    /**
     * Delegates by URL. The sources table holds at most one row per URL because download_url is
     * its primary key.
     */
    public final void deleteSource(SourceInfo sourceInfo) {
        deleteSourceByUrl(sourceInfo.downloadUrl);
    }
    public final int deleteSourceByUrl(String url) {
        String where = "download_url=?";
        String[] args = new String[]{String.valueOf(url)};
        int count = 0;
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    count = database.delete("sources", where, args);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    count = deleteSourceByUrl(url);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            }
        }
        return count;
    }
    /**
     * Forwards the message to the application's report hook with fixed arguments; the message may
     * be null.
     */
    private static void logError(final String info) {
        ApplicationDelegate.report(2013, 0, info);
    }

    /**
     * Writes all sources in one transaction, so a batch either commits together or, if a statement
     * fails, rolls back together. Null values are skipped, and an empty map commits an empty
     * transaction.
     */
    public final void replaceSources(Map<String, SourceInfo> sourceInfos) {
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    database.beginTransaction();
                    ContentValues contentValues;
                    SourceInfo sourceInfo;
                    for (String key : sourceInfos.keySet()) {
                        sourceInfo = sourceInfos.get(key);
                        if (sourceInfo != null) {
                            contentValues = sourceInfo.toContentValues();
                            database.replace("sources", null, contentValues);
                        }
                    }
                    database.setTransactionSuccessful();
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                try {
                    // The failed transaction is ended, and so rolled back, before the handle is
                    // closed and the whole batch is retried.
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                }
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    // The retry begins a new transaction after the failed one has ended.
                    replaceSources(sourceInfos);
                }
            } catch (SQLException e) {
                e.printStackTrace();
                logError(e.getMessage());
            } finally {
                try {
                    // Commits when setTransactionSuccessful was reached; otherwise rolls back.
                    if (database != null && database.inTransaction()) {
                        database.endTransaction();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Deletes request rows created at least 30 days ago. Only disk I/O errors are caught here;
     * other SQLExceptions reach the caller.
     */
    public final void deleteExpiredRequests() {
        // 30 days
        long time = 30L * 24 * 60 * 60 * 1000;
        String where = "create_time<=?";
        // The cutoff is now minus 2,592,000,000 ms, bound as a string. Because create_time has
        // NUMERIC affinity, SQLite compares it as a number.
        String[] args = new String[]{"" + (System.currentTimeMillis() - time)};
        synchronized (lock) {
            openWritableDatabase();
            try {
                if (database != null) {
                    database.delete("downloads", where, args);
                }
            } catch (SQLiteDiskIOException diskIOException) {
                //handle SQLiteDiskIOException
                reopenDatabase();
                incrementRetry();
                if (shouldRetry()) {
                    deleteExpiredRequests();
                }
            }
        }
    }

}
