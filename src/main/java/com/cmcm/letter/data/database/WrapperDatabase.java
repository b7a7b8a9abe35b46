/*
 * Sends table-level query, update, delete, insert and bulk-insert calls through a ContentResolver,
 * to a URI made by appending the table name to a base URI. Every operation catches failures and
 * prints the stack trace. It then builds a diagnostic string from the arguments, the table names
 * and open state in DatabaseHelper, the current time and the last login and logout times, and
 * reports it through BugReportUtil under code 2000 with a sub-code for each operation. Callers see
 * a failure as a return value (null, -1 or false), not as an exception. On some SDK levels,
 * building a URI also acquires a ContentProviderClient for each authority and keeps it in a static
 * map that all instances share.
 */
package com.cmcm.letter.data.database;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DatabaseHelper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.BugReportUtil;

import java.util.Arrays;
import java.util.HashMap;

public class WrapperDatabase {
    /**
     * Guards the lazy creation of clientCache and every lookup and put on it; because it is
     * static, all instances share one lock.
     */
    private static Object lock = new Object();
    /**
     * Maps a URI authority to the client acquired for it. It is created on first use in buildUri,
     * and this class only ever adds entries.
     */
    private static HashMap<String, ContentProviderClient> clientCache = null;

    private Uri uri = null;
    private Context context = null;
    private ContentResolver resolver = null;

    public WrapperDatabase(Context context, Uri uri) {
        this.uri = uri;
        this.context = context;
        this.resolver = context.getContentResolver();
    }

    /**
     * Appends the table as one extra path segment. A base URI ending in "userinfo" plus table "t1"
     * gives ".../userinfo/t1", which is the two-segment form that DatabaseProvider.resolveHandle
     * accepts.
     */
    private Uri buildUri(String table) {
        Uri targetUri = uri.buildUpon().appendPath(table).build();
        // Only on API 9–10 and 16–18 is a client acquired and cached per authority, which keeps
        // that provider held between calls; on other levels this block is skipped.
        if ((Build.VERSION.SDK_INT >= 16 && Build.VERSION.SDK_INT <= 18) || (Build.VERSION.SDK_INT >= 9 && Build.VERSION.SDK_INT <= 10)) {
            if (null != targetUri) {
                String authority = targetUri.getAuthority();
                if (!TextUtils.isEmpty(authority)) {
                    synchronized (lock) {
                        if (null == clientCache) {
                            clientCache = new HashMap<>();
                        }
                        ContentProviderClient client = clientCache.get(authority);
                        if (null == client) {
                            // Acquires the client through the application context from
                            // ApplicationDelegate, not through the context passed to this
                            // instance.
                            ContentResolver resolver = ApplicationDelegate.getContext().getContentResolver();
                            client = resolver.acquireContentProviderClient(targetUri);
                            // A null client, meaning no provider was found for the authority, is
                            // not cached, so the next call tries again.
                            if (null != client) {
                                clientCache.put(authority, client);
                            }
                        }
                    }
                }
            }
        }
        // Returns the same URI whether or not a client was cached.
        return targetUri;
    }

    /**
     * Returns the provider's cursor, or null when the resolver throws a RuntimeException. Callers
     * must check for null and close any cursor they get.
     */
    final public Cursor query(String table, String[] columns, String selection,
                              String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        try {
            Uri targetUri = buildUri(table);
            cursor = resolver.query(targetUri, columns, selection, selectionArgs, sortOrder);
        } catch (RuntimeException re) {
            re.printStackTrace();
            // Calls buildUri again for the report, so the cache step runs a second time while the
            // report is built.
            String err = "letter Exception : " + re.getMessage() + ", param : " +
                    buildUri(table) + (columns != null ? Arrays.toString(columns) : "")
                    + selection + (selectionArgs != null ? Arrays.toString(selectionArgs) : "")
                    + sortOrder + ", all tables : " +
                    DatabaseHelper.getInstance(context).tableNames.toString() +
                    ", isDbOpen : " + DatabaseHelper.isOpen() + ", currentTs : " +
                    System.currentTimeMillis() + ", loginTs : " + AccountManager.lastLoginTime +
                    ", logoutTs : " + AccountManager.lastLogoutTime;
            // Sub-code 1 marks a failed query; update, delete, insert and bulkInsert report 3, 4,
            // 5 and 6.
            BugReportUtil.reportBug(2000, 1, err);
        }

        return cursor;
    }

