/*
 * Static helpers for the private-letter and group chat flow. handleSystemMessage filters incoming
 * system messages: each one is either shown, turned into a background user refresh, or turned into
 * an EventBus event. Outgoing messages are built from the current AccountManager account and the
 * target UserInfo, stamped with LetterVersionUtil's version values, and can be wrapped in a
 * VideoMessage. For display, addUsersToMap fills the sender lookup that buildChatInfo reads by
 * sender id, and buildSendChatInfo uses checkRecordGap to build the local row of a message being
 * sent. The remaining helpers map notification ids, send-error codes and request parameters.
 */
package com.cmcm.letter.util;

import android.content.Context;
import android.content.Intent;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.model.ShortTopRefreshEvent;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerUserRefreshReceiver;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.GroupTxtMsgContent;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.LetterTxtMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.user.bag.EffectListManager;
import com.cmcm.user.login.presenter.util.LoginDataHelper;
import com.cmcm.util.CloudConfigDefine;
import com.cmcm.util.LogUtils;
import com.calvatra.immsgmodel.VideoMessage;

import de.greenrobot.event.EventBus;

import io.rong.imlib.model.MessageContent;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LetterUtil {
    /**
     * 处理系统消息,如果return了true，则表示该消息需要显示
     */
    public static boolean handleSystemMessage(LetterSysMsgContent msg) {
        // Type 8 carries a user id in content. A refresh job with request type 35 is queued on
        // DataOperJobService, with a DataControllerUserRefreshReceiver bound to the shared
        // DataController, and the message itself is not shown. msg must be non-null, because its
        // type is read first.
        if (msg.type == 8) {
            DataController dataController = DataController.getInstance();
            String userId = msg.content;
            Intent intent = new Intent();
            intent.putExtra("request_param", userId);
            intent.putExtra("result_call_back", new DataControllerUserRefreshReceiver(dataController));
            intent.putExtra("request_type", 35);
            DataOperJobService.enqueue(dataController.context, intent);
            return false;
        } else if (msg.type == 2) {
            // Type 2 is shown unless its skip entries say otherwise; see checkSysSkipInfo.
            return checkSysSkipInfo(msg);
        } else if (msg.type == 9) {
            // Type 9 only posts a ShortTopRefreshEvent carrying content on the default EventBus,
            // and the message is hidden.
            EventBus.getDefault().post(new ShortTopRefreshEvent(msg.content));
            return false;
        }

        // Every other type is displayed.
        return true;
    }

    /**
     * Decides whether a type-2 system message is shown, using the skip entries parsed from
     * msg.extra. A null message or a null parse result means show. The first non-null entry of
     * type 13 settles it: the message is shown only when the cloud-config switch
     * CloudConfigDefine.isPaypalEnabled() returns true. If there is no type-13 entry, for example
     * only entries of types 1 and 5, the loop ends and the message is shown.
     */
    private static boolean checkSysSkipInfo(LetterSysMsgContent msg) {
        if (msg == null) {
            return true;
        }

        List<LetterChatInfo.SysSkipInfo> skipInfos = LetterChatInfo.parseSkipInfos(msg.extra);
        if (skipInfos == null) {
            return true;
        }

        for (LetterChatInfo.SysSkipInfo skipInfo : skipInfos) {
            if (skipInfo == null) {
                continue;
            }

            if (skipInfo.type == 13) {
                return CloudConfigDefine.isPaypalEnabled();
            }
        }
        return true;
    }

    /**
     * 单聊消息数据构造
     *
     * @param type 消息类型
     * @return 单聊消息数据
     */
    public static LetterMsg createLetterMsg(int type, UserInfo userInfo) throws IllegalArgumentException {
        // Requires a logged-in account and a non-null userInfo; both are dereferenced without
        // checks.
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        // 单聊类型不能带群聊标志位
        if ((type & 0x100000) != 0) {
            // Example: 14 has the 0x100000 bit clear and passes, while 1048590 (0x100000 + 14) is
            // rejected here.
            throw new IllegalArgumentException("type illegal");
        }
        LetterMsg msg = new LetterMsg();
        msg.type = type;
        // Runs after type is set and before any sender or receiver field is filled, so at this
        // point the message holds only its type.
        MessageTools.fillDisplayContent(msg);
        msg.sid = account.userId;
        msg.rid = userInfo.userId;
        msg.localTime = System.currentTimeMillis();
        // time is the string form of localTime, so both hold the same millisecond value.
        msg.time = msg.localTime + "";
        msg.uname = account.nickname;
        msg.level = (int) account.createTime;
        msg.sex = account.sex;
        msg.face = account.face;
        msg.verify = account.isVerified;
        msg.receiverLevel = userInfo.level;
        // The B and C values of LetterVersionUtil are stamped on every outgoing single-chat
        // message; they are public static fields, so their current values at build time are used.
        msg.version = LetterVersionUtil.versionB;
        msg.miniversion = LetterVersionUtil.versionC;
        msg.inBubble = EffectListManager.getInstance().getEffectByType("12");
        msg.wornBadge = account.wornBadge;
        // extraTag carries the receiver's badge, next to the sender's own badge in wornBadge.
        msg.extraTag = userInfo.wornBadge;
        return msg;
    }

    /**
     * 群消息数据构造
     *
     * @param type 消息类型
     * @return 群消息数据
     */
    public static GroupMsg createGroupMsg(int type, UserInfo groupInfo, boolean needModifyLastUserInfo, List<String> atList) throws IllegalArgumentException {
        // Requires a logged-in account and a non-null groupInfo, whose userId serves as the group
        // id.
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        //群聊
        if ((type & 0x100000) == 0) {
            // Group types must have the 0x100000 bit set. For example, 1048617 (0x100000 + 41)
            // passes and 41 is rejected.
            throw new IllegalArgumentException("type illegal");
        }
        GroupMsg msg = new GroupMsg();
        msg.type = type;
        MessageTools.fillDisplayContent(msg);
        msg.sid = account.userId;
        // Both gid and rid hold the group id, so code keyed on the receiver treats the group as
        // the receiver.
        msg.gid = groupInfo.userId;
        msg.rid = groupInfo.userId;
        msg.gicon = groupInfo.icon;
        msg.gname = groupInfo.userNickName;
        msg.groupExtra = groupInfo.extra;
        msg.localTime = System.currentTimeMillis();
        msg.time = msg.localTime + "";
        msg.uname = account.nickname;
        msg.level = (int) account.createTime;
        msg.sex = account.sex;
        msg.face = account.face;
        msg.gicon = groupInfo.icon;
        msg.verify = account.isVerified;
        msg.atUserIds = atList;
        // atList is stored as given, null included, and needModifyLastUserInfo is passed through
        // unchanged.
        msg.needModifyLastUserInfo = needModifyLastUserInfo;
        msg.version = LetterVersionUtil.versionB;
        msg.miniversion = LetterVersionUtil.versionC;
        msg.inBubble = EffectListManager.getInstance().getEffectByType("12");
        msg.wornBadge = AccountManager.getInstance().getCurrentAccount().wornBadge;
        // primeFamilyId is read from LetterDispatcher's current group id at build time, not from
        // groupInfo.
        msg.primeFamilyId = LetterDispatcher.getInstance().getCurrentGroupId();
        return msg;
    }

    /**
     * Builds a group message of fixed type 1048617 from a group detail's userInfo, with no
     * mentions and needModifyLastUserInfo off. Unlike createGroupMsg, it runs no type check and
     * does not call MessageTools.fillDisplayContent. 1048617 is 0x100000 + 41, so the group bit is
     * set anyway. groupDetail.userInfo and the current account must be non-null.
     */
    public static GroupMsg createGroupMsgFromDetail(GroupDetailBo groupDetail) {
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        GroupMsg msg = new GroupMsg();
        msg.type = 1048617;
        msg.sid = account.userId;
        msg.gid = groupDetail.userInfo.userId;
        msg.rid = groupDetail.userInfo.userId;
        msg.gicon = groupDetail.userInfo.icon;
        msg.gname = groupDetail.userInfo.userNickName;
        msg.groupExtra = groupDetail.userInfo.extra;
        msg.localTime = System.currentTimeMillis();
        msg.time = msg.localTime + "";
        msg.uname = account.nickname;
        msg.level = (int) account.createTime;
        msg.sex = account.sex;
        msg.face = account.face;
        msg.verify = account.isVerified;
        msg.atUserIds = null;
        msg.needModifyLastUserInfo = false;
        msg.version = LetterVersionUtil.versionB;
        msg.miniversion = LetterVersionUtil.versionC;
        msg.inBubble = EffectListManager.getInstance().getEffectByType("12");
        msg.wornBadge = AccountManager.getInstance().getCurrentAccount().wornBadge;
        msg.primeFamilyId = LetterDispatcher.getInstance().getCurrentGroupId();
        return msg;
    }

    /**
     * Wraps a text message whose inner type is a video type in a VideoMessage holding the original
     * content; anything else comes back as the same object. The class tests use
     * content.getClass().isAssignableFrom(X.class). That holds when the runtime class is X itself
     * or one of its supertypes, so an instance of a subclass of X does not match. content must be
     * non-null.
     */
    public static MessageContent wrapVideoMessage(MessageContent content) {
        VideoMessage videoMessage = null;
        if (content.getClass().isAssignableFrom(LetterTxtMsgContent.class)) {
            LetterTxtMsgContent letterTxtMsgContent = (LetterTxtMsgContent) content;
            // Single-chat content matches only types 14 and 1048590; a null inner letterMsg leaves
            // it unwrapped.
            if ((letterTxtMsgContent.letterMsg != null) && (14 == letterTxtMsgContent.letterMsg.type || 1048590 == letterTxtMsgContent.letterMsg.type)) {
                videoMessage = new VideoMessage();
                videoMessage.setMsg(content);
            }
        } else if (content.getClass().isAssignableFrom(GroupTxtMsgContent.class)) {
            GroupTxtMsgContent letterTxtMsgContent = (GroupTxtMsgContent) content;
            if (letterTxtMsgContent.groupMsg != null) {
                // Group content matches the seven listed types, all with the 0x100000 bit set. Any
                // other type falls through, since there is no default branch, and stays unwrapped.
                switch(letterTxtMsgContent.groupMsg.type) {
                    case 1048585:
                    case 1048587:
                    case 1048588:
                    case 1048589:
                    case 1048590:
                    case 1048593:
                    case 1048597:
                    {
                        videoMessage =  new VideoMessage();
                        videoMessage.setMsg(content);
                        break;
                    }
                }
            }
        }
        if (videoMessage != null) {
            return videoMessage;
        }
        return content;
    }

    /**
     * 是否屏蔽消息推送
     */
    public static boolean isNoDisturb(Context context, String type) {
        // The four fixed ids use their own per-type switch, inverted. For example, with
        // notifi_system_disturb unset (default false), type "1" reports no-disturb as true. type
        // must be non-null.
        if (type.equals("1") || type.equals("790643910363185152") || type.equals("790647015033274368") || type.equals("790648249609879552")) {
            return !NotifiSettingManager.getInstance(context).isDisturbEnabledForType(type);
        } else {
            // A sender that is in the block list is reported as no-disturb
            // (true).
            return NotifiSettingManager.getInstance(context).isInNoDisturbList(type);
        }
    }

    /**
     * 通知类型
     * 1 系统 ， 2 CalvaTra ， 3 ShopMe ， 4 EventMe
     */
    public static int getNotifiTypeCode(String type) {
        // Maps the same four ids used by isNoDisturb to codes 1 to 4. The case order is not the
        // code order: "790648249609879552" gives 4. Unknown ids give -1, and a null type throws
        // NullPointerException from the string switch.
        switch (type) {
            case "1":
                return 1;
            case "790643910363185152":
                return 2;
            case "790648249609879552":
                return 4;
            case "790647015033274368":
                return 3;
            default:
                return -1;
        }
    }

    /**
     * 由错误码获取错误提醒文字
     */
    public static String getSendFailTip(int errorCode) {
        // Codes 261 and 281 leave this empty string in place, while unknown codes return null, so
        // callers see three outcomes: a message, "" or null.
        String tip = "";
        switch (errorCode) {
            case 257:
                // 网络错误
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_send_fail_network);
                break;
            case 258:
                // 自我屏蔽
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_send_fail_block_self);
                break;
            case 259:
                // 对方屏蔽
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_send_fail_block_others);
                break;
            case 261:
                break;
            case 264:
                //单聊达到100
                tip = ApplicationDelegate.getContext().getString(R.string.more_than_100);
                break;
            case 272:
                // 钻石不够
                tip = ApplicationDelegate.getContext().getString(R.string.gift_no_souch_money);
                break;
            case 273:
                // 以屏蔽提示处理
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_send_fail_block_others);
                break;
            case 275:
                // 275 and 276 share the same rejected tip.
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_tip_rejected);
                break;
            case 276:
                tip = ApplicationDelegate.getContext().getString(R.string.letter_chat_tip_rejected);
                break;
            case 277:
                // 余额不足
                tip = ApplicationDelegate.getContext().getString(R.string.gift_no_souch_money);
                break;
            case 278:
                tip = ApplicationDelegate.getContext().getString(R.string.more_strange_2);
                break;
            case 279:
                tip = ApplicationDelegate.getContext().getString(R.string.more_strange_3);
                break;
            case 280:
                //包含非法字符
                tip = ApplicationDelegate.getContext().getString(R.string.contain_bad_words);
                break;
            case 281:
                break;
            default:
                // Any unlisted code, for example 260 or 274, yields null rather than "".
                tip = null;
                break;
        }
        return tip;
    }

    /**
     * Builds the common request parameters: user id, URL-encoded session token and network type.
     * The URL-encoded SSO token is added only when LoginDataHelper has login info. The
     * single-argument URLEncoder.encode uses the platform default charset. A new map is returned
     * on every call, so callers may add to it.
     */
    public static HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tuid", AccountManager.getInstance().getUserId());
        params.put("token", URLEncoder.encode(SessionManager.getInstance().getToken()));
        params.put("netst", String.valueOf(CommonsSDK.getNetworkType()));
        LoginDataHelper.LoginInfo loginInfo = LoginDataHelper.getInstance().getLoginInfo();
        if (loginInfo != null) {
            params.put("sso_token", URLEncoder.encode(loginInfo.ssoToken));
        }

        return params;
    }

    /**
     * Copies the server ChatInfo fields onto userInfo and then persists it through
     * DataController.updateUserInfo, so the update must stay last. onlyOneMsg is true only for a
     * count of exactly 1; both 0 and 2 give false.
     */
    public static void applyChatInfo(UserInfo userInfo, ChatInfo chatInfo) {
        userInfo.onlyOneMsg = chatInfo.msgCount == 1;
        userInfo.level = chatInfo.level;
        userInfo.selfFlag = ChatInfo.selfToInt(chatInfo);
        userInfo.giftFlag = ChatInfo.giftToInt(chatInfo);
        userInfo.isVip = chatInfo.isVip;
        userInfo.isAnonymous = chatInfo.isAnonymous;
        userInfo.index = chatInfo.index;
        DataController.getInstance().updateUserInfo(userInfo);
    }

    /**
     * Converts a stored BaseMessage into a row for the chat view; a null msg gives null. In the
     * send and receive branches, targetUser and account are read without null checks. map is the
     * sender lookup filled by addUsersToMap.
     */
    public static LetterChatInfo buildChatInfo(BaseMessage msg, UserInfo targetUser, Map<String, UserInfo> map, AccountInfo account) {
        LetterChatInfo letterChatInfo = null;
        if (msg != null) {
            letterChatInfo = new LetterChatInfo();
            // A family message's rows read their family from gid (the upgrade offer, say).
            letterChatInfo.gid = msg.groupId;
            // sendOrReceive 2 is an incoming message: it sits at position 1, with the peer as
            // sender and the current account as receiver. Any value other than 1 or 2 leaves sid,
            // rid, face and postionType at their defaults.
            if (msg.sendOrReceive == 2) {
                letterChatInfo.postionType = 1;
                letterChatInfo.rid = account.userId;
                letterChatInfo.sid = msg.friendId;
                letterChatInfo.face = targetUser.icon;
                letterChatInfo.verify = targetUser.verifyType;
            } else if (msg.sendOrReceive == 1) {
                // Value 1 is outgoing: position 0, with the current account as sender. verify is
                // not set in this branch.
                letterChatInfo.postionType = 0;
                letterChatInfo.rid = targetUser.userId;
                letterChatInfo.sid = account.userId;
                letterChatInfo.face = account.face;
            }
            if (map != null) {
                // The name and tag come from the message's sender, looked up by sid. index is
                // taken from targetUser, but only when that sender is in the map.
                UserInfo userInfo = map.get(letterChatInfo.sid);
                if (userInfo != null) {
                    letterChatInfo.uname = userInfo.userNickName;
                    letterChatInfo.userTag = userInfo.userTag;
                    letterChatInfo.index = targetUser.index;
                }
            }
            letterChatInfo.type = msg.type;
            // msgId reuses the server time, the same value that severTime receives below.
            letterChatInfo.msgId = msg.msgOnlineTime;
            letterChatInfo.extra = msg.extra;
            letterChatInfo.extra1 = msg.extra1;
            // Which payload is parsed depends on the type: types 2 and 3 parse extra, and types 4
            // to 7 and 39 parse extra1.
            if (msg.type == 2) {
                letterChatInfo.skipInfos = LetterChatInfo.parseSkipInfos(letterChatInfo.extra);
            } else if (msg.type == 3) {
                letterChatInfo.levelMsg = LetterChatInfo.LevelMsg.parse(letterChatInfo.extra);
            } else if (msg.type == 4) {
                letterChatInfo.verifiedMsg = LetterChatInfo.VerifiedMsg.parse(letterChatInfo.extra1);
            } else if (msg.type == 5 || msg.type == 39) {
                letterChatInfo.imageTextMsg = LetterChatInfo.ImageTextMsg.parse(letterChatInfo.extra1);
            } else if (msg.type == 6) {
                letterChatInfo.rectImageAndText = LetterChatInfo.RectImageAndText.parse(letterChatInfo.extra1);
            } else if (msg.type == 7) {
                letterChatInfo.roundImageAndText = LetterChatInfo.RoundImageAndText.parse(letterChatInfo.extra1);
            }
            letterChatInfo.localTime = msg.msgLocalTime;
            letterChatInfo.severTime = msg.msgOnlineTime;
            letterChatInfo.content = msg.msgText;
            letterChatInfo.sendMsgStatus = msg.msgStatus;
            letterChatInfo.needDisplayTime = msg.needDisplayTime;
            letterChatInfo.version = msg.version;
            letterChatInfo.sendMsgStatus = msg.msgStatus;
        }
        return letterChatInfo;
    }

    /**
     * Adds the entries that buildChatInfo later looks up by sender id. For userType 1 or -5, both
     * the current account (as a UserInfo) and the target are added; for userType 4, only the
     * current account. Any other type, a null target or no logged-in account adds nothing. Entries
     * already stored under the same ids are replaced.
     */
    public static void addUsersToMap(Map<String, UserInfo> map, UserInfo targetUser) {
        AccountInfo account = AccountManager.getInstance().getCurrentAccount();
        // The non-short-circuit & evaluates both null checks. The result equals that of && because
        // neither side has effects.
        if ((targetUser != null) & (account != null)) {
            UserInfo self = UserInfo.fromAccountInfo(account);
            if (targetUser.userType == 1 || targetUser.userType == -5) {
                map.put(account.userId, self);
                map.put(targetUser.userId, targetUser);
            } else if (targetUser.userType == 4) {
                map.put(account.userId, self);
            }
        }
    }

    /**
     * Builds the local row for a message the current account is sending, before any server reply.
     * severTime and localTime both take ts, the status starts at 263 and the position is 0. value
     * must be a String or null; otherwise the cast throws ClassCastException.
     */
    public static LetterChatInfo buildSendChatInfo(Object value, String extra, int msgType, long ts, UserInfo targetUser, AccountInfo account, int istrangerOrCalvatra, String targetId) {
        LetterChatInfo letterChatInfo = new LetterChatInfo();
        letterChatInfo.rid = targetUser.userId;
        letterChatInfo.sid = account.userId;
        letterChatInfo.severTime = ts;
        letterChatInfo.localTime = ts;
        letterChatInfo.verify = account.isVerified;
        letterChatInfo.level = (int) account.createTime;
        letterChatInfo.face = account.face;
        letterChatInfo.postionType = 0;
        letterChatInfo.sendMsgStatus = 263;
        // The gap is measured with the same ts as the row's own times.
        letterChatInfo.needDisplayTime = LetterUtil.checkRecordGap(istrangerOrCalvatra, targetId, ts);
        letterChatInfo.content = (String) value;
        // Types 24 and 1048610 keep the payload in extra. Every other type keeps it in extra1, the
        // field that buildChatInfo parses for types 4 to 7 and 39.
        if (msgType == 24 || msgType == 1048610) {
            letterChatInfo.extra = extra;
        } else {
            letterChatInfo.extra1 = extra;
        }
        letterChatInfo.type = msgType;
        letterChatInfo.uname = account.nickname;
        letterChatInfo.userTag = targetUser.userTag;
        letterChatInfo.index = targetUser.index;
        return letterChatInfo;
    }

    /**
     * Returns 1 when ts is more than 15 minutes after the chat's last record, else 0. The chat
     * kind picks the source, each called with targetId: 2 reads saveSysMsg, 1 reads saveMsgContent
     * and 4 reads saveGroupMsg. Any other kind leaves the last time at 0, so gap equals ts and any
     * epoch-millisecond ts returns 1.
     */
    public static int checkRecordGap(int istrangerOrCalvatra, String targetId, long ts) {
        long lastRecordTimeStamp = 0L;
        if (istrangerOrCalvatra == 2) {
            lastRecordTimeStamp = DataController.getInstance().saveSysMsg(targetId);
        } else if (istrangerOrCalvatra == 1) {
            lastRecordTimeStamp = DataController.getInstance().saveMsgContent(targetId);
        } else if (istrangerOrCalvatra == 4) {
            lastRecordTimeStamp = DataController.getInstance().saveGroupMsg(targetId);
        }
        long gap = ts - lastRecordTimeStamp;
        new StringBuilder("time = ").append(ts).append(" lastRecordTimeStamp = ").append(lastRecordTimeStamp).append(" gap = ").append(gap);
        LogUtils.log();
        // 距上一条记录超过15分钟
        if (gap > 15 * 60 * 1000) {
            return 1;
        } else {
            return 0;
        }
    }
}
