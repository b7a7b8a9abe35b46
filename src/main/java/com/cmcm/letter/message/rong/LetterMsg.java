/*
 * Handles a Rong private letter once it arrives and tracks letters being sent. receiveMessage
 * drops the letter when the account's createTime is below the dispatcher's minUserLevel. It
 * uploads logs for type 31, turns types 2 and 3 into follow notices (type 2 also feeds the greet
 * do-not-disturb counters) and hands every other type to dispatchLetter. dispatchLetter notifies
 * the receivers, may add a type-18 notice, queues the letter for storing, pushes a notification
 * and starts translation for type 1. bindUser, send and setSendState update DataController and
 * report progress to the senders; the receivers and senders collections are locked while iterated.
 */
package com.cmcm.letter.message.rong;

import android.os.Parcel;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataDef;
import com.cmcm.letter.data.DataUtil;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.data.database.MsgContentManager;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.translate.LetterTranslateTxtMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.chat.LetterChatMessageHandler;
import com.cmcm.livesdk.R;
import com.cmcm.log.LogUploadManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.config.ConfigManager;
import com.torrovex.cmvideo.chat.whisper.presenter.WhisperChatPresenter;

import io.rong.imlib.model.Message;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述：兼容融云的Letter消息。
 */
public class LetterMsg extends BaseMsg {

    /** 收信人等级，构造消息时从收信人信息带入 */
    public int receiverLevel;

    private static HashMap<String, Integer> typeCodes = new HashMap<>();

    /**
     * Lower bound of the letter type range; with maxLetterType it gives the inclusive range 1 to
     * 41 used by isLetterType and isSendable.
     */
    protected static int minLetterType = 1;

    protected static int maxLetterType = 41;