    /**
     * Returns the provider's count of changed rows. 0 means nothing matched, and -1 means the call
     * threw.
     */
    final public int update(String table, ContentValues values, String where, String[] whereArgs) {
        int result = -1;
        try {
            Uri targetUri = buildUri(table);
            result = resolver.update(targetUri, values, where, whereArgs);
        } catch (RuntimeException re) {
            re.printStackTrace();
            String err = "letter Exception : " + re.getMessage() + ", param : " +
                    buildUri(table) + (values != null ? values.toString() : "") + where
                    + (whereArgs != null ? Arrays.toString(whereArgs) : "") + ", all tables : " +
                    DatabaseHelper.getInstance(context).tableNames.toString() +
                    ", isDbOpen : " + DatabaseHelper.isOpen() + ", currentTs : " +
                    System.currentTimeMillis() + ", loginTs : " + AccountManager.lastLoginTime +
                    ", logoutTs : " + AccountManager.lastLogoutTime;
            BugReportUtil.reportBug(2000, 3, err);
        }

        return result;
    }

    /**
     * Returns the provider's count of deleted rows, or -1 if the call threw.
     */
    final public int delete(String table, String whereClause, String[] whereArgs) {
        int result = -1;
        try {
            Uri targetUri = buildUri(table);
            result = resolver.delete(targetUri, whereClause, whereArgs);
        } catch (RuntimeException re) {
            re.printStackTrace();
            String err = "letter Exception : " + re.getMessage() + ", param : " +
                    buildUri(table) + whereClause + (whereArgs != null
                    ? Arrays.toString(whereArgs) : "") + ", all tables : " +
                    DatabaseHelper.getInstance(context).tableNames.toString() +
                    ", isDbOpen : " + DatabaseHelper.isOpen() + ", currentTs : " +
                    System.currentTimeMillis() + ", loginTs : " + AccountManager.lastLoginTime +
                    ", logoutTs : " + AccountManager.lastLogoutTime;
            BugReportUtil.reportBug(2000, 4, err);
        }
        return result;
    }

    /**
     * Returns 1 when the provider gives back a non-null URI, and -1 when it returns null or
     * throws; the row id is not passed on. With DatabaseProvider, a row id of 0 or less makes
     * insert return null, so this method gives -1.
     */
    final public long insert(String table, ContentValues values) {
        long result = -1;
        Uri targetUri = null;
        try {
            targetUri = buildUri(table);
            targetUri = resolver.insert(targetUri, values);
        } catch (RuntimeException re) {
            re.printStackTrace();
            // values is null-checked, like the other report strings.
            String err = "letter Exception : " + re.getMessage() + ", param : " +
                    buildUri(table) + (values != null ? values.toString() : "") + ", all tables : " +
                    DatabaseHelper.getInstance(context).tableNames.toString()
                    + ", isDbOpen : " + DatabaseHelper.isOpen() + ", currentTs : " +
                    System.currentTimeMillis() + ", loginTs : " + AccountManager.lastLoginTime +
                    ", logoutTs : " + AccountManager.lastLogoutTime;
            BugReportUtil.reportBug(2000, 5, err);
            // Returns early on failure, so the non-null check below only sees a URI that insert
            // actually returned.
            return result;
        }
        if (null != targetUri) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns true whenever the resolver call does not throw, whatever row count the provider
     * reports. Unlike the other methods, it catches every Exception, not just RuntimeException.
     */
    final public boolean bulkInsert(String table, ContentValues[] valueses) {
        Uri targetUri = null;
        try {
            targetUri = buildUri(table);
            resolver.bulkInsert(targetUri, valueses);
        } catch (Exception e) {
            e.printStackTrace();
            String err = "letter Exception : " + e.getMessage() + ", param : " +
                    buildUri(table) + (valueses != null ? Arrays.toString(valueses) : "") +
                    ", all tables : " + DatabaseHelper.getInstance(context).tableNames
                    .toString() + ", isDbOpen : " + DatabaseHelper.isOpen() + ", currentTs : "
                    + System.currentTimeMillis() + ", loginTs : " + AccountManager.lastLoginTime +
                    ", logoutTs : " + AccountManager.lastLogoutTime;
            BugReportUtil.reportBug(2000, 6, err);
            return false;
        }
        return true;
    }
}
