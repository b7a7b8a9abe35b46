/*
 * Stores and reads per-user conversation rows in one SQLite table through a lazily created
 * singleton, whose constructor hands a content URI to BaseManager and then prepares the SQLite
 * helper. createTable and upgradeTable are static so database setup code can call them before any
 * instance exists. Each instance method fetches a WrapperDatabase from the base class on every
 * call and returns a neutral value (false, 0 or an empty list) when none is available.
 * addConversation and addConversations look up the newest stored row for a uid with
 * queryConversation, and compareConversation then decides whether to update it, skip it or insert
 * a new row. The read methods build parameterised selections, map cursor columns into UserInfo
 * objects and can merge profile fields from AccountDataManager.
 */
package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.RedunDataCleaner;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * getWrapperDatabase, getSqliteDatabase, initSqliteHelper and logMessage are called unqualified,
 * so they come from BaseManager or its ancestors; logMessage and getSqliteDatabase are also used
 * from static methods here, so both are static.
 */
public class ConversationManager extends BaseManager {

    /**
     * volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile ConversationManager instance;

    /**
     * Private so getInstance is the only way to build the object; initSqliteHelper runs after the
     * base constructor has taken the URI.
     */
    private ConversationManager() {
        super("content://com.live.royal.letter.data.database/userinfo");
        initSqliteHelper();
    }

    /**
     * The outer null check skips the lock once the instance exists; the inner check stops two
     * threads that both passed the outer check from each building an instance.
     */
    public static ConversationManager getInstance() {
        if (instance == null) {
            synchronized (ConversationManager.class) {
                if (instance == null) {
                    instance = new ConversationManager();
                }
            }
        }
        return instance;
    }

    /**
     * IF NOT EXISTS makes this safe to call repeatedly, which upgradeTable relies on when it
     * rebuilds after a failed migration.
     */
    public static void createTable(SQLiteDatabase db) {
        LogHelper.d("ConversationManager:DB", "create table = " + DataDef.getTableName(3));

        // The insert and update paths in this class write only uid, follow, last_msg, last_time,
        // last_msg_type, user_type, msg_table_name, extra_int_1 and extra_int_2; they never set
        // nick, icon, sex, level, verify, extra1 or the extra_str columns.
        String initTableSQL =
                "CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(3)
                        + "(_id integer primary key autoincrement,"
                        + "uid TEXT, "
                        + "nick TEXT, "
                        + "icon TEXT, "
                        + "sex integer, "
                        + "level integer, "
                        + "verify integer, "
                        + " follow integer, "
                        + "last_msg TEXT, "
                        + "last_time integer, "
                        + "user_type integer, "
                        + "msg_table_name TEXT, "
                        + "last_msg_type integer DEFAULT 0, "
                        + "extra1 TEXT,"
                        + "extra_int_1 integer DEFAULT 0, "
                        + "extra_int_2 integer DEFAULT 0, "
                        + "extra_int_3 integer DEFAULT 0, "
                        + "extra_str_1 TEXT, "
                        + "extra_str_2 TEXT, "
                        + "extra_str_3 TEXT"
                        + ");";

        db.execSQL(initTableSQL);

        // The uid index backs the uid=? lookup in queryConversation and the uid IN (...) filters
        // used by the update, delete and list methods.
        String indexSQL = "CREATE INDEX IF NOT EXISTS index_uid ON " + DataDef.getTableName(3) + "(uid)";
        db.execSQL(indexSQL);
    }

