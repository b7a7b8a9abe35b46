/*
 * Base for group notification message contents. It holds the shared group, affected-user and
 * operator fields and converts them to and from JSON and Parcel. onReceiveGroupNotification stamps
 * the receipt data, sets state 2 and hands the content to the registered receivers, and any of
 * them can raise the state to 1. saveGroupNotification caches groups and users not yet stored
 * locally. It then uses isNeedSaveToGroupNoticeDB and isNeedSaveToChatDB to decide whether the
 * content becomes a notice with a system notification, a chat line, or both. Subclasses supply
 * getType, the payload fields and the two display strings; the base versions return -1 and empty
 * text.
 */
package com.cmcm.letter.message.rong.notification;

import android.os.Parcel;
import android.text.SpannableString;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.calvatra.immsgmodel.BaseContent;

import io.rong.common.ParcelUtils;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseNotificationMsgContent extends BaseContent {
    /**
     * These codes are what subclasses return from getType. The routing methods below compare
     * against them as bare numbers, for example 10 for CREATE_GROUP and 9 for LEAVE_GROUP.
     */
    public static final int ADMIN_MANAGE = 0;
    public static final int CREATE_GROUP = 10;
    public static final int DEFAULT_TYPE = -1;
    public static final int DISMISS_GROUP = 1;
    public static final int GROUP_CARD = 11;
    public static final int GROUP_INFO = 2;
    public static final int INVITE_JOIN_GROUP = 6;
    public static final int INVITE_JOIN_GROUP_RESULT_AGREED = 7;
    public static final int INVITE_JOIN_GROUP_RESULT_REFUSED = 8;
    public static final int LEAVE_GROUP = 9;
    public static final int LEAVE_PRIME_FAMILY = 12;
    public static final int REQUEST_JOIN_GROUP = 3;
    public static final int REQUEST_JOIN_GROUP_RESULT_AGREED = 4;
    public static final int REQUEST_JOIN_GROUP_RESULT_REFUSED = 5;
    private static final String TAG = "com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent";
    public String gavatar;
    public String gid;
    public String gname;
    public String operateUavatar;
    public int operateUlevel;
    public int operateUIsVerified;
    public String operateUid;
    public String operateUname;
    /**
     * The listeners realDispatch calls; they are set through setGroupNotificationReceiver, and
     * null means no one is told.
     */
    public List<LetterDispatcher.LetterReceiver> receivers;
    /**
     * Server send time, taken from the message on receipt; localTime holds the device clock at
     * that moment.
     */
    public long time;
    public String uavatar;
    public String uid;
    public int ulevel;
    public String uname;
    public int uIsVerified;
    public long localTime;
    /**
     * A copy of getType() stored on receipt and serialized; the routing logic calls getType()
     * itself and not this field.
     */
    public int type;
    public Conversation.ConversationType conversationType;
    /**
     * Set to 2 on receipt and changed to 1 when any receiver returns 1. The value is passed into
     * the stored message records.
     */
    public int letterState;

    @Override
    public double probabilityOfSend(int i) {
        return 1.0d;
    }

    @Override
    public double probabilityOfShow(int i) {
        return 1.0d;
    }

    public int getType() {
        // -1 is DEFAULT_TYPE; each subclass overrides this with its own code.
        return -1;
    }

    public BaseNotificationMsgContent(byte[] data) {
        String str;
        // String fields start empty, not null, so an absent payload key reads as absent to the
        // TextUtils.isEmpty checks below.
        this.gid = "";
        this.gname = "";
        this.gavatar = "";
        this.uid = "";
        this.uname = "";
        this.uavatar = "";
        this.operateUid = "";
        this.operateUname = "";
        this.operateUavatar = "";
        this.receivers = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = null;
        }
        try {
            JSONObject json = new JSONObject(str);
            this.time = json.optLong("time");
            this.localTime = json.optLong("local_time");
            this.type = json.optInt("type");
            // The conversation type travels as its enum ordinal; a missing key gives 0 and so the
            // first constant.
            this.conversationType = Conversation.ConversationType.values()[json.optInt("conversation_type")];
            this.letterState = json.optInt("state");
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    public BaseNotificationMsgContent(Parcel parcel) {
        this.gid = "";
        this.gname = "";
        this.gavatar = "";
        this.uid = "";
        this.uname = "";
        this.uavatar = "";
        this.operateUid = "";
        this.operateUname = "";
        this.operateUavatar = "";
        this.receivers = null;
        // Reads must follow writeToParcel field for field. Subclass constructors read their own
        // extra fields after the client id.
        this.gid = ParcelUtils.readFromParcel(parcel);
        this.gname = ParcelUtils.readFromParcel(parcel);
        this.gavatar = ParcelUtils.readFromParcel(parcel);
        this.uid = ParcelUtils.readFromParcel(parcel);
        this.uname = ParcelUtils.readFromParcel(parcel);
        this.uavatar = ParcelUtils.readFromParcel(parcel);
        this.ulevel = ParcelUtils.readIntFromParcel(parcel).intValue();
        this.uIsVerified = ParcelUtils.readIntFromParcel(parcel).intValue();
        this.operateUid = ParcelUtils.readFromParcel(parcel);
        this.operateUname = ParcelUtils.readFromParcel(parcel);
        this.operateUavatar = ParcelUtils.readFromParcel(parcel);
        this.operateUlevel = ParcelUtils.readIntFromParcel(parcel).intValue();
        this.operateUIsVerified = ParcelUtils.readIntFromParcel(parcel).intValue();
        this.time = ParcelUtils.readLongFromParcel(parcel).longValue();
        this.localTime = ParcelUtils.readLongFromParcel(parcel).longValue();
        this.type = ParcelUtils.readIntFromParcel(parcel).intValue();
        // Turns the stored ordinal back into the enum, the reverse of writeToParcel.
        this.conversationType = Conversation.ConversationType.values()[ParcelUtils.readIntFromParcel(parcel).intValue()];
        this.letterState = ParcelUtils.readIntFromParcel(parcel).intValue();
        this._cuuid_ = ParcelUtils.readFromParcel(parcel);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeToParcel(parcel, this.gid);
        ParcelUtils.writeToParcel(parcel, this.gname);
        ParcelUtils.writeToParcel(parcel, this.gavatar);
        ParcelUtils.writeToParcel(parcel, this.uid);
        ParcelUtils.writeToParcel(parcel, this.uname);
        ParcelUtils.writeToParcel(parcel, this.uavatar);
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.ulevel));
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.uIsVerified));
        ParcelUtils.writeToParcel(parcel, this.operateUid);
        ParcelUtils.writeToParcel(parcel, this.operateUname);
        ParcelUtils.writeToParcel(parcel, this.operateUavatar);
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.operateUlevel));
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.operateUIsVerified));
        ParcelUtils.writeToParcel(parcel, Long.valueOf(this.time));
        ParcelUtils.writeToParcel(parcel, Long.valueOf(this.localTime));
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.type));
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.conversationType.ordinal()));
        ParcelUtils.writeToParcel(parcel, Integer.valueOf(this.letterState));
        ParcelUtils.writeToParcel(parcel, this._cuuid_);
    }

    public void setGroupNotificationReceiver(List<LetterDispatcher.LetterReceiver> receivers) {
        this.receivers = receivers;
    }

    /**
     * Every receiver is called, even after one has returned 1. The state can only move to 1 here,
     * never back.
     */
    protected void realDispatch() {
        if (this.receivers != null) {
            for (LetterDispatcher.LetterReceiver letterReceiver : this.receivers) {
                if (letterReceiver.onNotificationMsg(this) == 1) {
                    this.letterState = 1;
                }
            }
        }
    }

    /**
     * The method first caches the involved group and users that the local store does not yet know
     * about. It then records the notice and may show a system notification when the group-notice
     * rule holds. Last, it adds a chat line when the chat rule holds. The cache writes happen
     * inside the lookup callbacks, not in line with the steps after them.
     */
    public void saveGroupNotification() {
        ArrayList<UserInfo> involvedGroupInfoList = getInvolvedGroupInfoList();
        if (involvedGroupInfoList != null && involvedGroupInfoList.size() != 0) {
            for (final UserInfo userInfo : involvedGroupInfoList) {
                // Each id is looked up on its own. Only when the lookup finds nothing is the group
                // saved from the payload and its details loaded.
                DataController.getInstance().queryUserAccounts(new ArrayList<>(Collections.singletonList(userInfo.userId)), new DataController.DataControllCb() {
                    @Override
                    public final void onUserAccounts(ArrayList<UserInfo> accounts) {
                        if (accounts == null || accounts.size() == 0) {
                            DataController.getInstance().updateUserInfo(userInfo);
                            GroupPresenter.getInstance().loadGroupDetail(userInfo.userId);
                        }
                    }
                });
            }
        }
        ArrayList<UserInfo> involvedUserInfoList = getInvolvedUserInfoList();
        if (involvedUserInfoList != null && involvedUserInfoList.size() != 0) {
            for (final UserInfo involvedUser : involvedUserInfoList) {
                DataController.getInstance().queryUserAccounts(new ArrayList<>(Collections.singletonList(involvedUser.userId)), new DataController.DataControllCb() {
                    @Override
                    public final void onUserAccounts(ArrayList<UserInfo> accounts) {
                        if (accounts == null || accounts.size() == 0) {
                            DataController.getInstance().updateUserInfo(involvedUser);
                            // After the payload data is saved, the full account is fetched. A
                            // result code of 1 with an AccountInfo replaces the record, marked as
                            // user type 1.
                            AccountActionUtil.queryFollowSdk(involvedUser.userId, new AsyncActionCallback() {
                                @Override
                                public final void onResult(int code, Object result) {
                                    if (code == 1 && result != null && (result instanceof AccountInfo)) {
                                        UserInfo accountUserInfo = UserInfo.fromAccountInfo((AccountInfo) result);
                                        accountUserInfo.userType = 1;
                                        DataController.getInstance().updateUserInfo(accountUserInfo);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
        if (isNeedSaveToGroupNoticeDB(this)) {
            // Request-to-join results (4, 5) log a system message under code 3, the
            // REQUEST_JOIN_GROUP code, keyed on the affected user. Invite results (7, 8) use code
            // 6, the INVITE_JOIN_GROUP code, with the operator.
            if (getType() == 4 || getType() == 5) {
                DataController.getInstance().sendGroupSysMsg(this.gid, this.uid, 3, this.uid, getType(), buildJson().toString(), this.time);
            }
            if (getType() == 7 || getType() == 8) {
                DataController.getInstance().sendGroupSysMsg(this.gid, this.uid, 6, this.operateUid, getType(), buildJson().toString(), this.time);
            }
            // Every content that passes the notice rule is also queued as a plain message carrying
            // its current state.
            DataController.getInstance().enqueueReceive(new DataController.PureMsg(this.gid, this.uid, getType(), buildJson().toString(), this.letterState, this.time));
            LetterDispatcher dispatcher = LetterDispatcher.getInstance();
            String content = buildNotificationDisplayContent();
            if (dispatcher.canPushNotification()) {
                // No per-group setting, or a setting of 1, lets the notification through
                Integer groupSetting = LetterDispatcher.getInstance().getPushFlag(this.gid);
                if (groupSetting == null || groupSetting.intValue() == 1) {
                    // The group is passed to the notification as a user record of type 4, the type
                    // this class uses for groups, and it carries the affected user's name.
                    UserInfo groupInfo = new UserInfo();
                    groupInfo.userId = this.gid;
                    groupInfo.userId = this.gid;
                    groupInfo.userNickName = this.uname;
                    groupInfo.icon = this.gavatar;
                    groupInfo.userType = 4;
                    // The notification title is the group name and its body is the plain notice
                    // text.
                    CalvaTraClient.getInstance().notificationHandler.showNotification(5, this.gname, content, groupInfo, -1, -1, "");
                }
            }
        }
        if (isNeedSaveToChatDB(this)) {
            GroupMsg groupMsg = new GroupMsg();
            groupMsg.type = 1048584;
            groupMsg.gid = this.gid;
            groupMsg.gname = this.gname;
            groupMsg.gicon = this.gavatar;
            groupMsg.content = buildChatDisplayContent();
            groupMsg.time = "" + this.time;
            DataController.getInstance().enqueueReceive(new DataController.PureMsg(groupMsg, this.letterState, 2, 262));
            // After the chat line is queued, only types other than 0, 2, 4, 7 and 9 are also
            // pushed as group notifications; every branch returns. Example: type 3 is pushed,
            // while type 4 returns without a push.
            if (getType() != 0 && getType() != 2) {
                int type = getType();
                boolean z = false;
                if (type != 7) {
                    if (type != 4) {
                        if (type != 9) {
                            z = true;
                        }
                        if (z) {
                            LetterDispatcher.getInstance().pushGroupNotification(groupMsg);
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            return;
        }
    }

    /**
     * SYSTEM conversations always qualify. In a GROUP conversation only create (10), dismiss (1)
     * and admin changes qualify, and an admin change only when the current account is its operator
     * or affected member. Example: in a group, an admin change made by someone else about a third
     * member returns false. Every other conversation type, and null, returns false.
     */
    public static boolean isNeedSaveToGroupNoticeDB(BaseNotificationMsgContent content) {
        boolean z = true;
        if (content.conversationType == Conversation.ConversationType.SYSTEM) {
            return true;
        }
        if (content.conversationType == Conversation.ConversationType.GROUP) {
            if (!(content.getType() == 10 || content.getType() == 1)) {
                if (content.getType() != 0 || !(content instanceof AdminManageMsgContent)) {
                    return false;
                }
                AdminManageMsgContent adminContent = (AdminManageMsgContent) content;
                if (!adminContent.isOwner() && !adminContent.isMyself()) {
                    z = false;
                }
                return z;
            }
            return true;
        }
        return false;
    }

    /**
     * Only GROUP conversations qualify, minus create and dismiss. A leave notice (9) is left out
     * when isActive() is true. The cast relies on type 9 always being a LeaveGroupMsgContent.
     */
    public static boolean isNeedSaveToChatDB(BaseNotificationMsgContent content) {
        if (content.conversationType != Conversation.ConversationType.GROUP || content.getType() == 10 || content.getType() == 1) {
            return false;
        }
        if (content.getType() != 9 || !((LeaveGroupMsgContent) content).isActive()) {
            return true;
        }
        return false;
    }

    public JSONObject buildJson() {
        // Writes only the shared keys that the byte-array constructor reads; subclasses add their
        // own. Returns null on a JSONException.
        try {
            JSONObject json = new JSONObject();
            json.put("time", this.time);
            json.put("local_time", this.localTime);
            json.put("type", this.type);
            json.put("conversation_type", this.conversationType.ordinal());
            json.put("state", this.letterState);
            return json;
        } catch (JSONException e) {
            e.getMessage();
            return null;
        }
    }

    public void onReceiveGroupNotification(Message message) {
        // The receipt data is stamped before dispatch so that receivers see the final time, type,
        // conversation type and the starting state of 2.
        this.time = message.getSentTime();
        this.localTime = System.currentTimeMillis();
        this.type = getType();
        this.conversationType = message.getConversationType();
        this.letterState = 2;
        realDispatch();
    }

    public String buildNotificationDisplayContent() {
        // The plain-text form of the notice, used as the system notification body.
        return buildNoticeDisplayContent().toString();
    }

    public String buildChatDisplayContent() {
        return "";
    }

    public SpannableString buildNoticeDisplayContent() {
        return new SpannableString("");
    }

    /**
     * Empty ids are skipped, so the list holds 0 to 2 entries with the affected user first. The
     * same id appears twice if uid equals operateUid.
     */
    public ArrayList<String> getInvolvedUserIds() {
        ArrayList<String> ids = new ArrayList<>();
        if (!TextUtils.isEmpty(this.uid)) {
            ids.add(this.uid);
        }
        if (!TextUtils.isEmpty(this.operateUid)) {
            ids.add(this.operateUid);
        }
        return ids;
    }

    public ArrayList<String> getInvolvedGroupIds() {
        if (TextUtils.isEmpty(this.gid)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Collections.singletonList(this.gid));
    }

    /**
     * Follows the same rules as getInvolvedUserIds but builds type-1 user records from the payload
     * fields.
     */
    public ArrayList<UserInfo> getInvolvedUserInfoList() {
        ArrayList<UserInfo> users = new ArrayList<>();
        if (!TextUtils.isEmpty(this.uid)) {
            UserInfo userInfo = new UserInfo();
            userInfo.userType = 1;
            userInfo.userId = this.uid;
            userInfo.userNickName = this.uname;
            userInfo.icon = this.uavatar;
            userInfo.level = this.ulevel;
            userInfo.verifyType = this.uIsVerified;
            users.add(userInfo);
        }
        if (!TextUtils.isEmpty(this.operateUid)) {
            UserInfo operatorInfo = new UserInfo();
            operatorInfo.userType = 1;
            operatorInfo.userId = this.operateUid;
            operatorInfo.userNickName = this.operateUname;
            operatorInfo.icon = this.operateUavatar;
            operatorInfo.level = this.operateUlevel;
            operatorInfo.verifyType = this.operateUIsVerified;
            users.add(operatorInfo);
        }
        return users;
    }

    /**
     * The group comes back as a one-entry list holding a user record of type 4, or an empty list
     * when there is no group id.
     */
    public ArrayList<UserInfo> getInvolvedGroupInfoList() {
        if (TextUtils.isEmpty(this.gid)) {
            return new ArrayList<>();
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userType = 4;
        userInfo.userId = this.gid;
        userInfo.userNickName = this.gname;
        userInfo.icon = this.gavatar;
        return new ArrayList<>(Collections.singletonList(userInfo));
    }

    /**
     * optString turns missing keys into empty strings, so the fields never become null here.
     */
    public void parseGroupJsonObj(JSONObject json) {
        if (json != null) {
            this.gid = json.optString("gid");
            this.gname = json.optString("name");
            this.gavatar = json.optString("avatar");
        }
    }

    /**
     * isOperator picks which of the two five-field sets is filled; missing numbers become 0.
     */
    public void parseUserJsonObj(JSONObject json, boolean isOperator) {
        if (json != null) {
            String id = json.optString("uid");
            String name = json.optString("name");
            String avatar = json.optString("avatar");
            int level = json.optInt("level");
            int isVerified = json.optInt("is_verified");
            if (isOperator) {
                this.operateUid = id;
                this.operateUname = name;
                this.operateUavatar = avatar;
                this.operateUlevel = level;
                this.operateUIsVerified = isVerified;
                return;
            }
            this.uid = id;
            this.uname = name;
            this.uavatar = avatar;
            this.ulevel = level;
            this.uIsVerified = isVerified;
        }
    }

    /**
     * Uses the same keys as parseUserJsonObj, so a built object parses back to the same fields. A
     * JSONException is swallowed and the object built so far is returned.
     */
    public JSONObject buildUserJsonObj(boolean isOperator) {
        JSONObject json = new JSONObject();
        try {
            json.put("uid", isOperator ? this.operateUid : this.uid)
                    .put("name", isOperator ? this.operateUname : this.uname)
                    .put("avatar", isOperator ? this.operateUavatar : this.uavatar)
                    .put("level", isOperator ? this.operateUlevel : this.ulevel)
                    .put("is_verified", isOperator ? this.operateUIsVerified : this.uIsVerified);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Mirrors parseGroupJsonObj's keys; a failure still returns the object built so far.
     */
    public JSONObject buildGroupJsonObj() {
        JSONObject json = new JSONObject();
        try {
            json.put("gid", this.gid).put("name", this.gname).put("avatar", this.gavatar);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
