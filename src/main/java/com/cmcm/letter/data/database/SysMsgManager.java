package com.cmcm.letter.data.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.SparseArray;

import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.MessageRecord;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SysMsgManager extends BaseManager {
    private static volatile SysMsgManager instance;

    private long lastSequence = 0;
    private final SparseArray<Long> recordTimes = new SparseArray<Long>();

    public SysMsgManager() {
        super("content://com.live.royal.letter.data.database/sysmsg");
    }

    public static SysMsgManager getInstance() {
        if (instance == null) {
            synchronized (SysMsgManager.class) {
                if (instance == null) {
                    instance = new SysMsgManager();
                }
            }
        }
        return instance;
    }

    public static void createTable(SQLiteDatabase db) {
        LogHelper.d("SysMsgManager:DB", "create table = " + DataDef.getTableName(2));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(2) + "(_id integer primary key autoincrement," +
                "msg TEXT, " +
                "extra TEXT, " +
                "send_rec integer, " +
                "type integer, " +
                "status integer, " +
                "local_time integer, " +
                "online_time integer, " +
                "time_display integer, " +
                "version integer, " +
                "miniVersion integer, " +
                "extra1 TEXT, " +
                "reserved TEXT," +
                "sid TEXT" +
                ");");
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("Create table ").append(DataDef.getTableName(2));
    }

    public static void upgradeTable(ArrayList<String> tableList, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null) return;
        if (tableList.isEmpty()) return;

        try {
            if ((oldVersion == 1) && (newVersion > oldVersion)) {
                for (String tableName : tableList) {
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN version integer");
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN miniVersion integer");
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN extra1 TEXT");
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN reserved TEXT");
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN sid TEXT DEFAULT 1");
                    LogHelper.d("SysMsgManager:DB", "SysMsgManager on update version 1->4!!! update table= " + tableName);
                }
            } else if ((oldVersion == 2) && (newVersion > oldVersion)) {
                for (String tableName : tableList) {
                    db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN sid TEXT DEFAULT 1");
                    LogHelper.d("SysMsgManager:DB", "SysMsgManager on update version 2->4!!! update table= " + tableName);
                }
            }
        } catch (Exception e) {
            dropTables(tableList, db);
            createTable(db);
            e.printStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" e == ").append(e);
        } finally {
        }
    }

    private static void dropTables(ArrayList<String> tablList, SQLiteDatabase mDb) {
        try {
            for (String tableName : tablList) {
                mDb.execSQL("DROP TABLE " + tableName);
                LogHelper.d("SysMsgManager:DB", "dropTable on table = " + tableName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(" e == ").append(e);
        } finally {
        }
    }

    /**
     * 插入系统消息
     */
    public final boolean insertMsg(BaseMessage data) {
        logMessage(DataUtil.describeMessage(null, data) + " : addSystemMsg.");

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            logMessage(DataUtil.describeMessage(null, data) + " : addSystemMsg db null.");
            return false;
        }
        long count = 0;
        try {

            ContentValues values = new ContentValues();

            values.put("sid", data.friendId);
            values.put("msg", data.msgText);
            //当前消息状态 是否已读
            values.put("status", data.msgStatus);
            //消息插入时的本地时间
            values.put("local_time", System.currentTimeMillis());
            //消息盖戳服务器时间
            values.put("online_time", data.msgOnlineTime);
            values.put("type", data.type);
            values.put("extra", data.extra);
            values.put("send_rec", data.sendOrReceive);
            values.put("version", data.version);
            values.put("miniVersion", data.miniVersion);
            values.put("extra1", data.extra1);
            //保留字段
            values.put("reserved", data.reserved);

            // 距上一条显示时间的消息超过15分钟才显示时间
            long lastTime = getLastDisplayTime(data.friendId);
            if (lastTime == 0 || data.msgOnlineTime - lastTime > 900000L) {
                values.put("time_display", 1);
            } else {
                values.put("time_display", 0);
            }

            count = db.insert(DataDef.getTableName(2), values);

            if (count >= 1) {
                logMessage(DataUtil.describeMessage(null, data) + " : addSystemMsg insert success.");
                return true;
            }
            logMessage(DataUtil.describeMessage(null, data) + " : addSystemMsg insert failure.");

        } catch (Exception e) {
            e.printStackTrace();
            logMessage(DataUtil.describeMessage(null, data) + " : Exception = " + e.getMessage() + ", addSystemMsg baseMessage = " + data.toString());
        }

        return false;

    }


    public final MessageRecord getMsgPage(String sid, int status, int limit, int offset) {

        MessageRecord result = new MessageRecord();
        java.util.ArrayList<BaseMessage> msgs = new ArrayList<BaseMessage>();
        final WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            LogHelper.d("SysMsgManager:DB", "getMsgPage db null");
            return result;
        }

        int type;

        Cursor cursor = null;
        try {
            String Orderby = "local_time DESC";
            String limitQuery = "";
            if (limit > 0 || offset > 0) {
                limitQuery = " LIMIT " + limit + " OFFSET " + offset;
            }

            Orderby += limitQuery;

            if (status != -1) {
                if (TextUtils.isEmpty(sid)) {
                    cursor = db.query(DataDef.getTableName(2), null, "status=?", new String[]{String.valueOf(status)}, Orderby);
                } else {
                    cursor = db.query(DataDef.getTableName(2), null, "status=? AND sid= ?", new String[]{String.valueOf(status), sid}, Orderby);
                }
            } else {
                if (TextUtils.isEmpty(sid)) {
                    cursor = db.query(DataDef.getTableName(2), null, null, null, Orderby);  //获取全部
                } else {
                    cursor = db.query(DataDef.getTableName(2), null, "sid= ?", new String[]{sid}, Orderby);
                }
            }

            if (cursor != null) {
                int count = cursor.getCount();
                BaseMessage msg;
                if (count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            msg = new BaseMessage();
                            msg.msgText = cursor.getString(cursor.getColumnIndex("msg"));
                            msg.extra = cursor.getString(cursor.getColumnIndex("extra"));
                            type = cursor.getInt(cursor.getColumnIndex("type"));
                            msg.type = type;
                            msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
                            msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
                            msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
                            msg.sendOrReceive = cursor.getInt(cursor.getColumnIndex("send_rec"));
                            msg.needDisplayTime = cursor.getInt(cursor.getColumnIndex("time_display"));
                            msg.version = cursor.getInt(cursor.getColumnIndex("version"));
                            msg.miniVersion = cursor.getInt(cursor.getColumnIndex("miniVersion"));
                            msg.extra1 = cursor.getString(cursor.getColumnIndex("extra1"));
                            msg.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
                            msg.friendId = cursor.getString(cursor.getColumnIndex("sid"));

                            msgs.add(msg);
                        } while (cursor.moveToNext());
                    }
                }
            } else {
                LogHelper.d("SysMsgManager:DB", "getMsgPage cursor null");
                return result;
            }
        } catch (Exception e) {
            LogHelper.d("SysMsgManager:DB", "getMsgPage : " + e.getMessage());
            logMessage("Exception : " + e.getMessage() + ", getMsgPage" + " sysId : " + sid);
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        result.msgList = msgs;
        return result;
    }

    /**
     * 将指定sid（为空则全部）的消息状态置为1
     *
     * @param sidList sid列表
     * @return 是否有更新
     */
    public final boolean updateMsgStatus(ArrayList<String> sidList) {

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return false;
        }

        try {
            ContentValues values = new ContentValues();
            values.put("status", 1);
            int updateCount = 0;
            if (sidList == null || sidList.isEmpty()) {
                updateCount = db.update(DataDef.getTableName(2), values, null, null);
            } else {
                List<String> whereArgs = new ArrayList<String>();
                List<String> placeholders = new ArrayList<String>();
                for (String sid : sidList) {
                    placeholders.add("?");
                    whereArgs.add(sid);
                }
                StringBuilder where = new StringBuilder();
                where.append("sid");
                where.append(" IN (");
                where.append(TextUtils.join(",", placeholders));
                where.append(")");

                String[] whereArgsArray = whereArgs.toArray(new String[whereArgs.size()]);
                updateCount = db.update(DataDef.getTableName(2), values, where.toString(), whereArgsArray);
            }
            if (updateCount > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateMsgStatus sysIds : " + (sidList != null ? sidList.toString() : ""));
        }

        return false;
    }

    /**
     * 根据onlineTime和msg删除系统消息
     *
     * @param onlineTime 系统消息的服务器时间
     * @return 删除的条数
     */
    public final int deleteMsg(long onlineTime, String msg) {
        int result = 0;
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }
        result = db.delete(DataDef.getTableName(2), "online_time=?" + " AND " + "msg" + " =?", new String[]{String.valueOf(onlineTime), msg});
        return result;
    }


    /**
     * 获取系统信息表的自增序列值
     */
    public final long getSysMsgTableSequence() {
        final WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return 0;
        }

        long out = 0;

        Cursor cursor = null;
        try {
            cursor = db.query("sqlite_sequence", new String[]{"seq"}, "name=?", new String[]{DataDef.getTableName(2)}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    out = cursor.getLong(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getSysMsgTableSequence");
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }
        return out;
    }

    public final ArrayList<DataController.UnReadMsgInfo> getUnReadCountBatch(List<String> sysIds) {
        if ((sysIds == null) || sysIds.isEmpty()) {
            ArrayList<DataController.UnReadMsgInfo> list = new ArrayList<DataController.UnReadMsgInfo>();
            return list;
        }

        ArrayList<DataController.UnReadMsgInfo> resultList = new ArrayList<DataController.UnReadMsgInfo>();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return resultList;
        }
        List<String> sidsBuilder = new ArrayList<String>(sysIds.size());
        sidsBuilder.addAll(sysIds);
        Cursor cursor = null;
        try {
            List<String> args = new ArrayList<String>();
            List<String> placeholders = new ArrayList<String>();
            args.add("2");
            for (String sid : sysIds) {
                if (sid != null) {
                    placeholders.add("?");
                    args.add(sid);
                }
            }
            String[] selection = args.toArray(new String[args.size()]);
            String[] projection = new String[]{"sid", "online_time", "COUNT(*)"};

            StringBuilder where = new StringBuilder();
            where.append("status= ? AND ");
            where.append("sid");
            where.append(" IN (");
            where.append(TextUtils.join(",", placeholders));
            where.append(")");
            where.append(" GROUP BY ");
            where.append("sid");

            cursor = db.query(DataDef.getTableName(2),
                    projection,
                    where.toString(),
                    selection,
                    null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        DataController.UnReadMsgInfo psInfo = new DataController.UnReadMsgInfo();
                        psInfo.userId = cursor.getString(0);
                        psInfo.lastTime = cursor.getLong(1);
                        psInfo.unreadCount = cursor.getInt(2);
                        sidsBuilder.remove(psInfo.userId);
                        resultList.add(psInfo);
                    } while (cursor.moveToNext());
                }
            } else {
                return resultList;
            }
        } catch (Exception e) {
            //ignore.
            logMessage("Exception : " + e.getMessage() + ", getUnReadSysMsgCountBatch" + " sysIds : " + (sysIds != null ? sysIds.toString() : ""));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!sidsBuilder.isEmpty()) {
            for (String sid : sidsBuilder) {
                DataController.UnReadMsgInfo psInfo = new DataController.UnReadMsgInfo();
                psInfo.userId = sid;
                psInfo.lastTime = System.currentTimeMillis();
                psInfo.unreadCount = 0;
                resultList.add(psInfo);
            }
        }
        return resultList;
    }

    public final ArrayList<BaseMessage> getAllLatestMsg(List<String> sysIds) {
        ArrayList<BaseMessage> latestMsgs = new ArrayList<BaseMessage>();
        HashSet<String> ids = new HashSet<String>();

        final ArrayList<Long> latestRecordTimes = getLatestRecordTimes(sysIds);
        if (latestRecordTimes.isEmpty()) {
            return latestMsgs;
        }
        final WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return latestMsgs;
        }

        Cursor cursor = null;
        try {
            String selection = "online_time IN (" + TextUtils.join(",", latestRecordTimes) + ")";
            String[] selectionArgs = new String[]{};
            String orderBy = "online_time  DESC";

            cursor = db.query(DataDef.getTableName(2),
                    null,
                    selection,
                    selectionArgs,
                    orderBy);

            if (cursor != null) {
                final int count = cursor.getCount();
                BaseMessage msg;
                if (count > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            msg = new BaseMessage();
                            msg.msgText = cursor.getString(cursor.getColumnIndex("msg"));
                            msg.extra = cursor.getString(cursor.getColumnIndex("extra"));
                            int type = cursor.getInt(cursor.getColumnIndex("type"));
                            msg.type = type;
                            msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
                            msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
                            msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
                            msg.sendOrReceive = cursor.getInt(cursor.getColumnIndex("send_rec"));
                            msg.needDisplayTime = cursor.getInt(cursor.getColumnIndex("time_display"));
                            msg.version = cursor.getInt(cursor.getColumnIndex("version"));
                            msg.miniVersion = cursor.getInt(cursor.getColumnIndex("miniVersion"));
                            msg.extra1 = cursor.getString(cursor.getColumnIndex("extra1"));
                            msg.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
                            msg.friendId = cursor.getString(cursor.getColumnIndex("sid"));

                            if (!ids.contains(msg.friendId)) {
                                latestMsgs.add(msg);
                                ids.add(msg.friendId);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getAllLatestSysMsg" + " uids : " + sysIds.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return latestMsgs;
    }

    private ArrayList<Long> getLatestRecordTimes(List<String> sids) {
        final ArrayList<Long> out = new ArrayList<Long>();

        final WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return out;
        }

        Cursor cursor = null;
        try {
            final String[] projection = new String[]{"sid", "MAX(online_time)"};
            if (!(sids == null || sids.isEmpty())) {
                List<String> placeholders = new ArrayList<String>();
                List<String> args = new ArrayList<String>();
                for (String sid : sids) {
                    if (sid != null) {
                        placeholders.add("?");
                        args.add(sid);
                    }
                }
                String selection = "sid IN (" + TextUtils.join(",", placeholders) + ") GROUP BY sid";
                cursor = db.query(DataDef.getTableName(2),
                        projection,
                        selection,
                        args.toArray(new String[args.size()]),
                        null);
            } else {
                cursor = db.query(DataDef.getTableName(2),
                        projection,
                        " 0=0 GROUP BY sid",
                        null,
                        null);
            }

            if (cursor != null) {
                final int count = cursor.getCount();
                if (count > 0 && cursor.moveToFirst()) {
                    synchronized (recordTimes) {
                        recordTimes.clear();
                        do {
                            out.add(cursor.getLong(1));
                            recordTimes.append(cursor.getString(0).hashCode(),
                                    cursor.getLong(1));
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getAllLatestRecordTimes" + " uids : " + sids.toString());
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }

        return out;
    }

    public final long getLastDisplayTime(String sysId) {
        long[] lastRecord = queryLastDisplayTime(sysId);
        if (lastRecord[0] != 1) {
            cacheRecordTime(sysId, lastRecord[1]);
        }

        return lastRecord[1];
    }

    /*
     * time =  0不缓存
     * */
    private void cacheRecordTime(String sysId, long time) {
        if ((TextUtils.isEmpty(sysId)) || (time == 0)) {
            return;
        }
        synchronized (recordTimes) {
            if (recordTimes.get((sysId.hashCode())) == null) {
                recordTimes.put((sysId.hashCode()), time);
            } else {
                recordTimes.remove((sysId.hashCode()));
                recordTimes.put((sysId.hashCode()), time);
            }
        }

    }

    private long[] queryLastDisplayTime(String sysId) {
        long[] result = new long[2];
        synchronized (recordTimes) {
            if (recordTimes.size() > 0) {
                Long recordTime = recordTimes.get((sysId.hashCode()));
                if (recordTime != null) {
                    result[1] = recordTime.longValue();
                    if (result[1] != 0) {//本地默认没有记录
                        result[0] = 1;
                        return result;
                    }
                }
            }
        }

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return result;
        }

        Cursor cursor = null;
        try {
            String selection = "sid=?" + " AND " + "time_display=?";
            String[] selectionArgs = new String[]{sysId, "1"};
            cursor = db.query(DataDef.getTableName(2),
                    new String[]{"MAX(online_time)"},
                    selection, selectionArgs, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    result[1] = cursor.getLong(0);
                    result[0] = 0;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getLastRerodDisplayOnlineTime" + " sysId : " + sysId);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 查询未支付消息
     */
    public final ArrayList<BaseMessage> queryUnpayMsgs(String psid) {
        ArrayList<BaseMessage> resultList = new ArrayList<BaseMessage>();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return resultList;
        }

        Cursor cursor = null;
        try {
            String selection = "extra1 LIKE ?";
            cursor = db.query(DataDef.getTableName(2),
                    null, selection, new String[]{"%" + psid + "%"}, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 & cursor.moveToFirst()) {
                    do {
                        BaseMessage msg = new BaseMessage();
                        msg.msgText = cursor.getString(cursor.getColumnIndex("msg"));
                        msg.extra = cursor.getString(cursor.getColumnIndex("extra"));
                        msg.type = cursor.getInt(cursor.getColumnIndex("type"));
                        msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
                        msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
                        msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
                        msg.sendOrReceive = cursor.getInt(cursor.getColumnIndex("send_rec"));
                        msg.needDisplayTime = cursor.getInt(cursor.getColumnIndex("time_display"));
                        msg.version = cursor.getInt(cursor.getColumnIndex("version"));
                        msg.miniVersion = cursor.getInt(cursor.getColumnIndex("miniVersion"));
                        msg.extra1 = cursor.getString(cursor.getColumnIndex("extra1"));
                        msg.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
                        msg.friendId = cursor.getString(cursor.getColumnIndex("sid"));

                        resultList.add(msg);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", queryUnpayMsg" + " resultList : " + resultList.toString());
        } finally {
            if (cursor != null) {

                cursor.close();
            }
        }
        return resultList;
    }


}