    /**
     * The version steps are cumulative: for oldVersion 3 and newVersion 5 both blocks run; for
     * oldVersion 4 only the second runs; for oldVersion 5 neither runs. Nothing happens for a null
     * db or an empty list.
     */
    public static void upgradeTable(ArrayList<String> list, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null && !list.isEmpty()) {
            try {
                // ALTER TABLE ADD COLUMN throws if the column already exists, so running a step
                // against a table that already has these columns lands in the catch block and
                // triggers the rebuild.
                if (newVersion > oldVersion && oldVersion <= 3) {
                    for (String table : list) {
                        String AlertSQL = "ALTER TABLE " + table + " ADD COLUMN user_type integer DEFAULT 1";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN msg_table_name TEXT";
                        db.execSQL(AlertSQL);
                        // Creates the index on the table DataDef.getTableName(3) names, whatever
                        // the loop's current table is; IF NOT EXISTS turns the later iterations
                        // into no-ops.
                        String indexSQL = "CREATE INDEX IF NOT EXISTS index_uid ON " + DataDef.getTableName(3) + "(uid)";
                        db.execSQL(indexSQL);
                        LogHelper.d("ConversationManager:DB", "ConversationManager on update version " + oldVersion + "->" + newVersion + "!!! update table= " + table);
                    }
                }
                // Adds the extra columns that createTable defines, so an upgraded table ends with
                // the same column set as a freshly created one.
                if (newVersion > oldVersion && oldVersion <= 4) {
                    for (String table : list) {
                        String AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra1 TEXT";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN last_msg_type integer DEFAULT 0";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_int_1 integer DEFAULT 0";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_int_2 integer DEFAULT 0";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_int_3 integer DEFAULT 0";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_str_1 TEXT";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_str_2 TEXT";
                        db.execSQL(AlertSQL);
                        AlertSQL = "ALTER TABLE " + table + " ADD COLUMN extra_str_3 TEXT";
                        db.execSQL(AlertSQL);
                        LogHelper.d("ConversationManager:DB", "ConversationManager on update version " + oldVersion + "->" + newVersion + "!!! update table= " + table);
                    }
                }
            } catch (Exception e) {
                // upgrade failed: rebuild the table from scratch
                dropTables(list, db);
                // Only the table DataDef.getTableName(3) names is recreated; other names in the
                // list that were dropped are not rebuilt here, and all existing conversation rows
                // are lost.
                createTable(db);
                e.printStackTrace();
                " e == ".concat(String.valueOf(e));
            }
        }
    }

    /**
     * One try wraps the whole loop, so the first DROP that fails, for example on a table that does
     * not exist, stops the loop and leaves the remaining names untouched; the error is only
     * printed.
     */
    private static void dropTables(ArrayList<String> idList, SQLiteDatabase db) {
        try {
            for (String name : idList) {
                String AlertSQL = "DROP TABLE " + name;
                db.execSQL(AlertSQL);
                LogHelper.d("ConversationManager:DB", "dropTable on table = " + name);
            }
        } catch (Exception e) {
            e.printStackTrace();
            " e == ".concat(String.valueOf(e));
        }
    }

    /**
     * Returns false for a null or empty userId; the add methods use it to skip such entries. A
     * null userInfo throws here.
     */
    private static boolean hasUserId(UserInfo userInfo) {
        return !TextUtils.isEmpty(userInfo.userId);
    }

    /**
     * Returns true when the row was updated, was already identical, or was inserted; returns false
     * for a missing uid, no database, a failed insert or an exception. The changes below are made
     * on the object copy() returns, while the log lines describe the original target.
     */
    public final boolean addConversation(UserInfo target) {
        UserInfo userInfo = target.copy();
        // Rewrites the type before the lookup. Example: a stored row for uid "a" has user_type 1;
        // an incoming entry with user_type 1, lastMsgType 2 and follow 50003 becomes type 8,
        // compareConversation then returns 2 because the types differ, and a second row for "a" is
        // inserted.
        if (userInfo.lastMsgType == 2 && userInfo.followStatus == 50003) {
            userInfo.extraInt1 = 1;
            userInfo.userType = 8;
        }

        boolean result = false;
        if (!hasUserId(userInfo)) {
            return result;
        }
        // Gives the newest row for this uid by last_time, whatever its user_type, or null when
        // there is none.
        UserInfo oldUserInfo = queryConversation(userInfo.userId);
        if (oldUserInfo != null) {
            // Result 1 updates the stored row and result 3 returns without writing; result 2 falls
            // through to the insert below.
            int compareResult = compareConversation(oldUserInfo, userInfo);
            if (compareResult == 1) {
                logMessage(DataUtil.describeMessage(target, null) + " : addConversation update success.");
                updateConversation(userInfo);
                result = true;
                return result;
            } else if (compareResult == 3) {
                logMessage(DataUtil.describeMessage(target, null) + " : addConversation return directly.");
                result = true;
                return result;
            }
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        ContentValues values = new ContentValues();
        try {
            // Only type-1 entries whose followStatus AccountInfo.isFollowing rejects are counted.
            // The count is taken before this insert, so the flag is set once 1000 such rows
            // already exist and the flag was not already set.
            if (userInfo.userType == 1 && !AccountInfo.isFollowing(userInfo.followStatus)) {
                RedunDataCleaner.getInstance();
                if (!RedunDataCleaner.loadCheckFlag()) {
                    if (getCurrentUnFollowUserCount() >= 1000) {
                        RedunDataCleaner.getInstance();
                        RedunDataCleaner.setCheckFlag(true);
                    }
                }
            }

            // extra_int_1 is written only for type-8 rows; all other inserts leave the column at
            // its default of 0.
            values.put("uid", userInfo.userId);
            values.put("follow", userInfo.followStatus);
            values.put("last_msg", userInfo.lastMsg);
            values.put("last_time", userInfo.lastMsgTime);
            values.put("last_msg_type", userInfo.lastMsgType);
            values.put("user_type", userInfo.userType);
            values.put("extra_int_2", userInfo.extraInt2);
            if (userInfo.userType == 8) {
                values.put("extra_int_1", userInfo.extraInt1);
            }
            // msg_table_name is left null when DataDef gives no table name for this user type.
            String tableName = DataDef.getTableName(userInfo.userType);
            if (!TextUtils.isEmpty(tableName)) {
                values.put("msg_table_name", tableName);
            }
            // A returned value of at least 1 counts as success; anything lower is logged as an
            // insert failure and the method returns false.
            long ret = db.insert(DataDef.getTableName(3), values);
            if (ret >= 1) {
                logMessage(DataUtil.describeMessage(target, null) + " : addConversation insert success.");
                result = true;
                return result;
            } else {
                logMessage(DataUtil.describeMessage(target, null) + " : addConversation insert failure.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(DataUtil.describeMessage(target, null) + " : Exception = " + e.getMessage() + ", ContentValue = " + values.toString());
        }
        return result;
    }

    /**
     * Static, so the caller supplies the count, typically taken with the same filter as
     * getCurrentUnFollowUserCount. Example: a count of 1200 gives deleteNum 1200 - 999 = 201,
     * leaving 999 matching rows; a count of 999 or less deletes nothing.
     */
    public static void trimUnfollowConversations(int unFollowCount) {
        try {
            SQLiteDatabase db = getSqliteDatabase();
            if (db == null) {
                return;
            }

            // keep at most 999 unfollowed conversations, dropping the oldest ones
            int skipNum = 1000 - 1;
            int deleteNum = 0;
            if (unFollowCount > 999) {
                deleteNum = unFollowCount - skipNum;
            }

            if (deleteNum > 0) {
                // Deletes rows from the table DataDef.getTableName(1) names whose uid belongs to
                // the oldest deleteNum matching conversation rows. This must run before the
                // conversation delete, because its subquery reads the conversation table; in the
                // other order it would pick the next-oldest set instead.
                String unFollowUserIdSQL =
                        "DELETE FROM " +
                                DataDef.getTableName(1) +
                                " WHERE uid IN (SELECT uid FROM " +
                                DataDef.getTableName(3) +
                                " WHERE (follow=50003 OR follow=50009) AND user_type=" + 1 +
                                " ORDER BY last_time ASC LIMIT 0, " +
                                String.valueOf(deleteNum) +
                                ")";

                db.execSQL(unFollowUserIdSQL);

                // Deletes by _id, so exactly deleteNum conversation rows go even when one uid has
                // several matching rows.
                String unFollowUserInfoSQL =
                        "DELETE FROM " +
                                DataDef.getTableName(3) +
                                " WHERE _id IN (SELECT _id FROM " +
                                DataDef.getTableName(3) +
                                " WHERE (follow=50003 OR follow=50009) AND user_type=" + 1 +
                                " ORDER BY last_time ASC LIMIT 0, " +
                                String.valueOf(deleteNum) +
                                ")";

                db.execSQL(unFollowUserInfoSQL);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", unFollowCount : " + unFollowCount);
        }
    }

    /**
     * Uses the same filter as trimUnfollowConversations (follow 50003 or 50009 with user_type 1),
     * so its result can be passed straight to that method. Returns 0 when there is no database or
     * the query fails.
     */
    public final int getCurrentUnFollowUserCount() {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }

        int result = 0;

        Cursor cursor = null;
        try {
            String selection = "(follow=? OR follow=?) AND user_type=?";
            String[] selectionArgs = {String.valueOf(50003), String.valueOf(50009),
                    String.valueOf(1)};

            // The COUNT(*) projection yields a single row whose first column holds the count.
            cursor = db.query(DataDef.getTableName(3), new String[] {"COUNT(*)"}, selection, selectionArgs, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getCurrentUnFollowUserCount");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * First pass: for each entry with a uid, looks up the stored row, updates it in place when
     * compareConversation returns 1, skips it on 3, and queues it for insert otherwise. Second
     * pass: inserts the queued entries in one bulk call. Unlike addConversation, there is no
     * type-8 rewrite, no check against 1000 rows, and no msg_table_name or extra_int_2 is written.
     */
    public final boolean addConversations(List<UserInfo> userInfos) {
        List<UserInfo> needInsertUserList = new ArrayList<>();
        for (UserInfo userInfo : userInfos) {
            if (!hasUserId(userInfo)) {
                continue;
            }
            UserInfo oldUserInfo = queryConversation(userInfo.userId);
            if (oldUserInfo != null) {
                int compareResult = compareConversation(oldUserInfo, userInfo);
                if (compareResult == 1) {
                    updateConversation(userInfo);
                } else if (compareResult != 3) {
                    needInsertUserList.add(userInfo);
                }
            } else {
                needInsertUserList.add(userInfo);
            }
        }

        // The first-pass updates have already run by this point. queryConversation also returns
        // null when there is no database, so in that case every entry would have been queued
        // before this check returns false.
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues[] values = new ContentValues[needInsertUserList.size()];
            for (int index = 0; index < needInsertUserList.size(); index++) {
                UserInfo userInfo = needInsertUserList.get(index);
                values[index] = new ContentValues();
                values[index].put("uid", userInfo.userId);
                values[index].put("follow", userInfo.followStatus);
                values[index].put("last_msg", userInfo.lastMsg);
                values[index].put("last_time", userInfo.lastMsgTime);
                values[index].put("last_msg_type", userInfo.lastMsgType);
                values[index].put("user_type", userInfo.userType);
                // Marks extra_int_1 with 1 under the same condition that updateConversation uses.
                if (userInfo.lastMsgType == 2 || userInfo.followStatus == 50008) {
                    values[index].put("extra_int_1", 1);
                }
            }
            // Only a true result from bulkInsert makes the method return true; a false result or
            // an exception returns false.
            boolean ret = db.bulkInsert(DataDef.getTableName(3), values);
            if (ret) {
                DataUtil.logUserInfo("addConversation bulkInsert succ", null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", needInsertUserList : " + needInsertUserList.toString());
        }
        return false;
    }

    /**
     * Returns 3 if nothing changed, 1 if the same conversation changed, 2 if it is another conversation.
     */
    private static int compareConversation(UserInfo oldUserInfo, UserInfo newUserInfo) {
        // Identity is uid plus userType; content is follow, lastMsg, lastMsgTime and lastMsgType.
        // The extraInt fields are not compared, so an entry that differs only in extraInt2 gets 3
        // and is skipped. Example: same uid and type but a newer lastMsgTime gives 1; same uid
        // with type 4 against type 1 gives 2.
        if (TextUtils.equals(oldUserInfo.userId, newUserInfo.userId)
                && oldUserInfo.userType == newUserInfo.userType) {
            if (oldUserInfo.followStatus == newUserInfo.followStatus
                    && TextUtils.equals(oldUserInfo.lastMsg, newUserInfo.lastMsg)
                    && oldUserInfo.lastMsgTime == newUserInfo.lastMsgTime
                    && oldUserInfo.lastMsgType == newUserInfo.lastMsgType) {
                return 3;
            }
            return 1;
        }
        return 2;
    }

    /**
     * Returns the newest row for the uid across all user types, or null when there is no row, no
     * database or an error. Only uid, follow, last message fields, user_type and extra_int_1 are
     * filled; every other UserInfo field stays at its initial value.
     */
    private UserInfo queryConversation(String uid) {
        UserInfo userInfo = null;
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return userInfo;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(3),
                    null,
                    "uid=?",
                    new String[]{uid},
                    "last_time DESC"
            );
            // If the query returns a null cursor, getCount throws, the catch block logs it, and
            // the method returns null.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                userInfo = new UserInfo();
                userInfo.userId = cursor.getString(cursor.getColumnIndex("uid"));
                userInfo.followStatus = cursor.getInt(cursor.getColumnIndex("follow"));
                userInfo.lastMsg = cursor.getString(cursor.getColumnIndex("last_msg"));
                userInfo.lastMsgTime = cursor.getLong(cursor.getColumnIndex("last_time"));
                userInfo.lastMsgType = cursor.getInt(cursor.getColumnIndex("last_msg_type"));
                userInfo.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                userInfo.extraInt1 = cursor.getInt(cursor.getColumnIndex("extra_int_1"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", checkConservationExist uid : " + uid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return userInfo;
    }

    /**
     * Builds one WHERE clause from an optional uid list and a conversationType filter (-1 means no
     * type filter), groups the result by uid, sorts by last_time and optionally pages it. When
     * needAccountData is true it then copies profile fields from AccountDataManager onto each row.
     */
    public final ArrayList<UserInfo> getConversationAndAccountList(List<String> userIds, int conversationType, boolean needAccountData, int pageSize, int offset) {
        Set<String> uidSet = new HashSet<>();
        ArrayList<UserInfo> result = new ArrayList<>();

        String log = String.format("getConversationAndAccountList follow[%d] needAccountData[%b] pageSize[%d] offset[%d]",
                conversationType,
                needAccountData,
                pageSize,
                offset);
        logMessage("start " + log);

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;

        // argsLength must equal the number of ? placeholders in the clause the second switch
        // appends for the same type, so the two switches have to be changed together.
        int argsLength = 0;
        switch (conversationType) {
            case 0:
            case 1:
            case 6:
                argsLength = 2;
                break;
            case 3:
            case 4:
            case 8:
                argsLength = 1;
                break;
            case 5:
            case 7:
                argsLength = 3;
                break;
        }

        try {
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[argsLength];
            List<String> queryArgs = new ArrayList<>();

            // The uid placeholders come first in the text and their values go first into
            // queryArgs; the type arguments are appended afterwards, which keeps the bind order
            // matching the placeholder order.
            if (userIds != null && !userIds.isEmpty()) {
                List<String> questionMarks = new ArrayList<>();
                for (String uid : userIds) {
                    queryArgs.add(uid);
                    questionMarks.add("?");
                }
                selection.append("uid IN (" + TextUtils.join(",", questionMarks) + ")");
                if (conversationType != -1) {
                    selection.append(" AND ");
                }
            }

            if (conversationType != -1) {
                switch (conversationType) {
                    case 1:
                        selection.append(" ( follow =? OR follow =?) ");
                        selectionArgs[0] = "50001";
                        selectionArgs[1] = "50008";
                        break;
                    case 3:
                        selection.append("user_type=? ");
                        selectionArgs[0] = "1";
                        break;
                    case 7:
                        selection.append("user_type=? AND ((follow =? OR follow =?) AND last_msg_type != 2)");
                        selectionArgs[0] = "1";
                        selectionArgs[1] = "50003";
                        selectionArgs[2] = "50009";
                        break;
                    case 0:
                        selection.append(" ( follow =? OR follow =?) ");
                        selectionArgs[0] = "50003";
                        selectionArgs[1] = "50009";
                        break;
                    case 5:
                        // The whole OR is wrapped in brackets. Combined with a uid list, the AND
                        // binds to both the follow part and the user_type part, so rows must
                        // also match the uid list.
                        selection.append(" ( ( follow =? OR follow =?) OR user_type =? ) ");
                        selectionArgs[0] = "50001";
                        selectionArgs[1] = "50008";
                        selectionArgs[2] = "4";
                        break;
                    case 4:
                        selection.append("user_type=? ");
                        selectionArgs[0] = "4";
                        break;
                    case 8:
                        selection.append("user_type=? ");
                        selectionArgs[0] = "8";
                        break;
                    case 6:
                        selection.append(" ( user_type =? OR user_type =?) ");
                        selectionArgs[0] = "1";
                        selectionArgs[1] = "4";
                        break;
                }
            }

            String sortOrder;
            // The page is expressed by appending LIMIT/OFFSET to the sort order. Example: pageSize
            // 20 and offset 40 give "last_time DESC LIMIT 20 OFFSET 40"; when both are 0 every
            // matching group is returned.
            if (pageSize > 0 || offset > 0) {
                sortOrder = "last_time DESC LIMIT " + pageSize + " OFFSET " + offset;
            } else {
                sortOrder = "last_time DESC";
            }

            String selectionString = selection.toString();
            // An always-true "(0=0) " fills an empty selection so that the GROUP BY text appended
            // below still follows a valid expression.
            if (TextUtils.isEmpty(selectionString)) {
                selection.append("(0=0) ");
            }

            // The GROUP BY is concatenated onto the selection, so it ends up right after the WHERE
            // expression. It returns one row per uid; SQLite does not define which of a uid's rows
            // supplies the other columns, and that row's last_time is what the sort uses.
            String groupBy = "GROUP BY (uid)";

            for (String arg : selectionArgs) {
                queryArgs.add(arg);
            }

            cursor = db.query(DataDef.getTableName(3), null, selection.toString() + groupBy,
                    queryArgs.toArray(new String[queryArgs.size()]), sortOrder);
            if (cursor == null) {
                return result;
            }
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = cursor.getString(cursor.getColumnIndex("uid"));
                    userInfo.followStatus = cursor.getInt(cursor.getColumnIndex("follow"));
                    userInfo.lastMsg = cursor.getString(cursor.getColumnIndex("last_msg"));
                    userInfo.lastMsgTime = cursor.getLong(cursor.getColumnIndex("last_time"));
                    userInfo.lastMsgType = cursor.getInt(cursor.getColumnIndex("last_msg_type"));
                    userInfo.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    userInfo.extraInt1 = cursor.getInt(cursor.getColumnIndex("extra_int_1"));
                    userInfo.extraInt2 = cursor.getInt(cursor.getColumnIndex("extra_int_2"));
                    if (userInfo.userType == 4) {
                        userInfo.userId = userInfo.userId;
                    }
                    result.add(userInfo);
                    // uidSet removes repeated uids so the account lookup receives each uid only
                    // once.
                    uidSet.add(userInfo.userId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(new StringBuilder("Exception = ").append(e.getMessage()).append(", userIds = ").append((userIds != null ? userIds.toString() : "")).append(", converType = ").append(conversationType).append(", needAccountData = ").append(needAccountData).append(", pageSize = ").append(pageSize).append(", offset = ").append(offset).toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Rows are returned with conversation fields only when account data was not requested or
        // nothing matched.
        if (!needAccountData || result.isEmpty()) {
            logMessage("end " + log + ", result size = " + result.size());
            return result;
        }

        logMessage(log + ", result size = " + result.size() + ", uidSet size = " + uidSet.size());
        // The returned map is looked up by userId below; a null map leaves every row without
        // profile fields.
        HashMap<String, UserInfo> accountData = AccountDataManager.getInstance().queryAccountInfoMap(new ArrayList<>(uidSet));
        if (accountData == null) {
            logMessage("end " + log + ", result size = " + result.size());
            return result;
        }

        logMessage(log + ", result size = " + result.size() + ", uidSet size = " + uidSet.size() + ", accountData size = " + accountData.size());
        // Rows whose uid has no account entry keep only the conversation columns read above.
        for (int index = 0; index < result.size(); index++) {
            UserInfo userInfo = result.get(index);
            UserInfo accountInfo = accountData.get(userInfo.userId);
            if (accountInfo != null) {
                userInfo.userNickName = accountInfo.userNickName;
                userInfo.icon = accountInfo.icon;
                userInfo.level = accountInfo.level;
                userInfo.userSex = accountInfo.userSex;
                userInfo.verifyType = accountInfo.verifyType;
                userInfo.extra = accountInfo.extra;
                userInfo.lastGiftTime = accountInfo.lastGiftTime;
                userInfo.ridSendToSid = accountInfo.ridSendToSid;
                userInfo.age = accountInfo.age;
                userInfo.offOn = accountInfo.offOn;
                userInfo.redDot = accountInfo.redDot;
                userInfo.extraStr1 = accountInfo.extraStr1;
                userInfo.primeFamilyId = accountInfo.primeFamilyId;
            }
        }

        logMessage("end " + log + ", result size = " + result.size());
        return result;
    }

    /**
     * Reads whatever table the caller names, so that table needs the nick, icon, sex, verify and
     * level columns as well as the conversation columns. uid and nick are exact-match filters that
     * are skipped when empty; results are sorted newest first in fixed pages of 50.
     */
    public final ArrayList<UserInfo> getContactUsersList(String uid, String nick, int offset, String tableName) {
        int defaultPageSize = 50;
        ArrayList<UserInfo> result = new ArrayList<>();

        // The -1 values are constant placeholders in the log line for filters this method does not
        // take.
        String log = String.format("start getContactUsersList userId[%s] name[%s] verify[%d] sex[%d] follow[%d] type[%d] pageSize[%d] offset[%d]",
                uid,
                nick,
                -1,
                -1,
                -1,
                -1,
                defaultPageSize,
                offset);
        DataUtil.logUserInfo(log, null);

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            int argsLength = 0;
            if (!TextUtils.isEmpty(uid)) {
                argsLength++;
            }
            if (!TextUtils.isEmpty(nick)) {
                argsLength++;
            }
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[argsLength];
            int index = 0;

            if (!TextUtils.isEmpty(uid)) {
                selection.append("uid =? ");
                selectionArgs[index] = uid;
                // argsLength is above 1 only when both uid and nick are given, so AND is appended
                // only then, and index moves nick into the second slot.
                if (argsLength > 1) {
                    selection.append("AND ");
                }
                index++;
            }
            if (!TextUtils.isEmpty(nick)) {
                selection.append("nick =? ");
                selectionArgs[index] = nick;
            }

            // offset counts rows, not pages; for example, offset 100 returns rows 101 to 150.
            String sortOrder = "last_time DESC LIMIT 50 OFFSET " + offset;
            cursor = db.query(
                    tableName,
                    null,
                    selection.toString(),
                    selectionArgs,
                    sortOrder
            );
            if (cursor == null) {
                return result;
            }

            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = cursor.getString(cursor.getColumnIndex("uid"));
                    userInfo.userNickName = cursor.getString(cursor.getColumnIndex("nick"));
                    userInfo.icon = cursor.getString(cursor.getColumnIndex("icon"));
                    userInfo.userSex = cursor.getInt(cursor.getColumnIndex("sex"));
                    userInfo.verifyType = cursor.getInt(cursor.getColumnIndex("verify"));
                    userInfo.level = cursor.getInt(cursor.getColumnIndex("level"));
                    userInfo.followStatus = cursor.getInt(cursor.getColumnIndex("follow"));
                    userInfo.lastMsg = cursor.getString(cursor.getColumnIndex("last_msg"));
                    userInfo.lastMsgTime = cursor.getLong(cursor.getColumnIndex("last_time"));
                    userInfo.userType = cursor.getInt(cursor.getColumnIndex("user_type"));
                    result.add(userInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", input params : " + log + ", result : " + result.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        DataUtil.logUserInfo("getContactUsersList in database size " + result.size(), null);
        return result;
    }

    /**
     * Matches on uid and user_type together, so rows with the same uid but another type are left
     * unchanged. extra_int_2 is written only when lastMsgType is 24, and extra_int_1 is only ever
     * set to 1 here, never cleared. Failures are logged, not thrown.
     */
    public final void updateConversation(UserInfo userInfo) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("uid", userInfo.userId);
            values.put("follow", userInfo.followStatus);
            values.put("last_msg", userInfo.lastMsg);
            values.put("last_time", userInfo.lastMsgTime);
            values.put("last_msg_type", userInfo.lastMsgType);
            values.put("user_type", userInfo.userType);

            if (userInfo.lastMsgType == 24) {
                values.put("extra_int_2", userInfo.extraInt2);
            }
            if (userInfo.lastMsgType == 2 || userInfo.followStatus == 50008) {
                values.put("extra_int_1", 1);
            }
            db.update(DataDef.getTableName(3), values, "(uid=? AND user_type=?)", new String[]{userInfo.userId, "" + userInfo.userType});
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", userInfo : " + userInfo.toString());
        }
    }

    /**
     * Filters on uid only, so every row of that uid gets the new last message whatever its
     * user_type.
     */
    public final void updateLastMsg(String userId, String lastMsg, long lastMsgTime, int msgType) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("last_msg", lastMsg);
            values.put("last_time", lastMsgTime);
            values.put("last_msg_type", msgType);
            db.update(DataDef.getTableName(3), values, "uid=?", new String[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", userId : " + userId + ", lastMsg : " + lastMsg + ", lastMsgTime : " + lastMsgTime + ", lastMsgType : " + msgType);
        }
    }

    /**
     * Sets the same follow value on all rows of every uid in the list. Returns true when at least
     * one row changed; returns false with no database, when nothing matched, or on an exception.
     */
    public final boolean updateFollowStatusByUsers(List<String> uidList, int folloStatus) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }
        int updateResult = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("follow", folloStatus);
            List<String> questionMarks = new ArrayList<>();
            List<String> valueList = new ArrayList<>();
            for (String uid : uidList) {
                valueList.add(uid);
                questionMarks.add("?");
            }
            updateResult = db.update(
                    DataDef.getTableName(3),
                    values,
                    "uid in (" + TextUtils.join(",", questionMarks) + ")",
                    valueList.toArray(new String[valueList.size()]));
            LogHelper.d("ConversationManager", String.format("updateFollowStatusByUsers user userId[%s] folloStatis[%d] updateResult[%d]",
                    TextUtils.join(",", uidList),
                    folloStatus,
                    updateResult));
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", list : " + uidList.toString() + ", followStatus : " + folloStatus);
        }
        return updateResult > 0;
    }

    /**
     * A null or empty list clears the whole table through clearUserInfo; otherwise only the listed
     * uids are deleted. Returns the number of rows removed, or 0 on an error.
     */
    public final int deleteConversations(List<String> userIds) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }
        if (userIds == null || userIds.isEmpty()) {
            DataUtil.logUserInfo("clear conversation!", null);
            return clearUserInfo();
        }
        try {
            List<String> valueList = new ArrayList<>();
            List<String> questionMark = new ArrayList<>();
            for (String uid : userIds) {
                valueList.add(uid);
                questionMark.add("?");
            }

            // Rows with user_type 8 survive a delete by uid; only clearUserInfo removes them.
            int result = db.delete(
                    DataDef.getTableName(3),
                    "uid in (" + TextUtils.join(",", questionMark) + ") AND user_type != 8",
                    valueList.toArray(new String[valueList.size()]));
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", userIds : " + userIds.toString());
        }
        return 0;
    }

    /**
     * Blanks the last message on all rows of the listed uids across all types. There is no try
     * here, so a database exception reaches the caller, and a null list throws in the loop.
     */
    public final void resetLastMessage(List<String> userIds) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("last_msg", "");
        values.put("last_time", 0);
        values.put("last_msg_type", 0);

        List<String> valueList = new ArrayList<>();
        List<String> questionMark = new ArrayList<>();
        for (String uid : userIds) {
            valueList.add(uid);
            questionMark.add("?");
        }
        db.update(DataDef.getTableName(3),
                values,
                "uid in (" + TextUtils.join(",", questionMark) + ")",
                valueList.toArray(new String[valueList.size()]));
    }

    /**
     * Deletes every row in the conversation table and returns the count; an empty table, no
     * database or an error all give 0.
     */
    private int clearUserInfo() {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }
        try {
            int result = db.delete(DataDef.getTableName(3), null, null);
            if (result > 0) {
                DataUtil.logUserInfo("clear userInfo!", null);
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", clearUserInfo");
        }
        return 0;
    }

    /**
     * Unlike resetLastMessage, this goes through queryConversation and updateConversation, so for
     * each id only rows sharing the newest row's user_type are blanked. extra_int_1 can still be
     * set to 1 when that row's follow is 50008. Ids with no row are skipped.
     */
    public final void resetConversations(ArrayList<String> idList) {
        if (idList == null || idList.isEmpty()) {
            return;
        }
        for (String id : idList) {
            UserInfo userInfo = queryConversation(id);
            if (userInfo == null) {
                continue;
            }
            userInfo.lastMsg = "";
            userInfo.lastMsgTime = 0;
            userInfo.lastMsgType = 0;
            updateConversation(userInfo);
            // queryConversation does not fill userNickName, so this logs whatever value UserInfo
            // starts with.
            LogHelper.d("ConversationManager:DB", "Reset UserInfo name:" + userInfo.userNickName + "  id:" + id);
        }
    }

    /**
     * For the seven listed type values, lastMsg is returned unchanged. Otherwise it is prefixed
     * with the chat_you string resource when senderId is the signed-in account's id, or with
     * senderName otherwise. Example: senderName "host" and lastMsg "hi" give "host: hi".
     */
    public static String formatLastMsg(int lastMsgType, String lastMsg, String senderId, String senderName) {
        String newSenderName;
        if (lastMsgType == 1048584 || lastMsgType == 1048608 || lastMsgType == 1048609
                || lastMsgType == 1048611 || lastMsgType == 1048610 || lastMsgType == 1048613
                || lastMsgType == 1048614) {
            newSenderName = lastMsg;
        } else if (TextUtils.equals(AccountManager.getInstance().getUserId(), senderId)) {
            newSenderName =
                    ApplicationDelegate.getContext().getString(R.string.chat_you) +
                            ": " +
                            lastMsg;
        } else {
            newSenderName = senderName + ": " + lastMsg;
        }
        return newSenderName;
    }

    /**
     * Writes the follow argument into extra_int_2, not into the follow column, on every row of the
     * uid; uid is rewritten with its own value. Returns true when at least one row changed.
     */
    public final boolean updateMsgStatus(String userId, int follow) {
        WrapperDatabase db = getWrapperDatabase();
        boolean result = false;
        if (db == null) {
            return result;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("uid", userId);
            values.put("extra_int_2", follow);
            // OR-ing with the initial false leaves just the result of the comparison.
            result = result | (db.update(DataDef.getTableName(3), values, "uid=?", new String[]{userId}) > 0);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateMsgStatus userIds : " + userId.toString());
        }
        return result;
    }
}
