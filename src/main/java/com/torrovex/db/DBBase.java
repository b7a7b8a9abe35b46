/*
 * Base class for database wrappers: a subclass passes a Context and then calls initDatabase. That
 * call opens a writable SQLite file through the generated DevOpenHelper, then builds a DaoMaster
 * and a session whose DAOs the subclass reads.
 */
package com.torrovex.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.torrovex.db.auto_genx.DaoMaster;
import com.torrovex.db.auto_genx.DaoSession;

public class DBBase {
	protected DaoMaster.DevOpenHelper helper;

	protected SQLiteDatabase database;

	protected DaoMaster daoMaster;

	protected DaoSession daoSession;
	
	protected final Context context;

	public DBBase(Context context) {
		this.context = context;
	}
	
	protected final void initDatabase(String dbName){
		helper = new DaoMaster.DevOpenHelper(context,dbName);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.createSession();
	}
}
