/*
 * Static entry points for muting and unmuting a user for a host uid, backed by the shared
 * DBMuteUser from DBInstanceController. muteUser throws IllegalArgumentException on an empty uid,
 * then inserts a new MuteUser row with state 2 and the current epoch milliseconds as text.
 * unmuteUser returns quietly on an empty uid and otherwise deletes every row matching both uids.
 */
package com.torrovex.db;

import android.text.TextUtils;

import com.torrovex.db.auto_genx.MuteUser;
import com.torrovex.db.auto_genx.MuteUserDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class DataManager {
    private static DataManager instance = null;

    private DataManager() {
    }

    public static DataManager getInstance() {
        if (instance == null) {
            synchronized (DataManager.class) {
                if (instance == null) {
                    instance = new DataManager();
                }
            }
        }

        return instance;
    }

    public static void muteUser(String targetUid, String hostUid) {
        if (TextUtils.isEmpty(targetUid) || TextUtils.isEmpty(hostUid)) {
            throw new IllegalArgumentException("bad mute argument");
        }
        // The null id lets the insert assign the autoincrement key; a clock reading of 1500 ms
        // would be stored as the text "1500".
        MuteUser muteuser = new MuteUser(null, targetUid, hostUid, "" + System.currentTimeMillis(), 2);

        DBMuteUser mUserBizDb = DBInstanceController.getMuteUserDb();
        MuteUserDao dao = DBInstanceController.getMuteUserDb().dao;

        WhereCondition targetUidWhere = MuteUserDao.Properties.targetUid.eq(muteuser.getTargetUid());

        WhereCondition hostUidWhere = MuteUserDao.Properties.hostUid.eq(muteuser.getHostUid());

        WhereCondition wherecon = dao.queryBuilder().and(targetUidWhere, hostUidWhere);

        mUserBizDb.dao.queryBuilder().where(wherecon).list();

        DBInstanceController.getMuteUserDb();
        List<MuteUser> list = DBInstanceController.getMuteUserDb().dao.queryBuilder().build().list();

        if (list != null && list.size() > 0) {
            int length = list.size();
        }

        // Nothing checks for an existing row, so muting the same pair twice stores two rows;
        // unmuteUser removes all of them.
        mUserBizDb.insertMuteUser(muteuser);
    }

    public static void unmuteUser(String targetUid, String hostUid) {
        if (TextUtils.isEmpty(targetUid) || TextUtils.isEmpty(hostUid)) {
            return;
        }

        MuteUser muteuser = new MuteUser(0l, targetUid, hostUid, "" + System.currentTimeMillis(), 0);
        DBInstanceController.getMuteUserDb().removeMuteUser(targetUid, hostUid, DBInstanceController.getMuteUserDb().dao);
    }
}
