package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.MessageRecord;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 群通知表管理（入群申请、邀请、成员变动等）。读出的 BaseMessage：groupId=gid，friendId=user_id，
 * type=notice_type，msgText=content，extra=operator_id，extra1=msg_type，reserved=行 id。
 */
public class GroupNoticeManager extends BaseManager {
    private static volatile GroupNoticeManager instance;

    public GroupNoticeManager() {
        super("content://com.live.royal.letter.data.database/groupnotice");
        initSqliteHelper();
    }

    public static GroupNoticeManager getInstance() {
        if (instance == null) {
            synchronized (GroupNoticeManager.class) {
                if (instance == null) {
                    instance = new GroupNoticeManager();
                }
            }
        }
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        LogHelper.d("GroupNotice:DB", "create table = " + DataDef.getTableName(7));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(7) +
                "(_id integer primary key autoincrement, gid TEXT, user_id TEXT, notice_type integer, " +
                "operator_id TEXT, msg_type integer, content TEXT, status integer, " +
                "online_time integer, local_time integer);");
    }

    private boolean insert(String gid, String userId, int noticeType, String operatorId, int msgType,
                           String content, int status, long onlineTime) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null || TextUtils.isEmpty(gid)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("gid", gid);
            values.put("user_id", userId);
            values.put("notice_type", noticeType);
            values.put("operator_id", operatorId);
            values.put("msg_type", msgType);
            values.put("content", content);
            values.put("status", status);
            values.put("online_time", onlineTime);
            values.put("local_time", System.currentTimeMillis());
            return db.insert(DataDef.getTableName(7), values) >= 1;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", insert notice gid : " + gid);
        }
        return false;
    }

    /** 收到的群通知入库，状态取消息自带的已读状态 */
    public final boolean insertNotice(BaseMessage msg) {
        if (msg == null) {
            return false;
        }
        return insert(msg.groupId, msg.friendId, msg.type, null, msg.type, msg.msgText, msg.msgStatus,
                msg.msgOnlineTime);
    }

    /** 本地生成的群通知入库，记为未读（status 2） */
    public final void saveNotice(String gid, String userId, int noticeType, String operatorId, int msgType,
                                 String content, long onlineTime) {
        insert(gid, userId, noticeType, operatorId, msgType, content, 2, onlineTime);
    }

    public final void deleteNotice(String id) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null || TextUtils.isEmpty(id)) {
            return;
        }
        try {
            db.delete(DataDef.getTableName(7), "_id=?", new String[]{id});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static BaseMessage readNotice(Cursor cursor) {
        BaseMessage msg = new BaseMessage();
        msg.reserved = String.valueOf(cursor.getLong(cursor.getColumnIndex("_id")));
        msg.groupId = cursor.getString(cursor.getColumnIndex("gid"));
        msg.friendId = cursor.getString(cursor.getColumnIndex("user_id"));
        msg.type = cursor.getInt(cursor.getColumnIndex("notice_type"));
        msg.extra = cursor.getString(cursor.getColumnIndex("operator_id"));
        msg.extra1 = String.valueOf(cursor.getInt(cursor.getColumnIndex("msg_type")));
        msg.msgText = cursor.getString(cursor.getColumnIndex("content"));
        msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
        msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
        msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
        return msg;
    }

    private MessageRecord query(String selection, String[] args, String orderBy) {
        MessageRecord result = new MessageRecord();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(7), null, selection, args, orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.msgList.add(readNotice(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", query notices");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /** 分页读取全部群通知，新的在前 */
    public final MessageRecord getNoticePage(int pageSize, int offset) {
        return query(null, null, "online_time DESC LIMIT " + pageSize + " OFFSET " + offset);
    }

    /** 最新的一条未读群通知 */
    public final MessageRecord getLatestNotice() {
        return query("status=?", new String[]{"2"}, "online_time DESC LIMIT 1");
    }

    private static String inClause(List<String> ids, List<String> args) {
        List<String> placeholders = new ArrayList<>();
        for (String id : ids) {
            placeholders.add("?");
            args.add(id);
        }
        return "gid IN (" + TextUtils.join(",", placeholders) + ")";
    }

    /** 每个群的未读通知数与最新通知时间；没有未读的群计 0 */
    public final ArrayList<DataController.UnReadMsgInfo> getUnReadMsgInfos(List<String> gids) {
        ArrayList<DataController.UnReadMsgInfo> result = new ArrayList<>();
        if (gids == null || gids.isEmpty()) {
            return result;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        List<String> rest = new ArrayList<>(gids);
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<>();
            args.add("2");
            String where = "status=? AND " + inClause(gids, args) + " GROUP BY gid";
            cursor = db.query(DataDef.getTableName(7), new String[]{"gid", "MAX(online_time)", "COUNT(*)"},
                    where, args.toArray(new String[args.size()]), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DataController.UnReadMsgInfo info = new DataController.UnReadMsgInfo();
                    info.userId = cursor.getString(0);
                    info.lastTime = cursor.getLong(1);
                    info.unreadCount = cursor.getInt(2);
                    info.msgType = 7;
                    rest.remove(info.userId);
                    result.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String gid : rest) {
            DataController.UnReadMsgInfo info = new DataController.UnReadMsgInfo();
            info.userId = gid;
            info.msgType = 7;
            result.add(info);
        }
        return result;
    }

    public final int getUnReadMsgNum() {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(7), new String[]{"COUNT(*)"}, "status=?", new String[]{"2"}, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /** 将指定群（为空则全部）的通知置为已读（status 1） */
    public final boolean updateMsgStatus(List<String> gids) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            int count;
            if (gids == null || gids.isEmpty()) {
                count = db.update(DataDef.getTableName(7), values, null, null);
            } else {
                List<String> args = new ArrayList<>();
                count = db.update(DataDef.getTableName(7), values, inClause(gids, args),
                        args.toArray(new String[args.size()]));
            }
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** 每个群最新的一条通知 */
    public final ArrayList<BaseMessage> getLatestMsgTimes(List<String> gids) {
        ArrayList<BaseMessage> result = new ArrayList<>();
        if (gids == null || gids.isEmpty()) {
            return result;
        }
        List<String> args = new ArrayList<>();
        String where = inClause(gids, args);
        HashSet<String> seen = new HashSet<>();
        for (BaseMessage msg : query(where, args.toArray(new String[args.size()]), "online_time DESC").msgList) {
            if (seen.add(msg.groupId)) {
                result.add(msg);
            }
        }
        return result;
    }
}
