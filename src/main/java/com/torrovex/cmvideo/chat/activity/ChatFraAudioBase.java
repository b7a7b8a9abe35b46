/*
 * Base for audio chat-room fragments that ties the seat voice-call control, the drawing game and
 * the room's dialogs to the chat fragment. The subclass sets vcallControl and the layout fields;
 * the drawing game controller is made lazily, and the call and game controllers report back
 * through the callback methods here. While a game runs, isGameRunning makes seat interactions go
 * to the chat as messages and makes seat lookups use the game's player list. Per-seat animations
 * use a queue: one plays at a time on a seat, and when it ends the queue is scanned for seats that
 * have become free. Emotions are fetched from the server once and kept for later opens of the
 * emotion dialog.
 */
package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.EmotionClickListener;
import com.cmcm.cmlive.activity.EmotionModel;
import com.cmcm.cmlive.activity.FanClickListener;
import com.cmcm.cmlive.activity.adapter.AudioFansAdapter;
import com.cmcm.cmlive.activity.dialog.AudioEmotionDialog;
import com.cmcm.cmlive.activity.dialog.AudioFansDialog;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.drawinggame.DrawingGameController;
import com.cmcm.game.drawinggame.DrawingGameControllerSubmitAnswerCallback;
import com.cmcm.game.drawinggame.DrawingGameControllerPrepareGameCallback;
import com.cmcm.game.drawinggame.IDrawingGameCallback;
import com.cmcm.game.drawinggame.adapter.DrawingGamePlayerAdapter;
import com.cmcm.game.drawinggame.util.DrawingGameUtil;
import com.cmcm.game.drawinggame.view.AudioGameChooseDialog;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.live.audio.LiveRoomAudioLiveVcallControl;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.view.AudioEmotionAnimView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.torrovex.cmvideo.chat.audio.AudioEmotionListMessage;
import com.torrovex.cmvideo.chat.audio.AudioEmotionSendMessage;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.IGiftComBo;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.msgcontent.AudioInteractMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The call control and drawing game controller report seat, user and game-step events back through
 * the three implemented callback interfaces.
 */
public abstract class ChatFraAudioBase extends ChatFraBase implements IDrawingGameCallback, AudioLiveVcallControl.IGroupAudioVcallCallback, LiveRoomAudioLiveVcallControl.LiveAudioCallBack {

    /**
     * Stays null until a subclass assigns it, so every use below checks it first and skips the
     * call-dependent work when it is missing.
     */
    protected LiveRoomAudioLiveVcallControl vcallControl = null;

    /** Play state of the room's audio: 1 while it plays, 0 while paused. */
    static final class LiveState {
        int playState;
    }

    /**
     * Written by onResume2 and pausePlay and read by isPlayStateActive.
     */
    protected final LiveState liveState = new LiveState();

    protected BottomMenu bottomMenu;

    /** Decodes a screenshot, keeps it for the share panel and opens sharing. */
    final class ScreenshotShareHelper {
        final void shareScreenshot(final String path) {
            final Bitmap bitmap = CaptureShare.decodeScreenshot(path);
            // A failed decode returns here and leaves the earlier shareBitmap, screenshotPath and
            // share panel state untouched.
            if (bitmap == null) {
                return;
            }
            ChatFraAudioBase.this.shareBitmap = bitmap;
            ChatFraAudioBase.this.screenshotPath = path;
            ChatFraAudioBase.this.toggleShare();
        }
    }

    // Set while a screenshot is awaited for sharing; the screenshot listener clears it.
    protected boolean screenshotPending;
    protected final ScreenshotShareHelper screenshotShareHelper = new ScreenshotShareHelper();

    /**
     * Interactions waiting because their seat's overlay was visible; they are drained only when an
     * interaction animation finishes, in playInteractAnim.
     */
    private List<AudioInteractMsgContent> pendingInteracts = new ArrayList<>();

