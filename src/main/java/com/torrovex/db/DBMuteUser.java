/*
 * Wraps the mute-user table in the database file named forbidDB, which it opens on construction,
 * and inserts or deletes mute records by target and host uid.
 */
package com.torrovex.db;

import android.content.Context;

import com.torrovex.db.auto_genx.MuteUser;
import com.torrovex.db.auto_genx.MuteUserDao;

import de.greenrobot.dao.query.WhereCondition;

import java.util.List;

public class DBMuteUser extends DBBase {

    MuteUserDao dao;

    public DBMuteUser(Context context) {
        super(context);
        initDatabase("forbidDB");
        dao = daoSession.muteUserDao;
    }

    /**
     * Returns the row id assigned by the insert; synchronized on this wrapper.
     */
    public final synchronized long insertMuteUser(MuteUser muteUser) {
        return dao.insert(muteUser);
    }


    /**
     * Finds rows matching both uids through the passed-in dao, then deletes each through this
     * wrapper's own dao; no match deletes nothing.
     */
    public final void removeMuteUser(String targetUid, String hostUid, MuteUserDao dao) {
        WhereCondition targetUidWhere = MuteUserDao.Properties.targetUid.eq(targetUid);

        WhereCondition hostUidWhere = MuteUserDao.Properties.hostUid.eq(hostUid);

        WhereCondition wherecon = dao.queryBuilder().and(targetUidWhere, hostUidWhere);

        List<MuteUser> list = dao.queryBuilder().where(wherecon).build().list();

        if (list != null && list.size() > 0) {
            for (MuteUser muteUser : list) {
                this.dao.delete(muteUser);
            }
        }
    }

}