    /**
     * Returns a new message filled by copy, so CloneNotSupportedException is never thrown.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    /**
     * Built-in processing of receiving message.
     */
    @Override
    public final void receiveMessage(Message message) {
        super.receiveMessage(message);

        // The value compared is the account's createTime; when it is smaller than minUserLevel the
        // letter is only logged and goes nowhere else.
        final long userLevel = AccountManager.getInstance().getCurrentAccount().createTime;
        final long lowestLevel = LetterDispatcher.getInstance().minUserLevel;
        if (userLevel < lowestLevel) {
            logDebug("user level is lower than server level, userLevel : " + userLevel
                    + ", lowestLevel : " + lowestLevel);
            return;
        }

        // Type 31 only triggers a log upload; it is neither dispatched nor stored.
        if (type == 31) {
            LogUploadManager.uploadLog();
            return;
        }

        // Every type other than 2 and 3 is dispatched at once; the rest of the method handles
        // those two follow types.
        if (type != 2
                && type != 3) {
            dispatchLetter();
            return;
        }

        if (type == 2) {
            // Relation 50008 picks the self-follow text and skips the greet counters below.
            if (relation == 50008) {
                content = ApplicationDelegate.getContext().getString(R.string.letter_follow_self, uname);
            } else {
                content = ApplicationDelegate.getContext().getString(R.string.letter_follow, uname);
                ServiceConfigManager serviceConfig = ServiceConfigManager.getInstance(ApplicationDelegate.getContext());
                final String accountId = AccountManager.getInstance().getUserId();
                // The counters run only while the status is 0; once a limit sets it to 1 they stop
                // growing.
                if (serviceConfig.getGreetMsgNotDisturbStatus(accountId) == 0) {
                    // Per-account running total of type-2 greets. With the default limit of 30, a
                    // stored 29 becomes 30 and switches the status to 1; the new total is saved
                    // either way.
                    int totalTime = serviceConfig.getInt("greet_msg_not_disturb_total_30_" + accountId, 0);
                    totalTime++;
                    // 总的次数加1，达到总次数上限则开启免打扰
                    if (totalTime >= CloudConfigExtra.getInt(
                            "showsettingtip", "max_limit_all",
                            30)) {
                        serviceConfig.setGreetMsgNotDisturbStatus(accountId, 1);
                        MsgPresenter.getInstance().onNotDisturbChanged();
                    }
                    serviceConfig.setIntValue("greet_msg_not_disturb_total_30_" + accountId, totalTime);

                    // The daily counter is stored as start time and count joined by an underscore.
                    // An empty value, a value without exactly two parts or an unparsable part each
                    // restart the window at now with a count of 1.
                    String everydayCoutRel = serviceConfig.getString(
                            "greet_msg_not_disturb_everyday_10_" + accountId, "");
                    if (!TextUtils.isEmpty(everydayCoutRel)) {
                        String old[] = everydayCoutRel.split("_");
                        if (old.length != 2) {
                            serviceConfig.setGreetMsgNotDisturbEveryday(accountId, System.currentTimeMillis(), 1L);
                        } else {
                            String savedStartTimeStr = old[0];
                            String savedTimesCountStr = old[1];
                            long  savedStartTime = 0l;
                            int savedTotalCount = 0;

                            try {
                                savedStartTime = Long.parseLong(savedStartTimeStr);
                                savedTotalCount = Integer.parseInt(savedTimesCountStr);
                                // A window older than 86,400,000 ms (24 hours) is restarted rather
                                // than counted.
                                if (System.currentTimeMillis() - savedStartTime > 24 * 3600 * 1000) {
                                    serviceConfig.setGreetMsgNotDisturbEveryday(accountId, System.currentTimeMillis(), 1L);
                                } else {
                                    // Inside the window the count grows by one. With the default
                                    // limit of 10, a stored 9 reaches 10 and sets the status to 1,
                                    // leaving the stored daily value as it was. Below the limit
                                    // the new count is saved with the original start time.
                                    savedTotalCount = savedTotalCount + 1;

                                    // 一天内次数达到上限则开启免打扰
                                    if (savedTotalCount >= CloudConfigExtra.getInt(
                                            "showsettingtip", "max_limit_perday",
                                            10)) {
                                        serviceConfig.setGreetMsgNotDisturbStatus(accountId, 1);
                                        MsgPresenter.getInstance().onNotDisturbChanged();
                                    } else {
                                        serviceConfig.setGreetMsgNotDisturbEveryday(accountId, savedStartTime, savedTotalCount);
                                    }
                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                serviceConfig.setGreetMsgNotDisturbEveryday(accountId, System.currentTimeMillis(), 1L);
                            }

                        }
                    } else {
                        serviceConfig.setGreetMsgNotDisturbEveryday(accountId, System.currentTimeMillis(), 1L);
                    }
                }
            }
            // Both type-2 branches reach this query. The greet is dispatched only when
            // queryMsgFlag reports no existing entry, so a repeated greet is logged and dropped.
            DataController.getInstance().queryMsgFlag(this, new DataController.DataControllCb() {
                @Override
                public void onMsgFlagged(boolean exist) {
                    if (!exist) {
                        dispatchLetter();
                    } else {
                        logDebug(DataUtil.baseMsgKey(LetterMsg.this) + " : exist greet letter.");
                    }
                }
            });
        } else if (relation == 50008) {
            content = ApplicationDelegate.getContext().getString(R.string.letter_follow_self, uname);
            // 消息不存在时补上UserInfo信息
            DataController.getInstance().queryMsgFlag(this, new DataController.DataControllCb() {
                @Override
                public void onMsgFlagged(boolean exist) {
                    if (!exist) {
                        UserInfo user = new UserInfo();
                        user.userId = sid;
                        user.userNickName = uname;
                        try {
                            // A non-numeric sex falls back to DataDef.INVALID_VALUE rather than
                            // failing the callback.
                            user.userSex = Integer.parseInt(sex);
                        } catch (NumberFormatException ignore) {
                            user.userSex = DataDef.INVALID_VALUE;
                        }
                        user.icon = face;
                        user.verifyType = verify;
                        user.inviteFlag = relation;
                        user.level = level;
                        user.lastMsg = content;
                        user.lastMsgTime = Long.parseLong(time);

                        // Addressed from rid to sid with the parsed server time. Receivers see it
                        // through onSendLetter before it is queued to DataController with state
                        // 262.
                        SendLetterMessage msg = new SendLetterMessage(rid, sid, content, type, "");
                        msg.serverTime = Long.parseLong(time);

                        if (receivers != null) {
                            synchronized (receivers) {
                                for (LetterDispatcher.LetterReceiver receiver : receivers) {
                                    receiver.onSendLetter(user, msg);
                                }
                            }
                        }

                        DataController.getInstance().enqueueSend(new DataController.PureMsg(msg, user, 262,
                                System.currentTimeMillis()));

                    }
                }
            });

        } else {
            // Any other type-3 letter only gets its content, built from the current account's
            // nickname; it is neither dispatched nor stored here.
            content = ApplicationDelegate.getContext().getString(R.string.letter_follow, AccountManager.getInstance().getCurrentAccount().nickname);
        }

    }

    /**
     * 类型是否在Letter类型范围内。
     */
    public static boolean isLetterType(int type) {
        // Inclusive at both ends: 1 and 41 pass, 0 and 42 do not.
        return type >= minLetterType && type <= maxLetterType;
    }

    /**
     * 判断消息是否可以发送。
     */
    @Override
    public final boolean isSendable() {
        // Same range test as isLetterType, applied to this message's type.
        return type >= minLetterType && type <= maxLetterType;
    }

    /**
     * Bind the receiver user to local data.
     */
    @Override
    public final void bindUser(UserInfo user, boolean invokeManually) {
        // Works on a copy, so this message keeps its own receiver fields. The copy takes the
        // user's id, name, sex as text, icon, verify type, invite flag and level. It is marked
        // with ridSendToSid 1 before being queued with state 263.
        LetterMsg copyMsg = copy();
        copyMsg.rid = user.userId;
        copyMsg.uname = user.userNickName;
        copyMsg.sex = "" + user.userSex;
        copyMsg.face = user.icon;
        copyMsg.verify = user.verifyType;
        copyMsg.relation = user.inviteFlag;
        copyMsg.level = user.level;
        copyMsg.ridSendToSid = 1;
        DataController.getInstance().enqueueSend(new DataController.PureMsg(copyMsg, 1,
                1, 263));

        // Senders hear about state 263 only when the bind was not invoked manually and the
        // collection is non-empty.
        if (!invokeManually && senders != null && senders.size() != 0) {
            synchronized (senders) {
                for (LetterDispatcher.LetterSender sender : senders) {
                    sender.onLetterProgress(copyMsg, 263);
                }
            }
        }
    }

    /**
     * Send the message.
     */
    @Override
    public final void send() {
        // Marks the stored message with state 262, keyed by rid and localTime; time must hold a
        // number because Long.valueOf parses it.
        DataController.getInstance().updateMsgState(1, rid, localTime, Long.valueOf(time), localTime, content, 262, null);
        // Senders are reported under a lock on the senders collection, after the store update has
        // been requested.
        if (senders != null && senders.size() != 0) {
            synchronized (senders) {
                for (LetterDispatcher.LetterSender sender : senders) {
                    sender.onLetterProgress(this, 262);
                }
            }
        }
    }

    @Override
    public final void setSendState(int state) {
        // Same as send, but the caller's state is used in both the store update and the sender
        // reports.
        DataController.getInstance().updateMsgState(1, rid, localTime, Long.valueOf(time), localTime, content, state,
                null);
        if (senders != null && senders.size() != 0) {
            synchronized (senders) {
                for (LetterDispatcher.LetterSender sender : senders) {
                    sender.onLetterProgress(this, state);
                }
            }
        }
    }

    /**
     * Dispatch the letter to the receivers.
     */

    final void dispatchLetter() {
        // Without receivers nothing is stored, notified or translated; the letter is only logged.
        if (receivers == null) {
            logDebug(DataUtil.baseMsgKey(this) + " : please invoke setLetterReceiver method first.");
            return;
        }
        logDebug(DataUtil.baseMsgKey(this) + " : realDispatchLetter.");

        // Receivers see type-24 letters with flags 2; flags becomes 1 afterwards only when the
        // last receiver returned 1.
        if (type == 24) {
            flags = 2;
        }

        // Each receiver's return value overwrites the previous one, so the stored state is the
        // last receiver's; with an empty collection it stays 2. Example: returns of 1 then 2 give
        // 2.
        int receiveState = 2;
        synchronized (receivers) {
            for (LetterDispatcher.LetterReceiver receiver : receivers) {
                receiveState = receiver.onLetterMsg(this);
            }
        }
        if (type == 24) {
            if (receiveState == 1) {
                flags = 1;
            }
        }

        // For senders who are not followed, and not for type 2, a type-18 notice is queued 10 ms
        // later when there is no stored conversation or the stored relation is 2. The store is read
        // here, before this letter is queued for storing below: asked of the job service, the query
        // ran after the receive queue's thread had stored the letter, which it then found.
        if (!AccountInfo.isFollowing(relation) && type != 2) {
            // The callback is not registered anywhere. It is created and called at once with the
            // query result, so the check runs on the current thread.
            new DataController.DataControllCb() {
                @Override
                public void onBaseMessages(List<BaseMessage> messages) {
                    if (messages == null || messages.size() == 0 ||
                            messages.get(0).type == 2) {
                        MainThreadHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The notice is a copy of the letter: type, time and localTime are
                                // each moved up by 1 so it sorts just after the original.
                                // Only chat-screen receivers are notified about it.
                                LetterMsg notice = copy();
                                notice.type = 18;
                                notice.time = "" + (Long.parseLong(time) + 1);
                                notice.localTime = localTime + 1;
                                if (receivers != null) {
                                    synchronized (receivers) {
                                        for (LetterDispatcher.LetterReceiver receiver : receivers) {
                                            if (receiver instanceof LetterChatMessageHandler
                                                    || receiver instanceof WhisperChatPresenter.WhisperChatLetterReceiver) {
                                                receiver.onLetterMsg(notice);
                                            }
                                        }
                                    }
                                }
                                // The notice is queued with state 1, whereas the letter itself is
                                // queued with receiveState.
                                DataController.getInstance().enqueueReceive(new DataController.PureMsg(notice,
                                        2, 1, 262));
                            }
                        }, 10);
                    }
                }
            }.onBaseMessages(MsgContentManager.getInstance().getLatestMsgTime(Collections.singletonList(sid)));
        }

        logDebug(DataUtil.baseMsgKey(this) + " : onMsgReceive.");
        // Queued for storing with the state returned by the receivers, and then a notification is
        // pushed for it.
        DataController.getInstance().enqueueReceive(new DataController.PureMsg(this, 2, receiveState, 262));
        LetterDispatcher.getInstance().pushLetterNotification(this, -1);

        // Translate
        if (type == 1) {
            if (type == 1
                    && LetterDispatcher.getInstance().isTranslateEnabled()) {
                LetterTranslateTxtMessage txtMessage = new LetterTranslateTxtMessage(sid, content, 0, new AsyncActionCallback() {
                    @Override
                    public void onResult(int errorCode, Object result) {
                        // A result counts only when errorCode is 1, the result has the expected
                        // type and its status is 0; anything else leaves the letter untranslated.
                        if (errorCode == 1 && result instanceof LetterTranslateTxtMessage.Result) {
                            LetterTranslateTxtMessage.Result res = (LetterTranslateTxtMessage.Result) result;
                            if (res.status == 0) {
                                new StringBuilder("onResult: text :").append(res.content);
                                // The translation is stored in extra1 as JSON, a type-69 request
                                // is sent for this message, and receivers are told through
                                // onLetterRead.
                                extra1 = MessageTools.buildTranslateJson(LetterMsg.this, res.content);
                                DataController.getInstance().sendRequest(LetterMsg.this, 69);
                                if (receivers != null) {
                                    synchronized (receivers) {
                                        for (LetterDispatcher.LetterReceiver receiver : receivers) {
                                            receiver.onLetterRead(LetterMsg.this);
                                        }
                                    }
                                }

                                // 第一次翻译时插入一条本地提示消息
                                if (!ConfigManager.getInstance().getBoolean("config_letter_trans_off_tip", false)) {
                                    ConfigManager.getInstance().putBoolean("config_letter_trans_off_tip", true);

                                    LetterMsg loMsg = copy();
                                    loMsg.time = "" + (Long.parseLong(time) + 1);
                                    loMsg.type = 36;
                                    loMsg.localTime = localTime + 1;
                                    DataController.getInstance().enqueueReceive(new DataController.PureMsg(loMsg, 2,
                                            1, 262));
                                    if (receivers != null) {
                                        synchronized (receivers) {
                                            for (LetterDispatcher.LetterReceiver receiver : receivers) {
                                                receiver.onLetterMsg(loMsg);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });
                HttpManager.getInstance();
                HttpManager.send(txtMessage);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public LetterMsg() {
    }
    /**
     * All parcel state comes from BaseMsg; this constructor and writeToParcel add nothing of their
     * own.
     */
    protected LetterMsg(Parcel in) {
        super(in);
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }
    public static final Creator<LetterMsg> CREATOR = new Creator<LetterMsg>() {
        @Override
        public LetterMsg createFromParcel(Parcel source) {
            return new LetterMsg(source);
        }

        @Override
        public LetterMsg[] newArray(int size) {
            return new LetterMsg[size];
        }
    };

    /**
     * 获取LetterMsg的拷贝。
     */
    public final LetterMsg copy() {
        // Used by clone, bindUser and the local notices, so assigning the copy's type, time or
        // receiver fields leaves this message as it was.
        LetterMsg msg = new LetterMsg();
        super.copyTo(msg);
        return msg;
    }
}
