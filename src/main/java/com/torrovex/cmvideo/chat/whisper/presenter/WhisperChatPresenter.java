/*
 * Drives a one-to-one whisper chat screen: it keeps a newest-first list of chat entries, a cache
 * of user records and a count of loaded records that serves as the paging offset. The constructor
 * registers a receiver and a sender with the LetterDispatcher singleton, so incoming letters and
 * send-progress events for the current partner are merged into the list. unregisterReceivers
 * removes those same two instances again. loadMessages appends older stored records in pages of
 * 30, while sent and received letters go in at index 0. sendMessageInternal picks a send path by
 * message type and by isSelfChat, and results reach the view through a WeakReference that
 * callbacks read when they fire, skipping UI work when it is cleared.
 */
package com.torrovex.cmvideo.chat.whisper.presenter;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.Presenter.MsgPresenter;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.MessageRecord;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.RejectedInfoMessage;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.translate.LetterTranslateTxtMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.LetterUtil;
import com.cmcm.letter.view.BO.ChatInfo;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.letter.view.chat.LetterChatMessageHandler;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.FollowCommonManager;
import com.torrovex.cmvideo.chat.gift_v2.SendGiftMessageV2;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhisperChatPresenter implements WhisperContracts.ChatPresenter {
    /**
     * The chat partner. refreshUser replaces this object wholesale, so callers holding an older
     * reference from getUser keep the stale one.
     */
    UserInfo user;
    /**
     * Null until the RejectedInfoMessage callback in refreshUser succeeds; canSendGreeting and
     * sendMessageInternal both null-check it.
     */
    ChatInfo chatInfo;
    private AccountInfo selfAccount;
    private AccountInfo anchorAccount;
    private VideoDataInfo videoInfo;
    /**
     * Index 0 is the newest entry. Sent and received letters are inserted at 0, while pages from
     * loadMessages are appended at the end.
     */
    private List<LetterChatInfo> messages = new ArrayList<>();
    /**
     * Filled from each record's userMaps and from addUsersToMap; buildChatInfo reads it, and the
     * gift callback updates the partner's entry in it.
     */
    private Map<String, UserInfo> userCache = new HashMap();
    /**
     * Offset passed to queryMessageRecord. It grows by the full batch size on each load, and by
     * one for each new sent entry at progress 263 and for each received letter, so the next page
     * starts after everything already counted.
     */
    private int loadedCount = 0;
    /**
     * Weak so the presenter does not keep the view alive; attachView swaps in a new view.
     */
    WeakReference<WhisperContracts.ChatView> viewRef;
    LetterDispatcher.LetterReceiver letterReceiver = new WhisperChatLetterReceiver();
    private LetterDispatcher.LetterSender letterSender = new LetterDispatcher.LetterSender() {
        @Override
        public void onMsgProgress(BaseMsg msg, int progress) {
        }

        @Override
        public void onGroupProgress(GroupMsg msg, int progress) {
        }

        @Override
        public void onLetterProgress(LetterMsg letterMsg, int progress) {
            // Progress events for letters to any other recipient are ignored.
            if (letterMsg.rid.equals(WhisperChatPresenter.this.user.userId)) {
                // Progress 263 may add a new sent entry; any other value only updates the status
                // of an entry that is already listed.
                if (progress == 263) {
                    // Gift letters (type 24) take their extra data from extra, all other types
                    // from extra1.
                    LetterChatInfo chatInfo = LetterUtil.buildSendChatInfo(letterMsg.content, letterMsg.type == 24 ? letterMsg.extra : letterMsg.extra1, letterMsg.type, letterMsg.localTime, WhisperChatPresenter.this.user, WhisperChatPresenter.this.selfAccount, 1, WhisperChatPresenter.this.user.userId);
                    WhisperContracts.ChatView chatView = WhisperChatPresenter.this.viewRef.get();

                    // update the entry if it is already listed, otherwise insert it on top
                    for(int i = 0; i < WhisperChatPresenter.this.messages.size(); ++i) {
                        LetterChatInfo info = (LetterChatInfo)WhisperChatPresenter.this.messages.get(i);
                        // Entries are matched by localTime plus content; TextUtils.equals treats
                        // two null contents as equal.
                        if (info != null && letterMsg.localTime == info.localTime && TextUtils.equals(letterMsg.content, info.content)) {
                            info.sendMsgStatus = progress;
                            if (chatView != null) {
                                chatView.notifyItemChanged(i);
                            }

                            return;
                        }
                    }

                    // A non-displayable type is not inserted, yet the view is still notified and
                    // loadedCount still grows below.
                    if (WhisperChatPresenter.isDisplayableType(chatInfo.type)) {
                        WhisperChatPresenter.this.messages.add(0, chatInfo);
                    }
                    if (chatView != null) {
                        chatView.notifyDataChanged();
                    }

                    // Counts the new sent letter so the next loadMessages offset skips past it.
                    ++WhisperChatPresenter.this.loadedCount;
                } else {
                    for(int i = 0; i < WhisperChatPresenter.this.messages.size(); ++i) {
                        LetterChatInfo info = (LetterChatInfo)WhisperChatPresenter.this.messages.get(i);
                        // Same localTime-plus-content match as the 263 branch.
                        if (info != null && letterMsg.localTime == info.localTime && TextUtils.equals(letterMsg.content, info.content)) {
                            info.sendMsgStatus = progress;
                            WhisperContracts.ChatView chatView = WhisperChatPresenter.this.viewRef.get();
                            if (chatView != null) {
                                chatView.notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                }

            }
        }
    };

    /**
     * setPresenter is called before any other setup, and only here; attachView does not call it.
     * selfAccount is read once, so a later account switch is not reflected in it.
     */
    public WhisperChatPresenter(WhisperContracts.ChatView view, UserInfo userInfo, AccountInfo accountInfo, VideoDataInfo videoInfo) {
        view.setPresenter(this);
        this.viewRef = new WeakReference(view);
        this.user = userInfo;
        this.anchorAccount = accountInfo;
        this.videoInfo = videoInfo;
        this.selfAccount = AccountManager.getInstance().getCurrentAccount();
        // Both listeners stay registered until unregisterReceivers runs.
        LetterDispatcher.getInstance().addReceiver(this.letterReceiver);
        LetterDispatcher.getInstance().addSender(this.letterSender);
    }

    @Override
    public void unregisterReceivers() {
        LetterDispatcher.getInstance().removeReceiver(this.letterReceiver);
        LetterDispatcher.getInstance().removeSender(this.letterSender);
    }

    @Override
    public boolean isSelfChat() {
        // True when the chat partner is the anchor account passed in, not the signed-in user.
        // False if anchorAccount is null.
        return this.anchorAccount != null && TextUtils.equals(this.user.userId, this.anchorAccount.userId);
    }

    @Override
    public boolean isTrusted() {
        // Returns the partner's followOff flag as it is.
        return this.user.followOff;
    }

    @Override
    public boolean canSendLetter() {
        // The checks run in order, and the first one that matches returns false. If none match,
        // the partner's sendStrangerGT20 flag decides.
        if (this.isSelfChat()) {
            return false;
        } else if (this.user != null && this.user.followStatus == 50008) {
            return false;
        } else if (AccountManager.getInstance().getCurrentAccount().blockState == 1) {
            return false;
        } else if (this.user != null && this.user.sidSendToSid == 1) {
            return false;
        } else {
            // Because messages are newest first, the first element is the newest loaded entry.
            if (!this.messages.isEmpty()) {
                LetterChatInfo lastItem = (LetterChatInfo)this.messages.get(0);
                // Example: a newest entry with postionType 1 and type 5 blocks sending, while the
                // same entry with type 21 falls through to the flag check.
                if (lastItem.postionType == 1 && lastItem.type != 0 && lastItem.type != 21 && lastItem.type != 2 && lastItem.type != 3) {
                    return false;
                }
            }

            return this.user.sendStrangerGT20;
        }
    }

    @Override
    public boolean canSendGreeting() {
        // True only for a self chat whose chatInfo is absent or not priority 1, whose partner
        // followStatus is positive and not a warning code, and whose sidSendToSid is not 1.
        // Example: followStatus 0 gives false.
        if (!this.isSelfChat()) {
            return false;
        } else if (this.chatInfo != null && this.chatInfo.priority == 1) {
            return false;
        } else if (!AccountInfo.isWarningCode(this.user.followStatus) && this.user.followStatus > 0) {
            return this.user.sidSendToSid != 1;
        } else {
            return false;
        }
    }

    @Override
    public void clearUnreadCount() {
        // Final so the callback below can pass the same list to dispatchConversationUpdate.
        final ArrayList userIds = new ArrayList();
        userIds.add(this.user.userId);

        DataController.getInstance().queryMessageList(this.user.userType, userIds, new DataController.DataControllCb() {
            @Override
            public void onUnreadList(int resultCode, List<DataController.UnReadMsgInfo> list) {
                // Nothing is changed when the query returns no unread entries.
                if (list != null && list.size() > 0) {
                    DataController.getInstance().dispatchConversationUpdate(WhisperChatPresenter.this.user.userType, userIds, (Integer)null);
                    MsgPresenter mp = MsgPresenter.getInstance();
                    boolean bChanged = false;

                    MsgBO recentMsg = (MsgBO) mp.recentWhispers.getMessage(1, WhisperChatPresenter.this.user.userId);
                    if (recentMsg != null) {
                        int oldPos = recentMsg.getPos();
                        // Each entry is reset to position 0 only if it was elsewhere, and its list
                        // is notified only on that change.
                        if (oldPos != 0) {
                            bChanged = true;
                            recentMsg.setPos(0);
                        }
                        if (bChanged) {
                            mp.notifyWhisperRecent();
                        }
                    }

                    boolean bWhisperDataChanged = false;
                    MsgBO whisperMsg = mp.whisperData.getMessage(1, WhisperChatPresenter.this.user.userId);
                    if (whisperMsg != null) {

                        int oldPos = whisperMsg.getPos();
                        if (oldPos != 0) {
                            bWhisperDataChanged = true;
                            whisperMsg.setPos(0);
                        }
                        if (bWhisperDataChanged) {
                            // The whisper list is re-sorted as part of its notification, while the
                            // recent list above only gets notifyWhisperRecent.
                            mp.sortWhisperAndNotify();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void detachView() {
    }

    @Override
    public void attachView(WhisperContracts.ChatView view) {
        // Only the reference is replaced; setPresenter is not called on the new view.
        viewRef = new WeakReference<>(view);
    }

    @Override
    public VideoDataInfo getVideoInfo() {
        return this.videoInfo;
    }

    @Override
    public AccountInfo getAnchorAccount() {
        return this.anchorAccount;
    }

    @Override
    public boolean isAnchor() {
        // Compares the anchor with the signed-in user, unlike isSelfChat, which compares it with
        // the chat partner.
        return this.anchorAccount != null && TextUtils.equals(this.anchorAccount.userId, AccountManager.getInstance().getUserId());
    }

    @Override
    public void toggleFollow() {
        // The second argument is the negation of isRecoverableCode on the current followStatus.
        FollowCommonManager.followUser(this.user.userId, !AccountInfo.isRecoverableCode(this.user.followStatus), new FollowCommonManager.FollowCommonCallBack() {
            @Override
            public void onSuccess(Object result, boolean isFollow) {
                if (result != null && result instanceof FollowItemValue) {
                    // On success the partner's followStatus takes the returned badgeCount.
                    // setFollowing(true) is called whatever isFollow says, and onError calls
                    // setFollowing(false).
                    WhisperChatPresenter.this.user.followStatus = ((FollowItemValue)result).badgeCount;
                }

                WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                if (view != null) {
                    view.setFollowing(true);
                }

            }

            @Override
            public void onError() {
                WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                if (view != null) {
                    view.setFollowing(false);
                }

            }
        });
    }

    @Override
    public void refreshUser() {
        // Takes two requests: the profile first, then RejectedInfoMessage for the chat info. The
        // view is told only after the second succeeds, but user has already been replaced once the
        // first one does.
        AccountActionUtil.getProfile(this.user.userId, 0, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object result) {
                if (resultCode == 1) {
                    AccountInfo gotAccount = (AccountInfo)result;
                    WhisperChatPresenter.this.user = UserInfo.fromAccountInfo(gotAccount);
                    // Fixed to 1, and clearUnreadCount later passes it to queryMessageList.
                    WhisperChatPresenter.this.user.userType = 1;
                    RejectedInfoMessage msg = new RejectedInfoMessage(WhisperChatPresenter.this.user.userId, new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            if (resultCode == 1 && result != null && result instanceof ChatInfo) {
                                ChatInfo chatInfo = (ChatInfo)result;
                                WhisperChatPresenter.this.chatInfo = chatInfo;
                                // Merges the fetched chat info into the new user object before the
                                // view redraws.
                                LetterUtil.applyChatInfo(WhisperChatPresenter.this.user, chatInfo);
                                WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                                if (view != null) {
                                    view.onUserLoaded();
                                    view.refreshHeader();
                                }
                            }

                        }
                    });
                    HttpManager.getInstance().send(msg);
                }

            }
        });
    }

    @Override
    public void loadMessages() {
        // Asks for up to 30 records starting at loadedCount.
        DataController.getInstance().queryMessageRecord(1, this.user.userId, 30, this.loadedCount, new DataController.DataControllCb() {
            @Override
            public void onMessageRecord(int resultCode, MessageRecord record) {
                if (record != null) {
                    Map userMap = record.userMaps;
                    if (userMap != null && userMap.size() != 0) {
                        WhisperChatPresenter.this.userCache.putAll(userMap);
                    }

                    List msgList = record.msgList;
                    if (msgList != null && msgList.size() != 0) {
                        // Counts every record in the batch, even ones filtered out below. Example:
                        // loadedCount 30 and a batch of 30 with 4 non-displayable entries append
                        // 26 rows and set loadedCount to 60.
                        WhisperChatPresenter.this.loadedCount += msgList.size();

                        for (BaseMessage msg : (List<BaseMessage>) msgList) {
                            LetterChatInfo chatInfo = LetterUtil.buildChatInfo(msg, WhisperChatPresenter.this.user, WhisperChatPresenter.this.userCache, WhisperChatPresenter.this.selfAccount);
                            // indexOf relies on LetterChatInfo.equals to skip entries already in
                            // the list, such as a sent letter inserted earlier.
                            if (WhisperChatPresenter.isDisplayableType(chatInfo.type) && WhisperChatPresenter.this.messages.indexOf(chatInfo) == -1) {
                                WhisperChatPresenter.this.messages.add(chatInfo);
                            }
                        }
                    }

                    LetterUtil.addUsersToMap(WhisperChatPresenter.this.userCache, WhisperChatPresenter.this.user);
                    WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                    if (view != null) {
                        // Fires for any non-null record, even one with no messages.
                        view.onMessagesLoaded();
                    }

                }
            }
        });
    }

    @Override
    public List<LetterChatInfo> getMessages() {
        // Returns the list itself, so callers see later insertions and status changes; the view
        // learns of them through the notify calls.
        return this.messages;
    }

    @Override
    public Map<String, UserInfo> getUserCache() {
        return this.userCache;
    }

    @Override
    public UserInfo getUser() {
        return this.user;
    }

    @Override
    public ChatInfo getChatInfo() {
        return this.chatInfo;
    }

    @Override
    public void sendMessage(BaseMsg msg) {
        this.sendMessageInternal(msg, false);
    }

    @Override
    public void resendMessage(LetterChatInfo chatInfo) {
        if (chatInfo != null) {
            // Only text (1) and gift (24) entries are rebuilt and sent again; other types and null
            // are ignored.
            if (chatInfo.type == 1 || chatInfo.type == 24) {
                BaseMsg msg = LetterChatMessageHandler.buildLetterMsg(chatInfo, this.user);
                this.sendMessageInternal(msg, true);
            }

        }
    }

    /**
     * Only LetterMsg instances are handled, and of those only types 1 and 24. localTime and time
     * are captured before the asynchronous calls so the resend state update uses them.
     */
    private void sendMessageInternal(final BaseMsg msg, final boolean isResend) {
        if (msg != null && msg instanceof LetterMsg) {
            final long localTime = msg.localTime;
            final long time = System.currentTimeMillis();
            if (!this.isSelfChat()) {
                // The rate-limit check runs only for chats that are not self chats.
                LetterDispatcher.getInstance().checkSendRateLimited();
            }

            if (msg.type == 1) {
                if (this.isSelfChat()) {
                    // Sending clears a priority of 1 to 0, which also lets the priority check in
                    // canSendGreeting pass afterwards.
                    if (this.chatInfo != null && this.chatInfo.priority == 1) {
                        this.chatInfo.priority = 0;
                        WhisperContracts.ChatView view = (WhisperContracts.ChatView)this.viewRef.get();
                        if (view != null) {
                            view.refreshHeader();
                        }
                    }

                    msg.sendToServer(this.user, new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            // Result 262 takes the success path; 277 and 279 report 33 and 34, and
                            // any other code reports nothing.
                            if (resultCode == 262) {
                                if (result != null && result instanceof BaseMsg && ((BaseMsg) result).isCost) {
                                    // Status 31 is reported only when the returned BaseMsg has
                                    // isCost set.
                                    WhisperChatPresenter.this.showStatusMessage(31);
                                }

                                // Translation is requested only when the dispatcher reports ready.
                                // It does not hold back the onSendResult call below.
                                if (LetterDispatcher.getInstance().isReady()) {
                                    // This is the same object as msg, so the translation JSON
                                    // below is written onto the caller's message.
                                    final LetterMsg letterMsg = (LetterMsg) msg;

                                    final LetterTranslateTxtMessage letterTranMsg = new LetterTranslateTxtMessage(letterMsg.rid, letterMsg.content, 1, new AsyncActionCallback() {
                                        @Override
                                        public void onResult(int resultCode, Object result) {
                                            if (resultCode == 1 && result instanceof LetterTranslateTxtMessage.Result) {
                                                LetterTranslateTxtMessage.Result tranSuccess = (LetterTranslateTxtMessage.Result) result;
                                                if (tranSuccess.status == 0) {
                                                    String translatedTessageStr = tranSuccess.content;
                                                    letterMsg.extra1 = MessageTools.buildTranslateJson(letterMsg, translatedTessageStr);
                                                    LetterChatInfo chatInfo = LetterChatMessageHandler.letterMsgToChatInfo(letterMsg);
                                                    // On translation status 0 the entry is sent with
                                                    // request code 69 and passed to onLetterRead, which
                                                    // shows it through showNewMessage.
                                                    chatInfo.postionType = 0;
                                                    DataController.getInstance().sendRequest(chatInfo, 69);
                                                    if (WhisperChatPresenter.this.letterReceiver != null) {
                                                        WhisperChatPresenter.this.letterReceiver.onLetterRead(letterMsg);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    HttpManager.getInstance().send(letterTranMsg);
                                }

                                WhisperContracts.ChatView view = (WhisperContracts.ChatView) WhisperChatPresenter.this.viewRef.get();
                                if (view != null) {
                                    view.onSendResult((Object) null, true);
                                }
                            } else if (resultCode == 277) {
                                WhisperChatPresenter.this.showStatusMessage(33);
                            } else if (resultCode == 279) {
                                WhisperChatPresenter.this.showStatusMessage(34);
                            }

                            if (isResend) {
                                // On a resend, the stored state gets whatever resultCode came
                                // back. localTime is passed both as the original and as the new
                                // local time, with the send-start time as the time.
                                DataController.getInstance().updateMsgState(1, WhisperChatPresenter.this.user.userId, localTime, time, localTime, msg.content, resultCode, new DataController.DataControllCb() {
                                });
                            }

                        }
                    });
                } else {
                    final int status = 32;
                    // In the non-self path, status 32 is reported before the letter is sent.
                    this.showStatusMessage(status);
                    final SendLetterMessage letterSendMsg = new SendLetterMessage(this.selfAccount.userId, this.user.userId, msg.content, msg.type);
                    // A localTime of zero or less is replaced with the current time; otherwise it
                    // is kept so it matches the entry already in the list.
                    if (localTime <= 0L) {
                        letterSendMsg.localTime = System.currentTimeMillis();
                    } else {
                        letterSendMsg.localTime = localTime;
                    }

                    msg.sendLetter(this.user, letterSendMsg, new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            if (resultCode == 262 && result != null && result instanceof SendLetterMessage) {
                                // A copy, so the translation fields set below leave msg untouched.
                                final LetterMsg letterMsg = ((LetterMsg) msg).copy();
                                if (LetterDispatcher.getInstance().isReady()) {
                                    LetterTranslateTxtMessage letterTranMsg = new LetterTranslateTxtMessage(letterMsg.rid, letterMsg.content, 1, new AsyncActionCallback() {
                                        @Override
                                        public void onResult(int resultCode, Object result) {
                                            if (resultCode == 1 && result instanceof LetterTranslateTxtMessage.Result) {
                                                LetterTranslateTxtMessage.Result tranSuccess = (LetterTranslateTxtMessage.Result) result;
                                                if (tranSuccess.status == 0) {
                                                    String translatedTessageStr = tranSuccess.content;
                                                    letterMsg.extra1 = MessageTools.buildTranslateJson(letterMsg, translatedTessageStr);
                                                    int chatType = 1;
                                                    LetterChatInfo chatInfo = LetterChatMessageHandler.letterMsgToChatInfo(letterMsg);
                                                    chatInfo.postionType = 0;
                                                    // chatType is always 1 here, so letterMsg.time
                                                    // always becomes the decimal string of localTime;
                                                    // 1234 becomes "1234".
                                                    if (chatType == 1) {
                                                        letterMsg.time = String.valueOf(letterMsg.localTime);
                                                    }
                                                    DataController.getInstance().sendRequest(chatInfo, 69);
                                                    if (WhisperChatPresenter.this.letterReceiver != null) {
                                                        WhisperChatPresenter.this.letterReceiver.onLetterRead(letterMsg);
                                                    }
                                                }
                                            }
                                        }
                                    });
                                    HttpManager.getInstance().send(letterTranMsg);
                                }
                            }

                            if (isResend && result != null) {
                                SendLetterMessage sendResult = (SendLetterMessage) result;
                                // Uses the roomId, serverTime and content carried by the returned
                                // SendLetterMessage, with msg.localTime as the new local time.
                                DataController.getInstance().updateMsgState(1, sendResult.roomId, localTime, sendResult.serverTime, msg.localTime, sendResult.content, resultCode, new DataController.DataControllCb() {
                                });
                            }

                        }
                    });
                }
            } else if (msg.type == 24) {
                // Holds the default text from videoInfo, and only for a self chat. The argument
                // passed at the end of sendViaDispatcher is empty for any other chat.
                String chatInfo = "";
                if (this.isSelfChat()) {
                    chatInfo = this.videoInfo != null ? this.videoInfo.cTextDefault : "";
                }

                MessageTools.ChatGiftMsg chatGiftMessage = MessageTools.parseChatGiftMsg(msg.extra);
                // A gift whose extra cannot be parsed is not sent, and no callback runs.
                if (chatGiftMessage != null) {
                    msg.sendViaDispatcher(chatGiftMessage.giftInfo.giftId, this.user, new AsyncActionCallback() {
                        @Override
                        public void onResult(int resultCode, Object result) {
                            // Stays 261 when resultCode is not 1 or the status matches no case
                            // below. Mapping: 1 to 262, 0 to 272, 50005 to 258, 50006 to 259,
                            // 50007 to 273. Example: status 50006 gives 259 and
                            // onSendResult(result, false).
                            int statusCode = 261;
                            WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                            // When the view is gone, the entry's status in the list is not updated
                            // either.
                            if (view != null) {
                                if (resultCode == 1) {
                                    SendGiftMessageV2.Result r = (SendGiftMessageV2.Result)result;
                                    UserInfo userInfo;
                                    if (r.status == 1) {
                                        // Only the cached partner record gets the new
                                        // lastGiftTime, and only if it exists.
                                        userInfo = (UserInfo) WhisperChatPresenter.this.userCache.get(WhisperChatPresenter.this.user.userId);
                                        if (userInfo != null) {
                                            // one day from now
                                            userInfo.lastGiftTime = System.currentTimeMillis() + 24*60*60*1000;
                                        }

                                        statusCode = 262;
                                    } else if (((SendGiftMessageV2.Result) r).status == 0) {
                                        statusCode = 272;
                                    } else if (r.status == 50005) {
                                        statusCode = 258;
                                    } else if (r.status == 50006) {
                                        statusCode = 259;
                                    } else if (r.status == 50007) {
                                        statusCode = 273;
                                    }
                                }

                                view.onSendResult(result, statusCode == 262);

                                for (int i = 0; i < WhisperChatPresenter.this.messages.size(); ++i) {
                                    LetterChatInfo info = WhisperChatPresenter.this.messages.get(i);
                                    // The first entry matching localTime and content gets the
                                    // status and is redrawn.
                                    if (msg.localTime == info.localTime && TextUtils.equals(msg.content, info.content)) {
                                        info.sendMsgStatus = statusCode;
                                        view.notifyItemChanged(i);
                                        break;
                                    }
                                }

                            }
                        }
                    }, this.isSelfChat() ? chatInfo : "");
                }
            }

        }
    }

    /**
     * Reports a function click for a status id (31 to 34 from the send paths). The entrance is 1
     * when the signed-in user is the anchor and 2 otherwise; a missing anchor or video gives an
     * empty id.
     */
    private void showStatusMessage(int chatRecordId) {
        int chatEntrance = this.isAnchor() ? 1 : 2;
        String anchorId = "";
        if (this.anchorAccount != null) {
            anchorId = this.anchorAccount.userId;
        }

        String selfId = AccountManager.getInstance().getUserId();
        String videoId = "";
        if (this.videoInfo != null) {
            videoId = this.videoInfo.vid;
        }

        WhisperUtil.reportFunctionClick(3, chatRecordId, chatEntrance, anchorId, selfId, videoId);
    }

    // message types that are shown in the chat list
    public static boolean isDisplayableType(int msgType) {
        // Each point in this class that inserts into messages checks it, so these seven type
        // values are the only ones the list holds.
        return msgType == 24 || msgType == 1 || msgType == 20 || msgType == 5 || msgType == 14 || msgType == 18 || msgType == 28;
    }

    /**
     * Only letters are handled. onLetterMsg returns 1 when it took the letter and 2 otherwise, and
     * every other handler here returns 2.
     */
    public class WhisperChatLetterReceiver implements LetterDispatcher.LetterReceiver {
        @Override
        public int onLetterMsg(LetterMsg msg) {
            int result = 2;
            // Only letters sent from the partner to the signed-in user, with both ids non-empty,
            // are taken.
            if (msg != null && LetterChatMessageHandler.bothNonEmpty(msg.rid, msg.sid) && TextUtils.equals(msg.rid, WhisperChatPresenter.this.selfAccount.userId) && TextUtils.equals(msg.sid, WhisperChatPresenter.this.user.userId)) {
                LetterChatInfo chatInfo = LetterChatMessageHandler.letterMsgToChatInfo(msg);
                if (WhisperChatPresenter.isDisplayableType(chatInfo.type)) {
                    WhisperChatPresenter.this.messages.add(0, chatInfo);
                }

                // Counted even when the type is not displayable, so paging offsets still line up
                // with stored records.
                ++WhisperChatPresenter.this.loadedCount;
                // Once the partner has sent a letter, canSendLetter returns false and
                // canSendGreeting cannot return true.
                WhisperChatPresenter.this.user.sidSendToSid = 1;
                result = 1;
                WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                if (view != null) {
                    view.notifyDataChanged();
                    view.refreshHeader();
                }
            }

            return result;
        }

        @Override
        public void onLetterRead(LetterMsg msg) {
            // Accepts letters in either direction between self and partner. It only asks the view
            // to show the entry and does not add it to messages.
            if (msg != null && LetterChatMessageHandler.bothNonEmpty(msg.rid, msg.sid) && (TextUtils.equals(msg.rid, WhisperChatPresenter.this.selfAccount.userId) && TextUtils.equals(msg.sid, WhisperChatPresenter.this.user.userId) || TextUtils.equals(msg.sid, WhisperChatPresenter.this.selfAccount.userId) && TextUtils.equals(msg.rid, WhisperChatPresenter.this.user.userId))) {
                LetterChatInfo chatInfo = LetterChatMessageHandler.letterMsgToChatInfo(msg);
                WhisperContracts.ChatView view = (WhisperContracts.ChatView)WhisperChatPresenter.this.viewRef.get();
                if (view != null) {
                    view.showNewMessage(chatInfo);
                }
            }

        }

        @Override
        public int onGroupMsg(GroupMsg msg) {
            return 2;
        }

        @Override
        public int onSysMsg(LetterSysMsgContent msg) {
            return 2;
        }

        @Override
        public int onNotificationMsg(BaseNotificationMsgContent msg) {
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
        public void onSendLetter(UserInfo userInfo, SendLetterMessage msg) {
        }
    }
}
