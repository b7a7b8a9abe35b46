/*
 * Content provider that serves query, insert, update and delete on SQLite databases owned by
 * separate manager classes. A URI must have exactly two path segments: the first picks the
 * manager's database, and the last names the table. Each call resolves a TableHandle, checks that
 * its database is non-null and runs the operation on that table. Inserts, updates and deletes that
 * change rows notify observers of the URI. bulkInsert falls back to the ContentProvider default.
 */
package com.cmcm.letter.data.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.cmcm.letter.data.database.AccountDataManager;
import com.cmcm.letter.data.database.ConversationManager;
import com.cmcm.letter.data.database.GroupMemberManager;
import com.cmcm.letter.data.database.GroupMsgManager;
import com.cmcm.letter.data.database.GroupNoticeManager;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.letter.data.database.SysMsgManager;
import com.google.android.play.core.missingsplits.MissingSplitsManagerFactory;

import java.util.List;

public class DatabaseProvider extends ContentProvider {
    /**
     * Each of these fields is overwritten with its manager's current database every time its first
     * path segment is resolved.
     */
    private SQLiteDatabase conversationDb = null;
    private SQLiteDatabase msgRecordDb = null;
    private SQLiteDatabase sysMsgDb = null;
    private SQLiteDatabase accountDataDb = null;
    private SQLiteDatabase groupMsgDb = null;
    private SQLiteDatabase groupMemberDb = null;
    private SQLiteDatabase groupNoticeDb = null;

    /**
     * Pairs a database with whether writes through it notify observers. The constructor sets
     * notifyOnChange to true, and nothing here changes it.
     */
    final class TableHandle {
        public SQLiteDatabase database;
        public boolean notifyOnChange;

        public TableHandle(SQLiteDatabase db) {
            database = db;
            notifyOnChange = true;
        }
    }

    /**
     * Returns false, reporting a failed load, when the Play Core check finds required splits
     * missing. If the check itself throws, the error is printed and true is returned.
     */
    @Override
    public boolean onCreate() {

        try {
            if (MissingSplitsManagerFactory.create(getContext()).isMissingRequiredSplits()) {
                return false;
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
        return true;
    }

    /**
     * Synchronized so that the database fields are replaced by one caller at a time. For the path
     * "groupmsg/t", the segments are ["groupmsg","t"] and the group message manager's database is
     * used; a path like "groupmsg" alone or "a/b/c" throws "uri error".
     */
    private synchronized TableHandle resolveHandle(Uri uri) {
        List<String> segments = uri.getPathSegments();
        TableHandle handler;
        if (segments.size() != 2) {
            throw new RuntimeException("uri error");
        } else if (segments.get(0).equals("userinfo")) {
            // getInstance is called before getSqliteDatabase reads the manager's database; its
            // return value is not kept.
            ConversationManager.getInstance();
            conversationDb = ConversationManager.getSqliteDatabase();
            handler = new TableHandle(conversationDb);
        } else if (segments.get(0).equals("msgrecord")) {
            MsgContentManager.getInstance();
            msgRecordDb = MsgContentManager.getSqliteDatabase();
            handler = new TableHandle(msgRecordDb);
        } else if (segments.get(0).equals("sysmsg")) {
            SysMsgManager.getInstance();
            sysMsgDb = SysMsgManager.getSqliteDatabase();
            handler = new TableHandle(sysMsgDb);
        } else if (segments.get(0).equals("accountdata")) {
            AccountDataManager.getInstance();
            accountDataDb = AccountDataManager.getSqliteDatabase();
            handler = new TableHandle(accountDataDb);
        } else if (segments.get(0).equals("groupmsg")) {
            GroupMsgManager.getInstance();
            groupMsgDb = GroupMsgManager.getSqliteDatabase();
            handler = new TableHandle(groupMsgDb);
        } else if (segments.get(0).endsWith("groupmember")) {
            GroupMemberManager.getInstance();
            groupMemberDb = GroupMemberManager.getSqliteDatabase();
            handler = new TableHandle(groupMemberDb);
        } else if (segments.get(0).endsWith("groupnotice")) {
            GroupNoticeManager.getInstance();
            groupNoticeDb = GroupNoticeManager.getSqliteDatabase();
            handler = new TableHandle(groupNoticeDb);
        } else {
            throw new RuntimeException("uri error");
        }
        return handler;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor result = null;
        // Neither the "uri error" from resolveHandle nor the "database open failed" from
        // ensureOpen is caught here; both go back to the caller.
        TableHandle handle = resolveHandle(uri);
        ensureOpen(handle);

        String tableName = uri.getLastPathSegment();
        // Passes no group-by or having clause, so only the selection, projection and sort order
        // shape the result.
        result = handle.database.query(tableName, projection, selection, selectionArgs, null, null,
                sortOrder);
        return result;

    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // On success, returns the request URI unchanged rather than a URI carrying the new row id.
        Uri returnUrl = uri;
        TableHandle handle = resolveHandle(uri);
        ensureOpen(handle);

        String tableName = uri.getLastPathSegment();
        try {
            long result = handle.database.insert(tableName, null, values);
            // Only a positive row id counts as success; any other result makes this method return
            // null.
            if (result > 0) {
                if (handle.notifyOnChange) {
                    notifyUriChanged(uri);
                }
            } else {
                returnUrl = null;
            }

        } catch (SQLiteCantOpenDatabaseException sqliteException) {
            returnUrl = null;
            sqliteException.printStackTrace();
        }

        return returnUrl;
    }

    /**
     * broadcast the change message
     */
    private void notifyUriChanged(Uri uri) {
        Context c = getContext();
        if (c != null) {
            ContentResolver cr = c.getContentResolver();
            if (cr != null) {
                cr.notifyChange(uri, null);
            }
        }
    }

    /**
     * test if the database can be open
     */
    private static void ensureOpen(TableHandle handle) {
        if (handle == null || handle.database == null) {
            throw new RuntimeException("database open failed");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int result = 0;
        TableHandle handle = resolveHandle(uri);
        ensureOpen(handle);

        String tableName = uri.getLastPathSegment();
        result = handle.database.delete(tableName, selection, selectionArgs);
        // Observers are notified only when at least one row was deleted.
        if (result > 0) {
            if (handle.notifyOnChange) {
                notifyUriChanged(uri);
            }
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int result = 0;
        TableHandle handler = resolveHandle(uri);
        ensureOpen(handler);

        String tableName = uri.getLastPathSegment();
        result = handler.database.update(tableName, values, selection, selectionArgs);
        // Observers are notified only when at least one row was updated.
        if (result > 0) {
            if (handler.notifyOnChange) {
                notifyUriChanged(uri);
            }
        }
        return result;
    }

    /**
     * The ContentProvider default calls insert once per row, so each successful row sends its own
     * change notification.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        return super.bulkInsert(uri, values);
    }
}
