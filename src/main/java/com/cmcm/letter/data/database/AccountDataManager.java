/*
 * Caches user profiles in one SQLite table, the one DataDef.getTableName(5) names, with rows
 * identified by acc_uid together with acc_type. Single and batch writers first call
 * queryAccountInfo and then compareAccountInfo, which decides whether to skip the row, update it
 * through updateAccountRow, or insert it through the WrapperDatabase returned by
 * getWrapperDatabase. Readers turn cursor rows into UserInfo objects: one row by uid and type, a
 * map keyed by uid, a paged follow list, or a nickname search. The static createTable,
 * upgradeTable and createAccountTables take a raw SQLiteDatabase for schema work. Instance methods
 * need the singleton from getInstance, whose constructor hands the content URI to BaseManager and
 * calls initSqliteHelper.
 */
package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 独立数据表的管理类
 */
public class AccountDataManager extends BaseManager {
    private static final String TAG = AccountDataManager.class.getName();
    /**
     * Volatile is needed for the double-checked locking in getInstance. Without it, another thread
     * could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile AccountDataManager instance = null;

    /**
     * Only getInstance calls this private constructor, so the URI is registered and
     * initSqliteHelper runs once per loaded class. The super call has to come first, as the
     * language requires, so the helper is set up after the base state exists.
     */
    private AccountDataManager() {
        super("content://com.live.royal.letter.data.database/accountdata");
        initSqliteHelper();
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops a second
     * object being built when two threads both saw null before one of them took the lock.
     */
    public static AccountDataManager getInstance() {
        if (instance == null) {
            synchronized (AccountDataManager.class) {
                if (instance == null) {
                    instance = new AccountDataManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the main table with every column, including the eleven that upgradeTable adds, so a
     * fresh database and an upgraded one end with the same columns. IF NOT EXISTS makes a repeat
     * call do nothing. Rows inserted without acc_follow get 65532, which is neither 50001 nor
     * 50008, so getFollowList and searchFollowList skip them.
     */
    public static void createTable(SQLiteDatabase sqLiteDatabase) {
        LogHelper.d(TAG, "create table = " + DataDef.getTableName(5));
        sqLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(5) + "(_id integer primary key autoincrement,"
                + "acc_uid TEXT, "
                + "acc_nick TEXT, "
                + "acc_icon TEXT, "
                + "acc_sex integer, "
                + "acc_level integer, "
                + "acc_verify integer, "
                + "acc_type integer, "
                + "acc_follow integer DEFAULT 65532, "
                + "acc_follow_time integer DEFAULT 0, "
                + "acc_rid_send_to_sid integer DEFAULT 0, "
                + "last_gift_time integer DEFAULT 0, "
                + "acc_age integer DEFAULT 0, "
                + "acc_offon integer DEFAULT 0, "
                + "acc_reddot integer DEFAULT 0, "
                + "acc_extra_int_1 integer DEFAULT 0, "
                + "acc_extra_int_2 integer DEFAULT 0, "
                + "acc_extra_int_3 integer DEFAULT 0, "
                + "acc_extra_str_1 TEXT, "
                + "acc_extra_str_2 TEXT, "
                + "acc_extra_str_3 TEXT, "
                + "acc_extra TEXT );");

        // The acc_uid index serves the lookups in this class, which all filter on acc_uid, alone
        // or together with acc_type.
        sqLiteDatabase.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON " + DataDef.getTableName(5) +
                "(acc_uid)");
    }

    /**
     * Runs only when db is non-null, the list is non-empty and the version rises. It then acts
     * only if oldVersion is below 5. Example: 4 to 6 adds the columns, while 5 to 6 does nothing.
     * A null updateTables list with a non-null db throws at isEmpty, because nothing checks the
     * list for null first.
     */
    public static void upgradeTable(ArrayList<String> updateTables, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db != null && !updateTables.isEmpty() && newVersion > oldVersion) {
            if (oldVersion < 5) {
                // One try wraps the whole loop, so the first ALTER that fails skips every
                // remaining table and column. SQLite refuses to add a column that already exists,
                // so such a column lands in the catch as well.
                try {
                    for (String updateTable : updateTables) {
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_rid_send_to_sid integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN last_gift_time integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_age integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_offon integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_reddot integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_int_1 integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_int_2 integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_int_3 integer DEFAULT 0");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_str_1 TEXT");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_str_2 TEXT");
                        db.execSQL("ALTER TABLE " + updateTable
                                + " ADD COLUMN acc_extra_str_3 TEXT");
                        LogHelper.d(
                                TAG,
                                "ConversationManager on update version " + oldVersion + "->"
                                        + newVersion + "!!! update table= " + updateTable);
                    }
                } catch (Exception e) {
                    // The drop has to run before createTable. Otherwise CREATE TABLE IF NOT EXISTS
                    // would find the old table and leave it as it is. All rows in the dropped
                    // tables are lost, and only the table DataDef.getTableName(5) names is
                    // rebuilt.
                    dropTables(updateTables, db);
                    createTable(db);
                    e.printStackTrace();
                    " e == ".concat(String.valueOf(e));
                }
            }
        }
    }

    /**
     * DROP TABLE has no IF EXISTS here, so a missing table throws. Because the try wraps the loop,
     * that failure also stops the drops for the tables listed after it.
     */
    private static void dropTables(ArrayList<String> dropT, SQLiteDatabase sqLiteDatabase) {
        try {
            for (String dropName : dropT) {
                sqLiteDatabase.execSQL("DROP TABLE ".concat(String.valueOf(dropName)));
                LogHelper.d(TAG, "dropTable on table = ".concat(String.valueOf(dropName)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            " e == ".concat(String.valueOf(e));
        }
    }

    /**
     * Takes the third "_"-separated piece of each id as the table suffix. For example, "x_y_z"
     * gives "z". An id with fewer than three pieces throws ArrayIndexOutOfBoundsException. Ids
     * that share a suffix collapse to the last one put in the map. A null or empty list does
     * nothing.
     */
    public static void createAccountTables(SQLiteDatabase db, List<String> userIds) {
        if (userIds != null && !userIds.isEmpty()) {
            Map<String, String> tableAndUid = new HashMap<>();
            for (String userId : userIds) {
                String infoId = userId.split("_")[2];
                tableAndUid.put(infoId, userId);
            }

            // HashMap iteration order is unspecified, so the per-account tables are created and
            // filled in no fixed order.
            for (Map.Entry<String, String> entry : tableAndUid.entrySet()) {
                createAccountTable(db, entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Creates a per-account table named from "account_data" and infoId. It has fewer columns than
     * createTable: no gift, age, online, red-dot or extra_int/str columns. It then copies userId's
     * contacts into the table, page by page.
     */
    private static void createAccountTable(SQLiteDatabase db, String infoId, String userId) {
        String accountTable = DataDef.buildTableName("account_data", infoId);
        db.execSQL("CREATE TABLE IF NOT EXISTS " + accountTable + "(_id integer primary key autoincrement,"
                + "acc_uid TEXT, "
                + "acc_nick TEXT, "
                + "acc_icon TEXT, "
                + "acc_sex integer, "
                + "acc_level integer, "
                + "acc_verify integer, "
                + "acc_type integer, "
                + "acc_follow integer DEFAULT 65532, "
                + "acc_follow_time integer DEFAULT 0, "
                + "acc_extra TEXT );");

        db.execSQL("CREATE INDEX IF NOT EXISTS index_uid ON " + accountTable +
                "(acc_uid)");

        // Offset grows by size each round, so pages are asked for at 0, 50, 100 and so on. The
        // loop ends only when getContactUsersList returns an empty list. A null return would throw
        // at isEmpty.
        int size = 50;
        int offset = 0;
        List<UserInfo> userInfos = ConversationManager.getInstance().getContactUsersList("", "", offset, userId);
        while (!userInfos.isEmpty()) {
            for (UserInfo userInfo : userInfos) {
                ContentValues values = new ContentValues();
                values.put("acc_uid", userInfo.userId);
                values.put("acc_nick", userInfo.userNickName);
                values.put("acc_icon", userInfo.icon);
                values.put("acc_sex", userInfo.userSex);
                values.put("acc_verify", userInfo.verifyType);
                values.put("acc_level", userInfo.level);
                // Every copied contact is stored with acc_type 1, whatever type the fetched
                // UserInfo carries.
                values.put("acc_type", 1);
                long rowId = db.insert(accountTable, null, values);
                new StringBuilder("UserInfo=").append(userId)
                        .append(", userId=").append(userInfo.userId)
                        .append(", userName=").append(userInfo.userNickName)
                        .append(", rowId=").append(rowId);
            }
            offset += size;
            userInfos = ConversationManager.getInstance().getContactUsersList("", "", offset, userId);
        }
    }


    /**
     * 新增数据
     */
    public final boolean addAccountData(UserInfo info) {
        // Invalid users are rejected before any query is made. The method returns true when a row
        // is updated, when it already matches, or when an insert gives a row id of 1 or more.
        if (!isValidUser(info)) {
            return false;
        }
        // A null result, from no row, an empty id, no database or a failed query, sends control
        // straight to the insert path below.
        UserInfo old = queryAccountInfo(info.userId, info.userType);
        if (old != null) { // 有记录，判断数据是否需要更新
            // The old row was fetched with the same uid and type, so compareAccountInfo returns 1
            // or 3 here and never 2.
            int compare = compareAccountInfo(old, info);
            if (compare == 1) {
                logMessage(DataUtil.describeMessage(info, null) + " : addAccountData update success.");
                // An empty nickname, icon or extra is left out so the stored value survives. The
                // same holds for a gift time or ridSendToSid of zero or less. acc_type is not
                // written because updateAccountRow already matches rows on it.
                ContentValues values = new ContentValues();
                values.put("acc_uid", info.userId);
                if (!TextUtils.isEmpty(info.userNickName)) {
                    values.put("acc_nick", info.userNickName);
                }
                if (!TextUtils.isEmpty(info.icon)) {
                    values.put("acc_icon", info.icon);
                }
                values.put("acc_sex", info.userSex);
                values.put("acc_level", info.level);
                values.put("acc_verify", info.verifyType);
                if (!TextUtils.isEmpty(info.extra)) {
                    values.put("acc_extra", info.extra);
                }
                if (info.lastGiftTime > 0) {
                    values.put("last_gift_time", info.lastGiftTime);
                }
                if (info.ridSendToSid > 0) {
                    values.put("acc_rid_send_to_sid", info.ridSendToSid);
                }
                values.put("acc_age", info.age);
                values.put("acc_offon", info.offOn);
                values.put("acc_reddot", info.redDot);
                // extraStr1 and extraInt1 are written even when empty or zero, unlike the guarded
                // fields above.
                values.put("acc_extra_str_1", info.extraStr1);
                values.put("acc_extra_int_1", info.extraInt1);
                // buildExtraJson returns an empty string unless the user is type 1 with a prime
                // family id. In every other case acc_extra_str_2 keeps its stored value.
                String extra_2 = buildExtraJson(info);
                if (!TextUtils.isEmpty(extra_2)) {
                    values.put("acc_extra_str_2", extra_2);
                }
                // Returns true once the update has been issued. updateAccountRow reports neither
                // the number of rows changed nor a caught exception.
                updateAccountRow(info.userId, info.userType, values);
                return true;
            } else if (compare == 3) { //相同情况直接返回成功
                logMessage(DataUtil.describeMessage(info, null) + " : addAccountData return directly.");
                return true;
            }
        }

        // Reached only when no row exists for this uid and type.
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        try {
            values.put("acc_uid", info.userId);
            if (!TextUtils.isEmpty(info.userNickName)) {
                values.put("acc_nick", info.userNickName);
            }
            if (!TextUtils.isEmpty(info.icon)) {
                values.put("acc_icon", info.icon);
            }
            values.put("acc_sex", info.userSex);
            values.put("acc_level", info.level);
            values.put("acc_verify", info.verifyType);
            // acc_type is stored here so that later lookups on uid plus type find the new row.
            values.put("acc_type", info.userType);
            if (!TextUtils.isEmpty(info.extra)) {
                values.put("acc_extra", info.extra);
            }
            if (info.lastGiftTime > 0) {
                values.put("last_gift_time", info.lastGiftTime);
            }
            if (info.ridSendToSid > 0) {
                values.put("acc_rid_send_to_sid", info.ridSendToSid);
            }
            values.put("acc_age", info.age);
            values.put("acc_offon", info.offOn);
            values.put("acc_reddot", info.redDot);
            values.put("acc_extra_str_1", info.extraStr1);
            values.put("acc_extra_int_1", info.extraInt1);
            String extra_2 = buildExtraJson(info);
            if (!TextUtils.isEmpty(extra_2)) {
                values.put("acc_extra_str_2", extra_2);
            }

            long rowId;
            String tableName = DataDef.getTableName(5);
            // A row id of 1 or more counts as success. Anything lower is logged as a failure, and
            // the method ends with false.
            rowId = db.insert(tableName, values);
            if (rowId >= 1) {
                logMessage(DataUtil.describeMessage(info, null) + " : addAccountData insert success.");
                return true;
            } else {
                logMessage(DataUtil.describeMessage(info, null) + " : addAccountData insert failure.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(DataUtil.describeMessage(info, null) + " : Exception = " + e.getMessage() + ", ContentValue = " + values.toString());
        }
        return false;
    }


    /**
     * Produces {"prime_family_id":"..."} only when primeFamilyId is non-empty and userType is 1.
     * Otherwise it returns an empty string, which is also the result if JSONObject.put throws.
     * parsePrimeFamilyId reads back the same key.
     */
    private static String buildExtraJson(UserInfo userInfo) {
        StringBuilder extraData = new StringBuilder();
        if (!TextUtils.isEmpty(userInfo.primeFamilyId)) {
            if (userInfo.userType == 1) {

                try {
                    JSONObject primeFamilyIdObj = new JSONObject();
                    primeFamilyIdObj.put("prime_family_id", userInfo.primeFamilyId);

                    extraData.append(primeFamilyIdObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return extraData.toString();
    }

    /**
     * 新增数据
     */
    public final boolean addAccountDataBatch(List<UserInfo> infoList) {
        // Rows that need an update are updated one at a time right away. Only rows with no match
        // are collected for one bulk insert. This update path does not write acc_extra_str_1,
        // acc_extra_int_1 or acc_extra_str_2, which addAccountData does.
        List<UserInfo> dataList = new ArrayList<>();
        for (UserInfo info : infoList) {
            if (!isValidUser(info)) {
                continue;
            }
            UserInfo old = queryAccountInfo(info.userId, info.userType);
            if (old != null) { // 有记录，判断数据是否需要更新
                int compare = compareAccountInfo(old, info);
                if (compare == 1) {
                    ContentValues values = new ContentValues();
                    values.put("acc_uid", info.userId);
                    if (!TextUtils.isEmpty(info.userNickName)) {
                        values.put("acc_nick", info.userNickName);
                    }
                    if (!TextUtils.isEmpty(info.icon)) {
                        values.put("acc_icon", info.icon);
                    }
                    values.put("acc_sex", info.userSex);
                    values.put("acc_level", info.level);
                    values.put("acc_verify", info.verifyType);
                    if (!TextUtils.isEmpty(info.extra)) {
                        values.put("acc_extra", info.extra);
                    }
                    if (info.lastGiftTime > 0) {
                        values.put("last_gift_time", info.lastGiftTime);
                    }
                    if (info.ridSendToSid > 0) {
                        values.put("acc_rid_send_to_sid", info.ridSendToSid);
                    }
                    values.put("acc_age", info.age);
                    values.put("acc_offon", info.offOn);
                    values.put("acc_reddot", info.redDot);
                    updateAccountRow(info.userId, info.userType, values);
                } else if (compare != 3) {//相同情况直接返回成功
                    dataList.add(info);
                }
            } else {
                dataList.add(info);
            }
        }

        // Returning false here does not undo any updates already made in the loop above.
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }

        // Unlike addAccountData's insert, nickname, icon and extra go in even when empty or null.
        // The acc_extra_str_1, acc_extra_int_1 and acc_extra_str_2 columns are not set, so they
        // keep their column defaults.
        ContentValues[] valuesArr = new ContentValues[dataList.size()];
        try {
            for (int i = 0; i < dataList.size(); i++) {
                UserInfo info = dataList.get(i);

                valuesArr[i] = new ContentValues();

                valuesArr[i].put("acc_uid", info.userId);
                valuesArr[i].put("acc_nick", info.userNickName);
                valuesArr[i].put("acc_icon", info.icon);
                valuesArr[i].put("acc_level", info.level);
                valuesArr[i].put("acc_verify", info.verifyType);
                valuesArr[i].put("acc_sex", info.userSex);
                valuesArr[i].put("acc_type", info.userType);
                valuesArr[i].put("acc_extra", info.extra);
                if (info.lastGiftTime > 0) {
                    valuesArr[i].put("last_gift_time", info.lastGiftTime);
                }
                if (info.ridSendToSid > 0) {
                    valuesArr[i].put("acc_rid_send_to_sid", info.ridSendToSid);
                }
                valuesArr[i].put("acc_age", info.age);
                valuesArr[i].put("acc_offon", info.offOn);
                valuesArr[i].put("acc_reddot", info.redDot);
            }

            String tableName = DataDef.getTableName(5);
            // True only when bulkInsert reports success. A thrown exception is logged together
            // with every built row.
            if (db.bulkInsert(tableName, valuesArr)) {
                DataUtil.logUserInfo("addAccountDataBatch bulkInsert succ", null);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", ContentValue : " + Arrays.toString(valuesArr));
        }
        return false;
    }

    /**
     * @return 1: 更新数据 2: 添加 3: 直接返回成功
     */
    private static int compareAccountInfo(UserInfo oldUserInfo, UserInfo newUserInfo) {
        if (oldUserInfo.userId.equalsIgnoreCase(newUserInfo.userId)
                && oldUserInfo.userType == newUserInfo.userType) {
            if (TextUtils.equals(oldUserInfo.userNickName, newUserInfo.userNickName)
                    && TextUtils.equals(oldUserInfo.icon, newUserInfo.icon)
                    && oldUserInfo.verifyType == newUserInfo.verifyType
                    && TextUtils.equals(oldUserInfo.extraStr1, newUserInfo.extraStr1)
                    && oldUserInfo.level == newUserInfo.level
                    && oldUserInfo.userSex == newUserInfo.userSex
                    && TextUtils.equals(oldUserInfo.extra, newUserInfo.extra)) {

                // Age, offOn, redDot, extraInt1 and primeFamilyId are not compared. A change only
                // there, with both counters higher in the stored row, therefore gives 3 and is not
                // written. TextUtils.equals treats two nulls as equal.
                if (oldUserInfo.lastGiftTime > newUserInfo.lastGiftTime
                        && oldUserInfo.ridSendToSid > newUserInfo.ridSendToSid)
                    return 3;
                else
                    return 1;
            } else {
                return 1;
            }
        } else {
            return 2;
        }
    }

    /**
     * Matches on uid and on type, with the type bound as its decimal string. A null database
     * returns silently, and exceptions are logged and swallowed, so callers learn nothing of the
     * outcome.
     */
    private void updateAccountRow(String infoId, int infoType, ContentValues values) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return;
        }
        String selection = "acc_uid=? AND acc_type=? ";
        String[] selectionArgs = new String[]{infoId, String.valueOf(infoType)};
        try {
            db.update(DataDef.getTableName(5), values, selection, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", ContentValue : " + values.toString() +
                    ", userType : " + infoType +
                    ", infoId : " + infoId);
        }
    }

    /**
     * 修改 account 数据
     */
    public final void updateAccountData(UserInfo userInfo) {
        // If no row exists, the write is handed to addAccountData. Otherwise only profile fields,
        // extra, extraInt1 and a non-empty extraStr1 are written. Gift time, rid, age, offOn and
        // redDot are left as stored.
        if (!isValidUser(userInfo)) {
            return;
        }
        if (queryAccountInfo(userInfo.userId, userInfo.userType) == null) {
            addAccountData(userInfo);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("acc_uid", userInfo.userId);
        if (!TextUtils.isEmpty(userInfo.userNickName)) {
            values.put("acc_nick", userInfo.userNickName);
        }
        if (!TextUtils.isEmpty(userInfo.icon)) {
            values.put("acc_icon", userInfo.icon);
        }
        values.put("acc_sex", userInfo.userSex);
        values.put("acc_level", userInfo.level);
        values.put("acc_verify", userInfo.verifyType);
        if (!TextUtils.isEmpty(userInfo.extra)) {
            values.put("acc_extra", userInfo.extra);
        }
        values.put("acc_extra_int_1", userInfo.extraInt1);
        if (!TextUtils.isEmpty(userInfo.extraStr1)) {
            values.put("acc_extra_str_1", userInfo.extraStr1);
        }
        updateAccountRow(userInfo.userId, userInfo.userType, values);
    }

    /**
     * 查询账号信息
     */
    private UserInfo queryAccountInfo(String infoId, int infoType) {
        // Returns null for an empty id, no database, no matching row, or an exception thrown
        // before any field was filled. userId comes from the argument, not from the column.
        // extraInt1 and primeFamilyId are not read, so compareAccountInfo never sees their stored
        // values.
        if (TextUtils.isEmpty(infoId)) {
            return null;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        UserInfo result = null;
        try {
            String selection = "acc_uid=? AND acc_type=? ";
            cursor = db.query(DataDef.getTableName(5), null, selection,
                    new String[]{infoId, String.valueOf(infoType)}, null);
            // Only the first matching row is used. If a later column read throws, the partly
            // filled object is still returned after logging.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = new UserInfo();
                result.userId = infoId;
                result.userNickName = cursor.getString(cursor.getColumnIndex("acc_nick"));
                result.verifyType = cursor.getInt(cursor.getColumnIndex("acc_verify"));
                result.extraStr1 = cursor.getString(cursor.getColumnIndex("acc_extra_str_1"));
                result.userSex = cursor.getInt(cursor.getColumnIndex("acc_sex"));
                result.level = cursor.getInt(cursor.getColumnIndex("acc_level"));
                result.icon = cursor.getString(cursor.getColumnIndex("acc_icon"));
                result.userType = cursor.getInt(cursor.getColumnIndex("acc_type"));
                result.extra = cursor.getString(cursor.getColumnIndex("acc_extra"));
                // Read with getLong, as queryAccountInfoMap does, so a millisecond gift time is
                // kept whole.
                result.lastGiftTime = cursor.getLong(cursor.getColumnIndex("last_gift_time"));
                result.ridSendToSid = cursor.getInt(cursor.getColumnIndex("acc_rid_send_to_sid"));
                result.age = cursor.getInt(cursor.getColumnIndex("acc_age"));
                result.offOn = cursor.getInt(cursor.getColumnIndex("acc_offon"));
                result.redDot = cursor.getInt(cursor.getColumnIndex("acc_reddot"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", result : " +
                    (result != null ? result.toString() : ""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 按 uid 批量查询账号信息
     */
    public final HashMap<String, UserInfo> queryAccountInfoMap(List<String> idsList) {
        if (idsList == null || idsList.isEmpty()) {
            return null;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return null;
        }
        Cursor cursor = null;
        HashMap<String, UserInfo> result = null;
        try {
            // Binds one placeholder per id. SQLite limits how many parameters one statement may
            // bind, so an overlong id list fails in the query and ends in the catch, which returns
            // null.
            String selection = "acc_uid IN (" +
                    buildPlaceholders(idsList.size()) + ")";
            cursor = db.query(DataDef.getTableName(5), null, selection,
                    idsList.toArray(new String[idsList.size()]), null);
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = new HashMap<>();
                do {
                    UserInfo userInfo = new UserInfo();
                    userInfo.userId = cursor.getString(cursor.getColumnIndex("acc_uid"));
                    userInfo.userNickName = cursor.getString(cursor.getColumnIndex("acc_nick"));
                    userInfo.icon = cursor.getString(cursor.getColumnIndex("acc_icon"));
                    userInfo.userSex = cursor.getInt(cursor.getColumnIndex("acc_sex"));
                    userInfo.verifyType = cursor.getInt(cursor.getColumnIndex("acc_verify"));
                    userInfo.level = cursor.getInt(cursor.getColumnIndex("acc_level"));
                    userInfo.userType = cursor.getInt(cursor.getColumnIndex("acc_type"));
                    userInfo.extra = cursor.getString(cursor.getColumnIndex("acc_extra"));
                    userInfo.lastGiftTime = cursor.getLong(cursor.getColumnIndex("last_gift_time"));
                    userInfo.ridSendToSid = cursor.getInt(cursor.getColumnIndex("acc_rid_send_to_sid"));
                    userInfo.age = cursor.getInt(cursor.getColumnIndex("acc_age"));
                    userInfo.offOn = cursor.getInt(cursor.getColumnIndex("acc_offon"));
                    userInfo.redDot = cursor.getInt(cursor.getColumnIndex("acc_reddot"));
                    userInfo.extraStr1 = cursor.getString(cursor.getColumnIndex("acc_extra_str_1"));
                    userInfo.extraInt1 = cursor.getInt(cursor.getColumnIndex("acc_extra_int_1"));
                    userInfo.primeFamilyId = parsePrimeFamilyId(cursor);
                    result.put(userInfo.userId, userInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", UserInfo Map : " +
                    (result != null ? result.toString() : ""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Joins count question marks with commas, so 3 gives "?,?,?". A count of 0 gives "", which
     * would leave "IN ()", and both callers reject empty lists first.
     */
    private static String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append('?');
        }
        return sb.toString();
    }

    /**
     * Reads acc_extra_str_2 of the cursor's current row. A null or empty value gives "". So does
     * JSON without the key, since optString defaults to "", and malformed JSON, which is caught.
     */
    private static String parsePrimeFamilyId(Cursor cursor) {
        StringBuilder sb = new StringBuilder();
        String extra = cursor.getString(cursor.getColumnIndex("acc_extra_str_2"));
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject obj = new JSONObject(extra);
                String primeFamilyId = obj.optString("prime_family_id");
                sb.append(primeFamilyId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 将关注的用户信息保存到账号表中
     */
    public final boolean addFollowInfoBatch(ArrayList<UserInfo> infoList) {
        // Returns false for a null or empty list, no database, or an exception. It returns true
        // when nothing new needs inserting, and otherwise returns bulkInsert's result. Existing
        // rows are updated one by one before the bulk insert, and a later false does not undo
        // them.
        if (infoList != null && !infoList.isEmpty()) {
            ArrayList<ContentValues> results = new ArrayList<>();
            for (UserInfo info : infoList) {
                if (!isValidUser(info)) {
                    continue;
                }
                // This overwrites userType on the caller's own objects. It has to happen before
                // the lookup, because queryAccountInfo matches on type.
                info.userType = 1;
                UserInfo old = queryAccountInfo(info.userId, info.userType);
                if (old != null) { // 更新
                    DataUtil.logUserInfo("exec addFollowInfoBatch...", info);
                    ContentValues values = new ContentValues();
                    values.put("acc_uid", info.userId);
                    if (!TextUtils.isEmpty(info.userNickName)) {
                        values.put("acc_nick", info.userNickName);
                    }
                    if (!TextUtils.isEmpty(info.icon)) {
                        values.put("acc_icon", info.icon);
                    }
                    values.put("acc_sex", info.userSex);
                    values.put("acc_level", info.level);
                    values.put("acc_verify", info.verifyType);
                    values.put("acc_extra_str_1", info.extraStr1);
                    // Unlike the other update paths, gift time and rid below are written
                    // unconditionally, so a zero from the server clears the stored value.
                    values.put("acc_follow", info.followStatus);
                    values.put("acc_follow_time", info.followTime);
                    if (!TextUtils.isEmpty(info.extra)) {
                        values.put("acc_extra", info.extra);
                    }
                    values.put("last_gift_time", info.lastGiftTime);
                    values.put("acc_rid_send_to_sid", info.ridSendToSid);
                    values.put("acc_age", info.age);
                    values.put("acc_offon", info.offOn);
                    values.put("acc_reddot", info.redDot);
                    updateAccountRow(info.userId, info.userType, values);
                } else {
                    ContentValues values = new ContentValues();
                    values.put("acc_uid", info.userId);
                    values.put("acc_nick", info.userNickName);
                    values.put("acc_icon", info.icon);
                    values.put("acc_sex", info.userSex);
                    values.put("acc_level", info.level);
                    values.put("acc_verify", info.verifyType);
                    values.put("acc_extra_str_1", info.extraStr1);
                    values.put("acc_type", info.userType);
                    values.put("acc_follow", info.followStatus);
                    values.put("acc_follow_time", info.followTime);
                    values.put("acc_extra", info.extra);
                    values.put("last_gift_time", info.lastGiftTime);
                    values.put("acc_rid_send_to_sid", info.ridSendToSid);
                    values.put("acc_age", info.age);
                    values.put("acc_offon", info.offOn);
                    values.put("acc_reddot", info.redDot);
                    results.add(values);
                }
            }
            WrapperDatabase wrapperDb = getWrapperDatabase();
            if (wrapperDb == null) {
                return false;
            }
            try {
                if (!results.isEmpty()) {
                    ContentValues[] valuesArr = results.toArray(new ContentValues[results.size()]);
                    return wrapperDb.bulkInsert(DataDef.getTableName(5), valuesArr);
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                logMessage("Exception : " + e.getMessage() +
                        ", Insert ContentValues : " +
                        results.toString());
            }
        }
        return false;
    }

    /**
     * 分页查询关注列表
     */
    public final ArrayList<UserInfo> getFollowList(int size, int offset) {
        // Selects rows whose acc_follow is 50001 or 50008, of any type, sorted by nickname. It
        // returns an empty list when there is no database or no row. After an exception it returns
        // whatever rows were read before the failure.
        ArrayList<UserInfo> resultList = new ArrayList<>();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return resultList;
        }
        Cursor cursor = null;
        String[] selectionArgs = new String[]{
                String.valueOf(50001),
                String.valueOf(50008)
        };

        // Paging is appended to the ORDER BY text rather than bound. Since size and offset are
        // ints, only digits are added. Example: size 20 and offset 40 give "acc_nick ASC LIMIT 20
        // OFFSET 40", which is rows 41 to 60. In SQLite a negative LIMIT means no limit.
        String sortOrder = "acc_nick ASC LIMIT " + size + " OFFSET " + offset;
        String selection = "acc_follow =? OR acc_follow=? ";

        try {
            cursor = db.query(DataDef.getTableName(5), null,
                    selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UserInfo info = new UserInfo();
                    info.userId = cursor.getString(cursor.getColumnIndex("acc_uid"));
                    info.userNickName = cursor.getString(cursor.getColumnIndex("acc_nick"));
                    info.icon = cursor.getString(cursor.getColumnIndex("acc_icon"));
                    info.userSex = cursor.getInt(cursor.getColumnIndex("acc_sex"));
                    info.verifyType = cursor.getInt(cursor.getColumnIndex("acc_verify"));
                    info.level = cursor.getInt(cursor.getColumnIndex("acc_level"));
                    info.userType = cursor.getInt(cursor.getColumnIndex("acc_type"));
                    info.followStatus = cursor.getInt(cursor.getColumnIndex("acc_follow"));
                    info.followTime = cursor.getLong(cursor.getColumnIndex("acc_follow_time"));
                    info.extra = cursor.getString(cursor.getColumnIndex("acc_extra"));
                    info.lastGiftTime = cursor.getLong(cursor.getColumnIndex("last_gift_time"));
                    info.ridSendToSid = cursor.getInt(cursor.getColumnIndex("acc_rid_send_to_sid"));
                    info.age = cursor.getInt(cursor.getColumnIndex("acc_age"));
                    info.offOn = cursor.getInt(cursor.getColumnIndex("acc_offon"));
                    info.redDot = cursor.getInt(cursor.getColumnIndex("acc_reddot"));
                    info.extraStr1 = cursor.getString(cursor.getColumnIndex("acc_extra_str_1"));
                    resultList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", follow Info : " +
                    resultList.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * Deletes only rows for this uid whose acc_type is 4. Rows of other types stay. Returns true
     * when at least one row was deleted.
     */
    public final boolean removeAccountInfo(String infoId) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }
        String selection = "acc_uid=? AND acc_type=? ";
        String[] selectionArgs = new String[]{infoId, String.valueOf(4)};
        try {
            return db.delete(DataDef.getTableName(5), selection, selectionArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", removeAccountInfo  : " +
                    infoId + ", userType : " + String.valueOf(4));
            return false;
        }
    }

    /**
     * Matches nicknames containing input, with the follow filter getFollowList uses, and no
     * paging. The input is bound, but any % or _ in it still acts as a LIKE wildcard. SQLite's
     * LIKE ignores case only for ASCII letters. A null input becomes "%null%" by string
     * concatenation.
     */
    public final ArrayList<UserInfo> searchFollowList(String input) {
        ArrayList<UserInfo> resultList = new ArrayList<>();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return resultList;
        }
        Cursor cursor = null;
        String[] selectionArgs = new String[]{
                "%" + input + "%",
                String.valueOf(50001),
                String.valueOf(50008)
        };

        String sortOrder = "acc_nick ASC";
        // Parentheses are needed because AND binds tighter than OR. Without them, any row with
        // acc_follow 50008 would match whatever the nickname.
        String selection = "acc_nick LIKE ? AND (acc_follow =? OR acc_follow =?)";
        try {
            cursor = db.query(DataDef.getTableName(5), null,
                    selection, selectionArgs, sortOrder);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                do {
                    UserInfo info = new UserInfo();
                    info.userId = cursor.getString(cursor.getColumnIndex("acc_uid"));
                    info.userNickName = cursor.getString(cursor.getColumnIndex("acc_nick"));
                    info.icon = cursor.getString(cursor.getColumnIndex("acc_icon"));
                    info.userSex = cursor.getInt(cursor.getColumnIndex("acc_sex"));
                    info.verifyType = cursor.getInt(cursor.getColumnIndex("acc_verify"));
                    info.extraStr1 = cursor.getString(cursor.getColumnIndex("acc_extra_str_1"));
                    info.level = cursor.getInt(cursor.getColumnIndex("acc_level"));
                    info.userType = cursor.getInt(cursor.getColumnIndex("acc_type"));
                    info.followStatus = cursor.getInt(cursor.getColumnIndex("acc_follow"));
                    info.followTime = cursor.getLong(cursor.getColumnIndex("acc_follow_time"));
                    info.extra = cursor.getString(cursor.getColumnIndex("acc_extra"));
                    info.lastGiftTime = cursor.getLong(cursor.getColumnIndex("last_gift_time"));
                    info.ridSendToSid = cursor.getInt(cursor.getColumnIndex("acc_rid_send_to_sid"));
                    info.age = cursor.getInt(cursor.getColumnIndex("acc_age"));
                    info.offOn = cursor.getInt(cursor.getColumnIndex("acc_offon"));
                    info.redDot = cursor.getInt(cursor.getColumnIndex("acc_reddot"));
                    resultList.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", follow Info : " +
                    resultList.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resultList;
    }

    /**
     * 修改 account 数据
     */
    public final boolean resetFollowStatus(List<String> idsList) {
        // Sets acc_follow to 50009 and the follow time to 0 for every listed uid, whatever its
        // type. Since 50009 is neither 50001 nor 50008, these rows drop out of getFollowList and
        // searchFollowList. Returns true when at least one row changed.
        if (idsList == null || idsList.isEmpty()) {
            return false;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }
        String selection = "acc_uid IN (" +
                buildPlaceholders(idsList.size()) + ")";
        String[] selectionArgs = idsList.toArray(new String[idsList.size()]);
        ContentValues values = new ContentValues();
        values.put("acc_follow", 50009);
        values.put("acc_follow_time", 0);
        try {
            return db.update(DataDef.getTableName(5), values, selection, selectionArgs) > 0;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() +
                    ", updateFollowStatus ids : " + idsList.toString() +
                    ", followStatus : " + 50009 +
                    ", resetFollowTime : " + true);
            return false;
        }
    }

}
