/*
 * Maps ForbidSpeak entities to the FORBID_SPEAK table, which has an autoincrement _id key and
 * three text columns for user id, video id and message time. greenDAO calls bindValues to fill
 * insert and update statements. It calls the readEntity methods to build or refill entities from a
 * cursor row, using the column order fixed in Properties. After an insert, updateKeyAfterInsert
 * writes the new row id back into the entity.
 */
package com.torrovex.db.auto_genx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FORBID_SPEAK".
 */
public class ForbidSpeakDao extends AbstractDao<ForbidSpeak, Long> {

    public static final String TABLENAME = "FORBID_SPEAK";

    /**
     * Properties of entity ForbidSpeak.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the true flag marks the primary key; the ordinals here must match the
         * column order in createTable and the cursor offsets in the read methods.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "_id");
        public final static Property userId = new Property(1, String.class, "userid", false, "USERID");
        public final static Property videoId = new Property(2, String.class, "videoid", false, "VIDEOID");
        public final static Property msgTime = new Property(3, String.class, "msgtime", false, "MSGTIME");
    }


    public ForbidSpeakDao(DaoConfig config) {
        super(config);
    }

    public ForbidSpeakDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating a table that already exists is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FORBID_SPEAK' (" + //
                "'_id' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'USERID' TEXT," + // 1: userid
                "'VIDEOID' TEXT," + // 2: videoid
                "'MSGTIME' TEXT);"); // 3: msgtime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORBID_SPEAK'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, ForbidSpeak entity) {
        // Clearing first matters because a null field skips its bind, and that slot must be NULL
        // rather than a value left from an earlier use of the statement.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite assigns the next autoincrement key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String userid = entity.getUserid();
        if (userid != null) {
            stmt.bindString(2, userid);
        }
 
        String videoid = entity.getVideoid();
        if (videoid != null) {
            stmt.bindString(3, videoid);
        }
 
        String msgtime = entity.getMsgtime();
        if (msgtime != null) {
            stmt.bindString(4, msgtime);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; the key is the first of
        // them.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public ForbidSpeak readEntity(Cursor cursor, int offset) {
        // Each column maps SQL NULL to a Java null rather than 0 or an empty string.
        ForbidSpeak entity = new ForbidSpeak( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // msgtime
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, ForbidSpeak entity, int offset) {
        // Refills an existing entity in place with the same column mapping as the constructing
        // form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUserid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVideoid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgtime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    @Override
    protected Long updateKeyAfterInsert(ForbidSpeak entity, long rowId) {
        // Stores the generated key so later updates or deletes of this object target its row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(ForbidSpeak entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Returning true lets greenDAO run updates on these rows.
        return true;
    }
    

}
