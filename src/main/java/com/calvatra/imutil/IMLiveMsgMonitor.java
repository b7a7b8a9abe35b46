/*
 * Gathers per-room reception statistics for a fixed set of live message types and sends them as
 * analytics events. onChatroomChanged selects the room (anchor id, room id, channel 1 or 2) and
 * first reports and resets any different valid room. The two onReceivedObject overloads reduce
 * Rong and CMIM messages to onReceivedContent, which counts a type only when the sender equals the
 * room id. The first live-stat message after a reset also yields one delay event. Leaving the room
 * or switching rooms sends one event per table row, then clears and reseeds the table; shared
 * state is guarded by the singleton's monitor.
 */
package com.calvatra.imutil;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.NetTimeHelper;
import com.cmcm.cmim.CMIMCore;
import com.cmcm.cmim.CMIMJsonHelper;
import com.cmcm.cmim.CMIMMsg;
import com.calvatra.immsgmodel.LiveStatMsgContent;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMLiveMsgMonitor {

    /**
     * One row per monitored type. No method here writes msgdir, netchange, connchange, msgsuccess
     * or msgfaile, so they are reported as 0.
     */
    public static class IMLiveMsgMonitorData {
        public byte msgsys; //消息通道(1自建IM,2融云)
        public byte msgdir; //消息方向
        public String msguid = null; //主播id
        public String msgvid = null; //房间id
        public String msgtype = null; //消息类型

        public long msgbegin = 0; //开始时间
        public long msgend = 0; //结束时间
        public long msgdur = 0; //开始-结束 时间差

        public long utcdiff = 0; //网络时间与本地时间之差 (ms)

        public long firststime = 0; //第一个消息服务器时间
        public long firstrtime = 0; //第一个消息接收时间
        public long laststime = 0; //最后一个消息服务器时间
        public long lastrtime = 0; //最后一个消息接收时间

        public int netchange = 0; //网络变化
        public int connchange = 0; //主动重连次数
        public int msgtotal = 0; //总消息数
        public int msgsuccess = 0; //发送成功消息数
        public int msgfaile = 0; //发送失败消息数
        public long msgall = 0; //消息通道总消息数
    }
    /**
     * Rows are created by addDefaultMonitor and read and updated only while holding this object's
     * monitor.
     */
    List<IMLiveMsgMonitorData> mTable = new ArrayList<>();
    /**
     * Per-channel totals from addReceivedTotal; reset on room change and clear, then copied into
     * msgall according to each row's msgsys.
     */
    private volatile long mCMIMReceiveAll = 0;
    private volatile long mRCIMReceiveAll = 0;

    private int mSYS = 0; //1自建IM,2融云
    private String mUID = null;
    private String mRID = null;
    private long mUTCDiff = 0;
    /**
     * Limits the delay event to one until the room is left or the state is cleared.
     */
    private boolean mUTCReported = false;

    /**
     * Private, so sharedInstance is the only way in; the table is seeded before first use.
     */
    private IMLiveMsgMonitor() {
        addDefaultMonitor();
    }

    private static volatile IMLiveMsgMonitor singleton;

    /**
     * Double-checked locking on a volatile field.
     */
    public static IMLiveMsgMonitor sharedInstance() {
        if (singleton == null) {
            synchronized (IMLiveMsgMonitor.class) {
                if (singleton == null) {
                    singleton = new IMLiveMsgMonitor();
                }
            }
        }

        return singleton;
    }

    /**
     * Valid only when the channel is 1 or 2 and both ids are non-empty. Example: mSYS 2, uid "a",
     * rid "" gives true.
     */
    public boolean invalid() {
        boolean ret = true;
        synchronized (this) {
            if (1 == mSYS || 2 == mSYS) {
                if (mUID == null || mUID.isEmpty()) {
                    ret = true;
                } else if (mRID == null || mRID.isEmpty()) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = true;
            }
        }
        return ret;
    }

    /**
     * Eight rows; payloads are matched exactly and case-sensitively against msgtype, so
     * "app:pkgamematchmsg" and "calvatra:pkgamematchmsg" are counted separately and unlisted types
     * are ignored.
     */
    private void addDefaultMonitor() {
        IMLiveMsgMonitorData data = new IMLiveMsgMonitorData();
        data.msgtype = "app:joinchatroommsgcontent";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:giftmsgcontent";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:starmsgcontent";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:danmakumsgcontent";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:pkgamematchmsg";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:pkgameallreadymsg";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "app:pkgamegameendymsg";
        mTable.add(data);

        data = new IMLiveMsgMonitorData();
        data.msgtype = "calvatra:pkgamematchmsg";
        mTable.add(data);
    }

    /**
     * Rebuilds the rows with zeroed fields, so invalid() stays true until the next
     * onChatroomChanged.
     */
    public void clear() {
        synchronized (this) {
            mSYS = 0;
            mUID = null;
            mRID = null;
            mCMIMReceiveAll = 0;
            mRCIMReceiveAll = 0;
            mUTCReported = false;

            mTable.clear();
            addDefaultMonitor();
        }
    }

    /**
     * Positive when the network clock is ahead of the device. Example: network 1,000 ms ahead
     * gives 1000.
     */
    public long getUTCDiff() {
        return NetTimeHelper.currentTime() - System.currentTimeMillis();
    }

    /**
     * Counts every message on the channel, not just monitored types; values other than 1 or 2 are
     * ignored.
     */
    public void addReceivedTotal(int sys /*1自建IM,2融云*/) {
        synchronized (this) {
            if (1 == sys) {
                ++mCMIMReceiveAll;
            } else if (2 == sys) {
                ++mRCIMReceiveAll;
            }
        }
    }

    /**
     * The delay is network time at receipt minus the tick in the message. Example: tick 5000,
     * network time 5300 gives "300"; both values must be positive.
     */
    public void onReceivedObject(Message msg, int sys /*1自建IM,2融云*/) {
        if (msg == null)
            return;
        MessageContent content = msg.getContent();
        if (!mUTCReported && content instanceof LiveStatMsgContent) {
            LiveStatMsgContent livestat = (LiveStatMsgContent)content;
            long utcTick = livestat.getNtpTick();
            if (utcTick > 0) {
                long bestTime = NetTimeHelper.currentTime();
                if (bestTime > 0) {
                    mUTCReported = true;
                    Map<String,String> map = new HashMap<String, String>();
                    map.put("imtype", String.valueOf(sys));
                    map.put("liveid2", ""+msg.getTargetId());
                    map.put("delaytime", ""+(bestTime - utcTick));

                    ApplicationDelegate.getDelegate().reportEvent("kewl_rongcloud_delaytime", map, true, true);
                }
            }
        }
        // Passes target id as sender, object name as payload, and Rong's sent and received times.
        onReceivedContent(msg.getTargetId(), msg.getObjectName(), msg.getSentTime(), msg.getReceivedTime(), sys);
    }

    /**
     * Only a type-20 message whose payload string is the live-stat name is parsed for the tick,
     * trying key "utcTick" and then "utctick".
     */
    public void onReceivedObject(CMIMMsg msg, int sys /*1自建IM,2融云*/) {
        if (msg == null || msg.isPayloadEmpty())
            return;
        if (!mUTCReported && msg.isType20() && "app:livestatmsgcontent".contentEquals(msg.getPayloadString())) {
            Map<String, String> kv = CMIMJsonHelper.parseToMap(msg.contentBytes);
            if (kv != null && !kv.isEmpty()) {
                String strTick = kv.get("utcTick");
                if (null == strTick) {
                    strTick = kv.get("utctick");
                }
                if (null != strTick && !strTick.isEmpty()) {
                    long utcTick = Long.parseLong(strTick);
                    if (utcTick > 0) {
                        long bestTime = NetTimeHelper.currentTime();
                        if (bestTime > 0) {
                            mUTCReported = true;
                            Map<String,String> map = new HashMap<String, String>();
                            map.put("imtype", String.valueOf(sys));
                            map.put("liveid2", ""+msg.sender);
                            map.put("delaytime", ""+(bestTime - utcTick));

                            ApplicationDelegate.getDelegate().reportEvent("kewl_rongcloud_delaytime", map, true, true);
                        }
                    }
                }
            }
        }
        // Server time comes from endTime and the receive time from the local clock.
        onReceivedContent(msg.sender, msg.getPayloadString(), msg.endTime, System.currentTimeMillis(), sys);
    }

    /**
     * Counts only when the sender equals the current room id, and only the first row whose type
     * matches. Example: gift messages at server times 100 and 250 give msgtotal 2, firststime 100,
     * laststime 250.
     */
    public void onReceivedContent(String sender, String payload, long serverTime, long receivedTime, int sys /*1自建IM,2融云*/) {
        if (sender == null || sender.isEmpty() || payload == null || payload.isEmpty())
            return;
        synchronized (this) {
            if (mRID == null || !sender.contentEquals(mRID)) {
                //未监控该直播间
                return;
            }
            if (mTable.isEmpty()) {
                return;
            }
            for (int i = 0; i < mTable.size(); ++i) {
                IMLiveMsgMonitorData data = mTable.get(i);
                if (!payload.contentEquals(data.msgtype))
                    continue;
                ++data.msgtotal;
                data.laststime = serverTime;
                // A non-positive receive time falls back to the local clock.
                data.lastrtime = (receivedTime <= 0 ? System.currentTimeMillis() : receivedTime);
                // The first times are kept once non-zero; a zero server time leaves firststime
                // open for the next message.
                if (0 == data.firststime)
                    data.firststime = data.laststime;
                if (0 == data.firstrtime)
                    data.firstrtime = data.lastrtime;
                break;
            }
        }
    }

    /**
     * Ignored when an id is empty or the channel is not 1 or 2. If the current room is valid and
     * the uid, rid or channel differs, the old room is reported and cleared first; an identical
     * triple returns without resetting anything.
     */
    public void onChatroomChanged(String newUid, String newRid, int newSys) {
        if (newUid == null || newUid.isEmpty() || newRid == null || newRid.isEmpty()) {
            return;
        }
        if (1 != newSys && 2 != newSys) {
            return;
        }
        if (!invalid()) {
            if (mUID == null || !newUid.contentEquals(mUID)) {
                report(true);
            } else if (mRID == null || !newRid.contentEquals(mRID)) {
                report(true);
            } else {
                if (newSys == mSYS) {
                    //前后房间未改变,防重
                    return;
                }
                report(true);
            }
        }
        // Start time for every row, taken before the lock so all rows share it.
        long tick = System.currentTimeMillis(); //开始时间
        synchronized (this) {
            mSYS = newSys;
            mUID = newUid;
            mRID = newRid;
            mCMIMReceiveAll = 0;
            mRCIMReceiveAll = 0;
            // Stamps each row with the new room and start time; the counters in the rows are not
            // reset here, only by report's clear.
            for (int i = 0; i < mTable.size(); ++i) {
                IMLiveMsgMonitorData data = mTable.get(i);
                data.msguid = mUID;
                data.msgvid = mRID;
                data.msgsys = (byte)mSYS;
                data.msgbegin = tick;
            }
        }
        CMIMCore.writeLogContent(true, "IM_LIVE_MSG_MONITOR_ROOM_CHANGED("+newSys+","+newUid+","+newRid+")");
    }

    /**
     * Only leaving the current room reports. With no room set, it simply re-arms the delay event;
     * another room id is ignored.
     */
    public void onLeaveChatroom(String liveid) {
        //离开该房间
        if (liveid == null || liveid.isEmpty()) {
            return;
        }
        synchronized (this) {
            if (mRID == null) {
                mUTCReported = false;
                return;
            }
            if (!liveid.contentEquals(mRID)) {
                return;
            }
            mUTCReported = false;
        }
        CMIMCore.writeLogContent(true, "IM_LIVE_MSG_MONITOR_ROOM_LEAVED("+mSYS+","+mUID+","+mRID+")");
        report(true);
    }

    /**
     * Skips when no valid room is set. The end time and clock offset are computed once, so all
     * rows share msgend and utcdiff. Example: begin 10000, end 70000 gives msgdur 60000.
     */
    private void report(boolean needPlusMsgTotal) {
        if (invalid())
            return;
        long tick = System.currentTimeMillis();
        long utcDiff = getUTCDiff();
        synchronized (this) {
            //上报数据
            for (int i = 0; i < mTable.size(); ++i) {
                IMLiveMsgMonitorData data = mTable.get(i);
                data.msgend = tick;
                data.msgdur = Math.abs(data.msgend - data.msgbegin); //开始-结束 时间差
                data.utcdiff = utcDiff;
                // msgall takes the total for the row's own channel.
                if (1 == data.msgsys) {
                    data.msgall = mCMIMReceiveAll;
                } else if (2 == data.msgsys) {
                    data.msgall = mRCIMReceiveAll;
                }
                realReport(data);
            }
            CMIMCore.writeLogContent(true, "IM_LIVE_MSG_MONITOR_REPORT_DATA("+mSYS+","+mUID+","+mRID+") COUNT("+mTable.size()+")");
            //clear
            if (needPlusMsgTotal)
                clear();
        }
    }

    /**
     * Each field is sent as a string; null ids become "null" through string concatenation.
     */
    private void realReport(IMLiveMsgMonitorData data) {
        if (data == null) {
            return;
        }
        Map<String,String> map = new HashMap<String, String>();
        map.put("msgsys", ""+data.msgsys);
        map.put("msgdir", ""+data.msgdir);
        map.put("msguid", ""+data.msguid);
        map.put("msgvid", ""+data.msgvid);
        map.put("msgtype", ""+data.msgtype);
        map.put("msgbegin", ""+data.msgbegin);
        map.put("msgend", ""+data.msgend);
        map.put("msgdur", ""+data.msgdur);
        map.put("utcdiff", ""+data.utcdiff);
        map.put("firststime", ""+data.firststime);
        map.put("firstrtime", ""+data.firstrtime);
        map.put("laststime", ""+data.laststime);
        map.put("lastrtime", ""+data.lastrtime);
        map.put("netchange", ""+data.netchange);
        map.put("connchange", ""+data.connchange);
        map.put("msgtotal", ""+data.msgtotal);
        map.put("msgsuccess", ""+data.msgsuccess);
        map.put("msgfaile", ""+data.msgfaile);
        map.put("msgall", ""+data.msgall);
        ApplicationDelegate.getDelegate().reportEvent("kewl_im_live_msg_monitor",
                map, true, false);
    }

}
