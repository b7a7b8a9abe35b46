/*
 * Maps DBSnsAcPo objects to rows of the SNS_ACCOUNT SQLite table through greenDAO's AbstractDao,
 * with the entity's snsName as the text primary key. Static helpers create, drop and migrate the
 * table. The overrides bind an entity into a prepared statement, read one back from a cursor and
 * give greenDAO the key. Writing and reading share one column order, SNS_TYPE through IS_PUBLIC,
 * so bindValues indexes 1 to 8 and cursor offsets 0 to 7 must stay in step with createTable. The
 * column named SNS_TYPE stores snsName, and the column named SNS_NAME stores userName.
 */
package com.cmcm.user.account.social.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class DBSnsAcDao extends AbstractDao<DBSnsAcPo, String> {

    public static final String TABLENAME = "SNS_ACCOUNT";

    /**
     * Property ordinals 0 to 7 follow the table's column order, and only snsType, ordinal 0, is
     * flagged as the primary key. A query built on the snsName property here filters the SNS_NAME
     * column, which holds the entity's userName.
     */
    public static class Properties {
        public final static Property snsType = new Property(0, String.class, "snsType", true, "SNS_TYPE");
        public final static Property uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property snsUid = new Property(2, String.class, "snsUid", false, "SNS_UID");
        public final static Property snsName = new Property(3, String.class, "snsName", false, "SNS_NAME");
        public final static Property snsLink = new Property(4, String.class, "snsLink", false, "SNS_LINK");
        public final static Property snsAccessToken = new Property(5, String.class, "snsAccessToken", false, "SNS_ACCESS_TOKEN");
        public final static Property bindStatus = new Property(6, String.class, "bindStatus", false, "BIND_STATUS");
        public final static Property isPublic = new Property(7, String.class, "isPublic", false, "IS_PUBLIC");
    }

    public DBSnsAcDao(DaoConfig config) {
        super(config);
    }

    public DBSnsAcDao(DaoConfig config, AbstractDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The single quotes around names are SQLite identifier quoting. With ifNotExists false,
        // running this on a database that already has the table makes SQLite raise an error.
        db.execSQL("CREATE TABLE " + constraint + "'SNS_ACCOUNT' ("
                + "'SNS_TYPE' TEXT PRIMARY KEY NOT NULL ,"
                + "'UID' TEXT,"
                + "'SNS_UID' TEXT,"
                + "'SNS_NAME' TEXT,"
                + "'SNS_LINK' TEXT,"
                + "'SNS_ACCESS_TOKEN' TEXT,"
                + "'BIND_STATUS' TEXT,"
                + "'IS_PUBLIC' TEXT);");
    }

    /**
     * Upgrades a table that was created without IS_PUBLIC, and SQLite fills the new column with
     * '1' for rows already present. Running it when the column already exists makes SQLite raise a
     * duplicate column error.
     */
    public static void addIsPublicCol(SQLiteDatabase db) {
        db.execSQL("ALTER TABLE SNS_ACCOUNT ADD COLUMN IS_PUBLIC TEXT DEFAULT('1')");
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SNS_ACCOUNT'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DBSnsAcPo entity) {
        // Clearing first leaves each null field unbound, so it is stored as SQL NULL rather than a
        // value left from the previous entity. A null snsName breaks the NOT NULL primary key, and
        // SQLite rejects the row.
        stmt.clearBindings();

        String snsName = entity.getSnsName();
        if (snsName != null) {
            stmt.bindString(1, snsName);
        }

        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }

        String snsUid = entity.getSnsUid();
        if (snsUid != null) {
            stmt.bindString(3, snsUid);
        }

        String snsAppName = entity.getUserName();
        if (snsAppName != null) {
            stmt.bindString(4, snsAppName);
        }

        String snsLink = entity.getSnsLink();
        if (snsLink != null) {
            stmt.bindString(5, snsLink);
        }

        String snsAccessToken = entity.getSnsAccessToken();
        if (snsAccessToken != null) {
            stmt.bindString(6, snsAccessToken);
        }

        String bindStatus = entity.getBindStatus();
        if (bindStatus != null) {
            stmt.bindString(7, bindStatus);
        }

        String isPublic = entity.getIsPublic();
        if(isPublic != null){
            stmt.bindString(8, isPublic);
        }
    }

    /**
     * The key is the text snsName, so the SQLite row id passed in is not used.
     */
    @Override
    protected String updateKeyAfterInsert(DBSnsAcPo entity, long rowId) {
        return entity.getSnsName();
    }

    @Override
    protected String getKey(DBSnsAcPo entity) {
        if (entity != null) {
            return entity.getSnsName();
        } else {
            return null;
        }
    }

    @Override
    public boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Values are read from offset plus 0 to 7 and passed in the DBSnsAcPo constructor's order:
     * snsName, uid, snsUid, userName, snsLink, snsAccessToken, bindStatus, isPublic. A NULL column
     * becomes a null field.
     */
    @Override
    protected DBSnsAcPo readEntity(Cursor cursor, int offset) {
        DBSnsAcPo entity = new DBSnsAcPo(
                cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0),
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1),
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2),
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4),
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5),
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6),
                cursor.isNull(offset+7)?null:cursor.getString(offset+7)
        );
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DBSnsAcPo entity, int offset) {
        entity.setSnsName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSnsUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSnsLink(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSnsAccessToken(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setBindStatus(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsPublic(cursor.isNull(offset+7)?null:cursor.getString(offset+7));
    }

    /**
     * The key sits at offset plus 0, which is the SNS_TYPE column that holds snsName.
     */
    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }
}
