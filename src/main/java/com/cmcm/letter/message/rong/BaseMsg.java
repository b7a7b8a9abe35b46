/*
 * Holds the fields common to private and group IM messages and moves them across a Parcel and into
 * copies. The Parcel constructor and writeToParcel handle the same fields in the same order, and
 * copyTo duplicates them with fresh mutable holders. Sending starts with bindUser and then goes
 * either through an HTTP room chat request, whose reply ServerCallback turns into result codes, or
 * through the dispatcher's letter path. Both paths end in send() for code 262 or setSendState for
 * other codes, and GroupMsg overrides those steps to persist each one.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.RoomChatMessage;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.live.utils.CommonConflict;
import com.ralviria.recordlib.service.util.LogHelper;

import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseMsg extends AbstractMsg implements Parcelable, Sendable, Transferable {

    // 发送方用户ID
    public String sid;
    // 接收方用户ID
    public String rid;
    // 发送方昵称
    public String uname;
    public int level;
    public int age;
    public String sex;
    public String face;
    public int verify;
    // 双方关系
    public int relation;
    public int ridSendToSid;
    // 在线/离线状态
    public int offOn;
    public int redDot;
    // 消息类型
    public int type;
    // 消息内容
    public String content;
    public boolean isCost;
    public int isHiddenNotify;
    // 消息时间戳
    public String time = "0";
    /**
     * Wall-clock time of local receipt, set in receiveMessage; unlike time, it is kept as a
     * number.
     */
    public long localTime;
    // 消息版本号
    public int version;
    public int miniversion;
    // 附加信息
    public String extra;
    public String extra1;
    // 消息处理状态
    public int readState;
    // 标记是否被取消
    public AtomicBoolean cancelled = new AtomicBoolean(false);
    // worn_badge
    public String wornBadge;
    // inbubble
    public int inBubble;
    public String extraTag;
    // 家族id
    public String primeFamilyId;
    public int flags;

    // 群属性
    public String gid;
    public String gname;
    public String gicon;
    // 消息接收方在群内的角色
    public int role;
    // 是否@所有人
    public boolean atAll;
    // @用户列表
    public List<String> atUserIds;

    public BaseMsg() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, and a new field must go at the
     * same position in both, or every later field is read shifted.
     */
    public BaseMsg(Parcel in) {
        gid = in.readString();
        gname = in.readString();
        gicon = in.readString();
        role = in.readInt();
        // Booleans travel as ints: 1 means true and any other value means false.
        atAll = in.readInt() == 1;
        atUserIds = in.createStringArrayList();
        sid = in.readString();
        rid = in.readString();
        uname = in.readString();
        level = in.readInt();
        age = in.readInt();
        sex = in.readString();
        face = in.readString();
        verify = in.readInt();
        relation = in.readInt();
        ridSendToSid = in.readInt();
        offOn = in.readInt();
        redDot = in.readInt();
        type = in.readInt();
        content = in.readString();
        isHiddenNotify = in.readInt();
        time = in.readString();
        localTime = in.readLong();
        isCost = (in.readInt() == 1);
        extra = in.readString();
        extra1 = in.readString();
        version = in.readInt();
        miniversion = in.readInt();
        readState = in.readInt();
        cancelled.set(in.readInt() == 1);
        wornBadge = in.readString();
        inBubble = in.readInt();
        extraTag = in.readString();
        primeFamilyId = in.readString();
        flags = in.readInt();
    }

    /**
     * Takes the server's sent time when it is nonzero; otherwise time keeps its prior value, which
     * is "0" for a fresh message. It then stamps localTime and fills display content before
     * logging.
     */
    public void receiveMessage(Message message) {
        long sentTime = message.getSentTime();
        if (sentTime != 0) {
            time = "" + sentTime;
        }
        localTime = System.currentTimeMillis();
        MessageTools.fillDisplayContent(this);
        logDebug(DataUtil.baseMsgKey(this) + " : onReceiveMessage");
    }

    /**
     * Joins time and content with no separator: time "123" and content "hi" give "123hi", and a
     * null content appends the text null.
     */
    public final String getMessageKey() {
        StringBuilder builder = new StringBuilder();
        builder.append(time);
        builder.append(content);
        return builder.toString();
    }

    /**
     * The order must mirror the Parcel constructor; GroupMsg calls this through super, so only
     * these base fields are written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeString(gid);
        dest.writeString(gname);
        dest.writeString(gicon);
        dest.writeInt(role);
        dest.writeInt(atAll ? 1 : 0);
        dest.writeStringList(atUserIds);
        dest.writeString(sid);
        dest.writeString(rid);
        dest.writeString(uname);
        dest.writeInt(level);
        dest.writeInt(age);
        dest.writeString(sex);
        dest.writeString(face);
        dest.writeInt(verify);
        dest.writeInt(relation);
        dest.writeInt(ridSendToSid);
        dest.writeInt(offOn);
        dest.writeInt(redDot);
        dest.writeInt(type);
        dest.writeString(content);
        dest.writeInt(isHiddenNotify);
        dest.writeString(time);
        dest.writeLong(localTime);
        dest.writeInt(isCost ? 1 : 0);
        dest.writeString(extra);
        dest.writeString(extra1);
        dest.writeInt(version);
        dest.writeInt(miniversion);
        dest.writeInt(readState);
        // cancelled is flattened to 1 or 0 and restored into the existing AtomicBoolean on read.
        dest.writeInt(cancelled.get() ? 1 : 0);
        dest.writeString(wornBadge);
        dest.writeInt(inBubble);
        dest.writeString(extraTag);
        dest.writeString(primeFamilyId);
        dest.writeInt(flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        StringBuilder info = new StringBuilder();
        // The raw content, extras and the shared sender and receiver lists are included only when
        // CommonConflict.isDebug is set.
        if (CommonConflict.isDebug) {
            info.append(", content='");
            info.append(content);
            info.append('\'');
            info.append(", extra='");
            info.append(extra);
            info.append('\'');
            info.append(", extra1='");
            info.append(extra1);
            info.append('\'');
            info.append(", role=");
            info.append(role);
            info.append(", atAll=");
            info.append(atAll);
            info.append(", atUserIds=");
            info.append(atUserIds);
            info.append(", uname='");
            info.append(uname);
            info.append('\'');
            info.append(", level=");
            info.append(level);
            info.append(", age=");
            info.append(age);
            info.append(", sex='");
            info.append(sex);
            info.append('\'');
            info.append(", face='");
            info.append(face);
            info.append('\'');
            info.append(", verify=");
            info.append(verify);
            info.append(", ridSendToSid=");
            info.append(ridSendToSid);
            info.append(", offOn=");
            info.append(offOn);
            info.append(", redDot=");
            info.append(redDot);
            info.append(", isHiddenNotify=");
            info.append(isHiddenNotify);
            info.append(", isCost=");
            info.append(isCost);
            info.append(", readState=");
            info.append(readState);
            info.append(", isCancelled=");
            info.append(cancelled);
            info.append(", worn_badge=");
            info.append(wornBadge);
            info.append(", inbubble=");
            info.append(inBubble);
            info.append(", receivers=");
            info.append(receivers);
            info.append(", senders=");
            info.append(senders);
            info.append(", prime_family_id=");
            info.append(primeFamilyId);
        }
        // Outside the debug part only the first character of content is shown; null or empty
        // content gives an empty string.
        String partContent = "";
        if (content != null && content.length() > 0) {
            partContent = content.substring(0, 1);
        }
        // info starts with ", " so it joins straight after miniversion; it is empty when not
        // debugging.
        return "BaseMsg{" +
                "gid='" + gid + '\'' +
                ", gname='" + gname + '\'' +
                ", gicon='" + gicon + '\'' +
                ", sid='" + sid + '\'' +
                ", rid='" + rid + '\'' +
                ", relation=" + relation +
                ", type=" + type +
                ", partContent=" + partContent +
                ", time='" + time + '\'' +
                ", localTime=" + localTime + '\'' +
                ", version=" + version +
                ", miniversion=" + miniversion + info +
                '}';
    }

    // 复制消息字段到目标消息
    protected final void copyTo(BaseMsg target) {
        target.gid = gid;
        target.gname = gname;
        target.gicon = gicon;
        target.role = role;
        target.atAll = atAll;
        // The mention list is rebuilt so that later edits to either message's list do not reach
        // the other; when this list is null, the target's list is left as it was rather than
        // cleared.
        if (atUserIds != null) {
            target.atUserIds = new ArrayList<>();
            for (String userId : atUserIds) {
                target.atUserIds.add(userId);
            }
        }

        target.sid = sid;
        target.rid = rid;
        target.content = content;
        target.uname = uname;
        target.level = level;
        target.age = age;
        target.sex = sex;
        target.face = face;
        target.verify = verify;
        target.relation = relation;
        target.ridSendToSid = ridSendToSid;
        target.offOn = offOn;
        target.redDot = redDot;
        target.type = type;
        target.isHiddenNotify = isHiddenNotify;
        target.time = time;
        target.localTime = localTime;
        target.isCost = isCost;
        target.extra = extra;
        target.extra1 = extra1;
        target.version = version;
        target.miniversion = miniversion;
        target.readState = readState;
        // A new AtomicBoolean holding the current value, so cancelling the copy does not cancel
        // this message.
        target.cancelled = new AtomicBoolean(cancelled.get());
        target.wornBadge = wornBadge;
        target.inBubble = inBubble;
        target.extraTag = extraTag;
        target.primeFamilyId = primeFamilyId;
        target.flags = flags;
    }

    protected static void logDebug(String info) {
        // Null or empty text is dropped without logging.
        if (TextUtils.isEmpty(info)) {
            return;
        }
        LogHelper.d(DataUtil.TAG, info);
    }

    /**
     * bindUser runs before the request so the subclass can store and announce the message first;
     * the HTTP reply reaches ServerCallback, which maps it to a result code and persists the final
     * state.
     */
    public final void sendToServer(UserInfo userInfo, AsyncActionCallback callback) {
        bindUser(userInfo, false);
        RoomChatMessage roomChatMessage = new RoomChatMessage(sid, rid, content, type, new ServerCallback(callback, userInfo));
        HttpManager.getInstance().send(roomChatMessage);
    }

    /**
     * Same order as sendToServer, but the result comes from the dispatcher's letter send instead
     * of the HTTP reply mapping.
     */
    public final void sendLetter(UserInfo userInfo, SendLetterMessage sendLetterMessage, final AsyncActionCallback callback1) {
        bindUser(userInfo, false);
        LetterDispatcher.getInstance().sendLetter(sendLetterMessage, new LetterDispatcher.SendResultInterface() {
            @Override
            public UserInfo onSendResult(int resultCode, SendLetterMessage letterMessage) {
                // 262 takes the server time from the letter reply and calls send(). Codes 261, 260
                // and 257 restamp time with the current clock, and every code other than 262 is
                // stored through setSendState. The caller's callback always runs afterwards with
                // the raw code.
                if (resultCode == 262) {
                    time = "" + letterMessage.serverTime;
                    BaseMsg.this.send();
                } else {
                    if (resultCode == 261 || resultCode == 260 || resultCode == 257) {
                        time = "" + System.currentTimeMillis();
                    }
                    // 更新消息入库
                    BaseMsg.this.setSendState(resultCode);
                }
                callback1.onResult(resultCode, letterMessage);
                return null;
            }
        });
    }

    /**
     * Hands this message to the dispatcher's gift path as is; unlike the two methods above, it
     * does not call bindUser first.
     */
    public final void sendViaDispatcher(String requestId, UserInfo userInfo, AsyncActionCallback callback1, String resultTag) {
        LetterDispatcher.getInstance().sendGiftMessage(requestId, this, userInfo, callback1, resultTag);
    }

    /**
     * 发送结果回调
     */
    public class ServerCallback implements AsyncActionCallback {

        /**
         * Copied into isCost only when the server status is "200".
         */
        public boolean costFlag = false;
        private AsyncActionCallback callback;
        /**
         * Guards the persisting step at the end of onResult, so only the first reply stores a
         * state; later replies still reach the callback.
         */
        private boolean finished = false;
        /**
         * Every branch of onResult overwrites this before it is read.
         */
        private int lastResult = 261;
        private UserInfo userInfo;

        public ServerCallback(AsyncActionCallback callback, UserInfo userInfo) {
            this.callback = callback;
            this.userInfo = userInfo;
        }

        @Override
        public void onResult(int code, Object result) {
            // Codes 2, 261 and 260 restamp time with the current clock; 2 is reported as 257, and
            // the other two pass through unchanged.
            if (code == 2) {
                time = "" + System.currentTimeMillis();
                callback.onResult(257, BaseMsg.this);
                lastResult = 257;
            } else if (code == 261) {
                time = "" + System.currentTimeMillis();
                callback.onResult(261, BaseMsg.this);
                lastResult = 261;
            } else if (code == 260) {
                time = "" + System.currentTimeMillis();
                callback.onResult(260, BaseMsg.this);
                lastResult = 260;
            } else {
                // Any other code carries the server's status string as the result. "200" and
                // unknown strings both become 262, while "1" to "8" map to 259, 258 and then 275
                // to 280, so "5" becomes 277.
                String serverCode = (String) result;
                // 发送成功
                if ("200".equals(serverCode)) {
                    isCost = costFlag;
                    callback.onResult(262, BaseMsg.this);
                    lastResult = 262;
                } else if ("1".equals(serverCode)) {
                    callback.onResult(259, BaseMsg.this);
                    lastResult = 259;
                } else if ("2".equals(serverCode)) {
                    callback.onResult(258, BaseMsg.this);
                    lastResult = 258;
                } else if ("3".equals(serverCode)) {
                    callback.onResult(275, BaseMsg.this);
                    lastResult = 275;
                } else if ("4".equals(serverCode)) {
                    callback.onResult(276, BaseMsg.this);
                    lastResult = 276;
                } else if ("5".equals(serverCode)) {
                    callback.onResult(277, BaseMsg.this);
                    lastResult = 277;
                } else if ("6".equals(serverCode)) {
                    callback.onResult(278, BaseMsg.this);
                    lastResult = 278;
                } else if ("7".equals(serverCode)) {
                    callback.onResult(279, BaseMsg.this);
                    lastResult = 279;
                } else if ("8".equals(serverCode)) {
                    callback.onResult(280, BaseMsg.this);
                    lastResult = 280;
                } else {
                    callback.onResult(262, BaseMsg.this);
                    lastResult = 262;
                }
            }

            // Only the first reply persists: 262 calls send(), and any other code calls
            // setSendState with that code. For example, a first reply of "3" stores 275, and a
            // later "200" is forwarded as 262 but not stored.
            if (!finished) {
                if (lastResult == 262) {
                    BaseMsg.this.send();
                } else {
                    BaseMsg.this.setSendState(lastResult);
                }
                finished = true;
            }
        }
    }
}
