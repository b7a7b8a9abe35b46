package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.MessageRecord;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 群消息表管理：按群 id (gid) 存取群聊消息，uid 为发送者。
 */
public class GroupMsgManager extends BaseManager {
    private static volatile GroupMsgManager instance;
    private final SparseArray<Long> lastOnlineTimes = new SparseArray<Long>();

    public GroupMsgManager() {
        super("content://com.live.royal.letter.data.database/groupmsg");
        initSqliteHelper();
    }

    public static GroupMsgManager getInstance() {
        if (instance == null) {
            synchronized (GroupMsgManager.class) {
                if (instance == null) {
                    instance = new GroupMsgManager();
                }
            }
        }
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        LogHelper.d("GroupMsg:DB", "create table = " + DataDef.getTableName(4));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(4) +
                "(_id integer primary key autoincrement, gid TEXT, uid TEXT, msg TEXT, extra TEXT, " +
                "type integer, status integer, send_status integer, send_rec integer," +
                " local_time integer, online_time integer, time_display integer," +
                " version integer, miniVersion integer, extra1 TEXT, reserved TEXT);");
    }

    /**
     * 插入一条群消息，并刷新群会话
     */
    public final boolean addGroupMsgAndRefreshUserInfo(DataController.PureMsg pureMsg) {
        BaseMessage msg = pureMsg.baseMessage;
        logMessage(DataUtil.describeMessage(pureMsg.userInfo, msg) + " : addGroupMsgAndRefreshUserInfo.");
        WrapperDatabase db = getWrapperDatabase();
        if (db == null || TextUtils.isEmpty(msg.groupId)) {
            return false;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("gid", msg.groupId);
            values.put("uid", msg.friendId);
            values.put("msg", msg.msgText);
            values.put("extra", msg.extra);
            values.put("type", msg.type);
            values.put("status", msg.msgStatus);
            values.put("send_status", msg.sendStatus);
            values.put("send_rec", msg.sendOrReceive);
            values.put("local_time", msg.msgLocalTime != 0 ? msg.msgLocalTime : System.currentTimeMillis());
            values.put("online_time", msg.msgOnlineTime);
            values.put("version", msg.version);
            values.put("miniVersion", msg.miniVersion);
            values.put("extra1", msg.extra1);
            values.put("reserved", msg.reserved);

            long[] displays = getLastRecordDisplayOnlineTime(msg.groupId);
            // 与上一条显示时间的消息间隔不足15分钟时不显示时间
            if (displays[1] == 0 || msg.msgOnlineTime - displays[1] >= 900000L) {
                values.put("time_display", 1);
                setLastDisplayOnlineTime(msg.groupId, msg.msgOnlineTime);
            } else {
                values.put("time_display", 0);
            }
            if (displays[0] != 1) {
                setLastDisplayOnlineTime(msg.groupId, displays[1]);
            }
            if (db.insert(DataDef.getTableName(4), values) >= 1) {
                if (pureMsg.userInfo != null) {
                    ConversationManager.getInstance().addConversation(pureMsg.userInfo);
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", addGroupMsgAndRefreshUserInfo gid : " + msg.groupId);
        }
        return false;
    }

    public final void setLastDisplayOnlineTime(String gid, long onlineTime) {
        if (TextUtils.isEmpty(gid) || onlineTime == 0) {
            return;
        }
        synchronized (lastOnlineTimes) {
            int key = gid.hashCode();
            int index = lastOnlineTimes.indexOfKey(key);
            if (index < 0) {
                if (lastOnlineTimes.size() >= 2000) {
                    lastOnlineTimes.removeAt(0);
                }
                lastOnlineTimes.put(key, onlineTime);
            } else {
                lastOnlineTimes.setValueAt(index, onlineTime);
            }
        }
    }

    /**
     * [0] 为 1 表示取自缓存，[1] 为该群最后一条显示时间的消息的服务器时间
     */
    public final long[] getLastRecordDisplayOnlineTime(String gid) {
        long[] values = new long[2];
        synchronized (lastOnlineTimes) {
            Long onlineTime = lastOnlineTimes.get(gid.hashCode());
            if (onlineTime != null && onlineTime != 0) {
                values[0] = 1;
                values[1] = onlineTime;
                return values;
            }
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return values;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(4), new String[]{"MAX(online_time)"},
                    "gid=? AND time_display=?", new String[]{gid, "1"}, null);
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                values[1] = cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return values;
    }

    private static BaseMessage readMessage(Cursor cursor) {
        BaseMessage msg = new BaseMessage();
        msg.groupId = cursor.getString(cursor.getColumnIndex("gid"));
        msg.friendId = cursor.getString(cursor.getColumnIndex("uid"));
        msg.msgText = cursor.getString(cursor.getColumnIndex("msg"));
        msg.extra = cursor.getString(cursor.getColumnIndex("extra"));
        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
        msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
        msg.sendStatus = cursor.getInt(cursor.getColumnIndex("send_status"));
        msg.sendOrReceive = cursor.getInt(cursor.getColumnIndex("send_rec"));
        msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
        msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
        msg.needDisplayTime = cursor.getInt(cursor.getColumnIndex("time_display"));
        msg.version = cursor.getInt(cursor.getColumnIndex("version"));
        msg.miniVersion = cursor.getInt(cursor.getColumnIndex("miniVersion"));
        msg.extra1 = cursor.getString(cursor.getColumnIndex("extra1"));
        msg.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
        return msg;
    }

    /**
     * 分页查询群消息，gid 为空时查全部群，status 为 -1 时不过滤状态；按本地时间倒序
     */
    public final MessageRecord getGroupMsgPage(String gid, int status, int limit, int offset) {
        MessageRecord result = new MessageRecord();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        List<String> conditions = new ArrayList<>();
        List<String> args = new ArrayList<>();
        if (!TextUtils.isEmpty(gid)) {
            conditions.add("gid=?");
            args.add(gid);
        }
        if (status != -1) {
            conditions.add("status=?");
            args.add(String.valueOf(status));
        }
        String orderBy = "local_time DESC";
        if (limit > 0 || offset > 0) {
            orderBy += " LIMIT " + limit + " OFFSET " + offset;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(4), null,
                    conditions.isEmpty() ? null : TextUtils.join(" AND ", conditions),
                    args.isEmpty() ? null : args.toArray(new String[args.size()]), orderBy);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    result.msgList.add(readMessage(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getGroupMsgPage gid : " + gid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private static String inClause(String column, List<String> ids, List<String> args) {
        List<String> placeholders = new ArrayList<>();
        for (String id : ids) {
            placeholders.add("?");
            args.add(id);
        }
        return column + " IN (" + TextUtils.join(",", placeholders) + ")";
    }

    /**
     * 每个群的未读条数（status 为 2）与最后一条消息时间；没有未读的群计 0
     */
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
            String where = "status=? AND " + inClause("gid", gids, args) + " GROUP BY gid";
            cursor = db.query(DataDef.getTableName(4), new String[]{"gid", "MAX(online_time)", "COUNT(*)"},
                    where, args.toArray(new String[args.size()]), null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    DataController.UnReadMsgInfo info = new DataController.UnReadMsgInfo();
                    info.userId = cursor.getString(0);
                    info.lastTime = cursor.getLong(1);
                    info.unreadCount = cursor.getInt(2);
                    info.msgType = 4;
                    rest.remove(info.userId);
                    result.add(info);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getUnReadMsgInfos gids : " + gids);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        for (String gid : rest) {
            DataController.UnReadMsgInfo info = new DataController.UnReadMsgInfo();
            info.userId = gid;
            info.msgType = 4;
            result.add(info);
        }
        return result;
    }

    /** 全部群的未读条数 */
    public final int getUnReadMsgNum() {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }
        Cursor cursor = null;
        try {
            cursor = db.query(DataDef.getTableName(4), new String[]{"COUNT(*)"}, "status=?", new String[]{"2"}, null);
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

    /**
     * 将指定群（为空则全部）的消息置为已读（status 1）
     */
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
                count = db.update(DataDef.getTableName(4), values, null, null);
            } else {
                List<String> args = new ArrayList<>();
                String where = inClause("gid", gids, args);
                count = db.update(DataDef.getTableName(4), values, where, args.toArray(new String[args.size()]));
            }
            return count > 0;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateMsgStatus gids : " + gids);
        }
        return false;
    }

    /** 每个群最新的一条消息 */
    public final ArrayList<BaseMessage> getLatestMsgTimes(List<String> gids) {
        ArrayList<BaseMessage> result = new ArrayList<>();
        if (gids == null || gids.isEmpty()) {
            return result;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        HashSet<String> seen = new HashSet<>();
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<>();
            String where = inClause("gid", gids, args);
            cursor = db.query(DataDef.getTableName(4), null, where, args.toArray(new String[args.size()]),
                    "online_time DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    BaseMessage msg = readMessage(cursor);
                    if (seen.add(msg.groupId)) {
                        result.add(msg);
                    }
                } while (cursor.moveToNext() && seen.size() < gids.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getLatestMsgTimes gids : " + gids);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 删除指定群的消息；keepConversation 为 false 时群会话一并删除。返回删除的消息条数
     */
    public final int deleteGroupMsgs(List<String> gids, boolean keepConversation) {
        if (gids == null || gids.isEmpty()) {
            return 0;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }
        int count = 0;
        try {
            List<String> args = new ArrayList<>();
            String where = inClause("gid", gids, args);
            count = db.delete(DataDef.getTableName(4), where, args.toArray(new String[args.size()]));
            if (!keepConversation) {
                ConversationManager.getInstance().deleteConversations(gids);
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", deleteGroupMsgs gids : " + gids);
        }
        synchronized (lastOnlineTimes) {
            for (String gid : gids) {
                lastOnlineTimes.delete(gid.hashCode());
            }
        }
        return count;
    }

    /**
     * 直播结束后，把已存的直播消息改存为回放：按群和服务器时间找到该条，写入新的类型与内容
     */
    public final void updateOnlineVideoToReplay(GroupMsg msg) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null || msg == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("type", msg.type);
        values.put("extra", msg.extra);
        values.put("extra1", msg.extra1);
        try {
            db.update(DataDef.getTableName(4), values, "gid=? AND online_time=?", new String[]{msg.gid, msg.time});
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateOnlineVideoToReplay gid : " + msg.gid);
        }
    }

    public final void updateExtra1(Parcelable obj) {
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return;
        }
        String gid;
        String extra1;
        String time;
        if (obj instanceof GroupMsg) {
            GroupMsg msg = (GroupMsg) obj;
            gid = msg.gid;
            extra1 = msg.extra1;
            time = msg.time;
        } else if (obj instanceof LetterChatInfo) {
            LetterChatInfo info = (LetterChatInfo) obj;
            gid = info.gid;
            extra1 = info.extra1;
            time = String.valueOf(info.severTime);
        } else {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("extra1", extra1);
        try {
            db.update(DataDef.getTableName(4), values, "gid=? AND online_time=?", new String[]{gid, time});
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateExtra1 values : " + values);
        }
    }
}
