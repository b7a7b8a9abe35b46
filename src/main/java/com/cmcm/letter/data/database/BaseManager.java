/*
 * Base for the table managers: holds shared database state, builds a content-URI wrapper for each
 * instance, and offers small helpers. The SQLite helper and the writable database are static, so
 * every manager shares one cached connection until resetDatabase clears it. Each instance lazily
 * creates its own WrapperDatabase from the URI passed to the constructor, and it reads the
 * media-tip flag from preferences it also opens lazily. The static helpers check users, write
 * debug logs and filter which messages can notify.
 */
package com.cmcm.letter.data.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.DatabaseHelper;
import com.cmcm.letter.data.UserInfo;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * “表管理类”的基类，封装了一些公共方法
 */
public class BaseManager {
	/**
	 * Static, so it is shared by every manager; it is set by initSqliteHelper or lazily by
	 * getSqliteDatabase, and cleared by resetDatabase.
	 */
	private static SQLiteOpenHelper sSqliteHelper = null;
	private static SQLiteDatabase sSqliteDatabase;
	private SharedPreferences mPref;
	private WrapperDatabase mDatabase = null;
	private String mContentUri = null;

	public BaseManager(String contentUri) {
		this.mContentUri = contentUri;
	}

	public static boolean initSqliteHelper() {
		try {
			sSqliteHelper = DatabaseHelper
					.getInstance(ApplicationDelegate.getContext());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns the cached writable database once it is open. Otherwise it builds the helper if
	 * needed, returns null if building it throws, then opens and caches the writable database.
	 * This method is not synchronized.
	 */
	public static SQLiteDatabase getSqliteDatabase() {
		if (sSqliteDatabase != null) {
			return sSqliteDatabase;
		}

		if (sSqliteHelper == null) {
			try {
				sSqliteHelper = DatabaseHelper.getInstance(ApplicationDelegate.getContext());
			} catch (Exception e) {
				return null;
			}
		}
		
		sSqliteDatabase = sSqliteHelper.getWritableDatabase();
		return sSqliteDatabase;
	}

	/**
	 * 获取 WrapperDatabase 对象
	 * 
	 * @return WrapperDatabase 对象
	 */
	public final synchronized WrapperDatabase getWrapperDatabase() {
		// Built on the first call for this instance's content URI and reused afterwards; the
		// synchronized method keeps concurrent first calls from creating two wrappers.
		if (mDatabase == null) {
			mDatabase = new WrapperDatabase(ApplicationDelegate.getContext(),
					Uri.parse(mContentUri));
		}
		return mDatabase;
	}
	
	/**
	 * The next getSqliteDatabase call then rebuilds the helper and reopens the database; wrappers
	 * already created are left untouched.
	 */
	public static void resetDatabase() {
		sSqliteDatabase = null;
		sSqliteHelper  = null;
	}

	/**
	 * 用户是否合法，userID是否为null
	 * 
	 * @param u
	 *            UserInfo 对象
	 * @return true：userID 不为null false：userID 为null
	 */
	protected static boolean isValidUser(UserInfo u) {
		return u != null && !TextUtils.isEmpty(u.userId);
	}

	/**
	 * 打印调试信息
	 * 
	 * @param message
	 *            待打印的信息内容
	 */
	protected static void logMessage(String message) {
		if (TextUtils.isEmpty(message)) {
			return;
		}

		LogHelper.d(DataUtil.TAG, message);
	}

	/**
	 * 是否可以触发消息通知，只有特定内容类型的消息可以通知
	 * 
	 * @param msg
	 *            BaseMessage 对象
	 * @return true：可以触发消息通知 false：不可以触发消息通知
	 */
	protected static boolean isNotifiableMessage(BaseMessage msg) {
		if (msg == null) {
			return false;
		} else if (msg.msgStatus == 1) {
			return false;
		} else {
			return msg.type == 5
					|| msg.type == 14
					|| msg.type == 1048581
					|| msg.type == 1048590;
		}
	}

	/**
	 * The flag reads false until setFirstMediaTipShown has stored true.
	 */
	protected final boolean isFirstMediaTipShown() {
		if (mPref == null) {
			mPref = ApplicationDelegate.getContext().getSharedPreferences("letter_chat",
                    Context.MODE_PRIVATE);
		}
		
		return mPref.getBoolean("first_media_tip_shown", false);
	}
	
	protected final void setFirstMediaTipShown() {
		if (mPref == null) {
			mPref = ApplicationDelegate.getContext().getSharedPreferences("letter_chat",
                    Context.MODE_PRIVATE);
		}
		
		mPref.edit().putBoolean("first_media_tip_shown", true).apply();
	}
}
