/*
 * Entry point to the greenDAO schema at version 5: registers the four DAO classes for an open
 * database and creates sessions from their configs. OpenHelper creates all four tables when the
 * database file is first created. DevOpenHelper handles a version upgrade by dropping all four
 * tables and recreating them, which discards every stored row. createSession and the no-argument
 * newSession use a per-session identity scope.
 */
package com.torrovex.db.auto_genx;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cmcm.user.account.social.model.db.DBSnsAcDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster{

    @Override
    public final AbstractDaoSession newSession() {
        return createSession();
    }

    @Override
    public final AbstractDaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    public static abstract class OpenHelper extends SQLiteOpenHelper{

        public OpenHelper(Context context, String name) {
			super(context, name, null, SCHEMA_VERSION);
		}

		@Override
        public void onCreate(SQLiteDatabase db) {
            createAllTables(db);
        }
    }

	/**
	 * IF NOT EXISTS leaves tables that already exist unchanged instead of failing.
	 */
	public static void createAllTables(SQLiteDatabase db) {
        ForbidSpeakDao.createTable(db, true);
        TaskListDao.createTable(db, true);
        MuteUserDao.createTable(db, true);
        DBSnsAcDao.createTable(db, true);
    }

	public static void dropAllTables(SQLiteDatabase db) {
		ForbidSpeakDao.dropTable(db, true);
		TaskListDao.dropTable(db, true);
		MuteUserDao.dropTable(db, true);
		DBSnsAcDao.dropTable(db, true);
	}

	public static class DevOpenHelper extends OpenHelper {
		public DevOpenHelper(Context context, String name) {
			super(context, name);
		}

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			StringBuilder sb = new StringBuilder();
			sb.append("Upgrading schema from version ")
				.append(oldVersion)
				.append(" to ").append(newVersion)
				.append(" by dropping all tables");

            // Dropping first is required: createTable with IF NOT EXISTS would otherwise keep the
            // old table layout.
            dropAllTables(db);
            onCreate(db);
        }
    }
	
	/**
	 * Raising this on an existing install makes DevOpenHelper wipe and recreate all tables.
	 */
	public static final int SCHEMA_VERSION = 5;

	public DaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);

		registerDaoClass(ForbidSpeakDao.class);
		registerDaoClass(TaskListDao.class);
		registerDaoClass(MuteUserDao.class);
		registerDaoClass(DBSnsAcDao.class);
	}
    
    public final DaoSession createSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
}
