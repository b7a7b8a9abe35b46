package com.cmcm.letter.view.chat;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.BaseMsg;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.AudioPlyerUtil;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.ActivityAct;
import com.cmcm.user.LevelActivity;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.bonus.BonusReceiveTaskDialog;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LetterChatAdapter extends RecyclerView.Adapter
        implements LetterChatMessageHandler.IHandlerMsg {

    private int clickedIndex = -1;
    private int clickedRow = -1;

    GiftV2 giftInfo;
    BonusReceiveTaskDialog bonusDialog;

    private LetterChatMessageHandler messageHandler;

    private long lastClickTime;

    LetterChatInfo lastInfo;

    Context context;
    UserInfo userInfo;
    AccountInfo accountInfo;
    AccountInfo targetAccountInfo;

    String chatTitle;
    String chatAvatar;
    int chatType;

    RecyclerView recyclerView;
    Handler handler;

    public interface OnLetterContentClickListener {
        public boolean onContentClick(View view, LetterChatInfo info);
    }
    public OnLetterContentClickListener contentClickListener;

    public interface ILetterChatAdapterCallBack {
        void onBottomReached();

        void onFirstLoad();

        void onInfoClick(LetterChatInfo info);

        void onGiftSelected(GiftV2 giftInfo);

        void onLoadingChanged(boolean loading);

        void onMessageLongClicked(LetterChatInfo info);

        void onLoadComplete();
    }
    public ILetterChatAdapterCallBack callBack;

    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();

    List<GroupDetailBo.AtMeInfo> atMeList;

    int messageCount = 0;

    boolean loading = false;

    Map<String, UserInfo> userInfoMap;

    String letterId;

    public List<LetterChatInfo> displayInfos = new ArrayList<>();

    private LetterChatInfo pendingInfo;

    boolean audioEnabled = false;

    private SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();

    String chatId;

    ChatBlockadeInterface blockadeInterface;

    HashSet<String> seenIds = new HashSet<>();

    public int callbackType;

    public boolean hasMore2 = false;

    boolean canSendGift = false;

    @Override
    @SuppressLint("StringFormatInvalid")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindItem((LetterChatViewHolder) holder, position);
    }


    /**
     * Reads the launch intent by casting the context to LetterChatAct, so this adapter can only be
     * built with that activity as its context; any other context throws ClassCastException.
     */
    public LetterChatAdapter(Context context, int type, String avatar,
            LetterChatMessageHandler handler, RecyclerView recyclerView) {
        this.context = context;
        accountInfo = AccountManager.getInstance().getCurrentAccount();
        chatTitle = accountInfo.userId;
        // Audio messages are enabled only when the current account's blockState is exactly 1;
        // every other value leaves them off.
        audioEnabled = (accountInfo.blockState == 1);
        chatAvatar = avatar;
        chatType = type;
        this.messageHandler = handler;
        this.recyclerView = recyclerView;
        this.handler = Commons.getHandler(context);
        Intent intent = ((LetterChatAct) this.context).getIntent();
        boolean isFirst = intent.getBooleanExtra("msg_chat_first", false);
        if (isFirst) {
            // header item shown at the top of a first-time chat
            LetterChatInfo info = new LetterChatInfo();
            info.postionType = 1;
            info.type = 769;
            chatInfos.add(0, info);
        }
        // The tail marker (postionType 3) is always appended after any first-chat header, so the
        // list is never empty and its last item is this marker.
        appendTailMarker();
        // Registers letterSender with the shared dispatcher so send-progress events reach this
        // adapter; nothing shown here removes it again.
        LetterDispatcher.getInstance().addSender(letterSender);
    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        LogUtils.trace();
    }

    /**
     * Adds an item with postionType 3 at the end of chatInfos; calling it more than once adds more
     * than one marker.
     */
    final void appendTailMarker() {
        LetterChatInfo info = new LetterChatInfo();
        info.postionType = 3;
        chatInfos.addLast(info);
    }

    /**
     * userInfo must not be null: the null check covers only the avatar assignment, and the
     * userType read right after it would throw.
     */
    public final void setCurrentUser(UserInfo userInfo) {
        this.userInfo = userInfo;
        if (this.userInfo != null) {
            chatAvatar = this.userInfo.userId;
        }
        // Folding is skipped only for userType 1 whose followStatus is not recoverable; in that
        // case a header is inserted instead of trimmed.
        boolean notNeedFold = (this.userInfo.userType == 1) && !AccountInfo.isRecoverableCode(
                this.userInfo.followStatus);
        if (notNeedFold) {
            insertHeaderInfo();
        } else {
            // drop a leading footer-type item, if any
            if (chatInfos != null && chatInfos.size() > 0) {
                LetterChatInfo info = chatInfos.get(0);
                if (info != null && info.postionType == 2) {
                    chatInfos.remove(0);
                }
            }
        }
        // Redraws the whole list, because either branch may have changed the first item.
        notifyDataSetChanged();
    }
    private View.OnClickListener linkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v != null) {
                Object obj = v.getTag();
                // Clicks are routed by the LetterChatInfo stored as the view's tag; views with no
                // tag or another tag type do nothing.
                if (obj != null && obj instanceof LetterChatInfo) {
                    LetterChatInfo info = (LetterChatInfo) obj;
                    if (info.type == 3) {
                        LevelActivity.openLevelPage(context);
                    } else if (info.type == 4) {
                        ActivityAct.launchWithUrl(context,
                                "http://www.videoapp.example/activity/2016/verified-user-criteria/", false);
                    } else if (info.type == 5
                            || info.type == 39) {
                        handleSysSkipClick(info, info.imageTextMsg.skipUrl, 1, info.severTime);
                    } else if (info.type == 6) {
                        handleSysSkipClick(info, info.rectImageAndText.skipUrl, 1,
                                info.severTime);
                    } else if (info.type == 7) {
                        handleSysSkipClick(info, info.roundImageAndText.skipUrl, 1,
                                info.severTime);
                    }
                }
            }
        }
    };
    /**
     * Every callback first compares the message rid with userInfo.userId, so setCurrentUser must
     * run before any progress event arrives.
     */
    LetterDispatcher.LetterSender letterSender = new LetterDispatcher.LetterSender() {
        @Override
        public final void onProgress4(BaseMsg msg, int percent) {
            new StringBuilder().append(percent);
            if (msg.rid.equals(userInfo.userId)) {
                onMessageStatus(0, msg, percent);
            }
        }

        @Override
        public final void onLetterProgress(LetterMsg msg, int percent) {
            // Letter and group progress append a new item to displayInfos on each event and do not
            // refresh the list; repeated events for one message add repeated items.
            if (msg.rid.equals(userInfo.userId)) {
                LetterChatInfo info = LetterChatMessageHandler.fromLetterMsg(msg);
                info.sendMsgStatus = percent;
                if (displayInfos != null) {
                    displayInfos.add(info);
                }
            }
        }

        @Override
        public final void onGroupProgress(GroupMsg msg, int percent) {
            if (msg.rid.equals(userInfo.userId)) {
                LetterChatInfo info = LetterChatMessageHandler.fromGroupMsg(msg);
                info.sendMsgStatus = percent;
                if (displayInfos != null) {
                    displayInfos.add(info);
                }
            }
        }
    };

    List<LetterChatInfo> cachedInfos = new ArrayList<>();

    private AudioLetterChatInfo audioChatInfo;
    private AudioPlyerUtil.AudioPlayListener audioPlayListener
            = new AudioPlyerUtil.AudioPlayListener() {

        @Override
        public void onStart() {
            onLoadingChanged(true);
        }

        @Override
        public void onPlayError(String path) {
            // Error and completion need an exact path match, while stop accepts any path ending in
            // the current voice path. All three read audioChatInfo, so it must be set before
            // playback starts.
            if (path != null && path.equals(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
            }
            // The loading indicator is cleared whatever the path is, even when the event belongs
            // to another clip.
            onLoadingChanged(false);
        }

        @Override
        public void onStopped(String path) {
            if (path != null && path.endsWith(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
            }
            onLoadingChanged(false);
        }

        @Override
        public void onCompletion(String path) {
            if (path != null && path.equals(audioChatInfo.voiceMsg.path)) {
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
                // Only clips started by autoplay go on to the next audio message; a clip the user
                // started stops after it finishes.
                if (audioChatInfo.autoPlayed) {
                    playNextAudio();
                }
            }
            onLoadingChanged(false);
        }
    };

    /**
     * listIndex is the clip's position in the list, used for stepping through audio items one
     * after another.
     */
    public class AudioLetterChatInfo {
        public LetterChatInfo chatInfo;
        public MessageTools.VoiceMsg voiceMsg;
        public int listIndex;
        public boolean isPlaying = false;
        public boolean autoPlayed = false;
        public boolean fromHistory;
    }

    boolean hasMore = false;

    private boolean frozen;
}
