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
import com.cmcm.letter.data.RedunDataCleaner;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.user.account.AccountInfo;
import com.ralviria.recordlib.service.util.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MsgContentManager extends BaseManager {
    private static volatile MsgContentManager instance;
    private final SparseArray<Long> lastOnlineTimes = new SparseArray<Long>();
    // ================== 数据库表操作 ==================

    /**
     * 创建表
     */
    public static void createTable(SQLiteDatabase db) {
        LogHelper.d("MsgContent:DB","create table = "+ DataDef.getTableName(1));
        db.execSQL("CREATE TABLE IF NOT EXISTS " + DataDef.getTableName(1) +
                "(_id integer primary key autoincrement,uid TEXT, msg TEXT, msg_type integer, extra TEXT, " +
                "type integer, status integer, send_status integer," +
                " local_time integer, online_time integer, time_display integer," +
                " version integer, miniVersion integer, extra1 TEXT, reserved TEXT);");

    }

    /**
     * 升级表
     */
    public static void upgradeTable(ArrayList<String> list, SQLiteDatabase db, int oldVersion, int newVersion) {
        if (db == null || list.isEmpty()) {
            return;
        }

        try {
            new StringBuilder(" oldVersion = ").append(oldVersion).append(" newVersion = ").append(newVersion);
            if (oldVersion == 1) {
                if (newVersion > oldVersion) {
                    for (String tableName : list) {
                        db.execSQL("ALTER TABLE " + tableName  + " ADD COLUMN version integer");
                        db.execSQL("ALTER TABLE " + tableName  + " ADD COLUMN miniVersion integer");
                        db.execSQL("ALTER TABLE " + tableName  + " ADD COLUMN extra1 TEXT");
                        db.execSQL("ALTER TABLE " + tableName  + " ADD COLUMN reserved TEXT");
                        LogHelper.d("MsgContent:DB","MsgContentManager on update!!! update table= " + tableName );
                    }
                }
            }
        } catch (Exception e) {
            dropTables(list, db);
            createTable(db);
            e.printStackTrace();
        }
    }

    private static void dropTables(ArrayList<String> list, SQLiteDatabase db) {
        try {
            for (String msgTableName : list) {
                db.execSQL("DROP TABLE " + msgTableName);
                LogHelper.d("MsgContent:DB","dropTable on table = " + msgTableName);
            }

        } catch (Exception e) {
            e.printStackTrace();
            new StringBuilder("dropTable MsgConent e == ").append(e);
        }
    }
    // ================== 基本信息 ==================

    public MsgContentManager() {
        super("content://com.live.royal.letter.data.database/msgrecord");
        initSqliteHelper();
    }

    public static MsgContentManager getInstance() {
        if (instance == null) {
            synchronized (MsgContentManager.class) {
                if (instance == null) {
                    instance = new MsgContentManager();
                }
            }
        }

        return instance;
    }

    // ================== 业务实现 ==================

    /**
     * 插入一条消息并刷新会话与用户信息
     */
    public final boolean addMessage(UserInfo userInfo, BaseMessage msg) {
        logMessage(DataUtil.describeMessage(userInfo, msg) + " : addMsgAndRefreshUserInfo.");

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            logMessage(DataUtil.describeMessage(userInfo, msg) + " : addMsgAndRefreshUserInfo db null.");
            return false;
        }

        try {
            if(!AccountInfo.isSystemType(userInfo.userType)){
                if(!RedunDataCleaner.getInstance().containsChatter(userInfo.userId)){
                    int count = getMsgCount(userInfo.userId);
                    if(count >= 1000){
                        RedunDataCleaner.getInstance().addChatter(userInfo.userId,userInfo.userType);
                    }
                }
            }

            ContentValues values = new ContentValues();
            values.put("uid", msg.friendId);
            values.put("msg", msg.msgText);
            values.put("status", msg.msgStatus);
            values.put("local_time", msg.msgLocalTime != 0 ? msg.msgLocalTime : System.currentTimeMillis());
            values.put("online_time", msg.msgOnlineTime);
            values.put("type", msg.sendOrReceive);
            values.put("msg_type", msg.type);
            values.put("extra", msg.extra);
            values.put("send_status",msg.sendStatus);
            values.put("version",msg.version);
            values.put("miniVersion",msg.miniVersion);
            values.put("extra1",msg.extra1);
            values.put("reserved",msg.reserved);

            long[] displays = getLastDisplayTimes(userInfo.userId);
            // 与上一条显示时间的消息间隔不足15分钟时不显示时间
            if (displays[1] == 0 || msg.msgOnlineTime - displays[1] >= 900000L) {
                values.put("time_display", 1);
                cacheLastOnlineTime(userInfo.userId, msg.msgOnlineTime);
            } else {
                values.put("time_display", 0);
                if (displays[0] != 1) {
                    cacheLastOnlineTime(userInfo.userId, displays[1]);
                }
            }
            if (db.insert(DataDef.getTableName(1), values) >= 1) {
                logMessage(DataUtil.describeMessage(userInfo, msg) + " : addMsgAndRefreshUserInfo insert success.");

                if (msg.type != 18 && msg.type != 36) {
                    ConversationManager.getInstance().addConversation(userInfo);
                    AccountDataManager.getInstance().addAccountData(userInfo);
                }

                if (!isFirstMediaTipShown() && isNotifiableMessage(msg)) {
                    WrapperDatabase dbT = getWrapperDatabase();
                    if (dbT != null) {
                        try {
                            ContentValues valueTip = new ContentValues();
                            valueTip.put("uid", msg.friendId);
                            valueTip.put("msg", msg.msgText);
                            valueTip.put("status", msg.msgStatus);
                            valueTip.put("local_time", msg.msgLocalTime != 0 ? msg.msgLocalTime + 1 : System.currentTimeMillis());
                            valueTip.put("online_time", msg.msgOnlineTime + 1);
                            valueTip.put("type", msg.sendOrReceive);
                            valueTip.put("msg_type", 43);
                            valueTip.put("extra", msg.extra);
                            valueTip.put("send_status", msg.sendStatus);

                            valueTip.put("version",msg.version);
                            valueTip.put("miniVersion",msg.miniVersion);
                            valueTip.put("extra1",msg.extra1);
                            valueTip.put("reserved",msg.reserved);

                            dbT.insert(DataDef.getTableName(1), valueTip);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    setFirstMediaTipShown();
                }


                return true;
            } else {
                logMessage(DataUtil.describeMessage(userInfo, msg) + " : addMsgAndRefreshUserInfo insert failure.");

                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage(DataUtil.describeMessage(userInfo, msg) + " : Exception " + e.getMessage() + ", addMsgAndRefreshUserInfo baseMessage " + msg.toString() + ", userInfo " + userInfo.toString());
            return false;
        }
    }

    public final void cacheLastOnlineTime(String rid, long onlineTime) {
        if (TextUtils.isEmpty(rid) || onlineTime == 0) {
            return;
        }

        int hashUid = rid.hashCode();

        synchronized (lastOnlineTimes) {
            int index = lastOnlineTimes.indexOfKey(hashUid);

            if (index < 0) {
                if (lastOnlineTimes.size() >= 2000) {
                    lastOnlineTimes.removeAt(0);
                }

                lastOnlineTimes.put(hashUid, onlineTime);
            } else {
                lastOnlineTimes.setValueAt(index, onlineTime);
            }
        }
    }

    public final long[] getLastDisplayTimes(String rid) {
        long[] values = new long[2];

        synchronized (lastOnlineTimes) {
            if (lastOnlineTimes.size() > 0) {
                Long onlineTime = lastOnlineTimes.get(rid.hashCode());

                if (onlineTime != null) {
                    values[1] = onlineTime;

                    if (values[1] != 0) {
                        values[0] = 1;
                        return values;
                    }
                }
            }
        }

        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return values;
        }

        Cursor cursor = null;

        try {
            String[] columns = {"MAX(online_time)"};

            cursor = db.query(DataDef.getTableName(1), columns, "uid=? AND time_display=?", new String[]{rid, "1"}, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    values[1] = cursor.getLong(0);
                    values[0] = 0;
                }

                return values;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getLastRerodDisplayOnlineTime userId : " + rid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return values;
    }

    public static boolean trimRedundantMsg(int totalTalkSize, String uid){
        try {
            if(TextUtils.isEmpty(uid)){
                return false;
            }
            SQLiteDatabase db = getSqliteDatabase();
            if (db == null) {
                return false;
            }
            int delSize = 0;
            if(totalTalkSize > 999){
                delSize = totalTalkSize - 1000 + 1;
            }

            if(delSize > 0){
                StringBuilder builder = new StringBuilder();
                builder.append("DELETE FROM ")
                        .append(DataDef.getTableName(1))
                        .append(" WHERE ")
                        .append("_id")
                        .append(" IN (")
                        .append("SELECT ")
                        .append("_id")
                        .append(" FROM ")
                        .append(DataDef.getTableName(1))
                        .append(" WHERE ")
                        .append("uid=?")
                        .append(" ORDER BY + ")
                        .append("local_time")
                        .append(" ASC LIMIT 0, ")
                        .append(String.valueOf(delSize))
                        .append(")");
                db.execSQL(builder.toString(), new Object[]{uid});
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", resolveRedundantMsg userId : " + uid);
            return false;
        }

    }

    public final int getMsgCount(String uid) {
        int count = 0;
        if (uid == null || TextUtils.isEmpty(uid)) {
            return count;
        }
        WrapperDatabase database = getWrapperDatabase();
        if (database == null) {
            return count;
        }

        Cursor cursor = null;
        try {
            String[] columns = {"COUNT(*)"};
            cursor = database.query(DataDef.getTableName(1), columns, "uid=?", new String[]{uid}, null);

            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    count = cursor.getInt(0);
                }
                return count;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", checkUnFollowMsgLimit userId : " + uid);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return count;
    }

    public final boolean addMsgBatch(List<BaseMessage> msgList) {
        WrapperDatabase database = getWrapperDatabase();

        if (database == null) {
            return false;
        }

        try {
            ContentValues[] valuesArray = new ContentValues[msgList.size()];

            for (int i = 0; i < msgList.size(); i++) {
                BaseMessage msg = msgList.get(i);

                valuesArray[i] = new ContentValues();
                valuesArray[i].put("uid", msg.friendId);
                valuesArray[i].put("msg", msg.msgText);
                valuesArray[i].put("status", msg.msgStatus);
                valuesArray[i].put("local_time", msg.msgLocalTime);
                valuesArray[i].put("online_time", msg.msgOnlineTime);
                valuesArray[i].put("type", msg.sendOrReceive);
                valuesArray[i].put("msg_type", msg.type);
                valuesArray[i].put("extra", msg.extra);
                valuesArray[i].put("send_status", msg.sendStatus);
                valuesArray[i].put("time_display", msg.needDisplayTime);
                valuesArray[i].put("version",msg.version);
                valuesArray[i].put("miniVersion",msg.miniVersion);
                valuesArray[i].put("reserved",msg.reserved);
                valuesArray[i].put("extra1",msg.extra1);
            }

            if (database.bulkInsert(DataDef.getTableName(1), valuesArray)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", addMsgBatchAndRefreshUserInfo list : " + msgList.toString());
        }

        return false;
    }

    public final MessageRecord getMsgPage(String uid,int msgType, int pageSize,int pageOffset) {
        String tag  = String.format("getMsgPage uid[%s] msgType[%d] msgStatus[%b] pageSize[%d] offset[%d]",
                uid,-1,msgType,pageSize,pageOffset);
        logMessage("start " + tag);
        MessageRecord record = new MessageRecord();
        Set<String> userMap = new HashSet<>(pageSize);

        ArrayList<BaseMessage> msgList = new ArrayList<>(pageSize);
        String latestText = "";
        WrapperDatabase database = getWrapperDatabase();

        if (database == null) {
            LogHelper.d("MsgContent:DB", "getMsgPage db null");
            return record;
        }

        Cursor cursor = null;
        try {
            boolean hasAccount = !TextUtils.isEmpty(uid);
            int argCount = hasAccount? 1:0;
            if(msgType != -1){
                argCount ++;
            }
            StringBuilder selection = new StringBuilder();
            String[] selectionArgs = new String[argCount];
            int index = 0;
            if(hasAccount){
                selection.append("uid").append(" =? ");
                selectionArgs[index++] = uid;
                if(argCount > 1){
                    selection.append(" AND ");
                }
            }
            if(msgType!= -1){
                selection.append("status").append( " =? ");
                selectionArgs[index] = String.valueOf(msgType);
            }
            String order;
            if(pageSize <= 0 && pageOffset <= 0){
                order = "local_time" + " DESC";
            }else{
                order = "local_time" + " DESC" + " LIMIT " + pageSize + " OFFSET " + pageOffset;
            }

            cursor = database.query(DataDef.getTableName(1), null, selection.toString(), selectionArgs,order);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        BaseMessage msg = new BaseMessage();

                        msg.friendId = cursor.getString(cursor.getColumnIndex("uid"));
                        msg.msgText = cursor.getString(cursor.getColumnIndex("msg"));
                        msg.sendOrReceive = cursor.getInt(cursor.getColumnIndex("type"));
                        msg.msgStatus = cursor.getInt(cursor.getColumnIndex("status"));
                        msg.msgLocalTime = cursor.getLong(cursor.getColumnIndex("local_time"));
                        msg.msgOnlineTime = cursor.getLong(cursor.getColumnIndex("online_time"));
                        msg.type = cursor.getInt(cursor.getColumnIndex("msg_type"));
                        msg.extra = cursor.getString(cursor.getColumnIndex("extra"));
                        msg.sendStatus = cursor.getInt(cursor.getColumnIndex("send_status"));
                        msg.needDisplayTime = cursor.getInt(cursor.getColumnIndex("time_display"));

                        msg.version = cursor.getInt(cursor.getColumnIndex("version"));
                        msg.miniVersion = cursor.getInt(cursor.getColumnIndex("miniVersion"));
                        msg.reserved = cursor.getString(cursor.getColumnIndex("reserved"));
                        msg.extra1 = cursor.getString(cursor.getColumnIndex("extra1"));

                        msgList.add(msg);
                        userMap.add(msg.friendId);

                        if (TextUtils.isEmpty(latestText)){
                            latestText = msg.msgText;
                        }

                    } while (cursor.moveToNext());
                }
            } else {
                LogHelper.d("MsgContent:DB", "getMsgPage cursor null");
                return record;
            }
        } catch (Exception e) {
            logMessage("Exception = " + e.getMessage() + ", getMsgPage record = "+record.toString());
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!TextUtils.isEmpty(latestText) && latestText.length() > 1) {
            latestText = latestText.substring(0, 1);
        }
        logMessage(tag+": msg size = " + msgList.size() +", latestText = "+latestText);
        List<UserInfo> userInfoList = ConversationManager.getInstance().getConversationAndAccountList(new ArrayList<String>(userMap), -1, true, -1, -1);
        HashMap<String,UserInfo> userInfoMap = null;
        if(!userInfoList.isEmpty()){
            int len = userInfoList.size();
            userInfoMap = new HashMap<>(len);
            for(int i = 0;i < len;i++){
                UserInfo info = userInfoList.get(i);
                userInfoMap.put(info.userId, userInfoList.get(i));
            }
        }
        record.userMaps = userInfoMap;
        record.msgList = msgList;

        logMessage("end " + tag);
        return record;
    }

    /**
     * 分类获取未读信件总数
     */
    public final int getUnReadMsgTotal(int loadMode) {
        if (loadMode == -1) {
            return getUnReadMsgNum();
        }
        int totalNumber = 0;
        boolean isFollow = loadMode == 1;
        int limit = 100;
        int offset = 0;
        List<String> uids = new ArrayList<>();

        List<UserInfo> list;
        do {
            uids.clear();
            list = ConversationManager.getInstance().getConversationAndAccountList(null, isFollow ? 1 : 0, false, limit, offset);
            offset += limit;

            if (!list.isEmpty()) {

                for (UserInfo info : list) {
                    uids.add(info.userId);
                }
                List<DataController.UnReadMsgInfo> countMap = getUnReadMsgCountBatch(uids);
                for(DataController.UnReadMsgInfo info:countMap){
                    totalNumber += info.unreadCount;
                }
            }
        } while (!list.isEmpty());

        return totalNumber;
    }

    private int getUnReadMsgNum() {
        WrapperDatabase database = getWrapperDatabase();
        if (database == null) {
            return 0;
        }

        int count = 0;
        Cursor cursor = null;
        try {
            cursor = database.query(DataDef.getTableName(1), null, "status =? ", new String[]{"" + 2 }, null);
            if (cursor == null) {
                return 0;
            }
            count = cursor.getCount();
            return count;
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getUnReadMsgNum");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    private boolean markMsgRead(List<String> uids) {
        WrapperDatabase db = getWrapperDatabase();
        boolean writeSuc = false;
        if (db == null) {
            return writeSuc;
        }
        try {
            for(String uid :uids){
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("status", 1);
                int count = db.update(DataDef.getTableName(1), values, "uid=?", new String[]{uid});
                writeSuc |= count > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateMsgStatus userIds : " + uids.toString());
        }
        return writeSuc;
    }

    public final void updateExtra1(Parcelable obj) {
        WrapperDatabase database = getWrapperDatabase();
        if (database == null) {
            return;
        }

        String uid;
        String extra1;
        String time;
        if (obj instanceof LetterMsg) {
            LetterMsg msgObj = (LetterMsg) obj;
            uid = msgObj.sid;
            extra1 = msgObj.extra1;
            time = msgObj.time;
        } else if (obj instanceof LetterChatInfo) {
            LetterChatInfo msgObj = (LetterChatInfo) obj;
            uid = msgObj.postionType == 0? msgObj.rid:msgObj.sid;
            extra1 = msgObj.extra1;
            time  = msgObj.severTime + "";
        }else{
            return;
        }

        ContentValues contentValue = new ContentValues();
        contentValue.put("extra1", extra1);
        try {
            database.update(DataDef.getTableName(1), contentValue, "uid=? AND online_time=?", new String[]{uid,String.valueOf(time)});
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", updateExtra1 contentValue : " + contentValue.toString());
        }
    }


    /**
     * 分页查询
     */
    public final ArrayList<DataController.UnReadMsgInfo> getUnReadMsgPage(int pageSize, int pageOffset) {
        ArrayList<String> userIds = new ArrayList<>();
        ArrayList<DataController.UnReadMsgInfo> lettersMap = new ArrayList<>();
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return lettersMap;
        }
        Cursor cursor = null;

        String limit = "";
        if (pageSize > 0 || pageOffset > 0) {
            limit = " LIMIT " + pageSize + " OFFSET " + pageOffset;
        }
        try {
            String[] columns = {"uid","online_time","COUNT(*)"};
            cursor = db.query(DataDef.getTableName(1), columns, "status =? GROUP BY uid" + limit, new String[]{ "" + 2 }, null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        DataController.UnReadMsgInfo info = new DataController.UnReadMsgInfo();
                        info.userId = cursor.getString(0);
                        info.lastTime = cursor.getLong(1);
                        info.unreadCount = cursor.getInt(2);
                        userIds.add(info.userId);
                        lettersMap.add(info);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getUnReadMsgPage list : " + lettersMap.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if(userIds.isEmpty() || lettersMap.isEmpty()){
            return lettersMap;
        }
        DataController.UnReadMsgInfo info ;
        for (UserInfo userInfo : ConversationManager.getInstance().getConversationAndAccountList(userIds, -1, false, -1, -1)) {
            info = lettersMap.get(userIds.indexOf(userInfo.userId));
            if (info != null) {
                info.msgType = userInfo.userType;
            }
        }
        return lettersMap;
    }

    public final ArrayList<DataController.UnReadMsgInfo> getUnReadMsgCountBatch(List<String> uids){
        ArrayList<DataController.UnReadMsgInfo> lettersMap = new ArrayList<>();
        if(uids == null || uids.isEmpty()){
            return lettersMap;
        }
        WrapperDatabase db = getWrapperDatabase();
        if (db == null) {
            return lettersMap;
        }
        List<String> mUids = new ArrayList<>(uids.size());
        mUids.addAll(uids);
        DataController.UnReadMsgInfo info;
        Cursor cursor = null;
        try {
            List<String> placeholders = new ArrayList<>();
            List<String> args = new ArrayList<>();
            for(String uid: uids){
                args.add(uid);
                placeholders.add("?");
            }
            args.add(0,"2");
            String placeholdersJoined = TextUtils.join(",", placeholders);
            String[] columns = {"uid","online_time","COUNT(*)"};
            cursor = db.query(DataDef.getTableName(1), columns, "status =? AND uid in (" + placeholdersJoined + ") GROUP BY uid", args.toArray(new String[args.size()]), null);
            if (cursor != null) {
                if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        info = new DataController.UnReadMsgInfo();
                        info.userId = cursor.getString(0);
                        info.lastTime = cursor.getLong(1);
                        info.unreadCount = cursor.getInt(2);
                        lettersMap.add(info);
                        mUids.remove(info.userId);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getUnReadMsgCountBatch userIds : " + uids.toString());
        }finally {
            if (cursor != null) {
                cursor.close();
            }
            if(!mUids.isEmpty()){
            //有没数据的放到列表后面
                for(String uid:mUids){
                    info = new DataController.UnReadMsgInfo();
                    info.userId = uid;
                    info.unreadCount = 0;
                    info.lastTime = System.currentTimeMillis();
                    lettersMap.add(info);
                }
            }
        }
        return lettersMap;
    }

    /**
     * 分类对信件做已读标记
     */
    public final boolean markConversationsRead(List<String> uids,Integer msgType) {
        List<String> userIdsBatch = new ArrayList<>();
        boolean writeSuc = false;
        List<UserInfo> list;

        if(uids == null || uids.isEmpty()){
            int loadMode = msgType == null ? 3:msgType;
            int i = 0;
            do {
                list = ConversationManager.getInstance().getConversationAndAccountList(null, loadMode, false, 100, i);
                i = i + 100;

                if (!list.isEmpty()) {
                    userIdsBatch.clear();
                    for (UserInfo info : list) {
                        userIdsBatch.add(info.userId);
                    }
                    writeSuc |= markMsgRead(userIdsBatch);
                }
            } while (!list.isEmpty());
        }else{
            writeSuc = this.markMsgRead(uids);
        }
        return writeSuc;
    }

    /**
     * 删除接口
     *
     * @param clearAll 是否将会话一并清空
     */
    public final int deleteMsgs(List<String> uids, boolean clearAll) {
        WrapperDatabase database = getWrapperDatabase();
        if (database == null) {
            return 0;
        }

        int deleteCount = 0;

        if (uids == null || uids.isEmpty()) {
            deleteCount = database.delete(DataDef.getTableName(1), null, null);

            synchronized (lastOnlineTimes) {
                lastOnlineTimes.clear();
            }
        } else {
            for (String uid : uids) {
                deleteCount += database.delete(DataDef.getTableName(1), "uid=?", new String[]{uid});

                synchronized (lastOnlineTimes) {
                    lastOnlineTimes.remove(uid.hashCode());
                }
            }
        }

        if (clearAll) {
            ConversationManager.getInstance().deleteConversations(uids);
        } else {
            ConversationManager.getInstance().resetLastMessage(uids);
        }

        return deleteCount;
    }

    /**
     * 判断是否已经发送过问候信
     */
    public final boolean hasGreetLetter(String sendId, int letterType) {
        WrapperDatabase database = getWrapperDatabase();
        if (database == null) {
            return false;
        }
        Cursor cursor = null;
        try {
            String[] columns = {"msg"};
            String selection = "uid =? AND msg_type= ? AND (msg_type= ? OR msg_type= ?)";
            String[] selectionArgs = {sendId, String.valueOf(letterType), "2", "3"};
            cursor = database.query(DataDef.getTableName(1), columns, selection, selectionArgs, null);
            if (cursor != null) {
                return cursor.getCount() > 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", queryGreetLetterExists sendId : " + sendId + ", letterType : " + letterType);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * 查询每个会话中 type 为 2 的最新消息时间及消息类型
     */
    public final ArrayList<BaseMessage> getLatestMsgTime(List<String> uids){
        if(uids == null || uids.isEmpty()){
            return null;
        }
        WrapperDatabase mDb = getWrapperDatabase();
        if (mDb == null) {
            return null;
        }
        ArrayList<BaseMessage> msgList = new ArrayList<BaseMessage>();
        Cursor mCursor = null;
        try {
            List<String> placeholders = new ArrayList<>();
            for (String uid : uids) {
                placeholders.add("?");
            }
            mCursor = mDb.query(DataDef.getTableName(1),
                    new String[]{"uid","MAX(online_time)", "msg_type"},
                     "uid IN (" + TextUtils.join(",", placeholders) + ") AND type = 2 GROUP BY uid",
                    uids.toArray(new String[uids.size()]), null);
            if (mCursor == null) {
                return msgList;
            }
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    BaseMessage msg = new BaseMessage();
                    msg.friendId = mCursor.getString(0);
                    msg.msgOnlineTime = mCursor.getLong(1);
                    msg.type = mCursor.getInt(2);
                    msgList.add(msg);
                } while (mCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
            logMessage("Exception : " + e.getMessage() + ", getLatestMsgTime uids : " + uids.toString());
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
            return msgList;
        }
    }
}
