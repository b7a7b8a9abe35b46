/*
 * Maps MuteUser entities to the MUTE_USER table: an autoincrement ID key, TEXT columns for target
 * uid, host uid and timestamp, and a TEXT STATE column. The int state is written as its decimal
 * string and read back with getInt, which relies on SQLite converting numeric text to an integer.
 * bindValues, readKey and both readEntity methods use the column order set in Properties, so
 * changing that order means changing all of them.
 */
package com.torrovex.db.auto_genx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "MUTE_USER".
*/
public class MuteUserDao extends AbstractDao<MuteUser, Long> {

    public static final String TABLENAME = "MUTE_USER";

    /**
     * Properties of entity MuteUser.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column here is named ID, not _id as in FORBID_SPEAK; queries on this table must
         * use this name.
         */
        public final static Property id = new Property(0, Long.class, "id", true, "ID");
        public final static Property targetUid = new Property(1, String.class,  "target_uid", false, "TARGET_UID");
        public final static Property hostUid = new Property(2, String.class, "host_uid", false, "HOST_UID");
        public final static Property timeStamp = new Property(3, String.class, "timestamp", false, "TIMESTAMP");
        public final static Property state = new Property(4, String.class, "state", false, "STATE");
    };


    public MuteUserDao(DaoConfig config) {
        super(config);
    }
    
    public MuteUserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS lets DaoMaster.createAllTables run on a database that already holds this
        // table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'MUTE_USER' (" + //
                "'ID' INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "'TARGET_UID' TEXT," + // 1: target_uid
                "'HOST_UID' TEXT," + // 2: host_uid
                "'TIMESTAMP' TEXT," + // 3: timestamp
                "'STATE' TEXT);"); // 4: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MUTE_USER'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MuteUser entity) {
        // Clears earlier bindings because a null uid or timestamp skips its bind and must stay
        // NULL rather than keep a prior value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so the insert gets a fresh autoincrement key.
            stmt.bindLong(1, id);
        }
 
        String target_uid = entity.getTargetUid();
        if (target_uid != null) {
            stmt.bindString(2, target_uid);
        }
 
        String host_uid = entity.getHostUid();
        if (host_uid != null) {
            stmt.bindString(3, host_uid);
        }
 
        String timestamp = entity.getTimeStamp();
        if (timestamp != null) {
            stmt.bindString(4, timestamp);
        }
        // State is always bound and never NULL: for example, state 2 is stored as the text "2".
        stmt.bindString(5,String.valueOf(entity.getState()));
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MuteUser readEntity(Cursor cursor, int offset) {
        // Nullable text columns become null, while a NULL state becomes 0 because the field is a
        // primitive int.
        MuteUser entity = new MuteUser( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // target_uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // host_uid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3),  // timestamp
            cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4)  // state
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MuteUser entity, int offset) {
        // Same mapping as the constructing form, applied to an existing object in place.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTargetUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setHostUid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTimeStamp(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setState(cursor.isNull(offset + 4) ? 0 : cursor.getInt(offset + 4));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MuteUser entity, long rowId) {
        // Writes the new row id into the entity so a later delete or update of the same object
        // targets that row.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MuteUser entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override    
    public boolean isEntityUpdateable() {
        // Returning true allows update calls on MuteUser rows.
        return true;
    }
    
}
