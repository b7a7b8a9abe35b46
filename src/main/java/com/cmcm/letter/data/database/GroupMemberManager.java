/*
 * Stores group membership rows (group id, user id, role, last message time) and reads them back
 * merged with profile data from AccountDataManager. addGroupMember first looks up the existing row
 * by gid and uid. It then updates that row, skips it when role and time are unchanged, or inserts
 * a new row. Reads query by gid sorted by last_time descending, collect the user ids, fetch
 * account info for them and copy profile fields onto the member objects. One instance is shared
 * through getInstance, and its constructor initialises BaseManager's shared SQLite helper.
 */
package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 群成员表的管理类
 */
public class GroupMemberManager extends BaseManager {

	public static final String TAG = GroupMemberManager.class.getName();

	private static volatile GroupMemberManager sInstance = null;


	public GroupMemberManager() {
		// The URI is parsed only later, in getWrapperDatabase; the result of initialising the
		// helper is ignored.
		super("content://com.live.royal.letter.data.database/groupmember");
		BaseManager.initSqliteHelper();
	}

	/**
	 * 创建群成员表及其索引
	 *
	 * @param db
	 *            SQLiteDatabase对象，由调用者负责传递进来
	 */
	public static void createTable(SQLiteDatabase db) {
		LogHelper.d(TAG,
				"create table = " + DataDef.getTableName(6));
		
		// Queries below filter on gid alone or on gid with uid, and the composite index on
		// (gid,uid) serves both.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ DataDef.getTableName(6)
				+ "(_id integer primary key autoincrement,"
				+ "gid TEXT, " + "uid TEXT, "
				+ "group_role integer, " + "last_time integer, "
				+ "extra TEXT );");
		db.execSQL("CREATE INDEX IF NOT EXISTS index_member_gid_uid ON "
				+ DataDef.getTableName(6) + "(gid,uid)");
	}

	/**
	 * 添加一个群成员
	 *
	 * @param u
	 *            UserInfo 对象
	 * @return true：添加成功 false：添加不成功
	 */
	public final boolean addGroupMember(UserInfo u) {
		// Users without a user id are rejected before any database access.
		if (!isValidUser(u)) {
			return false;
		}
		// An existing row for the same gid and uid decides between update, skip and insert.
		UserInfo old = queryMember(u.userInGroup, u.userId);
		if (old != null) {
			// 1：需要更新 2：不是同一成员 3：没有变化
			int ret;
			if (old.userId.equalsIgnoreCase(u.userId)
					&& old.userInGroup.equalsIgnoreCase(u.userInGroup)) {
				// Example: stored role 2 and time 100 against incoming role 2 and time 100 give
				// ret 3, so nothing is written; an incoming time of 150 gives ret 1, an update.
				if (old.role == u.role && old.lastMsgTime == u.lastMsgTime) {
					ret = 3;
				} else {
					ret = 1;
				}
			} else {
				ret = 2;
			}
			if (ret == 1) {
				logMessage(DataUtil.describeMessage(u, null)
						+ " : addGroupMember update success.");
				WrapperDatabase db = getWrapperDatabase();
				if (db != null) {
					ContentValues contentValues = new ContentValues();
					try {
						contentValues.put("gid", u.userInGroup);
						contentValues.put("uid", u.userId);
						contentValues.put("group_role", u.role);
						// Unlike the insert path, last_time is written here even when it is 0.
						contentValues.put("last_time", u.lastMsgTime);
						// Update failures are logged and reported as failure.
						db.update(DataDef.getTableName(6),
		                        contentValues, "gid=? AND uid=?", new String[] {
										u.userInGroup, u.userId });
					} catch (Exception e) {
						e.printStackTrace();
						logMessage("Exception : " + e.getMessage()
								+ ", contentValue : " + contentValues.toString());
						return false;
					}
				}
				return true;
			} else if (ret == 3) {
				// Don't update now, return directly.
				logMessage(DataUtil.describeMessage(u, null)
						+ " : addGroupMember return directly.");
				return true;
			}
		}

		// Reached when no row exists, or when ret is 2.
		WrapperDatabase db = getWrapperDatabase();
		if (db == null) {
			return false;
		}
		ContentValues contentValues = new ContentValues();
		try {
			contentValues.put("gid", u.userInGroup);
			contentValues.put("uid", u.userId);
			contentValues.put("group_role", u.role);

			// A zero time is left out, so the column stays NULL in the new row.
			if (u.lastMsgTime != 0) {
				contentValues.put("last_time", u.lastMsgTime);
			}
			long l = db.insert(DataDef.getTableName(6), contentValues);
			// The insert counts as a success only for a row id of 1 or more.
			if (l >= 1) {
				logMessage(DataUtil.describeMessage(u, null)
						+ " : addGroupMember insert success.");
				return true;
			} else {
				logMessage(DataUtil.describeMessage(u, null)
						+ " : addGroupMember insert failure.");
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			logMessage(DataUtil.describeMessage(u, null) + " : Exception = "
					+ e.getMessage() + ", contentValue = "
					+ contentValues.toString());
			return false;
		}
	}

	/**
	 * Each user is added on its own and the results are not collected, so one failure does not
	 * stop the rest.
	 */
	public final void addGroupMembers(ArrayList<UserInfo> userinfos) {
		if (userinfos == null || userinfos.isEmpty()) {
			return;
		}
		for (UserInfo usr : userinfos) {
			addGroupMember(usr);
		}
	}

	/**
	 * 查询群成员用户信息
	 *
	 * @param groupId
	 *            群ID
	 * @param userID
	 *            用户ID
	 * @return UserInfo 对象
	 */
	private UserInfo queryMember(String groupId, String userID) {
        if (TextUtils.isEmpty(userID)) {
            return null;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        UserInfo u = null;
        try {
            String selection = "gid=? AND uid=?";

            c = db.query(DataDef.getTableName(6),
                    null, selection, new String[] {
                            groupId, userID }, null);
            // Only the first matching row is read; gid and uid are copied from the arguments
            // rather than from the cursor.
            if (c.getCount() > 0 && c.moveToFirst()) {
                u = new UserInfo();
                u.userInGroup = groupId;
                u.userId = userID;
                u.role = c.getInt(c
                        .getColumnIndex("group_role"));
                u.lastMsgTime = c.getLong(c.getColumnIndex("last_time"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", gid : " + groupId
                    + ", uid : " + userID + ", result : "
                    + ((u != null) ? u.toString() : ""));
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return u;
    }
	
	/**
	 * Returns a map keyed by user id, or null when gid is empty or there is no wrapper. uidList is
	 * both input and output: each uid read from the table is appended if absent, so the account
	 * lookup below covers every row found. An empty list selects the whole group.
	 */
	public final HashMap<String, UserInfo> getMemberMap(@NonNull String gid,
                                                        List<String> uidList) {
        HashMap<String, UserInfo> map = new HashMap<String, UserInfo>(100);
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return null;
        }
        Cursor c = null;
        try {
            String selection = null;
            if (uidList.isEmpty()) {
                selection = "gid=?";
            } else {
                // uid 拼进 SQL 前先转义
                List<String> escapedUids = new ArrayList<String>(uidList.size());
                for (String uid : uidList) {
                    // Only gid is a bound parameter, so each uid is quoted by sqlEscapeString and
                    // joined into the IN list, e.g. [a, b'c] becomes uid IN ('a','b''c'). A null
                    // uid becomes the NULL literal, which matches no row.
                    escapedUids.add(uid == null ? "NULL" : DatabaseUtils.sqlEscapeString(uid));
                }
                selection = "gid=? AND uid IN (" + TextUtils.join(",", escapedUids) + ")";
            }

            c = db.query(DataDef.getTableName(6),
                    null, selection, new String[] {
                            gid }, "last_time DESC");
            if ((c.getCount() > 0) && c.moveToFirst()) {
                do {
                    UserInfo u = new UserInfo();
                    u.userInGroup = c.getString(c
                            .getColumnIndex("gid"));
                    u.userId = c.getString(c
                            .getColumnIndex("uid"));
                    u.role = c.getInt(c
                            .getColumnIndex("group_role"));
                    u.lastMsgTime = c.getLong(c.getColumnIndex("last_time"));
                    u.userType = 1;
                    // If a uid appears twice in the group, the map keeps the row read last, which
                    // under last_time DESC is the older one.
                    map.put(u.userId, u);

                    String temp = u.userId;
                    if (!TextUtils.isEmpty(temp) && !uidList.contains(temp)) {
                        uidList.add(temp);
                    }
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", gid : " + gid
                    + ", uidList : " + uidList.toString());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // Account entries with no member row are put into the map as they are, so requested uids
        // that are not in the group can still appear.
        HashMap<String, UserInfo> accountMap = AccountDataManager.getInstance().queryAccountInfoMap(uidList);
        if ((accountMap != null) && !accountMap.isEmpty()) {
            for (UserInfo u : accountMap.values()) {
                if (u != null) {
                    UserInfo existUser = map.get(u.userId);
                    // Gid, role and last time stay from the member row; only profile fields are
                    // overwritten from the account record.
                    if (existUser != null) {
                        existUser.userNickName = u.userNickName;
                        existUser.icon = u.icon;
                        existUser.verifyType = u.verifyType;
                        existUser.level = u.level;
                        existUser.userSex = u.userSex;
                        existUser.extra = u.extra;
                        existUser.wornBadge = u.wornBadge;
                        existUser.inbubble = u.inbubble;
                        existUser.primeFamilyId = u.primeFamilyId;
                    } else {
                        map.put(u.userId, u);
                    }
                }
            }
        }
        return map;
    }

	/**
	 * 用于获取群成员列表信息
	 *
	 * @param groupId
	 *            群ID
	 * @return 群成员列表信息
	 */
	public final ArrayList<UserInfo> getMembers(@NonNull String groupId) {
		// Returns members ordered by last_time descending, or null for an empty group id or a
		// missing wrapper. On a query error the rows read so far are still returned.
		Set<String> uidset = new HashSet<>(100);
		ArrayList<UserInfo> memberlist = new ArrayList<UserInfo>();
		if (TextUtils.isEmpty(groupId)) {
			return null;
		}
		WrapperDatabase db = getWrapperDatabase();
		if (db == null) {
			return null;
		}
		Cursor c = null;
		try {
			String selection = null;
			selection = "gid=?";
			c = db.query(DataDef.getTableName(6),
                    null, selection, new String[] {
                            groupId }, "last_time DESC");
			if ((c.getCount() > 0) && c.moveToFirst()) {
				do {
					UserInfo u = new UserInfo();
					u.userInGroup = c.getString(c
							.getColumnIndex("gid"));
					u.userId = c.getString(c
							.getColumnIndex("uid"));
					u.role = c.getInt(c
							.getColumnIndex("group_role"));
					u.lastMsgTime = c.getLong(c
							.getColumnIndex("last_time"));
					u.userType = 1;
					memberlist.add(u);
					uidset.add(u.userId);
				} while (c.moveToNext());
			} 
		} catch (Exception e) {
			e.printStackTrace();
			logMessage("Exception : " + e.getMessage() + ", groupId : "
					+ groupId + ", uidList : ");
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The set removes duplicate uids before the account lookup.
		ArrayList<String> uidList = new ArrayList<>(uidset);
		HashMap<String, UserInfo> accountMap = AccountDataManager
				.getInstance().queryAccountInfoMap(uidList);
		if (!memberlist.isEmpty() && accountMap != null && !accountMap.isEmpty()) {
			for (UserInfo u : memberlist) {
				UserInfo tempinfo = accountMap.get(u.userId);
				// Members without an account record keep their profile fields unchanged; this
				// copies six profile fields, fewer than getMemberMap does.
				if (tempinfo != null) {
					u.userNickName = tempinfo.userNickName;
					u.icon = tempinfo.icon;
					u.verifyType = tempinfo.verifyType;
					u.level = tempinfo.level;
					u.userSex = tempinfo.userSex;
					u.extra = tempinfo.extra;
				} 
			}
		}
		return memberlist;
	}

	/**
	 * 删除群成员
	 *
	 * @param groupID
	 *            群ID
	 * @param userID
	 *            用户ID，为空时删除该群的全部成员
	 * @return 删除的行数
	 */
	public final int deleteMember(String groupID, String userID) {
		if (TextUtils.isEmpty(groupID)) {
			return 0;
		}

		WrapperDatabase db = getWrapperDatabase();
		if (db == null) {
			return 0;
		}

		String selection = null;
		String[] selectionArgs = null;
		// Example: deleteMember("g1", "") binds only g1 and returns the number of g1 rows removed;
		// an empty group id or a null wrapper returns 0 without touching the table.
		if (TextUtils.isEmpty(userID)) {
			selection = "gid =? ";
			selectionArgs = new String[] { groupID };
		} else {
			selection = "gid =? AND uid =? ";
			selectionArgs = new String[] { groupID, userID };
		}

		return db.delete(
					DataDef.getTableName(6),
					selection, selectionArgs);
	}

	/**
	 * Double-checked lazy init. sInstance is volatile, so the constructor's
	 * effects are visible across threads.
	 */
	public static GroupMemberManager getInstance() {
		if (sInstance == null) {
			synchronized (GroupMemberManager.class) {
				if (sInstance == null) {
					sInstance = new GroupMemberManager();
				}
			}
		}
		return sInstance;
	}

}
