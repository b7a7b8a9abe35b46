package com.cmcm.letter.view.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import com.cm.common.http.HttpManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.game.match.GameMatchReporter;
import com.cmcm.game.match.api.GameFriendConfirmRequest;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.rong.MessageTools;
import com.cmcm.letter.util.AudioPlyerUtil;
import com.cmcm.letter.util.AudioPlyerUtilClosure;
import com.cmcm.letter.util.AudioPlyerUtilClosure2;
import com.cmcm.letter.util.AudioPlyerUtilClosure3;
import com.cmcm.letter.view.gallery.LetterGalleryActivity;
import com.cmcm.letter.view.gallery.LetterImageBrowser;
import com.cmcm.letter.view.gallery.model.ImageBrowserConfig;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.user.view.FollowButton;
import com.cmcm.util.AccountUtil;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LetterChatAdapter extends RecyclerView.Adapter implements LetterChatMessageHandler.IHandlerMsg {
    private AudioLetterChatInfo audioChatInfo;
    private boolean frozen;
    UserInfo userInfo;
    AccountInfo accountInfo;
    Map<String, UserInfo> userInfoMap;
    ChatBlockadeInterface blockadeInterface;
    public ILetterChatAdapterCallBack callBack;
    LinkedList<LetterChatInfo> chatInfos = new LinkedList<>();
    int newMessageCount = 0;
    boolean isLoadingMore = false;
    HashSet<String> shownMessageIds = new HashSet<>();
    LetterChatInfo confirmingInvite = null;
    boolean hasLoadedAll = false;
    Context context;
    AccountInfo selfAccount;
    String sessionId;
    int chatType;
    RecyclerView recyclerView;

    /**
     * Toggles playback of a voice message. A second call on the message that is already playing
     * stops it instead. Nothing happens while the adapter is frozen or when chatInfos is null.
     */
    private void toggleAudioPlay(int type, LetterChatInfo info, boolean fromHistory) {
        if (chatInfos != null && !frozen) {
            // The holder is created lazily and then reused, so its fields carry over from the
            // previous message until they are overwritten below.
            if (audioChatInfo == null) {
                audioChatInfo = new AudioLetterChatInfo();
            }
            final MessageTools.VoiceMsg voiceMsg = MessageTools.parseVoiceMsg(info.extra1);
            // This is an identity comparison, so a different LetterChatInfo object with the same
            // content starts a new playback rather than stopping this one.
            if (audioChatInfo.chatInfo == info && audioChatInfo.isPlaying) {
                AudioPlyerUtil.getInstance().stopPlaying();
                audioChatInfo.isPlaying = false;
                notifyDataSetChanged();
                return;
            }
            audioChatInfo.isPlaying = true;
            audioChatInfo.chatInfo = info;
            audioChatInfo.voiceMsg = voiceMsg;
            audioChatInfo.fromHistory = fromHistory;
            // listIndex records the list size at the moment the user started playback.
            // Auto-continued calls pass fromHistory=true and keep the old bound, so the chain of
            // messages never runs past the point where it began.
            if (!fromHistory) {
                audioChatInfo.listIndex = chatInfos.size();
            }
            // Incoming voice (516) with status 0 is marked as played before any audio is heard.
            // The updated JSON is written back into extra1 and sent as request 69, so a playback
            // error still leaves the message marked played.
            if (type == 516 && audioChatInfo.voiceMsg.status == 0) {
                audioChatInfo.autoPlayed = true;
                audioChatInfo.voiceMsg.status = 1;
                audioChatInfo.chatInfo.extra1 = MessageTools.voiceMsgToJson(audioChatInfo.voiceMsg);
                DataController.getInstance().sendRequest(audioChatInfo.chatInfo, 69);
            } else {
                audioChatInfo.autoPlayed = false;
            }
            // The refresh happens before playback starts, so rows show the new playing state
            // immediately.
            notifyDataSetChanged();
            AudioPlyerUtil player = AudioPlyerUtil.getInstance();
            String path = voiceMsg.path;
            AudioPlyerUtil.AudioPlayListener listener = audioPlayListener;
            // Start playback unless this path is already playing
            if (path == null || !path.equals(player.playingPath) || player.mediaPlayer == null
                    || !player.mediaPlayer.isPlaying()) {
                // Another clip is stopped before the shared player is reconfigured. A MediaPlayer
                // must also be reset before setDataSource is called on it again.
                if (player.mediaPlayer != null && player.mediaPlayer.isPlaying()) {
                    player.mediaPlayer.stop();
                }
                player.playListener = listener;
                player.playingPath = path;
                if (player.mediaPlayer == null) {
                    // The player is a shared singleton. Listeners are attached only when it is
                    // first created, and reset() keeps them for later reuse.
                    player.mediaPlayer = new MediaPlayer();
                    player.mediaPlayer.setOnErrorListener(new AudioPlyerUtilClosure(player));
                    player.mediaPlayer.setOnPreparedListener(new AudioPlyerUtilClosure2(player));
                    player.mediaPlayer.setOnCompletionListener(new AudioPlyerUtilClosure3(player));
                } else {
                    player.mediaPlayer.reset();
                }
                try {
                    // Stream type 3 is AudioManager.STREAM_MUSIC. It must be set before prepare
                    // for it to take effect.
                    player.mediaPlayer.setAudioStreamType(3);
                    player.mediaPlayer.setDataSource(path);
                    // Preparation is asynchronous. Playback begins in the prepared listener, not
                    // here.
                    player.mediaPlayer.prepareAsync();
                    return;
                } catch (Exception e) {
                    e.getMessage();
                    if (player.playListener != null) {
                        player.playListener.onPlayError(path);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Tracks the single voice message this adapter is playing or last played, plus the bound used
     * to auto-advance to the next one.
     */
    public class AudioLetterChatInfo {
        public LetterChatInfo chatInfo;
        public int listIndex;
        public boolean isPlaying = false;
        public boolean autoPlayed = false;
        public MessageTools.VoiceMsg voiceMsg;
        public boolean fromHistory;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = null;
        if (513 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_text, null);
        } else if (514 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_pic, null);
        } else if (517 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_share, null);
        } else if (516 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_audio, null);
        } else if (257 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_text, null);
        } else if (260 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_audio, null);
        } else if (258 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_pic, null);
        } else if (259 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_video, null);
        } else if (261 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_share, null);
        } else if (2 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_user, null);
        } else if (515 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_video, null);
        } else if (768 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_sys_notice, null);
        } else if (512 == type || 540 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_sys, null);
        } else if (770 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_sys_left_video, null);
        } else if (519 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_new_msg_tip, null);
        } else if (769 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_create_sucess, null);
        } else if (262 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_greet, null);
        } else if (518 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_greet, null);
        } else if (520 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_postcard, null);
        } else if (263 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_postcard, null);
        } else if (521 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_gift, null);
        } else if (264 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_gift, null);
        } else if (273 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_invite_vcall, null);
        } else if (529 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_invite_vcall, null);
        } else if (266 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_game_invite, null);
        } else if (267 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_right_bonus, null);
        } else if (522 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_game_invite, null);
        } else if (523 == type || 526 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_update, null);
        } else if (524 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_group_upgrade_success, null);
        } else if (525 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_bonus, null);
        } else if (527 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_translate_off_tip, null);
        } else if (272 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_right_tannks_gift, null);
        } else if (528 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_left_thanks_gift, null);
        } else if (270 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_stranger_first_gift, null);
        } else if (268 == type ) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_start_me, null);
        } else if (4 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_first_media_tip, null);
        } else if (269 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_end_me, null);
        } else if (542 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_end_other, null);
        } else if (772 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_sys_activity_end_other, null);
        } else if (541 == type || 771 == type) {
            view = View.inflate(context, com.live.royal.R.layout.letter_chat_item_activity_start_other, null);
        } else if (3 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_list_last, null);
        } else if (539 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_daily_report, null);
        } else if (538 == type) {
            view = View.inflate(context, R.layout.letter_chat_item_upgrade, null);
        }

        return new LetterChatViewHolder(view, type);
    }

    /**
     * Freezing blocks both manual playback and auto-advance. The full refresh redraws rows in
     * their new state.
     */
    public final void setFrozen(boolean frozen) {
        this.frozen = frozen;
        notifyDataSetChanged();
    }

    /**
     * Nothing is reported until the peer userInfo is set.
     */
    public final void reportKewlMessage(int msgType, int act, int status) {
        if (userInfo == null) {
            return;
        }
        BaseTracer tracer = DualTracerImpl.create("kewl_message_act")
                .putString("userid2", AccountManager.getInstance().getUid())
                .putString("msg_type", String.valueOf(msgType));
        tracer.putInt("act", act);
        BaseTracer userTracer = tracer.putString("r_userid", userInfo.userId);
        userTracer.putInt("status", status);
        userTracer.report();
    }

    /**
     * Returns up to 10 of the newest messages that have postionType 1 and one of the listed types,
     * in chronological order. The scan runs from the tail and inserts at index 0 to keep that
     * order. Each message counts once toward the limit.
     */
    public final List<LetterChatInfo> getRecentVisibleMessages() {
        if (chatInfos == null || chatInfos.isEmpty()) {
            return new ArrayList<>();
        }
        List<LetterChatInfo> result = new ArrayList<>();
        int pairs = 0;
        for (int i = chatInfos.size() - 1; i >= 0 && pairs < 10; i--) {
            LetterChatInfo info = chatInfos.get(i);
            boolean isTextOrAudio = info.type == 5
                    || info.type == 1048581
                    || info.type == 14
                    || info.type == 1048590
                    || info.type == 1
                    || info.type == 1048577;
            if (info.postionType == 1 && isTextOrAudio) {
                result.add(0, info);
                pairs++;
            }
        }
        return result;
    }

    /**
     * Falls back to user type 2 when no peer info has been loaded yet.
     */
    static int access$7700(LetterChatAdapter adapter) {
        UserInfo userInfo = adapter.userInfo;
        if (userInfo != null) {
            return userInfo.userType;
        }
        return 2;
    }

    /**
     * Opens the gallery on every picture and video message in the list, positioned at the tapped
     * one. If the tapped item is not in that set, the position falls back to 0. The gallery is not
     * opened when there are no media items.
     */
    static void access$7800(LetterChatAdapter adapter, LetterChatInfo info, View view) {
        ArrayList<LetterChatInfo> images = new ArrayList<>();
        for (LetterChatInfo item : adapter.chatInfos) {
            int type = item.type;
            // Each media kind appears under several type codes. A new picture or video code must
            // be added here, or its items will be missing from the gallery.
            boolean isPicture = type == 5 || type == 1048581 || type == 1048592 || type == 1048595;
            boolean isVideo = type == 14 || type == 1048590 || type == 1048593;
            if (isPicture || isVideo) {
                images.add(item);
            }
        }
        int indexOf = images.indexOf(info);
        LetterImageBrowser browser = LetterImageBrowser.create(adapter.context);
        browser.config.position = indexOf < 0 ? 0 : indexOf;
        ArrayList imageList = new ArrayList<>();
        imageList.addAll(images);
        browser.config.imageList = imageList;
        if (browser.config.imageList != null && browser.config.imageList.size() > 0) {
            if (browser.config.indicatorType == null) {
                browser.config.indicatorType = ImageBrowserConfig.IndicatorType.Indicator_Number;
            }
            // The config is handed to the activity through a static field instead of the Intent,
            // so it must be set before startGallery.
            LetterGalleryActivity.browserConfig = browser.config;
            Intent intent = new Intent(browser.context, LetterGalleryActivity.class);
            LetterImageBrowser.startGallery(browser.context, view, intent);
        }
    }

    static void access$7900(LetterChatAdapter adapter, boolean loading) {
        ILetterChatAdapterCallBack callBack = adapter.callBack;
        if (callBack != null) {
            callBack.onLoadingChanged(loading);
        }
    }

    /**
     * confirmingInvite is set and the rows are refreshed before the request is sent, so the row
     * can show the pending state. The outcome is handled in LetterChatAdapterClosure17.
     */
    static void access$8000(LetterChatAdapter adapter, LetterChatInfo info) {
        adapter.confirmingInvite = info;
        adapter.notifyDataSetChanged();
        MessageTools.GameInviteMsg msg = MessageTools.parseGameInviteMsg(info.extra1);
        GameMatchReporter.report((byte) 9, 3, msg.inviteId);
        GameFriendConfirmRequest request = new GameFriendConfirmRequest(msg.gameId, msg.inviteId, info.senderId,
                new LetterChatAdapterClosure17(adapter));
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    static void access$8100(LetterChatAdapter adapter) {
        // Casts context to Activity, so the adapter must have been built with an Activity context.
        DialogUtils.createDialog((Activity) adapter.context, DialogSdkUtil.DIALOG_TYPE,
                new LetterChatAdapterClosure27(adapter)).show();
    }

    static void access$8200(LetterChatAdapter adapter) {
        // Requires userInfo to be non-null; there is no check here.
        AccountActionUtil.blockUser(adapter.userInfo.userId, new LetterChatAdapterClosure26(adapter));
    }

    /**
     * Flips the follow state locally before the request is sent, so the button updates at once.
     * The unfollow report fires only when the new state is not followed.
     */
    static void access$8300(LetterChatAdapter adapter, FollowButton button, LetterChatInfo info) {
        if (info != null) {
            ILetterChatAdapterCallBack callBack = adapter.callBack;
            if (callBack != null) {
                callBack.onFollowClicked();
            }
            info.isfollowed = AccountInfo.toggleFollowState(info.isfollowed);
            if (!AccountInfo.isFollowed(info.isfollowed)) {
                AccountUtil.reportFollow(2, 11, info.userId, AccountManager.getInstance().getUid());
            }
            FollowCommonManager.follow(info.userId, AccountInfo.isFollowed(info.isfollowed),
                    new LetterChatAdapterClosure48(adapter, button, info));
            new StringBuilder("doFavor letterChatInfo.isfollowed = ").append(info.isfollowed);
            LogUtils.log();
        }
    }

    /**
     * Called after a clip ends. It searches forward from the finished message for the first
     * incoming voice message with status 0, stopping before listIndex - 1. Example: if the
     * finished message is at index 3 and listIndex is 8, indices 4 to 6 are checked.
     */
    static void access$8400(LetterChatAdapter adapter) {
        AudioLetterChatInfo current = adapter.audioChatInfo;
        if (current != null) {
            LinkedList<LetterChatInfo> infos = adapter.chatInfos;
            if (infos != null && !adapter.frozen) {
                // If the finished message is no longer in the list, indexOf returns -1 and the
                // scan starts from index 0.
                int start = infos.indexOf(current.chatInfo);
                int end = adapter.audioChatInfo.listIndex - 1;
                // Continue with the next unplayed incoming voice message
                for (int index = start + 1; index < end; index++) {
                    LinkedList<LetterChatInfo> list = adapter.chatInfos;
                    // The list can change between callbacks, so every index is rechecked against
                    // its current size.
                    if (list == null || index < 0 || index >= list.size()) {
                        return;
                    }
                    LetterChatInfo next = adapter.chatInfos.get(index);
                    // View types are looked up with a reversed position (size - index - 1), so
                    // adapter positions count from the opposite end of chatInfos.
                    if (adapter.getItemViewType(adapter.chatInfos.size() - index - 1) == 516) {
                        MessageTools.VoiceMsg msg = MessageTools.parseVoiceMsg(next.extra1);
                        if (msg != null && msg.status == 0) {
                            // Passing fromHistory=true keeps the original listIndex bound for the
                            // rest of the chain.
                            adapter.toggleAudioPlay(516, next, true);
                            return;
                        }
                    }
                }
            }
        }
    }

    private static boolean isEndState(int state) {
        return state == 3 || state == 4;
    }

    private static boolean isValidLevel(int level) {
        // Valid levels are 1 to 110 inclusive. Zero and negative values are rejected.
        return level > 0 && level <= 110;
    }

    public interface ILetterChatAdapterCallBack {
        void onFollowClicked();

        void onLoadComplete();

        void onBottomReached();

        void onMessageLongClicked(LetterChatInfo info);

        void onGiftSelected(GiftV2 gift);

        void onInfoClick(LetterChatInfo chatInfo);

        void onLoadingChanged(boolean loading);
    }

    public interface OnLetterContentClickListener {
        boolean onContentClick(View v, LetterChatInfo info);
    }

    private LetterChatMessageHandler messageHandler;
}
