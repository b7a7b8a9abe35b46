/*
 * Owns the single msg.db SQLite connection at schema version 5 and drives table creation and
 * migration through the per-table manager singletons. SQLiteOpenHelper calls onCreate or onUpgrade
 * and then onOpen; each callback caches the SQLiteDatabase in database, and onOpen creates the
 * tables for a logged-in account and records every table name in tableNames. onUpgrade finds the
 * per-account tables by name prefix and hands each group to its manager. closeIfIdle tears the
 * helper down once the DataController tasks have nothing pending, so the next getInstance builds a
 * fresh one.
 */
package com.cmcm.letter.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.letter.data.database.AccountDataManager;
import com.cmcm.letter.data.database.BaseManager;
import com.cmcm.letter.data.database.ConversationManager;
import com.cmcm.letter.data.database.GroupMemberManager;
import com.cmcm.letter.data.database.GroupMsgManager;
import com.cmcm.letter.data.database.GroupNoticeManager;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.letter.data.database.SysMsgManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.BugReportUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static volatile DatabaseHelper instance;
    private static volatile boolean opened = false;

    private SQLiteDatabase database;
    private static String TAG = "DB:HELPER";
    public ArrayList<String> tableNames = new ArrayList<>();

    private DatabaseHelper(Context context) {
        super(context, "msg.db", null, 5);
    }

    /**
     * Double-checked singleton; because closeIfIdle sets instance back to null, this can create a
     * new helper after a close.
     */
    public static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseHelper.class) {
                if (instance == null) {
                    instance = new DatabaseHelper(context);
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No tables are created here; initManagers, run from onOpen after this callback, creates
        // them.
        this.database = db;
        LogHelper.d(TAG, "onCreate: " + Log.getStackTraceString(new Throwable()));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.database = db;
        LogHelper.d(TAG, "onUpgrade: " + "oldVersion:" + oldVersion + " newVersion:" + newVersion);
        loadTableNames(db);
        // upgrade tables
        ConversationManager.getInstance().upgradeTable(findTablesWithPrefix("user_info"), db, oldVersion, newVersion);
        MsgContentManager.getInstance().upgradeTable(findTablesWithPrefix("user_msg"), db, oldVersion, newVersion);
        SysMsgManager.getInstance().upgradeTable(findTablesWithPrefix("sys_msg"), db, oldVersion, newVersion);
        // if oldVersion < 4, create all account data tables
        if (newVersion > oldVersion && oldVersion < 4) {
            final ArrayList<String> conversationTableNames = findTablesWithPrefix("user_info");
            AccountDataManager.getInstance().createAccountTables(db, conversationTableNames);
            // reload tableNames
            loadTableNames(db);
        }
        // account data upgrade tables
        AccountDataManager.getInstance().upgradeTable(findTablesWithPrefix("account_data"), db, oldVersion, newVersion);
        // onCreate here only recaches db and logs; table creation still happens in onOpen.
        onCreate(db);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        // database must be set before initManagers, which returns early while it is null.
        this.database = db;
        super.onOpen(db);
        initManagers();
        loadTableNames(db);
        LogHelper.d(TAG, "onOpen");
        opened = true;
    }

    public final void closeIfIdle() {
        DataController dataController = DataController.getInstance();
        // The helper closes only when all three DataController tasks exist and each has zero
        // pending tasks; a null task keeps it open.
        boolean isDbOpen = dataController.receiveTask != null && dataController.receiveTask.getPendingTaskCount() == 0;
        boolean isDbOpen1 = dataController.sendTask != null && dataController.sendTask.getPendingTaskCount() == 0;
        boolean isDbOpen2 = dataController.offlineTask != null && dataController.offlineTask.getPendingTaskCount() == 0;
        isDbOpen = isDbOpen && isDbOpen1 && isDbOpen2;
        if (isDbOpen) {
            super.close();
            BaseManager.resetDatabase();
            // Clearing instance makes the next getInstance build a new helper, and opened drops to
            // false for isOpen.
            instance = null;
            opened = false;
        }
        LogHelper.d(TAG, "closeDataBase, isDbOpen = ");
    }

    public final void initManagers() {
        if (database == null) {
            return;
        }
        try {
            // Tables are created only for a logged-in account; otherwise a bug report with the
            // account id and login and logout times is sent and nothing is created. Exceptions
            // from either path are printed and swallowed.
            if (AccountManager.getInstance().isLoggedIn()) {
                ConversationManager.getInstance().createTable(database);
                MsgContentManager.getInstance().createTable(database);
                SysMsgManager.getInstance().createTable(database);
                AccountDataManager.getInstance().createTable(database);

                GroupMemberManager.getInstance().createTable(database);
                GroupMsgManager.getInstance().createTable(database);
                GroupNoticeManager.getInstance().createTable(database);
            } else {
                final String reportInfo = "account id : "
                        + AccountManager.getInstance().getUserId()
						+ "currentTs : "
						+ System.currentTimeMillis() + ", loginTs : "
						+ AccountManager.lastLoginTime + ", logoutTs : "
						+ AccountManager.lastLogoutTime;
                BugReportUtil.reportBug(2000, 10, reportInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadTableNames(SQLiteDatabase db) {
        if (db == null) {
            return;
        }
        Cursor cursor = null;
        try {
            // Reads every table name from sqlite_master; names are only added, never removed, and
            // duplicates are skipped, so repeated calls merge into one list.
            cursor = db.query("sqlite_master", new String[] {"name"}, "type=?", new String[]{"table"}, null, null, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    final String tableName = cursor.getString(0);
                    if (!TextUtils.isEmpty(tableName)) {
                        if (!tableNames.contains(tableName)) {
                            tableNames.add(tableName);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Plain startsWith match against the loaded names, e.g. prefix user_msg picks user_msg_12 but
     * not sys_msg_12; the result is empty when tableNames has not been loaded.
     */
    private ArrayList<String> findTablesWithPrefix(String prefix) {
        final ArrayList<String> found = new ArrayList<>();
        if (tableNames.isEmpty()) {
            return found;
        }
        for (String tableName : tableNames) {
            if (tableName.startsWith(prefix)) {
                found.add(tableName);
            }
        }
        return found;
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // The first call goes to SQLiteOpenHelper, whose callbacks fill database; later calls
        // return that cached handle.
        if (database == null) {
            return super.getWritableDatabase();
        } else {
            return database;
        }
    }

    public static boolean isOpen() {
        return opened;
    }

}
