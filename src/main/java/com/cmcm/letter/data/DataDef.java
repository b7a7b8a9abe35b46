/*
 * Holds shared constants and per-account table naming for the message store. getTableName maps a
 * numeric data type to a base table name and appends the user id, so each account gets its own
 * tables. The last seen user id is cached in a static field and reused while no one is logged in.
 */
package com.cmcm.letter.data;

import android.text.TextUtils;

import com.cmcm.user.account.AccountManager;

public class DataDef {
    /**
     * VALUE_ONE, VALUE_ZERO and INVALID_VALUE are 1, 0 and -1. They are used for flags such as
     * ridSendToSid and for unparseable sex values.
     */
    public static final int VALUE_ONE = Integer.parseInt("1");
    public static final int VALUE_ZERO = Integer.parseInt("0");
    public static final int INVALID_VALUE = Integer.parseInt("-1");
    // userSex：0 女，1 男（与账号的 sex "0"/"1" 对应）
    public static final int SEX_FEMALE = 0;
    public static final int SEX_MALE = 1;
    private static String cachedUid = "";

    /**
     * Types 1 to 7 give a name; for example, type 4 with user 12345 logged in gives
     * group_msg_12345. Any other type returns an empty name with no suffix.
     */
    public static String getTableName(int type) {
        String tableName = "";
        switch (type) {
            case 1:
                tableName = "user_msg";
                break;
            case 2:
                tableName = "sys_msg";
                break;
            case 3:
                tableName = "user_info";
                break;
            case 4:
                tableName = "group_msg";
                break;
            case 5:
                tableName = "account_data";
                break;
            case 6:
                tableName = "group_member";
                break;
            case 7:
                tableName = "group_notice";
                break;

        }
        if (!TextUtils.isEmpty(tableName)) {
            // cachedUid changes only while someone is logged in, so after logout the previous
            // account's id is still used as the suffix.
            if (AccountManager.getInstance().isLoggedIn()) {
                String uid = AccountManager.getInstance().getUserId();
                if (!TextUtils.equals(uid, cachedUid)) {
                    cachedUid = uid;
                }
            }
            tableName = buildTableName(tableName, cachedUid);
        }

        return tableName;
    }

    public static String buildTableName(String oriName, String uid) {
        return oriName + "_" + uid;
    }

    /**
     * True for types 1, 2 and 4, which are the user_msg, sys_msg and group_msg tables in
     * getTableName.
     */
    public static boolean isSyncType(int conversationType) {
        return conversationType == 1 || conversationType == 2 || conversationType == 4;
    }
}
