/*
 * Converts chat data for the conversation list and message store. System letters, group
 * notifications and chat messages become UserInfo rows. A MsgBO's user becomes an AccountInfo, a
 * stored BaseMessage is rebuilt into a typed notification content, and a HeadIcon becomes a MsgBO.
 * All methods are static and keep no state of their own. The methods that label senders or detect
 * mentions compare against AccountManager's current user id, so their results depend on who is
 * logged in. userType tags the row kind: 1 for one-to-one, 2 for system, 4 for group and -5 for
 * head icons.
 */
package com.cmcm.letter.Presenter.util;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.message.rong.notification.CreateGroupMsgContent;
import com.cmcm.letter.message.rong.notification.DismissGroupMsgContent;
import com.cmcm.letter.message.rong.notification.GroupCardMsgContent;
import com.cmcm.letter.message.rong.notification.GroupInfoMsgContent;
import com.cmcm.letter.message.rong.notification.InviteJoinGroupMsgContent;
import com.cmcm.letter.message.rong.notification.InviteJoinGroupResultMsgContent;
import com.cmcm.letter.message.rong.notification.LeaveGroupMsgContent;
import com.cmcm.letter.message.rong.notification.LeavePrimeFamMsgContent;
import com.cmcm.letter.message.rong.notification.RequestJoinGroupMsgContent;
import com.cmcm.letter.message.rong.notification.RequestJoinGroupResultMsgContent;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class BeanUtil {


    /**
     * Builds a system row (userType 2) keyed by the sender id. msgContent.time must be a decimal
     * long string, otherwise Long.parseLong throws NumberFormatException to the caller.
     */
    public static UserInfo toUserInfo(LetterSysMsgContent msgContent) {
        if (msgContent == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userType = 2;
        userInfo.lastMsg = msgContent.content;
        userInfo.lastMsgTime = Long.parseLong(msgContent.time);
        userInfo.userId = msgContent.sid;
        return userInfo;
    }

    /**
     * Builds a group row (userType 4) that uses the notification's group id, name and avatar as
     * the row's id, nickname and icon.
     */
    public static UserInfo toUserInfo(BaseNotificationMsgContent notificationMsgContent) {
        if (notificationMsgContent == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userType = 4;
        userInfo.userId = notificationMsgContent.gid;
        userInfo.userNickName = notificationMsgContent.gname;
        userInfo.icon = notificationMsgContent.gavatar;
        String name = "";
        // Only types 7 and 4 get an actor prefix. For example, a type 4 notice whose uid equals
        // the logged-in user reads as the chat_you string, then ": ", then the built display text;
        // any other uid uses uname instead.
        if (notificationMsgContent.getType() == 7 || notificationMsgContent.getType() == 4) {

            if (TextUtils.equals(AccountManager.getInstance().getUserId(), notificationMsgContent.uid)) {
                name = ApplicationDelegate.getContext().getString(R.string.chat_you);
            } else {
                name = notificationMsgContent.uname;
            }
            userInfo.lastMsg = name + ": " + notificationMsgContent.buildChatDisplayContent();
        } else {
            userInfo.lastMsg = notificationMsgContent.buildChatDisplayContent();
        }
        userInfo.lastMsgTime = notificationMsgContent.time;
        return userInfo;
    }

    /**
     * Turns a sent or received message into a conversation row; send decides which id and which
     * badge a one-to-one row takes. Messages that are neither GroupMsg nor LetterMsg only get
     * lastMsgTime and lastMsgType. If the message mentions the logged-in user, the method returns
     * the row packed by GroupDetailBo instead of the plain one.
     */
    public static UserInfo toUserInfo(BaseMsg msg, boolean send) {
        if (msg == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        if (msg instanceof GroupMsg) {
            userInfo.userType = 4;
            GroupMsg groupMsg = (GroupMsg) msg;
            userInfo.userId = groupMsg.gid;
            userInfo.userInGroup = groupMsg.gid;
            userInfo.userNickName = groupMsg.gname;
            userInfo.icon = groupMsg.gicon;
            String name = "";
            // These six types keep content as-is. Every other group message is shown as a sender
            // label, ": " and the content, with the chat_you string when sid is the logged-in
            // user.
            if (msg.type == 1048608 || msg.type == 1048609 || msg.type == 1048610 || msg.type == 1048611 || msg.type == 1048613 || msg.type == 1048614) {
                userInfo.lastMsg = msg.content;
            } else {
                if (TextUtils.equals(AccountManager.getInstance().getUserId(), msg.sid)) {
                    name = ApplicationDelegate.getContext().getString(R.string.chat_you);
                } else {
                    name = msg.uname;
                }
                userInfo.lastMsg = name + ": " + msg.content;
            }

        } else if (msg instanceof LetterMsg) {
            userInfo.userType = 1;
            // With send true the row is keyed by sid and takes wornBadge; otherwise it is keyed by
            // rid and takes extraTag.
            userInfo.userId = send ? msg.sid : msg.rid;
            userInfo.userNickName = msg.uname;
            try {
                // A non-numeric or null sex string becomes DataDef.INVALID_VALUE instead of
                // failing the whole conversion.
                userInfo.userSex = Integer.parseInt(msg.sex);
            } catch (NumberFormatException e) {
                userInfo.userSex = DataDef.INVALID_VALUE;
            }
            userInfo.icon = msg.face;
            userInfo.verifyType = msg.verify;
            userInfo.wornBadge = send ? msg.wornBadge : msg.extraTag;
            userInfo.followStatus = msg.relation;
            userInfo.level = msg.level;
            userInfo.lastMsg = msg.content;
            // Only a flag of exactly 1 maps to VALUE_ONE; any other value, such as 2, maps to
            // VALUE_ZERO.
            userInfo.ridSendToSid = msg.ridSendToSid == 1 ? DataDef.VALUE_ONE : DataDef.VALUE_ZERO;
            userInfo.age = msg.age;
            userInfo.redDot = msg.redDot;
            userInfo.offOn = msg.offOn;
            userInfo.inviteFlag = msg.flags;
            // Only sent type 24 messages read a gift expiry. If the extra cannot be parsed, or
            // expire is not numeric, lastGiftTime keeps its default and the row is still returned.
            if (msg.type == 24 && send) {
                MessageTools.ChatGiftMsg gift = MessageTools.parseChatGiftMsg(msg.extra);
                if (gift != null) {
                    try {
                        userInfo.lastGiftTime = Long.parseLong(gift.expire);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // Parsed for every message type; a bad time string throws NumberFormatException out of
        // this method.
        userInfo.lastMsgTime = Long.parseLong(msg.time);
        userInfo.lastMsgType = msg.type;
        // With no mention list and no mention-all flag, the plain row is returned right away.
        if ((msg.atUserIds == null || msg.atUserIds.size() == 0) && !msg.atAll) {
            return userInfo;
        }
        // a mention of everyone counts as a mention of the current user
        if (msg.atAll) {
            // This overwrites the caller's msg.atUserIds, which afterwards holds only the current
            // user id.
            msg.atUserIds = new ArrayList<>();
            String userid = AccountManager.getInstance().getUserId();
            msg.atUserIds.add(userid);
        }

        // Only the first id equal to the logged-in user matters. If none matches, the loop ends
        // and the plain row is returned.
        for (String mid : msg.atUserIds) {
            if (TextUtils.equals(mid, AccountManager.getInstance().getUserId())) {
                //the message mentions the current user
                GroupDetailBo detail = new GroupDetailBo();
                detail.userInfo = userInfo;
                List<GroupDetailBo.AtMeInfo> list = detail.atMeList;
                GroupDetailBo.AtMeInfo atMeInfo = new GroupDetailBo.AtMeInfo();
                atMeInfo.userId = msg.sid;
                // The mention records its sender and the same parsed time that was used for
                // lastMsgTime.
                atMeInfo.timestamp = Long.parseLong(msg.time);
                list.add(atMeInfo);
                detail.atMeList = list;
                // Callers receive whatever packExtraInfo builds from the row and its one-entry
                // mention list.
                return detail.packExtraInfo();
            }
        }
        return userInfo;
    }

    /**
     * Copies the row held in msg.user into an AccountInfo, so msg.user must be non-null. userSex
     * goes back to its string form; for example, 1 becomes "1".
     */
    public static AccountInfo toAccountInfo(MsgBO msg) {
        if (msg == null) {
            return null;
        }
        AccountInfo accountInfo = new AccountInfo();
        accountInfo.face = msg.user.icon;
        accountInfo.createTime = msg.user.level;
        accountInfo.nickname = msg.user.userNickName;
        accountInfo.sex = String.valueOf(msg.user.userSex);
        accountInfo.userId = msg.user.userId;
        accountInfo.isVerified = msg.user.verifyType;
        accountInfo.relation = msg.user.followStatus;
        accountInfo.showInvite = msg.user.inviteFlag;
        if (accountInfo.nickname == null) {
            AccountInfo.reset();
        }
        return accountInfo;
    }

    /**
     * Encodes msgText as UTF-8 and picks the content class by message.type. Types 4 and 5 share
     * one class, as do 7 and 8, and unknown types fall back to the base class. A null message, or
     * an encoding exception, yields null.
     */
    public static BaseNotificationMsgContent parseNotification(BaseMessage message) {
        if (message != null) {
            try {
                byte[] data = message.msgText.getBytes("UTF-8");
                switch (message.type) {
                    case 0:
                        AdminManageMsgContent msgContent = new AdminManageMsgContent(data);
                        return msgContent;
                    case 1:
                        DismissGroupMsgContent msgContent1 = new DismissGroupMsgContent(data);
                        return msgContent1;
                    case 2:
                        GroupInfoMsgContent msgContent2 = new GroupInfoMsgContent(data);
                        return msgContent2;
                    case 3:
                        RequestJoinGroupMsgContent msgContent3 = new RequestJoinGroupMsgContent(data);
                        return msgContent3;
                    case 4:
                    case 5:
                        RequestJoinGroupResultMsgContent msgContentjr = new RequestJoinGroupResultMsgContent(data);
                        return msgContentjr;
                    case 6:
                        InviteJoinGroupMsgContent msgContent4 = new InviteJoinGroupMsgContent(data);
                        return msgContent4;
                    case 7:
                    case 8:
                        InviteJoinGroupResultMsgContent msgContent5 = new InviteJoinGroupResultMsgContent(data);
                        return msgContent5;
                    case 9:
                        LeaveGroupMsgContent msgContent6 = new LeaveGroupMsgContent(data);
                        return msgContent6;
                    case 10:
                        CreateGroupMsgContent msgContent7 = new CreateGroupMsgContent(data);
                        return msgContent7;
                    case 11:
                        GroupCardMsgContent msgContent8 = new GroupCardMsgContent(data);
                        return msgContent8;
                    case 12:
                        LeavePrimeFamMsgContent msgContent9 = new LeavePrimeFamMsgContent(data);
                        return msgContent9;
                    default:
                        BaseNotificationMsgContent msgContent0 = new BaseNotificationMsgContent(data);
                        return msgContent0;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * headIcon must be non-null. vipLevel is stored in verifyType, and the row is wrapped with
     * userType -5.
     */
    public static MsgBO toMsgBO(HeadIcon headIcon) {
        UserInfo user = new UserInfo();
        user.userType = -5;
        user.userId = headIcon.uid;
        user.userNickName = headIcon.nickname;
        user.icon = headIcon.avatarUrl;
        user.verifyType = headIcon.vipLevel;
        return new MsgBO(user, 0);
    }

}
