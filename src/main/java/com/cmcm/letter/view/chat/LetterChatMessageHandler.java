/*
 * Connects one open chat screen to the letter dispatcher in both directions. Outgoing letters, IM
 * letters, gifts and group messages are built from a LetterChatInfo plus the chat partner's
 * UserInfo and sent through the dispatcher. Results come back as numeric status codes through
 * IHandlerMsg and, for gifts, ISendMsgResultCallback. Incoming letter, group, system and
 * notification callbacks are filtered down to the open chat, converted to LetterChatInfo, and
 * mostly posted to mainHandler. They return 1 when the message was taken and 2 otherwise. Send
 * outcomes are tallied in successCount and failCount per relation code held in lastResultCode, and
 * reportSendResult flushes them to a tracer event; setUserInfo must run before any send or report
 * because those paths dereference userInfo.
 */
package com.cmcm.letter.view.chat;

import android.os.Handler;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.message.rong.notification.AdminManageMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.message.rong.notification.DismissGroupMsgContent;
import com.cmcm.letter.message.rong.notification.LeaveGroupMsgContent;
import com.cmcm.letter.translate.LetterTranslateTxtMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterVersionUtil;
import com.cmcm.report.GroupReport;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.bag.EffectListManager;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.calvatra.imutil.IMManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class LetterChatMessageHandler implements LetterDispatcher.LetterReceiver {

    public static String logTag = "LetterChat";
    /**
     * UI sink for every result and incoming entry; each path checks it for null before posting, so
     * events that arrive while it is unset are dropped.
     */
    public IHandlerMsg handlerMsg;
    /**
     * Matched directly against incoming system-message sids and group-upgrade gids, and used as
     * the reported uid and the conversation user id; the other filters ask handlerMsg.getChatId()
     * instead.
     */
    public String chatId;
    /**
     * Profile of the chat partner or group; setUserInfo replaces null with an empty UserInfo, so
     * after that call the builders can dereference it freely.
     */
    UserInfo userInfo;
    public OnGroupUpdateListener groupUpdateListener;
    public LevelUpListener levelUpListener;
    Handler mainHandler;
    /**
     * Only sendGiftMsg notifies this callback.
     */
    ISendMsgResultCallback resultCallback = null;
    /**
     * Read once when the handler is constructed, so the receiver checks compare against the
     * account that was current at that moment.
     */
    public String myUid = AccountManager.getInstance().getUserId();
    /**
     * Lets SendResultHandler seed lastResultCode from the first successful letter send only.
     */
    boolean firstSend = true;
    /**
     * -1 means no relation code has been seen yet; reportSendResult does nothing and no relation
     * change is detected while it holds -1.
     */
    int lastResultCode = -1;
    /**
     * Shared by every send path and reset only when the relation code changes, so the counts cover
     * all sends made under the current relation.
     */
    int successCount = 0;
    int failCount = 0;

    /**
     * Compared with RongIMClient.ErrorCode values in sendMsgViaDispatcher; a match is reported
     * with this raw value instead of a mapped code.
     */
    public static int blockedErrorCode = 22406;
    public static int rateLimitErrorCode = 405;

    /**
     * Incoming-message callbacks and gift results are posted through this Handler; results from
     * sendMsgViaDispatcher and SendResultHandler call IHandlerMsg directly on the dispatcher's
     * callback thread.
     */
    public LetterChatMessageHandler(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * Sends a gift message with token as the dispatcher's first argument and maps the server
     * result to a handler status code. For example, an outer status 1 with r.status 50006 gives
     * 259, and r.status 1 gives 262 and counts a success.
     */
    public final void sendGiftMsg(final BaseMsg sendMsg, final boolean showBubble, String token) {
        LetterDispatcher.getInstance().sendGiftMessage(token, sendMsg, userInfo, new AsyncActionCallback() {
            @Override
            public void onResult(final int status, final Object result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Outer status 1 means the request completed and result holds a
                        // SendGiftMessageV2.Result; any other value is treated as a failed
                        // request.
                        if (status == 1) {
                            SendGiftMessageV2.Result r = (SendGiftMessageV2.Result) result;
                            if (r.status == 1) {
                                if (handlerMsg != null) {
                                    handlerMsg.onMsgStatus(262, sendMsg, -1);
                                }
                                if (resultCallback != null) {
                                    resultCallback.onSuccess(r);
                                }
                                ++successCount;
                                return;
                            }
                            // Any server status not listed below keeps 261, so unknown failures
                            // still reach the UI and onFailure.
                            int resultCode = 261;
                            if (r.status == 0) {
                                resultCode = 272;
                            } else if (r.status == 50005) {
                                resultCode = 258;
                            } else if (r.status == 50006) {
                                resultCode = 259;
                            } else if (r.status == 50007) {
                                resultCode = 273;
                            }
                            if (handlerMsg != null) {
                                handlerMsg.onMsgStatus(resultCode, sendMsg, -1);
                            }
                            if (resultCallback != null) {
                                resultCallback.onFailure(r);
                            }
                            ++failCount;
                        } else {
                            // The request itself failed, so no result object exists and onFailure
                            // receives null.
                            int resultCode = 261;
                            if (handlerMsg != null) {
                                handlerMsg.onMsgStatus(resultCode, sendMsg, -1);
                            }
                            if (resultCallback != null) {
                                resultCallback.onFailure(null);
                            }
                            ++failCount;
                        }

                    }

                });
            }
        }, "");
        // Runs right after queuing, before the result arrives; with showBubble true, as
        // dispatchChatInfo passes, no system event is raised.
        if (handlerMsg != null && !showBubble) {
            handlerMsg.onSysEvent(sendMsg.content, sendMsg.extra, sendMsg.type, sendMsg.localTime);
        }
    }

    /**
     * Sends through the IM client. onSuccess and onError are not posted to mainHandler. An error
     * with null reason skips onMsgStatus but still counts a failure; otherwise 405 maps to 258, a
     * sensitive-word block to 281, the blocked code passes through as 22406, and everything else
     * becomes 261.
     */
    public final void sendMsgViaDispatcher(final BaseMsg sendMsg, final boolean showBubble) {
        LetterDispatcher.getInstance().sendMessage(sendMsg, userInfo, new IMManager.ActionCallback() {
            @Override
            public void onSuccess(final Message msg) {
                final int resultCode = 262;
                if (handlerMsg != null) {
                    handlerMsg.onMsgStatus(resultCode, sendMsg, -1);
                }

                ++successCount;
            }

            @Override
            public void onError(Message data, RongIMClient.ErrorCode reason) {

                int resultCode;
                if (null != reason) {
                    if (blockedErrorCode == reason.getValue()) {
                        resultCode = reason.getValue();// 22406
                    } else if (rateLimitErrorCode == reason.getValue()) {
                        resultCode = 258;
                    } else if (RongIMClient.ErrorCode.RC_MSG_BLOCKED_SENSITIVE_WORD.getValue() == reason.getValue()) {
                        resultCode = 281;
                    } else {
                        resultCode = 261;
                    }

                    if (handlerMsg != null) {
                        handlerMsg.onMsgStatus(resultCode, sendMsg, -1);
                    }

                }
                ++failCount;
            }

            @Override
            public void onProgress(int data) {
            }
        });
        if (handlerMsg != null && !showBubble) {
            // Unlike sendGiftMsg, this path passes extra1 as the event's extra.
            handlerMsg.onSysEvent(sendMsg.content, sendMsg.extra1, sendMsg.type, sendMsg.localTime);
        }
        // Counted when the message is queued, before the result is known, so these tallies include
        // sends that later fail.
        if (sendMsg.type == 1048581) {
            ++count1048581;
        } else if (sendMsg.type == 1048577) {
            ++count1048577;
        }
    }

    /**
     * Must be called before dispatchChatInfo or reportSendResult, since buildLetterMsg,
     * chatInfoToGroupMsg and reportSendResult read fields of userInfo.
     */
    public final void setUserInfo(UserInfo info) {
        userInfo = info;
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
    }

    int count1048581;
    int count1048577;

    @Override
    public int onLetterMsg(final LetterMsg msg) {
        if (msg != null && bothNonEmpty(msg.rid, msg.sid) && handlerMsg != null
                && TextUtils.equals(msg.rid, myUid) && TextUtils.equals(msg.sid, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final LetterChatInfo info = letterMsgToChatInfo(msg);
                    handlerMsg.onChatInfoAdded(info);
                }
            });
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int onGroupMsg(final GroupMsg msg) {
        // msg itself is not null-checked, unlike onLetterMsg. After adding the entry, specific
        // group types also trigger a family-create report, a group refresh, a member-level change
        // or an info change.
        if (!TextUtils.isEmpty(msg.gid) && handlerMsg != null
                && TextUtils.equals(msg.gid, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LetterChatInfo info = groupMsgToChatInfo(msg);
                    handlerMsg.onChatInfoAdded(info);
                    if (msg.type == 1048608) {
                        GroupReport.reportFamilyCreate(msg.gid, "", msg.gname, "", 2);
                    }
                    if (msg.type == 1048609) {
                        if (groupUpdateListener != null) {
                            groupUpdateListener.onGroupUpdated();
                        }
                    }
                    // Member-level changes are only acted on for the current account's prime
                    // family; the account is read fresh here rather than through myUid.
                    if (TextUtils.equals(msg.gid, AccountManager.getInstance().getCurrentAccount().primeFamilyId)) {
                        if (msg.type == 1048613) {
                            if (groupUpdateListener != null) {
                                // When the upgrade belongs to a family other than the chat held in
                                // chatId, the gid is saved through the dispatcher rather than
                                // shown, and only when a listener is registered.
                                if (msg.gid.equals(chatId)) {
                                    groupUpdateListener.onMemberChanged(GroupMsg.getLevel(msg.extra));
                                } else {
                                    LetterDispatcher.getInstance();
                                    LetterDispatcher.saveFamilyUpgradeGid(msg.gid);
                                }
                            }
                        }
                    }

                    if (msg.type == 1048611) {
                        if (groupUpdateListener != null) {
                            groupUpdateListener.onGroupInfoChanged();
                        }
                    }

                }

            });
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public int onSysMsg(final LetterSysMsgContent msg) {
        if (msg == null || TextUtils.isEmpty(msg.sid) || handlerMsg == null) {
            return 2;
        }
        if (TextUtils.equals(msg.sid, chatId)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (handlerMsg.getChatType() == 2) {
                        LetterChatInfo chatInfo = sysMsgToChatInfo(msg);
                        handlerMsg.onChatInfoAdded(chatInfo);
                    }
                }
            });
            msg.status = 1;
            return 1;
        } else {
            // A level-up for another chat fires the listener once: status 2 is flipped to 1 before
            // the call, so the same object arriving again is ignored. The listener runs on the
            // calling thread.
            if (msg.type == 3) {
                if (levelUpListener != null) {
                    if (msg.status == 2) {
                        msg.status = 1;
                        levelUpListener.onLevelUp(msg);
                    }
                }
            }
            return 2;
        }
    }

    @Override
    public int onNotificationMsg(final BaseNotificationMsgContent content) {
        if (BaseNotificationMsgContent.isNeedSaveToChatDB(content)
                && !TextUtils.isEmpty(content.gid) && handlerMsg != null
                && TextUtils.equals(content.gid, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LetterChatInfo info = notificationToChatInfo(content);
                    handlerMsg.onChatInfoAdded(info);
                    if (content instanceof AdminManageMsgContent) {
                        if (groupUpdateListener != null) {
                            groupUpdateListener.onAdminChanged((AdminManageMsgContent) content);
                        }
                    }
                }
            });
            return 1;
        }
        if (content instanceof LeaveGroupMsgContent && handlerMsg != null
                && TextUtils.equals(content.gid, handlerMsg.getChatId())
                && TextUtils.equals(content.uid, AccountManager.getInstance().getUserId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (groupUpdateListener != null) {
                        groupUpdateListener.onSelfLeft();
                    }
                }
            });
        }
        if (content instanceof DismissGroupMsgContent && handlerMsg != null
                && TextUtils.equals(content.gid, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (groupUpdateListener != null) {
                        groupUpdateListener.onGroupDismissed();
                    }
                }
            });
        }
        return 2;
    }

    @Override
    public int onChargePrize(ChargePrizeMsgContent msg) {
        return 2;
    }

    @Override
    public int onSittingReward(SittingRewardMsgContent msg) {
        return 2;
    }

    @Override
    public void onSendLetter(final UserInfo recipient, final SendLetterMessage sentMsg) {
        if (bothNonEmpty(sentMsg.roomId, recipient.userId) && handlerMsg != null
                && TextUtils.equals(sentMsg.roomId, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {

                    LetterChatInfo info = new LetterChatInfo();
                    AccountInfo myInfo = AccountManager.getInstance().getCurrentAccount();
                    info.type = sentMsg.type;
                    info.content = sentMsg.content;
                    info.face = myInfo.face;
                    // The level field is filled from the account's createTime, truncated to int by
                    // the cast.
                    info.level = (int) myInfo.createTime;
                    info.rid = myInfo.userId;
                    info.sid = recipient.userId;
                    info.verify = myInfo.isVerified;
                    info.postionType = 0;
                    handlerMsg.onChatInfoAdded(info);
                }
            });
        }
    }

    @Override
    public void onLetterRead(final LetterMsg msg) {
        if (msg != null && bothNonEmpty(msg.rid, msg.sid) && handlerMsg != null
                && TextUtils.equals(msg.rid, myUid)
                && TextUtils.equals(msg.sid, handlerMsg.getChatId())) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    final LetterChatInfo info = letterMsgToChatInfo(msg);
                    handlerMsg.onChatInfoUpdated(info);
                }
            });
        }
    }

    /**
     * False if either id is null or empty, since TextUtils.isEmpty covers both.
     */
    public static boolean bothNonEmpty(String uid1, String uid2) {
        return !TextUtils.isEmpty(uid1) && !TextUtils.isEmpty(uid2);
    }

    /**
     * Routes an entry to a send path by its type; every send passes showBubble true, so no system
     * event is raised here. Type 1 goes through sendLetterInfo, 5/14/20 through the IM client, 24
     * as a gift, and the group types as a GroupMsg. Any other type, or null info, is ignored.
     */
    public final void dispatchChatInfo(LetterChatInfo info) {
        if (info == null) {
            return;
        }
        switch (info.type) {
            case 1: {
                sendLetterInfo(info);
            }
            break;
            case 5:
            case 14:
            case 20: {
                sendMsgViaDispatcher(buildLetterMsg(info, userInfo), true);
            }
            break;
            case 24: {
                BaseMsg sendMsg = buildLetterMsg(info, userInfo);
                // The gift id parsed from info.extra becomes the token handed to sendGiftMsg.
                sendGiftMsg(sendMsg, true, MessageTools.parseChatGiftMsg(info.extra).giftInfo.giftId);
            }
            break;
            case 1048577:
            case 1048581:
            case 1048590:
            case 1048596: {
                GroupMsg groupMsg = chatInfoToGroupMsg(info, userInfo);
                sendMsgViaDispatcher(groupMsg, true);

            }
            break;
            default:
                break;
        }
    }

    /**
     * Builds an outgoing IM letter from a chat entry. rid and relation come from the partner's
     * userInfo, and time is localTime written as a decimal string, for example 12345 becomes
     * "12345", so that a later Long.parseLong can read it back.
     */
    public static LetterMsg buildLetterMsg(LetterChatInfo info, UserInfo userInfo) {
        LetterMsg msg = new LetterMsg();
        msg.sid = info.sid;
        msg.rid = userInfo.userId;
        msg.localTime = info.localTime;
        msg.time = String.valueOf(info.localTime);
        msg.type = info.type;
        msg.content = info.content;
        msg.uname = info.uname;
        msg.level = info.level;
        msg.sex = info.gender;
        msg.face = info.face;
        msg.verify = info.verify;
        msg.relation = userInfo.followStatus;

        msg.version = LetterVersionUtil.versionB;
        msg.miniversion = LetterVersionUtil.versionC;
        msg.extra = info.extra;
        msg.extra1 = info.extra1;

        // Attaches the bubble effect the effect manager currently returns for that effect type.
        msg.inBubble = EffectListManager.getInstance().getEffectByType("12");

        return msg;
    }


    /**
     * Sends a plain letter. The previous localTime is kept because updateMsgState receives both it
     * and the new timestamp. info is then restamped with now before sending, and on the result
     * both its local and server times take sentMsg.localTime.
     */
    private void sendLetterInfo(final LetterChatInfo info) {
        final long previousLocalTime = info.localTime;
        info.localTime = System.currentTimeMillis();
        SendLetterMessage msg = new SendLetterMessage(info.sid, info.rid, info.content);
        msg.localTime = info.localTime;
        LetterDispatcher.getInstance().sendLetter(msg, new LetterDispatcher.SendResultInterface() {
            @Override
            public UserInfo onSendResult(int status, final SendLetterMessage sentMsg) {
                DataController.getInstance().updateMsgState(1,
                        sentMsg.roomId, previousLocalTime, sentMsg.serverTime, sentMsg.localTime,
                        sentMsg.content, status, new DataController.DataControllCb() {
                        });
                info.localTime = sentMsg.localTime;
                info.severTime = sentMsg.localTime;
                if (status == 262) {
                    if (handlerMsg != null) {
                        handlerMsg.onSendStatus(262, sentMsg);
                    }
                    // This path only compares relation codes; lastResultCode is seeded elsewhere,
                    // so while it is -1 nothing is reported. For example, with lastResultCode
                    // 50001 and a reply relation of 50009, the old counts are reported, reset, and
                    // the new send counts as the first success under 50009.
                    if (lastResultCode != -1 && sentMsg.relation != -1) {
                        if (sentMsg.relation != lastResultCode) {
                            reportSendResult();
                            successCount = 0;
                            failCount = 0;
                            lastResultCode = sentMsg.relation;
                        }
                    }

                    ++successCount;
                } else {
                    if (handlerMsg != null) {
                        handlerMsg.onSendStatus(status, sentMsg);
                    }
                    ++failCount;
                }
                // Returns no conversation entry to the dispatcher, unlike SendResultHandler.
                return null;
            }

        });
    }

    /**
     * Builds an outgoing group message. gid and rid both take userInfo.userId, and the group name
     * and icon come from userInfo's nickname and icon. Of the two extra fields, only extra1 is
     * carried over.
     */
    private static GroupMsg chatInfoToGroupMsg(LetterChatInfo info, UserInfo userInfo) {
        GroupMsg groupMsg = new GroupMsg();
        groupMsg.sid = info.sid;
        groupMsg.gid = userInfo.userId;
        groupMsg.rid = userInfo.userId;
        groupMsg.localTime = info.localTime;
        groupMsg.time = String.valueOf(info.localTime);

        groupMsg.type = info.type;
        groupMsg.content = info.content;
        groupMsg.uname = info.uname;

        groupMsg.gicon = userInfo.icon;
        groupMsg.gname = userInfo.userNickName;
        groupMsg.role = userInfo.role;

        groupMsg.level = info.level;
        groupMsg.sex = info.gender;
        groupMsg.face = info.face;
        groupMsg.verify = info.verify;

        groupMsg.version = LetterVersionUtil.versionB;
        groupMsg.miniversion = LetterVersionUtil.versionC;
        groupMsg.extra1 = info.extra1;

        groupMsg.inBubble = EffectListManager.getInstance().getEffectByType("12");

        return groupMsg;
    }

    /**
     * Returns null for null input. msg.time must be a decimal number, because Long.parseLong
     * throws NumberFormatException otherwise.
     */
    public static LetterChatInfo groupMsgToChatInfo(GroupMsg msg) {
        LetterChatInfo info = null;
        if (msg != null) {
            info = new LetterChatInfo();
            info.type = msg.type;
            info.gid = msg.gid;
            info.content = msg.content;
            info.face = msg.face;
            info.level = msg.level;
            info.rid = msg.rid;
            info.followType = msg.relation;
            info.severTime = Long.parseLong(msg.time);
            info.sid = msg.sid;
            info.verify = msg.verify;
            info.postionType = 1;
            info.miniversion = msg.miniversion;
            info.version = msg.version;
            info.extra = msg.extra;
            info.extra1 = msg.extra1;
            info.uname = msg.uname;
            info.wornBadge = msg.wornBadge;
            info.inbubble = msg.inBubble;
            info.primeFamilyId = msg.primeFamilyId;
        }
        return info;
    }

    /**
     * Same mapping as groupMsgToChatInfo without the group fields, but it keeps localTime and, for
     * type 39, parses an image-text payload from extra1; msg.time must be numeric for the same
     * reason.
     */
    public static LetterChatInfo letterMsgToChatInfo(LetterMsg msg) {
        LetterChatInfo info = null;
        if (msg != null) {
            info = new LetterChatInfo();
            info.type = msg.type;
            info.content = msg.content;
            info.face = msg.face;
            info.level = msg.level;
            info.rid = msg.rid;
            info.followType = msg.relation;
            info.severTime = Long.parseLong(msg.time);
            info.sid = msg.sid;
            info.verify = msg.verify;
            info.postionType = 1;
            info.miniversion = msg.miniversion;
            info.version = msg.version;
            info.extra1 = msg.extra1;
            info.extra = msg.extra;
            info.uname = msg.uname;
            info.wornBadge = msg.wornBadge;
            info.inbubble = msg.inBubble;
            info.localTime = msg.localTime;

            if (msg.type == 39) {
                info.imageTextMsg = LetterChatInfo.ImageTextMsg.parse(info.extra1);
            }
        }
        return info;
    }

    /**
     * Rebuilds a type 1 entry for a sent letter from the current account. rid is the room id and
     * sid the current user id, and the level takes createTime truncated to int, as in
     * onSendLetter.
     */
    public static LetterChatInfo sendMsgToChatInfo(SendLetterMessage sendMsg) {
        LetterChatInfo info = null;
        if (sendMsg != null) {
            info = new LetterChatInfo();
            info.type = 1;
            info.content = sendMsg.content;
            info.face = AccountManager.getInstance().getCurrentAccount().face;
            info.level = (int) AccountManager.getInstance().getCurrentAccount().createTime;
            info.rid = sendMsg.roomId;
            info.sid = AccountManager.getInstance().getUserId();
            info.localTime = sendMsg.localTime;
            info.severTime = sendMsg.serverTime;
            info.extra1 = sendMsg.extra1;
        }
        return info;
    }


    /**
     * Stamps localTime with the current clock at build time, so two messages built in the same
     * millisecond share a timestamp.
     */
    public static SendLetterMessage buildSendMessage(String recipientId, String txtContent, String extra, int type) {
        SendLetterMessage msg = null;
        msg = new SendLetterMessage(recipientId, txtContent, extra, type);
        msg.localTime = System.currentTimeMillis();
        return msg;
    }

    /**
     * Passes straight through to the dispatcher and returns its answer.
     */
    public static boolean markPendingCancelled(String receiverId, String localTimestamp) {
        return LetterDispatcher.getInstance().markPendingCancelled(receiverId, localTimestamp);
    }

    /**
     * Reports the success and failure counts gathered under lastResultCode, doing nothing while it
     * is -1; it does not reset the counts, which its callers do. For example, lastResultCode 50003
     * with a partner of userType 4 reports kid 4 and source 2, while any unlisted code reports kid
     * 0.
     */
    public final void reportSendResult() {

        if (lastResultCode == -1) {
            return;
        }
        int kid_s = successCount;
        int kid_err = failCount;
        String uid = chatId;
        String user_id = myUid;
        int source = 1;
        if (userInfo.userType == 4) {
            source = 2;
        }

        int relation = 0;
        switch (lastResultCode) {
            case 50009:
                relation = 2;
                break;
            case 50001:
                relation = 3;
                break;
            case 50003:
                relation = 4;
                break;
            // 50008 falls through into default, which only breaks, so it ends with relation 1 just
            // as a break would.
            case 50008:
                relation = 1;
            default:
                break;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_s");

        tracer.put("kid_s", kid_s);
        tracer.put("kid_err", kid_err);
        // putString returns a tracer that receives the remaining fields and sends the report.
        BaseTracer detailTracer = tracer.putString("uid", uid).putString("userid2", user_id);
        detailTracer.put("kid", relation);
        detailTracer.put("source", source);
        detailTracer.report();
    }

    /**
     * Always returns false; the caller ignores the result.
     */
    static boolean clearFirstSend(LetterChatMessageHandler handler) {
        handler.firstSend = false;
        return false;
    }

    // Builds the conversation entry kept for the current chat after a letter was sent.
    static UserInfo buildSentConversationInfo(LetterChatMessageHandler handler, String lastMsg, long lastMsgTime) {
        // userId comes from chatId and the profile fields from userInfo, so setUserInfo must have
        // run; lastMsg and lastMsgTime come from the sent message.
        UserInfo info = new UserInfo();
        info.userId = handler.chatId;
        info.userNickName = handler.userInfo.userNickName;
        info.followStatus = handler.userInfo.followStatus;
        info.icon = handler.userInfo.icon;
        info.level = handler.userInfo.level;
        info.verifyType = handler.userInfo.verifyType;
        info.lastMsg = lastMsg;
        info.lastMsgTime = lastMsgTime;
        info.wornBadge = handler.userInfo.wornBadge;
        DataUtil.logUserInfo("convertAccoutInfoToUserInfo", info);
        return info;
    }

    /**
     * True only when both codes are known and differ; for example, 50001 against 50001 is false,
     * and -1 on either side is always false.
     */
    static boolean isRelationChanged(LetterChatMessageHandler handler, int relation) {
        int lastCode = handler.lastResultCode;
        return lastCode != -1 && relation != -1 && relation != lastCode;
    }

    static void resetSendCounts(LetterChatMessageHandler handler) {
        handler.successCount = 0;
        handler.failCount = 0;
    }

    /**
     * Only asks for a translation when the dispatcher reports ready; the result goes to
     * TranslateResultCallback together with the same message object.
     */
    static void requestTranslation(LetterChatMessageHandler handler, SendLetterMessage message) {
        if (LetterDispatcher.getInstance().isReady()) {
            LetterTranslateTxtMessage translateMessage = new LetterTranslateTxtMessage(message.roomId, message.content, 1,
                    new TranslateResultCallback(handler, message));
            HttpManager.getInstance();
            HttpManager.send(translateMessage);
        }
    }

    /**
     * The system type chooses which payload is parsed: 2 and 3 read extra, 4 through 7 read
     * extra1, and other types keep only the raw fields. content.time must be numeric for
     * Long.parseLong.
     */
    static LetterChatInfo sysMsgToChatInfo(LetterSysMsgContent content) {
        LetterChatInfo info;
        if (content != null) {
            info = new LetterChatInfo();
            info.type = content.type;
            info.postionType = 1;
            info.content = content.content;
            info.offon = content.offon;
            info.severTime = Long.parseLong(content.time);
            info.sid = content.sid;
            info.extra = content.extra;
            info.miniversion = content.miniversion;
            info.version = content.version;
            info.extra1 = content.extra1;
            if (content.type == 2) {
                info.skipInfos = LetterChatInfo.parseSkipInfos(info.extra);
            } else if (content.type == 3) {
                info.levelMsg = LetterChatInfo.LevelMsg.parse(info.extra);
            } else if (content.type == 4) {
                info.verifiedMsg = LetterChatInfo.VerifiedMsg.parse(info.extra1);
            } else if (content.type == 5) {
                info.imageTextMsg = LetterChatInfo.ImageTextMsg.parse(info.extra1);
            } else if (content.type == 6) {
                info.rectImageAndText = LetterChatInfo.RectImageAndText.parse(info.extra1);
            } else if (content.type == 7) {
                info.roundImageAndText = LetterChatInfo.RoundImageAndText.parse(info.extra1);
            }
        } else {
            info = null;
        }
        return info;
    }

    /**
     * Turns a group notification into a chat entry with the fixed type 1048584 and
     * notificationFlag 1. rid is the group and sid the acting user, and the text comes from
     * buildChatDisplayContent.
     */
    static LetterChatInfo notificationToChatInfo(BaseNotificationMsgContent content) {
        LetterChatInfo info;
        if (content != null) {
            info = new LetterChatInfo();
            info.rid = content.gid;
            info.sid = content.uid;
            info.face = content.uavatar;
            info.level = content.ulevel;
            info.verify = content.uIsVerified;
            info.uname = content.uname;
            info.type = 1048584;
            info.content = content.buildChatDisplayContent();
            info.postionType = 1;
            info.notificationFlag = 1;
        } else {
            info = null;
        }
        return info;
    }

    /**
     * getChatId filters incoming letters, group messages and notifications, and getChatType 2
     * gates display of system messages.
     */
    public interface IHandlerMsg {
        int getChatType();
        String getChatId();
        void onSendStatus(int resultCode, SendLetterMessage sentMsg);

        void onChatInfoAdded(LetterChatInfo info);

        void onChatInfoUpdated(LetterChatInfo info);

        /**
         * This class always passes -1 as cLeftTimes.
         */
        void onMsgStatus(int resultCode, BaseMsg sendMsg, int cLeftTimes);

        void onSysEvent(Object content, String extra, int type, long localTime);
    }

    /**
     * Used only by gift sends; onFailure receives the server result on a rejection and null when
     * the request itself failed.
     */
    public interface ISendMsgResultCallback {
        void onSuccess(Object data);

        void onFailure(Object data);
    }

    /**
     * Every call made from this class is posted to mainHandler.
     */
    public interface OnGroupUpdateListener {
        void onGroupUpdated();

        void onMemberChanged(int level);

        void onAdminChanged(AdminManageMsgContent msg);

        void onSelfLeft();

        void onGroupDismissed();

        void onGroupInfoChanged();
    }

    /**
     * Called synchronously on the dispatcher's callback thread, only for level-up system messages
     * from outside the open chat.
     */
    public interface LevelUpListener {
        void onLevelUp(LetterSysMsgContent msg);
    }

    /**
     * Handles a letter send result without going through mainHandler. It enqueues the message with
     * its conversation entry, reports status, and updates the relation tallies. For example, a
     * first success with relation 50001 seeds lastResultCode, so no report is made. A later
     * success with 50009 reports the earlier counts and restarts them, then requests a
     * translation.
     */
    static final class SendResultHandler implements LetterDispatcher.SendResultInterface {
      final LetterChatMessageHandler handler;

      SendResultHandler(LetterChatMessageHandler handler) {
        this.handler = handler;
      }

      @Override
      public final UserInfo onSendResult(int status, final SendLetterMessage sentMsg) {
        UserInfo userInfo = LetterChatMessageHandler.buildSentConversationInfo(this.handler, sentMsg.content, sentMsg.serverTime);
        // Enqueued before the status branch, so failed sends are stored as well as successful
        // ones.
        DataController.getInstance().enqueueSend(new DataController.PureMsg(sentMsg, userInfo, status, sentMsg.localTime));
        if (status == 262) {
          if (this.handler.handlerMsg != null)
            this.handler.handlerMsg.onSendStatus(262, sentMsg); 
          if (this.handler.firstSend) {
            // Seeding before the change check makes that check false on the first success, so
            // nothing is reported for it.
            this.handler.lastResultCode = sentMsg.relation;
            LetterChatMessageHandler.clearFirstSend(this.handler);
          } 
          if (LetterChatMessageHandler.isRelationChanged(this.handler, sentMsg.relation)) {
            this.handler.reportSendResult();
            LetterChatMessageHandler.resetSendCounts(this.handler);
            this.handler.lastResultCode = sentMsg.relation;
          } 
          this.handler.successCount++;
          // Translation is requested only after a successful send.
          LetterChatMessageHandler.requestTranslation(this.handler, sentMsg);
        } else {
          if (this.handler.handlerMsg != null)
            this.handler.handlerMsg.onSendStatus(status, sentMsg); 
          // A failure neither changes lastResultCode nor triggers a report.
          this.handler.failCount++;
        } 
        return userInfo;
      }
    }

    /**
     * Discards every result; the stored handler is never read.
     */
    static final class IgnoreResultCallback implements AsyncActionCallback {
      final LetterChatMessageHandler handler;

      IgnoreResultCallback(LetterChatMessageHandler handler) {
        this.handler = handler;
      }

      @Override
      public final void onResult(int status, Object result) {}
    }

    /**
     * Puts a translation into the sent message and refreshes the chat. It acts only when the
     * request completed with status 1, the result has the expected type, and the server status is
     * 0; any other outcome changes nothing.
     */
    static final class TranslateResultCallback implements AsyncActionCallback {
        final LetterChatMessageHandler handler;
        final SendLetterMessage message;

        TranslateResultCallback(LetterChatMessageHandler handler, SendLetterMessage message) {
            this.handler = handler;
            this.message = message;
        }

        @Override
        public final void onResult(int i, Object obj) {
            if (i == 1 && (obj instanceof LetterTranslateTxtMessage.Result)) {
                LetterTranslateTxtMessage.Result result = (LetterTranslateTxtMessage.Result) obj;
                if (result.status == 0) {
                    // Attach the translated text to the message, then persist and refresh it on the UI thread
                    this.message.extra1 = MessageTools.addTranslateContent(this.message.extra1, result.content);
                    this.handler.mainHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (TranslateResultCallback.this.handler.handlerMsg != null) {
                                // The persisted chat info is built apart from the one passed to
                                // onChatInfoUpdated below.
                                DataController.getInstance().sendRequest(LetterChatMessageHandler.sendMsgToChatInfo(TranslateResultCallback.this.message), 69);
                                TranslateResultCallback.this.handler.handlerMsg.onChatInfoUpdated(LetterChatMessageHandler.sendMsgToChatInfo(TranslateResultCallback.this.message));
                            }
                        }
                    });
                }
            }
        }
    }
}