    /** The room's fans, best contributors first; the fans dialog lists them. */
    static final class FanListInfo {
        final LinkedList<HeadIcon> headIcons = new LinkedList<>();
    }

    protected final FanListInfo fanListInfo = new FanListInfo();

    protected ViewGroup bottomContainer = null;

    protected TextView topTextView = null;

    protected TextView bottomTextView = null;

    protected ViewGroup mainContainer;

    /**
     * Emotions fetched by showEmotionDialog; a non-empty list is shown directly and no further
     * request is made.
     */
    List<EmotionModel> emotionModels = new ArrayList<>();

    /**
     * Scroll state of the host pager saved by showLoading: 1 could scroll, 0 could not, -1 not
     * saved yet, in which case hideLoading leaves the pager alone.
     */
    private int scrollStateBeforeDraw = -1;

    /**
     * True from onGamePrepared until onRoundStart; while set, interactions and seat rects use the
     * game's views rather than the call seats.
     */
    protected boolean isGameRunning = false;

    protected ViewStub drawingGameStub;
    protected FrameLayout drawingGameFrame;
    protected DrawingGameController drawingGameController;

    protected TextView hintView;

    protected LinearLayout infoLayout = null;
    protected FrameLayout overlayLayout = null;
    protected ViewGroup rootLayout = null;


    protected AudioGameChooseDialog gameChooseDialog;

    AudioFansDialog fansDialog;

    AudioEmotionDialog emotionDialog;

    protected View.OnClickListener openFansListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Logged-in users get the activity report, others are sent to login, but the fans
            // dialog opens either way.
            if (canPerformAction(true)){
                PostALGDataUtil.postFunctionActive(5003);
            }

