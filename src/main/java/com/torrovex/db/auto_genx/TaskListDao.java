/*
 * Maps TaskList entities to the TASK_LIST SQLite table through greenDAO's AbstractDao, keyed by
 * the text tid column. The static createTable and dropTable manage the schema. The framework calls
 * bindValues to write a row, and readKey or readEntity to read one back. Column order 0 tid, 1
 * time, 2 param1 is shared by the Properties ordinals, the CREATE TABLE text and every cursor
 * offset used when reading, so all three must change together.
 */
package com.torrovex.db.auto_genx;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TASK_LIST".
 */
public class TaskListDao extends AbstractDao<TaskList, String> {

    public static final String TABLENAME = "TASK_LIST";

    /**
     * Properties of entity TaskList.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks tid as the primary key, which is why String is the DAO's key type.
         */
        public final static Property tid = new Property(0, String.class, "tid", true, "TID");
        public final static Property time = new Property(1, Long.class, "time", false, "TIME");
        public final static Property param1 = new Property(2, Integer.class, "param1", false, "PARAM1");
    };


    public TaskListDao(DaoConfig config) {
        super(config);
    }
    
    public TaskListDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing schema does not throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TASK_LIST' (" +
                "'TID' TEXT PRIMARY KEY NOT NULL ," + // 0: tid
                "'TIME' INTEGER," + // 1: time
                "'PARAM1' INTEGER);"); // 2: param1
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TASK_LIST'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TaskList entity) {
        // Clearing first matters because null fields are skipped below, so an unbound slot becomes
        // SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String tid = entity.getTid();
        if (tid != null) {
            // SQLite bind indexes start at 1, so tid (ordinal 0) binds to index 1, time to 2 and
            // param1 to 3.
            stmt.bindString(1, tid);
        }
 
        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }
 
        Integer param1 = entity.getParam1();
        if (param1 != null) {
            stmt.bindLong(3, param1);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, for example 0 for a plain
        // query, and tid sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TaskList readEntity(Cursor cursor, int offset) {
        TaskList entity = new TaskList(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // tid
            cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)), // time
            cursor.isNull(offset + 2) ? null : Integer.valueOf(cursor.getInt(offset + 2)) // param1
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TaskList entity, int offset) {
        // Refills an existing instance in place, using the same column mapping and null handling
        // as the constructor form.
        entity.setTid(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTime(cursor.isNull(offset + 1) ? null : Long.valueOf(cursor.getLong(offset + 1)));
        entity.setParam1(cursor.isNull(offset + 2) ? null : Integer.valueOf(cursor.getInt(offset + 2)));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(TaskList entity, long rowId) {
        // The key is the text tid the entity already carries, so the SQLite rowId from the insert
        // is not used.
        return entity.getTid();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(TaskList entity) {
        if(entity != null) {
            return entity.getTid();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean isEntityUpdateable() {
        return true;
    }
    
}
