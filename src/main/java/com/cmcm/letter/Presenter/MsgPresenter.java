package com.cmcm.letter.Presenter;

import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.run.MainThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.dynamic.presenter.NoticePresenter;
import com.cmcm.letter.Presenter.util.BeanUtil;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.BaseMessage;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.DataControllerMessagesLoadedReceiver;
import com.cmcm.letter.data.DataOperJobService;
import com.cmcm.letter.data.MessageRecord;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.data.database.GroupNoticeManager;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.MomentEntryMsgBO;
import com.cmcm.letter.view.BO.MsgBO;
import com.cmcm.letter.view.BO.MsgData;
import com.cmcm.letter.view.BO.SysEntryMsgBO;
import com.cmcm.letter.view.BO.UnFolEntryMsgBO;
import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.user.account.AccountManager;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Process-wide holder of the message pages' lists (major, unfollowed, system, greet, whisper,
 * family notices), filled from the conversation database through DataController and kept current
 * from LetterDispatcher and NoticePresenter.
 */
public class MsgPresenter extends DataController.DataControllCb implements Observer,
        DataController.DataOperateNotify, LetterDispatcher.LetterReceiver, LetterDispatcher.LetterSender {

    static final int PAGE_SIZE = 30;
    // Conversation types of ConversationManager.getConversationAndAccountList.
    static final int TYPE_MAJOR = 5;
    static final int TYPE_UNFOL = 0;
    static final int TYPE_WHISPER = 3;
    static final int TYPE_GREET = 7;
    static final int TYPE_SYS = 8;
    static final int RECENT_WHISPER_COUNT = 3;

    public interface OnMajorRefreshListener {
        void onMajorRefresh();

        void onMajorChanged();

        void onMajorUnreadChanged();

        void onMajorItemRemoved(int position);

        void onMajorEmpty();
    }

    public interface OnUnFolRefreshListener {
        void onUnFolRefresh();

        void onUnFolItemRemoved(int position);

        void onUnFolEmpty();

        void onUnFolRecentChanged();
    }

    public interface OnSysRefreshListener {
        void onSysRefresh();
    }

    public interface OnGroupNoticeListener {
        void onGroupNoticeEmpty();

        void onGroupNoticeChanged();
    }

    public interface OnGreetRefreshListener {
        void onGreetRefresh();

        void onGreetEmpty();
    }

    private static MsgPresenter instance;

    public static synchronized MsgPresenter getInstance() {
        if (instance == null) {
            instance = new MsgPresenter();
        }
        return instance;
    }

    public MsgData chatData = new MsgData();
    public MsgData unFolData = new MsgData();
    public MsgData pendingData = new MsgData();
    public MsgData greetData = new MsgData();
    public MsgData whisperData = new MsgData();
    public MsgData recentWhispers = new MsgData();
    public List<BaseNotificationMsgContent> noticeList = new ArrayList<BaseNotificationMsgContent>();

    public OnMajorRefreshListener majorRefreshListener;
    public OnUnFolRefreshListener unFolRefreshListener;
    public OnSysRefreshListener sysRefreshListener;
    public OnGroupNoticeListener groupNoticeListener;
    public OnGreetRefreshListener greetRefreshListener;

    public int majorLoadedCount;
    public boolean majorEmpty;
    public int unFolLoadedCount;
    public boolean unFolEmpty;
    public int greetLoadedCount;
    public boolean isLoading;

    private MsgPresenter() {
    }

    // ---- loading ----

    public final void loadMajorPage(int offset) {
        isLoading = true;
        DataController.getInstance().queryUnreadMsgs(TYPE_MAJOR, PAGE_SIZE, offset, this);
    }

    public final void loadUnFolPage(int offset) {
        isLoading = true;
        DataController.getInstance().queryUnreadMsgs(TYPE_UNFOL, PAGE_SIZE, offset, this);
    }

    public final void loadGreetPage(int offset, int pageSize) {
        DataController.getInstance().queryUnreadMsgs(TYPE_GREET, pageSize, offset, this);
    }

    public static void loadSysMessages() {
        DataController.getInstance().queryUnreadMsgs(TYPE_SYS, PAGE_SIZE, 0, getInstance());
    }

    public static void loadWhisperInitial() {
        DataController.getInstance().queryUnreadMsgs(TYPE_WHISPER, PAGE_SIZE, 0, getInstance());
    }

    /**
     * Loads one page of family notices from the given offset into noticeList, off the main thread.
     */
    public final void loadWhisperPage(final int offset) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                MessageRecord record = GroupNoticeManager.getInstance().getNoticePage(PAGE_SIZE, offset);
                final List<BaseNotificationMsgContent> page = new ArrayList<BaseNotificationMsgContent>();
                if (record != null && record.msgList != null) {
                    for (BaseMessage message : record.msgList) {
                        BaseNotificationMsgContent notice = BeanUtil.parseNotification(message);
                        if (notice != null) {
                            page.add(notice);
                        }
                    }
                }
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (offset == 0) {
                            noticeList.clear();
                        }
                        noticeList.addAll(page);
                        updateFamEntry();
                        if (groupNoticeListener != null) {
                            if (page.isEmpty()) {
                                groupNoticeListener.onGroupNoticeEmpty();
                            } else {
                                groupNoticeListener.onGroupNoticeChanged();
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onUserListLoaded(final int type, final List<UserInfo> userInfos) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                onPageLoaded(type, userInfos);
            }
        });
    }

    final void onPageLoaded(int type, List<UserInfo> users) {
        List<UserInfo> list = users == null ? new ArrayList<UserInfo>() : users;
        switch (type) {
            case TYPE_MAJOR:
                isLoading = false;
                majorEmpty = list.isEmpty();
                majorLoadedCount += fill(chatData, list);
                refreshUnFolEntry();
                updateMomentEntry();
                notifyMajorChanged();
                break;
            case TYPE_UNFOL:
                isLoading = false;
                unFolEmpty = list.isEmpty();
                MsgBO recent = unFolData.size() == 0 ? null : unFolData.getMessageAt(0);
                unFolLoadedCount += fill(unFolData, list);
                if (recent != null && unFolRefreshListener != null && unFolData.getMessageAt(0) != recent) {
                    unFolRefreshListener.onUnFolRecentChanged();
                }
                refreshUnFolEntry();
                notifyUnFolChanged();
                notifyMajorChanged();
                break;
            case TYPE_GREET:
                greetLoadedCount += fill(greetData, list);
                if (greetRefreshListener != null) {
                    if (list.isEmpty()) {
                        greetRefreshListener.onGreetEmpty();
                    } else {
                        greetRefreshListener.onGreetRefresh();
                    }
                }
                break;
            case TYPE_SYS:
                pendingData.clear();
                fill(pendingData, list);
                if (!list.isEmpty() && chatData.getMessage(-4, "-3") == null) {
                    chatData.addMessage(new SysEntryMsgBO());
                    notifyMajorChanged();
                }
                if (sysRefreshListener != null) {
                    sysRefreshListener.onSysRefresh();
                }
                break;
            case TYPE_WHISPER:
                whisperData.clear();
                fill(whisperData, list);
                sortWhisperAndNotify();
                break;
        }
    }

    /**
     * The official senders' latest letters (request 33, as VideoListActivity asks at start): a row
     * each (kind 2) in the major list, which opens that sender's letters.
     */
    @Override
    public void onMessagesLoaded(final List<BaseMessage> msgs) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                List<UserInfo> senders = new ArrayList<UserInfo>();
                for (BaseMessage msg : msgs == null ? new ArrayList<BaseMessage>() : msgs) {
                    UserInfo user = new UserInfo();
                    user.userId = msg.friendId;
                    user.userType = 2;
                    user.userNickName = ApplicationDelegate.getContext().getString(MessageConst.getTitleRes(msg.friendId));
                    user.lastMsg = msg.msgText;
                    user.lastMsgTime = msg.msgOnlineTime;
                    user.lastMsgType = msg.type;
                    senders.add(user);
                }
                fill(chatData, senders);
                notifyMajorChanged();
            }
        });
    }

    /**
     * Adds a row for each user not yet in data, or refreshes the user of the row already there;
     * returns how many users the page held.
     */
    private static int fill(MsgData data, List<UserInfo> users) {
        for (UserInfo user : users) {
            MsgBO old = data.getMessage(user.userType, user.userId);
            if (old != null) {
                old.user = user;
            } else {
                data.addMessage(new MsgBO(user, 0));
            }
        }
        data.sortMessages();
        return users.size();
    }

    // ---- notifying ----

    public final void notifyMajorChanged() {
        chatData.sortMessages();
        if (majorRefreshListener != null) {
            if (chatData.size() == 0) {
                majorRefreshListener.onMajorEmpty();
            } else {
                majorRefreshListener.onMajorRefresh();
            }
        }
    }

    public final void notifyUnFolChanged() {
        unFolData.sortMessages();
        if (unFolRefreshListener != null) {
            if (unFolData.size() == 0) {
                unFolRefreshListener.onUnFolEmpty();
            } else {
                unFolRefreshListener.onUnFolRefresh();
            }
        }
    }

    public final void notifyWhisperRecent() {
        recentWhispers.sortMessages();
        notifyMajorChanged();
    }

    /**
     * Sorts the whisper list and keeps its newest rows as the recent whispers.
     */
    public final void sortWhisperAndNotify() {
        whisperData.sortMessages();
        recentWhispers.clear();
        for (int i = 0; i < whisperData.size() && i < RECENT_WHISPER_COUNT; i++) {
            recentWhispers.addMessage(whisperData.getMessageAt(i));
        }
        notifyWhisperRecent();
    }

    /**
     * Sums the unread counts of the major list and tells the listener.
     */
    public final int refreshUnread() {
        int unread = 0;
        for (int i = 0; i < chatData.size(); i++) {
            unread += chatData.getMessageAt(i).getUnreadCount();
        }
        if (majorRefreshListener != null) {
            majorRefreshListener.onMajorUnreadChanged();
        }
        return unread;
    }

    public final int countGreetUnread() {
        int unread = 0;
        for (int i = 0; i < greetData.size(); i++) {
            unread += greetData.getMessageAt(i).getUnreadCount();
        }
        return unread;
    }

    // ---- entries of the major list ----

    /**
     * Keeps the folded entry (kind -2, id "0") in the major list while unfollowed conversations
     * exist, carrying their rows, newest time and unread total.
     */
    public final void refreshUnFolEntry() {
        if (unFolData.size() == 0) {
            MsgBO entry = chatData.getMessage(-2, "0");
            if (entry != null) {
                chatData.removeMessage(entry);
            }
            return;
        }
        UnFolEntryMsgBO entry = (UnFolEntryMsgBO) chatData.getMessage(-2, "0");
        if (entry == null) {
            entry = new UnFolEntryMsgBO();
            chatData.addMessage(entry);
        }
        entry.folded.clear();
        entry.folded.addAll(unFolData.messages);
        int unread = 0;
        for (MsgBO bo : entry.folded) {
            unread += bo.getUnreadCount();
        }
        entry.setUnreadCount(unread);
        if (!entry.folded.isEmpty()) {
            entry.setUserTime(entry.folded.get(0).user.lastMsgTime);
        }
    }

    /**
     * Puts NoticePresenter's moment entry (kind -1, id "-1") in the major list while it has
     * anything to show.
     */
    public final void updateMomentEntry() {
        MomentEntryMsgBO moment = NoticePresenter.getInstance().momentEntryMsg;
        MsgBO old = chatData.getMessage(-1, "-1");
        if (old != null && old != moment) {
            chatData.removeMessage(old);
        }
        if (moment != null && moment.hasUnread()) {
            moment.setUnreadCount((int) moment.getUnreadTotal());
            chatData.addMessage(moment);
        }
    }

    public final void resetMomentEntry() {
        MsgBO entry = chatData.getMessage(-1, "-1");
        if (entry != null) {
            entry.setUnreadCount(0);
            entry.setPos(0);
        }
    }

    /**
     * Keeps the family notice entry (kind -3, id "-2") in the major list while notices exist.
     */
    public final void updateFamEntry() {
        MsgBO entry = chatData.getMessage(-3, "-2");
        if (noticeList.isEmpty()) {
            if (entry != null) {
                chatData.removeMessage(entry);
            }
            return;
        }
        if (entry == null) {
            entry = new MsgBO();
            entry.setUserId("-2");
            entry.setUserKind(-3);
            chatData.addMessage(entry);
        }
        entry.setUserTime(noticeList.get(0).time);
        entry.setUserExtra(noticeList.get(0).gname);
        final MsgBO famEntry = entry;
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                final int unread = GroupNoticeManager.getInstance().getUnReadMsgNum();
                MainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        famEntry.setUnreadCount(unread);
                        notifyMajorChanged();
                    }
                });
            }
        });
    }

    // ---- row changes ----

    /**
     * Writes a chat's last message, returned by the chat page, into its row in every list.
     */
    public final void updateChatInfo(LetterChatInfo info) {
        if (info == null) {
            return;
        }
        int kind;
        String id;
        if (info.gid != null && info.gid.length() > 0) {
            kind = 4;
            id = info.gid;
        } else {
            kind = 1;
            id = AccountManager.getInstance().getUserId() != null
                    && AccountManager.getInstance().getUserId().equals(info.sid) ? info.rid : info.sid;
        }
        MsgData[] lists = {chatData, unFolData, pendingData, greetData, whisperData};
        for (MsgData data : lists) {
            MsgBO bo = data.getMessage(kind, id);
            if (bo != null) {
                bo.setUserExtra(info.content);
                bo.setMsgType(info.type);
                bo.setUserTime(info.severTime > 0 ? info.severTime : info.localTime);
                bo.setUnreadCount(0);
            }
        }
        notifyMajorChanged();
        notifyUnFolChanged();
    }

    public final void markChatRead(String userId) {
        MsgData[] lists = {chatData, unFolData, greetData, whisperData};
        for (MsgData data : lists) {
            for (int kind = 1; kind <= 2; kind++) {
                MsgBO bo = data.getMessage(kind, userId);
                if (bo != null) {
                    bo.setUnreadCount(0);
                }
            }
        }
        refreshUnFolEntry();
        notifyMajorChanged();
    }

    public final void clearGroupUnread(String gid) {
        MsgBO bo = chatData.getMessage(4, gid);
        if (bo != null && bo.getUnreadCount() != 0) {
            bo.setUnreadCount(0);
            notifyMajorChanged();
        }
    }

    public final void removeGroupEntry(String gid) {
        MsgBO bo = chatData.getMessage(4, gid);
        if (bo != null) {
            int pos = chatData.indexOf(bo);
            chatData.removeMessage(bo);
            if (majorRefreshListener != null) {
                majorRefreshListener.onMajorItemRemoved(pos);
            }
        }
    }

    public final void deleteGroupChats(ArrayList<String> gids) {
        for (String gid : gids) {
            DataController.getInstance().removeGroup(gid);
        }
    }

    /**
     * Drops a deleted conversation from the other lists that show it.
     */
    public final void onMessageDeleted(MsgBO removed) {
        MsgData[] lists = {unFolData, greetData, whisperData, recentWhispers};
        for (MsgData data : lists) {
            MsgBO bo = data.getMessage(removed.user.userType, removed.user.userId);
            if (bo != null) {
                data.removeMessage(bo);
            }
        }
    }

    public final void removeUnFolItem(int position) {
        if (position < 0 || position > unFolData.size() - 1) {
            return;
        }
        MsgBO removed = unFolData.removeAt(position);
        if (removed != null) {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add(removed.user.userId);
            DataController.getInstance().deleteMessages(ids);
        }
        if (unFolRefreshListener != null) {
            unFolRefreshListener.onUnFolItemRemoved(position);
        }
        refreshUnFolEntry();
        if (unFolData.size() == 0 && unFolRefreshListener != null) {
            unFolRefreshListener.onUnFolEmpty();
        }
    }

    public final void onNotDisturbChanged() {
        refreshUnread();
        notifyMajorChanged();
    }

    public static void resetSysUnread() {
        MsgPresenter presenter = getInstance();
        MsgBO entry = presenter.chatData.getMessage(-4, "-3");
        if (entry != null) {
            entry.setUnreadCount(0);
        }
        presenter.refreshUnread();
    }

    /**
     * Forgets every list and counter, as on logout.
     */
    public final void clearAll() {
        chatData.clear();
        unFolData.clear();
        pendingData.clear();
        greetData.clear();
        whisperData.clear();
        recentWhispers.clear();
        noticeList.clear();
        majorLoadedCount = 0;
        majorEmpty = false;
        unFolLoadedCount = 0;
        unFolEmpty = false;
        greetLoadedCount = 0;
        isLoading = false;
    }

    // ---- Observer: moment counts from NoticePresenter ----

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof MomentEntryMsgBO) {
            updateMomentEntry();
            notifyMajorChanged();
        }
    }

    // ---- DataOperateNotify ----

    @Override
    public void onRelationChanged(String userId, int relation) {
        loadMajorPage(0);
        loadUnFolPage(0);
    }

    @Override
    public void onConversationChanged(int postType, ArrayList<String> userList) {
        loadMajorPage(0);
        loadUnFolPage(0);
    }

    @Override
    public void onUserAdded(UserInfo userInfo) {
        loadMajorPage(0);
        loadUnFolPage(0);
        loadSysMessages();
        if (userInfo != null && userInfo.userType == 2) {
            android.content.Intent intent = new android.content.Intent().putExtra("request_type", 33);
            intent.putExtra("result_call_back", new DataControllerMessagesLoadedReceiver(DataController.getInstance(), this));
            DataOperJobService.enqueue(DataController.getInstance().context, intent);
        }
    }

    /** A letter stored as read (operation 1): its conversation stays, so the lists are read again. */
    @Override
    public void onUserRemoved(UserInfo userInfo) {
        loadMajorPage(0);
        loadUnFolPage(0);
    }

    @Override
    public void onUserUpdated(UserInfo userInfo) {
        MsgData[] lists = {chatData, unFolData, pendingData, greetData, whisperData};
        for (MsgData data : lists) {
            MsgBO bo = data.getMessage(userInfo.userType, userInfo.userId);
            if (bo != null) {
                bo.user = userInfo;
            }
        }
        notifyMajorChanged();
    }

    // ---- LetterReceiver: incoming messages reload the lists; none is consumed here (2) ----

    @Override
    public void onSendLetter(UserInfo user, SendLetterMessage msg) {
        if (user != null) {
            onUserUpdated(user);
        }
    }

    @Override
    public int onLetterMsg(LetterMsg msg) {
        loadMajorPage(0);
        loadUnFolPage(0);
        return 2;
    }

    /** A received letter's translation tells it from the request's thread: the list changes on the main thread. */
    @Override
    public void onLetterRead(LetterMsg msg) {
        MainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                refreshUnread();
            }
        });
    }

    @Override
    public int onSysMsg(LetterSysMsgContent content) {
        loadSysMessages();
        return 2;
    }

    @Override
    public int onNotificationMsg(BaseNotificationMsgContent content) {
        return 2;
    }

    @Override
    public int onGroupMsg(GroupMsg msg) {
        loadMajorPage(0);
        return 2;
    }

    @Override
    public int onChargePrize(ChargePrizeMsgContent message) {
        return 2;
    }

    @Override
    public int onSittingReward(SittingRewardMsgContent message) {
        return 2;
    }

    // ---- LetterSender: upload progress does not change the lists ----

    @Override
    public void onLetterProgress(LetterMsg msg, int progress) {
    }

    @Override
    public void onGroupProgress(GroupMsg msg, int progress) {
    }

    @Override
    public void onMsgProgress(BaseMsg msg, int progress) {
    }
}