            // The dismiss listener clears the field, so each tap after a dismissal builds a fresh
            // dialog.
            if (fansDialog == null) {
                fansDialog = new AudioFansDialog(getContext(), fanClickListener);
                fansDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        fansDialog = null;
                    }
                });
            }
            fansDialog.show();
            if (fanListInfo != null) {
                AudioFansDialog dialog = fansDialog;
                LinkedList<HeadIcon> headIcons = fanListInfo.headIcons;
                // With no fans the dialog's list gets no adapter; otherwise a new adapter is bound
                // to the same live LinkedList on every open.
                if (!CommonsSDK.isCollectionEmpty(headIcons)) {
                    dialog.fansAdapter = new AudioFansAdapter(dialog.fanClickListener);
                    dialog.fansList.setAdapter(dialog.fansAdapter);
                    dialog.fansList.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
                    dialog.fansAdapter.icons = headIcons;
                    dialog.fansAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    private FanClickListener fanClickListener = new FanClickListener() {
        @Override
        public void onFanClick(final HeadIcon icon) {
            // The fans dialog closes before the card opens, so the two never stack.
            if (fansDialog != null) {
                fansDialog.dismiss();
            }

            hideInputPanel();

            // 游客点击头像
            if (!TextUtils.isEmpty(icon.uid) && icon.uid.startsWith("ab__")) {
                // Guest heads only show a 1000 ms toast; they open no card and send no head-click
                // report.
                CustomToast.showTextRes(hostActivity, R.string.chat_guest_user, 1000);
                return;
            }
            // Comparing with the logged-in user id picks the owner card for one's own head and the
            // viewer card for anyone else.
            showUserCard(icon, AccountManager.getInstance().getUserId().equals(icon.uid));

            if (videoDataInfo != null) {
                // The second argument is 2 on the broadcaster side and 1 on the viewer side.
                InfocUtil.reportHeadClick(icon.uid,  isHostMode() ? 2 : 1, 1, 2);
            }
        }
    };

    /**
     * Opens the card of a tapped head. Fragments with their own card dialog override
     * showAnchorDialog; by default the room's anchor card opens, as in the sibling rooms.
     */
    public void showUserCard(final HeadIcon headIcon, final boolean isSelf) {
        this.showAnchorDialog(headIcon, isSelf);
    }

    public void showAnchorDialog(final HeadIcon headIcon, final boolean isSelf) {
        // Only one anchor card exists at a time: the open one is dismissed and a new AnchorDialog
        // replaces it.
        if (this.anchorDialog != null) {
            this.anchorDialog.dismiss();
        }
        this.anchorDialog = new AnchorDialog(this.hostActivity);
        // The broadcaster's room knows its live id; a viewer's room reads it from the video.
        String videoId = this.isHostMode() ? this.liveId : this.getVideoId();
        Dialog dialog = isSelf
                ? this.anchorDialog.createOwnerDialog(this.anchorQueryManager, headIcon.uid, videoId, this.getHostId(),
                        this.isHostMode(), true, false, null)
                : this.anchorDialog.createDialog(this.anchorQueryManager, headIcon.uid, videoId, this.getHostId(),
                        headIcon.nickname, headIcon.avatarUrl, this.isHostMode(), !this.isTalkForbidden, this.isFollowed,
                        this.getSourceTag(), false, this.anchorDialogListener);
        // Either factory may return null; then nothing is shown and no dismiss listener is
        // attached.
        if (dialog != null) {
            dialog.show();
            this.anchorDialog.setDismissListener(this.dismissListener);
        }
    }

    /**
     * Actions need a logged-in user. Without one the login screen opens when showLogin is set.
     */
    protected final boolean canPerformAction(final boolean showLogin) {
        if (AccountManager.getInstance().isLoggedIn()) {
            return true;
        }
        if (showLogin) {
            ApplicationDelegate.getHost().startLogin(ApplicationDelegate.getContext(), 2, 5);
        }
        return false;
    }

    /** An interaction without a seat animation goes into the chat as a message. */
    protected void addInteractMessage(final AudioInteractMsgContent content) {
        // Routed through onLocalMessage, so it shows only on this client's chat.
        this.onLocalMessage(content);
    }

    protected void pausePlay() {
        // The state flips to 0 even when there is no call control to pause.
        this.liveState.playState = 0;
        if (this.vcallControl != null) {
            this.vcallControl.pauseVcall();
        }
    }

    protected void resumePlay() {
        // Only delegates to resumePlayback; onResume2 has already set playState to 1 before
        // calling this.
        this.resumePlayback();
    }

    /**
     * Opens at once and fills the emotions either from the cache or, on the first open, from a
     * server request whose result lands on the main thread.
     */
    public final void showEmotionDialog() {
        if (emotionDialog == null) {
            emotionDialog = new AudioEmotionDialog(getContext(), emotionClickListener);
            emotionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    emotionDialog = null;
                }
            });
        }
        emotionDialog.show();

        // A cached list short-circuits the request; emotionDialog is checked again because the
        // dialog may be dismissed as soon as show returns.
        if (!CommonsSDK.isCollectionEmpty(emotionModels)) {
            if (emotionDialog != null) {
                emotionDialog.showEmotions(emotionModels);
            }
            return;
        }
        AudioEmotionListMessage audioEmotionListMessage = new AudioEmotionListMessage(new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The answer may come after the fragment is gone; isAlive stops it from
                        // touching views then.
                        if (!isAlive()) {
                            return;
                        }

                        // On success the fetched emotions are appended to the cache and shown; on
                        // any other code the current cache, which is still empty on a first
                        // failure, is shown.
                        if (code == 1 && data != null && data instanceof AudioEmotionListMessage.Result) {
                            List<EmotionModel> models = ((AudioEmotionListMessage.Result) data).emotions;
                            emotionModels.addAll(models);
                            if (emotionDialog != null) {
                                emotionDialog.showEmotions(models);
                            }
                        } else {
                            if (emotionDialog != null) {
                                emotionDialog.showEmotions(emotionModels);
                            }
                        }
                    }
                });
            }
        });

        // The debug tag marks the request as belonging to this fragment.
        audioEmotionListMessage.setTag(getDebugTag());
        HttpManager.getInstance();
        HttpManager.send(audioEmotionListMessage);
    }

    private EmotionClickListener emotionClickListener = new EmotionClickListener() {
        @Override
        public void onEmotionClick(final EmotionModel model, final int index) {
            if (emotionDialog != null) {
                emotionDialog.dismiss();
            }
            // Without a network nothing happens after the dialog closes: no report and no send.
            if (DrawingGameUtil.checkNetworkAvailable()) {
                BaseTracer baseTracer = DualTracerImpl.create("kewl_lm_audio_img")
                        .putString("uid", AccountManager.getInstance().getUserId())
                        .putString("vid", videoId);
                // The image index is reported 1-based, so the third emotion (index 2) is sent as
                // 3; kid is 1 on the host side and 2 on the viewer side.
                baseTracer.put("imgid", index + 1);
                baseTracer.put("kid",  !isHostMode() ? 2 : 1);
                baseTracer.report();

                // The send callback ignores its result, so a failed send shows no error to the
                // user.
                AudioEmotionSendMessage audioEmotionSendMessage = new AudioEmotionSendMessage(videoId, model.id, new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                    }
                });
                audioEmotionSendMessage.setTag(getDebugTag());
                HttpManager.getInstance();
                HttpManager.send(audioEmotionSendMessage);
            }
        }
    };


    /**
     * Plays an interaction on the sender's seat when possible, queues it when that seat is busy,
     * and falls back to a chat message otherwise.
     */
    public final void handleInteract(AudioInteractMsgContent content){
        if (vcallControl == null) {
            return;
        }
        ViewGroup userGroup = vcallControl.findHeadViewGroup(content.getUid());
        // A seat that cannot be found, or a running drawing game, sends the interaction straight
        // to the chat.
        if (userGroup != null && !isGameRunning) {
            if (userGroup.getVisibility() == View.VISIBLE) {
                // an animation is already playing on this seat, queue it
                pendingInteracts.add(content);
            } else {
               playInteractAnim(userGroup, content);
            }
        } else {
            addInteractMessage(content);
        }
    }

    /**
     * Shows the seat overlay, plays the interaction animation, then shows the result image for
     * 1000 ms before hiding everything and posting the chat message.
     */
    private void playInteractAnim(final ViewGroup group, final AudioInteractMsgContent content) {
        // Setting the group VISIBLE is what marks the seat busy for handleInteract and for the
        // queue scan below.
        group.setVisibility(View.VISIBLE);
        final AudioEmotionAnimView animView = (AudioEmotionAnimView) group.findViewById(R.id.aea_emotion);
        animView.setVisibility(View.VISIBLE);
        final SimpleDraweeView resultView = (SimpleDraweeView) group.findViewById(R.id.sdv_result);
        resultView.setImageURI(content.getResultUrl());
        animView.loadAnimation(content.getInteractUrl(), new AudioEmotionAnimView.AudioEmotionAnimListener() {
            @Override
            public void onEmotionFinished() {
                animView.setVisibility(View.GONE);
                resultView.setVisibility(View.VISIBLE);
                // The result image stays on screen for 1000 ms after the animation ends.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        group.setVisibility(View.GONE);
                        resultView.setVisibility(View.GONE);
                        // Each played interaction is also added to the chat, once the overlay is
                        // hidden.
                        addInteractMessage(content);

                        // The scan starts a queued item whenever its seat is GONE; starting one
                        // makes that seat VISIBLE, so a second item for the same seat stays queued
                        // until the first one ends. For example, with two items queued for user A,
                        // the first starts and the second waits.
                        Iterator<AudioInteractMsgContent> iterator = pendingInteracts.iterator();
                        while (iterator.hasNext()) {
                            AudioInteractMsgContent pendingContent = iterator.next();
                            ViewGroup pendingGroup = vcallControl.findHeadViewGroup(pendingContent.getUid());
                            if (pendingGroup != null && pendingGroup.getVisibility() == View.GONE) {
                                // The recursive call only sets views and schedules callbacks; it
                                // does not touch pendingInteracts, so removing through the
                                // iterator is the only change made during the scan.
                                playInteractAnim(pendingGroup, pendingContent);
                                iterator.remove();
                            }
                        }
                    }
                }, 1000);
            }
        });
    }

    protected final void initDrawingGame() {
        // The controller is built once and reused; later calls return without work.
        if (drawingGameController == null) {
            drawingGameController = new DrawingGameController(hostActivity, this, drawingGameFrame, drawingGameStub, getHostId(), isHostMode());
            drawingGameController.callback = this;
        }
    }

    protected final void prepareGame() {
        initDrawingGame();
        DrawingGameController.log("prepareGame mIsRequestingPrepareGame = " + drawingGameController.playerRequesting + ", mCurrentGameStep = " + drawingGameController.gameStep);
        // A request already in flight, or a game step other than 0, stops a second init request.
        if (!drawingGameController.playerRequesting) {
            if (drawingGameController.gameStep != 0) {
                DrawingGameController.log("prepareGame return because mCurrentGameStep != DrawingGameStep.NONE");
                return;
            }
            // The flag is set before the request goes out, so a quick second tap sees it and
            // returns.
            drawingGameController.playerRequesting = true;
            drawingGameController.showLoading();
            DrawingGameUtil.requestInitGame(drawingGameController.vid, new DrawingGameControllerPrepareGameCallback(drawingGameController));
        }
    }

    /**
     * 游戏准备完成
     */
    @Override
    public void onGamePrepared() {
        DrawingGameController.log("onDrawingGamePrepare");
        // From here on interactions and seat rects go through the game player list, until
        // onRoundStart clears the flag.
        isGameRunning = true;
        mainContainer.setVisibility(View.INVISIBLE);
        // Only non-host clients refresh their seats here, once the call control is set.
        if (!isHostMode() && vcallControl != null) {
            vcallControl.refreshSeats();
        }
        // The main, bottom and overlay views are hidden while the game is on screen; onRoundStart
        // restores all three.
        bottomContainer.setVisibility(View.INVISIBLE);
        overlayLayout.setVisibility(View.GONE);
        if (vcallControl != null) {
            // Pushes the current seat users into the game so its player list matches the call.
            onUsersUpdated(vcallControl.getUserList());
        }
    }

    @Override
    public final void onLanguageListLoaded() {
        if (vcallControl != null) {
            // Seat refreshes stay locked from here until onGameStart or onRoundStart clears the
            // flag.
            vcallControl.refreshLocked = true;
        }
    }

    @Override
    public final void onGameStart() {
        if (vcallControl != null) {
            vcallControl.refreshLocked = false;
        }
    }

    @Override
    public void onRoundStart() {
        // Undoes onGamePrepared: the flag is cleared, the containers are shown and the seat
        // refresh lock is released.
        isGameRunning = false;
        mainContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.VISIBLE);
        overlayLayout.setVisibility(View.VISIBLE);
        if (vcallControl != null) {
            vcallControl.refreshLocked = false;
        }
    }

    @Override
    public final void showLoading() {
        if (getActivity() instanceof CMVideoPlayerActivity) {
            // Stores the pager's current scroll permission as 1 or 0 and then turns scrolling off,
            // so swiping cannot leave the room during the game.
            scrollStateBeforeDraw = ((CMVideoPlayerActivity) getActivity()).viewPager.isCanScroll ? 1 : 0;
            ((CMVideoPlayerActivity) getActivity()).viewPager.setIsCanScroll(false);
            DrawingGameController.log("beginDraw mCanScrollBeforeDrawingGame = " + scrollStateBeforeDraw);
        }
    }

    @Override
    public final void hideLoading() {
        // Restores the saved permission; the saved value is not reset afterwards, so a later
        // hideLoading applies it again.
        if (getActivity() instanceof CMVideoPlayerActivity && scrollStateBeforeDraw != -1) {
            ((CMVideoPlayerActivity) getActivity()).viewPager.setIsCanScroll(scrollStateBeforeDraw == 1);
            DrawingGameController.log("endDraw mCanScrollBeforeDrawingGame = " + scrollStateBeforeDraw);
        }
    }

    @Override
    public final boolean isMuted() {
        return canPerformAction(true);
    }

    @Override
    public final void onRoundEnd() {
        if (vcallControl != null) {
            vcallControl.refreshSeats();
        }
    }

    @Override
    public void onBeamStarted() {


    }

    @Override
    public void onBeamStopped() {


    }

    /**
     * Passes the call control's user state straight to the gift panel.
     */
    @Override
    public void onUserStateChanged(boolean isCalling, VCallUser host, BaseVcallControl.GiftVcallHostCallback callback) {
        // A tapped seat's user becomes the gift panel's target (true), a hang-up or leave closes it (false).
        showVcallGiftPanel(isCalling, host, callback);
    }

    @Override
    public void onTalkRefreshed() {

    }

    @Override
    public final void onListFailed() {
    }

    @Override
    public final boolean shouldInterceptClick() {
        return false;
    }

    @Override
    public final boolean canShowBeamDialog() {
        return canPerformAction(true);
    }

    @Override
    public void showHeadIcon(HeadIcon data) {
        // A head tapped on a seat opens the same card as a head in the fans list.
        showUserCard(data, AccountManager.getInstance().getUserId().equals(data.uid));
    }

    @Override
    public final void onPause2() {
        pausePlay();
    }

    @Override
    public final void onResume2() {
        // liveState is final and set at construction, so the null check always passes; playState
        // becomes 1 before resumePlay runs.
        if (liveState != null) {
            liveState.playState = 1;
        }
        resumePlay();
    }

    public final boolean isPlayStateActive() {
        if (liveState == null) {
            return false;
        }
        return liveState.playState == 1;
    }

    protected final void sendAnswer(String answer) {
        if (drawingGameController != null) {
            DrawingGameController.log("sendAnswer mCurrentGameStep = " + drawingGameController.gameStep + "\uff0c answer = " + answer);
            // An empty answer is dropped; a non-empty one is sent with the controller's video id
            // and its current game id.
            if (!TextUtils.isEmpty(answer)) {
                DrawingGameUtil.requestSubmitAnswer(drawingGameController.vid, drawingGameController.progressInfo.gameId, answer, new DrawingGameControllerSubmitAnswerCallback(drawingGameController));
            }
        }
    }

    @Override
    public final void onUsersUpdated(ArrayList<GroupAudioUser> users) {
        // Before initDrawingGame has run there is no controller, so user updates are dropped.
        if (drawingGameController != null) {
            drawingGameController.updatePlayers(users);
        }
    }

    protected final void showGameChooser() {
        // A game whose view is already attached shows a toast and opens no chooser.
        if (drawingGameController != null && drawingGameController.isViewAttached()) {
            ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.drawing_game_already_start, 0);
            return;
        }

        // A second tap while the chooser is showing does nothing; a new dialog is built after each
        // dismissal.
        if (gameChooseDialog != null && gameChooseDialog.isShowing()) {
            return;
        }

        gameChooseDialog = new AudioGameChooseDialog(hostActivity, getHostId());
        gameChooseDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                gameChooseDialog = null;
            }
        });

        gameChooseDialog.gameClickListener = new AudioGameChooseDialog.OnGameClickListener() {
            @Override
            public void onGameClick() {
                // The game is prepared before the chooser is dismissed, and prepareGame's own
                // checks guard against a repeat.
                prepareGame();
                gameChooseDialog.dismiss();
            }
        };

        gameChooseDialog.show();
    }

    /**
     * 获取当前已经获取的礼物列表
     */
    @Override
    public final ArrayList<GiftV2> getGifts() {
        ChatGiftFragmentV2 chatGiftFragmentV2 = getGiftFragment();
        if (chatGiftFragmentV2 != null) {
            // This is the fragment's live combo list, not a copy, and it is null when there is no
            // gift fragment.
            return chatGiftFragmentV2.comboGifts;
        }
        return null;
    }

    @Override
    public final void sendGift(GiftV2 giftV2, SendGiftTargetInfo info) {
        ChatGiftFragmentV2 chatGiftFragmentV2 = getGiftFragment();
        if (chatGiftFragmentV2 == null || giftV2 == null) {
            return;
        }
        // The target's hostId is always overwritten with this room's host before the target is
        // handed to the gift fragment.
        info.hostId = getHostId();
        chatGiftFragmentV2.setSendTarget(info);
        chatGiftFragmentV2.sendGift((IGiftComBo) giftV2);
    }

    /**
     * Slides the view vertically; show == true slides it up and hides it at the end.
     */
    protected final void animateSlide(final boolean show, final View view) {
        // The height is read before the view is made visible; a view that has not been laid out
        // gives 0, and then nothing moves.
        final int height = view.getHeight();
        view.setVisibility(View.VISIBLE);
        // With show true the keyframes go 0, 0, -height (slide up); with false they go -height, 0,
        // 0 (slide down into place). For a 120 px view and show false, translationY runs from -120
        // to 0 over 200 ms.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", show ? 0 : -height, 0, show ? -height : 0).setDuration(200);
        animator.setInterpolator(new LinearInterpolator());

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (show) {
                    view.setVisibility(View.GONE);
                } else {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animator.start();
    }

    @Override
    public final void onStepChanged(int step) {
        if (vcallControl != null) {
            // Each game step change is passed to the call control as an audience click.
            vcallControl.onAudienceClick(step);
        }
    }


    /**
     * Screen bounds of the given user's seat view, or null if not found.
     */
    protected final Rect getUserRect(String uid) {
        // During a game the seat position comes from the game player list; otherwise from the call
        // control.
        if (isGameRunning && drawingGameController != null) {
            GroupAudioUser user = null;
            if (!StringUtil.isEmpty(uid)) {
                ArrayList<GroupAudioUser> userList = drawingGameController.progressInfo.playersList;
                for (int i = 0; i < userList.size(); i++) {
                    // The uid match ignores case and stops at the first hit; an empty uid leaves
                    // user null, so the result is null.
                    if (userList.get(i) != null && uid.equalsIgnoreCase(userList.get(i).uid)) {
                        user = userList.get(i);
                        break;
                    }
                }
            }

            Rect rect = null;
            if (drawingGameController.playersLayout != null && drawingGameController.playersLayout.playerAdapter.getItemCount() > 0) {
                if (user != null) {
                    // user.index is used as the adapter position; a holder that is not laid out
                    // gives null and so no rect.
                    RecyclerView.ViewHolder viewHolder = drawingGameController.playersLayout.playersView.findViewHolderForAdapterPosition(user.index);
                    if (viewHolder instanceof DrawingGamePlayerAdapter.PlayerHolder) {
                        DrawingGamePlayerAdapter.PlayerHolder playerHolder = (DrawingGamePlayerAdapter.PlayerHolder) viewHolder;
                        int[] relateLocation = new int[2];
                        playerHolder.itemView.getLocationOnScreen(relateLocation);
                        // The rect is built from the item's screen position and size; at (100,
                        // 300) with width 80 and height 120 it becomes left 100, top 300, right
                        // 180, bottom 420.
                        rect = new Rect();
                        rect.left = relateLocation[0];
                        rect.top = relateLocation[1];
                        rect.right = relateLocation[0] + playerHolder.itemView.getWidth();
                        rect.bottom = relateLocation[1] + playerHolder.itemView.getHeight();
                    }
                }
            }
            return rect;
        } else if (vcallControl != null) {
            return vcallControl.getUserRect(uid);
        } else {
            return null;
        }
    }
}
