/*
 * Wraps DBSnsAcDao with synchronized save, delete, update and list operations on the SNS_ACCOUNT
 * table. Each operation first checks sqlite_master for the table. If the table is absent or the
 * DAO failed to load, the operation does nothing and returns 0 or null where a value is expected.
 */
package com.cmcm.user.account.social.model.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.torrovex.db.DBBase;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * sns帐号管理表数据库类
 */

public class DBSnsAcManager extends DBBase {

    private DBSnsAcDao dao = null;

    /**
     * initDatabase must succeed before daoSession is read. Any exception leaves dao null, which
     * makes isTableExists false and turns every later call into a no-op.
     */
    public DBSnsAcManager(Context context) {
        super(context);
        try {
            initDatabase("forbidDB");

            dao = this.daoSession.snsAcDao;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 保存.
     *
     * @return 表不存在时返回0，否则返回插入行id.
     */
    public final synchronized long save(DBSnsAcPo snsObj) {
        long rlt = 0;
        if (!isTableExists()) {
            return rlt;
        }

        // insertOrReplace overwrites any row with the same snsName, so saving one account twice
        // keeps a single row.
        rlt = dao.insertOrReplace(snsObj);

        return rlt;
    }

    public final synchronized void delete(DBSnsAcPo snsObj) {
        if (!isTableExists()) {
            return;
        }
        // The row is matched by snsName, the key greenDAO gets from DBSnsAcDao.getKey.
        dao.delete(snsObj);
    }

    public final synchronized void update(DBSnsAcPo snsObj) {
        if (!isTableExists()) {
            return;
        }
        // The row to change is found by snsName, the key greenDAO gets from DBSnsAcDao.getKey.
        dao.update(snsObj);
    }

    /**
     * 查询所有sns信息（不含YouTube、Twitter、Instagram）.
     */
    public final ArrayList<DBSnsAcPo> queryAll() {
        synchronized (this) {
            if (!isTableExists()) {
                return null;
            }

            // The rows are copied into a new list (the query may answer an immutable empty list),
            // which is filtered in place through its iterator and returned.
            ArrayList<DBSnsAcPo> list = new ArrayList<DBSnsAcPo>(this.dao.queryBuilder().build().list());
            Iterator<DBSnsAcPo> iterator = list.iterator();
            while (iterator.hasNext()) {
                DBSnsAcPo dbSnsAcPo = iterator.next();
                // TextUtils.equals treats null against a name as unequal, so a row with a null
                // snsName is kept in the list.
                if(TextUtils.equals(dbSnsAcPo.getSnsName(), SocialConst.SnsName.YouTube.name())
                        || TextUtils.equals(dbSnsAcPo.getSnsName(), SocialConst.SnsName.Twitter.name())
                        || TextUtils.equals(dbSnsAcPo.getSnsName(), SocialConst.SnsName.Instagram.name())) {
                    iterator.remove();
                }
            }
            return list;
        }
    }

    /**
     * 表是否存在.
     *
     * @return true 存在；false 不存在.
     */
    private boolean isTableExists() {
        if (this.dao == null) {
            return false;
        }
        boolean r = false;
        SQLiteDatabase db = this.dao.getDatabase();
        Cursor cursor = null;
        try {
            // Counts entries in sqlite_master of type table named SNS_ACCOUNT. A count above zero
            // means the table exists, and any exception leaves the result false.
            cursor =
                    db.rawQuery("select count(*) as c from sqlite_master where type ='table' and name ='" +
                            DBSnsAcDao.TABLENAME.trim() + "' ", null);
            if (cursor.moveToNext()) {
                int count = cursor.getInt(0);
                if (count > 0) {
                    r = true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return r;
    }

}
