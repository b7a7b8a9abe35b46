package com.cmcm.cmlive.activity;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.UpLiveHeartBeatStat;
import com.cmcm.cmlive.activity.fragment.WatchReplayEndFragment;
import com.cmcm.cmlive.activity.fragment.WatchVideoEndFragment;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.kewlplayer.KewlPlayerVideoHolder;
import com.cmcm.kewlplayer.KewlPlayerVideoPlayStats;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.pay.PaidLiveFetchPrivateKeyRequest;
import com.cmcm.live.pay.PaidLiveFetchRequest;
import com.cmcm.live.pay.PaidLiveRequestManager;
import com.cm.common.util.ToastUtils;
import com.cmcm.user.dialog.PaidLiveBroadcastDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.checkin.presenter.info.CheckInResult;
import com.cmcm.user.fra.BaseFra;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.cmcm.livesdk.ChatFraSdk;
import com.ralviria.recordlib.service.core.KsyRecord;
import com.torrovex.cmvideo.chat.activity.ChatFraAudioWatchLive;
import com.torrovex.cmvideo.chat.activity.ChatFraBase;
import com.torrovex.cmvideo.chat.activity.ChatFraReplay;
import com.torrovex.cmvideo.chat.activity.ChatFraShortVideo;
import com.torrovex.cmvideo.chat.activity.ChatFraWatchLive;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.activity.IConnectInterface;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.torrovex.money.util.KCoinInfo;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;

/**
 * One page of the player: plays one video (live or replay) of CMVideoPlayerActivity, and holds the
 * extras that every "open the player" call writes into the activity's intent.
 */
public class CMVideoPlayerFragment extends BaseFra implements ChatFraSdk.ChatFraCMCallBack,
        ChatFraSdk.CMVideoPlayerFraDelegate, IVCallDelegate, IConnectInterface {

    public static final String EXTRA_VIDEO_INFO = "extra_video_info";
    public static final String EXTRA_VID = "extra_vid";
    public static final String EXTRA_IS_LIVE = "extra_is_live";
    public static final String EXTRA_SOURCE_TYPE = "extra_source_type";
    public static final String EXTRA_DATA_KEY = "extra_data_key";
    public static final String EXTRA_CHANNEL = "extra_channel";
    public static final String EXTRA_CHANNEL_TAG = "extra_channel_tag";
    public static final String EXTRA_PLAY_SOURCE = "extra_play_source";
    public static final String EXTRA_START_PAGE = "extra_start_page";
    public static final String EXTRA_VIEW_TYPE = "extra_view_type";
    public static final String EXTRA_WRAPPER = "extra_player_video_download";
    public static final String EXTRA_COVER_WIDTH = "extra_cover_width";
    public static final String EXTRA_COVER_HEIGHT = "extra_cover_height";

    /** Bitmaps are too big for an intent: the cover of the next page to open waits here once. */
    static Bitmap pendingCover;
    /** The check-in result handed to the next player activity, taken once. */
    static CheckInResult pendingCheckInResult;

    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler guideHandler = new Handler(Looper.getMainLooper());
    public CMVideoPlayerActivity hostActivity;
    public VideoDataInfo videoInfo;
    public String decryptKey;
    PaidLiveBroadcastDialog paidDialog;
    public boolean released;
    public int source;

    public FrameLayout rootLayout;
    public FrameLayout videoContainer;
    public View playerView;
    public KewlPlayerVideoHolder videoHolder;
    public KewlPlayerVideoHolder videoPlayer;
    public KewlPlayerVideoHolder videoView;
    public KewlPlayerVideoHolder playerHolder;
    public ImageView coverImage;
    public ImageView coverView;
    public ImageView previewImage;
    public ImageView leaveCoverView;
    public ViewGroup anchorLeaveLayout;
    public View chestAnchor;
    public ValueAnimator landAnimator;

    public KewlPlayerVideoPlayStats playStats;
    public UpLiveHeartBeatStat heartBeatStat;
    public AudienceVcallPlayer beamPlayer;
    public AudienceVcallPlayer vcallPlayer;
    public boolean beamEnabled;
    public AccountInfo hostInfo;
    public AccountInfo anchorInfo;

    public boolean playerReady;
    public boolean isBusy;
    public boolean isFullScreen;
    public boolean isTriviaLand;
    public boolean isPlayEnded;
    public boolean isInputBlocked;
    public boolean videoEnded;
    public boolean endPosition;
    public int endDuration;
    public boolean hasPendingEnd;
    public boolean pendingEndUid;
    public int pendingEndVid;
    public int coinCount;
    public int coinNum;

    private int playerState;
    private int playDelay;
    private boolean audioOn = true;
    private boolean controlsShown = true;
    private boolean chestShown = true;
    private boolean scrollEnabled = true;
    private boolean swipeEnabled = true;
    private boolean gestureEnabled = true;
    private boolean viewsEnabled = true;
    private boolean keyboardShown;
    private boolean vcallApplyEnabled = true;
    private boolean applying;
    private int role;
    private Fragment webFragment;
    private Fragment shareFragment;
    /** The room over the video (chat, gifts, entries); the page is its player callback and delegate. */
    public ChatFraBase chatFragment;
    /** Feeds the live room's IM messages to chatFragment; replays take none. */
    public IMStateMachine imStateMachine;
    public FrameLayout chatContainer;
    /** Holds the call's views over the video while the viewer is in a call. */
    public FrameLayout vcallLayout;
    private long vcallStartTime;
    private boolean leavingRoom;
    private final Runnable startRunnable = new Runnable() {
        @Override
        public void run() {
            startPlayback(false);
        }
    };

    // ---- opening the player ----

    public static void putPlayerExtras(Intent intent, String vid, int sourceType, boolean isLive) {
        intent.putExtra(EXTRA_VID, vid);
        intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        intent.putExtra(EXTRA_IS_LIVE, isLive);
    }

    public static void putVideoInfoExtras(Context context, Intent intent, VideoDataInfo info, String playSource) {
        buildIntent(context, intent, info, null, null, parseInt(playSource), null, -1, null, playSource, (byte) 0, (byte) 0);
    }

    /**
     * Fills intent with the video, the list it was opened from and where it was opened, and points
     * it at CMVideoPlayerActivity. The cover and the list wrapper travel beside the intent.
     */
    static Intent buildIntent(Context context, Intent intent, VideoDataInfo info, VideoListDownloadWrapper wrapper,
                              Bitmap cover, int sourceType, String dataKey, int channel, String channelTag,
                              String playSource, byte startPage, byte viewType) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setClass(context, CMVideoPlayerActivity.class);
        if (info != null) {
            intent.putExtra(EXTRA_VIDEO_INFO, info);
            putPlayerExtras(intent, info.vid, sourceType, info.isStatusLive());
        } else {
            intent.putExtra(EXTRA_SOURCE_TYPE, sourceType);
        }
        if (dataKey != null) {
            intent.putExtra(EXTRA_DATA_KEY, dataKey);
        }
        intent.putExtra(EXTRA_CHANNEL, channel);
        if (channelTag != null) {
            intent.putExtra(EXTRA_CHANNEL_TAG, channelTag);
        }
        if (playSource != null) {
            intent.putExtra(EXTRA_PLAY_SOURCE, playSource);
        }
        intent.putExtra(EXTRA_START_PAGE, startPage);
        intent.putExtra(EXTRA_VIEW_TYPE, viewType);
        if (wrapper != null) {
            intent.putExtra(EXTRA_WRAPPER, wrapper.registerWrapper().intValue());
        }
        pendingCover = cover;
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static void launch(Context context, Intent intent, VideoDataInfo info, VideoListDownloadWrapper wrapper,
                              Bitmap cover, int sourceType, String dataKey, int channel, String channelTag,
                              String playSource, byte startPage, byte viewType) {
        if (context == null || (info == null && (intent == null || !intent.hasExtra(EXTRA_VID)))) {
            return;
        }
        context.startActivity(buildIntent(context, intent, info, wrapper, cover, sourceType, dataKey, channel,
                channelTag, playSource, startPage, viewType));
    }

    private static int parseInt(String value) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static Intent buildPlayIntent(Context context, Intent intent, VideoDataInfo info, Bitmap cover, int sourceType) {
        return buildIntent(context, intent, info, null, cover, sourceType, null, -1, null, null, (byte) 0, (byte) 0);
    }

    public static void launch(Context context, VideoDataInfo info, VideoListDownloadWrapper wrapper, CheckInResult result) {
        pendingCheckInResult = result;
        launch(context, null, info, wrapper, null, 0, null, -1, null, null, (byte) 0, (byte) 0);
    }

    /** Takes the cover left by the last open call; later calls get null. */
    public static Bitmap takePendingCover() {
        Bitmap cover = pendingCover;
        pendingCover = null;
        return cover;
    }

    public static CheckInResult takePendingCheckInResult() {
        CheckInResult result = pendingCheckInResult;
        pendingCheckInResult = null;
        return result;
    }

    public static CMVideoPlayerFragment newInstance(VideoDataInfo info, int sourceType) {
        CMVideoPlayerFragment fragment = new CMVideoPlayerFragment();
        Bundle args = new Bundle();
        args.putParcelable(EXTRA_VIDEO_INFO, info);
        args.putInt(EXTRA_SOURCE_TYPE, sourceType);
        fragment.setArguments(args);
        return fragment;
    }

    /** Holds the fragment during the multi-beam set-up; the result comes back on uiHandler. */
    static final class MultiBeamInit {
        final CMVideoPlayerFragment fragment;

        MultiBeamInit(CMVideoPlayerFragment fragment) {
            this.fragment = fragment;
        }

        AsyncActionCallback callback() {
            return new CMVideoPlayerFragmentMultiBeamInitCallback(this);
        }
    }

    // ---- the page ----

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof CMVideoPlayerActivity) {
            this.hostActivity = (CMVideoPlayerActivity) activity;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            this.videoInfo = args.getParcelable(EXTRA_VIDEO_INFO);
            this.source = args.getInt(EXTRA_SOURCE_TYPE);
        }
        loadPlayMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        rootLayout = new FrameLayout(context);
        videoContainer = new FrameLayout(context);
        rootLayout.addView(videoContainer, new FrameLayout.LayoutParams(-1, -1));
        vcallLayout = new FrameLayout(context);
        vcallLayout.setVisibility(View.GONE);
        rootLayout.addView(vcallLayout, new FrameLayout.LayoutParams(-1, -1));
        coverImage = new ImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        previewImage = coverImage;
        coverView = coverImage;
        rootLayout.addView(coverImage, new FrameLayout.LayoutParams(-1, -1));
        leaveCoverView = new ImageView(context);
        leaveCoverView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        anchorLeaveLayout = new FrameLayout(context);
        anchorLeaveLayout.addView(leaveCoverView, new FrameLayout.LayoutParams(-1, -1));
        anchorLeaveLayout.setVisibility(View.GONE);
        rootLayout.addView(anchorLeaveLayout, new FrameLayout.LayoutParams(-1, -1));
        chatContainer = new FrameLayout(context);
        chatContainer.setId(View.generateViewId());
        rootLayout.addView(chatContainer, new FrameLayout.LayoutParams(-1, -1));
        rootView = rootLayout;
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bitmap cover = takePendingCover();
        if (cover != null) {
            coverImage.setImageBitmap(cover);
        }
        refreshVideoViews();
        addChatFragment();
        if (videoInfo != null) {
            if (TextUtils.isEmpty(videoInfo.videoSource)) {
                queryVideoInfo();
            } else {
                uiHandler.postDelayed(startRunnable, playDelay);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeVideo();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoHolder != null && videoHolder.canPause()) {
            videoHolder.pause();
        }
    }

    @Override
    public void onDestroyView() {
        uiHandler.removeCallbacksAndMessages(null);
        guideHandler.removeCallbacksAndMessages(null);
        if (landAnimator != null) {
            landAnimator.cancel();
        }
        if (imStateMachine != null) {
            imStateMachine.release();
            imStateMachine = null;
        }
        if (paidDialog != null && paidDialog.isShowing()) {
            paidDialog.dismiss();
        }
        closePlayer();
        super.onDestroyView();
    }

    public final boolean isViewAlive() {
        return !released && isAdded() && getView() != null && hostActivity != null && !hostActivity.destroyed;
    }

    /** A result that arrives while the user has left this page is of no use. */
    public final boolean shouldIgnoreResult() {
        return hostActivity != null && hostActivity.currentFragment != null && hostActivity.currentFragment != this;
    }

    final void queryVideoInfo() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
            return;
        }
        NetVideoStatUtils.queryVideoInfo(videoInfo.vid, videoInfo.programmeId,
                new CMVideoPlayerFragmentVideoInfoCallback(this, videoInfo.vid), getDebugTag());
    }

    /** A replay whose play mode is unknown plays its source as is; a live one always plays live. */
    public final void loadPlayMode() {
        if (videoInfo != null && videoInfo.playMode == -1 && !TextUtils.isEmpty(videoInfo.videoSource)) {
            videoInfo.playMode = videoInfo.isStatusLive() ? 1 : 0;
        }
    }

    public final void applyPlayMode(boolean restart) {
        if (videoHolder != null) {
            videoHolder.setLooping(videoInfo != null && videoInfo.playMode == 0 && !videoInfo.isStatusLive());
        }
        if (restart && videoHolder != null) {
            startPlayback(true);
        }
    }

    public final void refreshVideoViews() {
        if (!isViewAlive() || videoInfo == null) {
            return;
        }
        isPlayEnded = videoInfo.isStatusEnded();
        if (coverImage.getDrawable() == null && !TextUtils.isEmpty(videoInfo.videoCapture)) {
            Bitmap capture = CommonsSDK.loadBitmap(videoInfo.videoCapture);
            if (capture != null) {
                coverImage.setImageBitmap(capture);
            }
        }
    }

    public final void onVideoInfoRefreshed() {
        playerReady = videoInfo != null && !TextUtils.isEmpty(videoInfo.videoSource);
        addChatFragment();
    }

    /** The queried video is not the first one asked for: the page moves to the returned one. */
    final void switchVideo(VideoDataInfo info, String[] videoIds) {
        this.videoInfo = info;
        this.decryptKey = null;
        this.isPlayEnded = false;
        this.videoEnded = false;
        refreshVideoViews();
        startPlayback(true);
    }

    static boolean isSourceChanged(VideoDataInfo oldInfo, VideoDataInfo newInfo) {
        if (oldInfo == null || newInfo == null) {
            return oldInfo != newInfo;
        }
        return !TextUtils.equals(oldInfo.videoSource, newInfo.videoSource);
    }

    public final void updateHostViews() {
        isPlayEnded = videoInfo != null && videoInfo.isStatusEnded();
        if (anchorLeaveLayout != null) {
            anchorLeaveLayout.setVisibility(isPlayEnded ? View.VISIBLE : View.GONE);
        }
    }

    /** An audio room (vType 10) shows its cover over the player for the whole play. */
    final void initAudioRoom() {
        showCover(true);
    }

    final void startPlayback(boolean sourceChanged) {
        if (!isViewAlive() || videoInfo == null || TextUtils.isEmpty(videoInfo.videoSource)) {
            return;
        }
        // A paid live plays once its key is had.
        if (videoInfo.isPvt == 1 && TextUtils.isEmpty(decryptKey)) {
            fetchPaidInfo();
            return;
        }
        if (videoHolder != null && !sourceChanged && videoHolder.isPlayingUri(videoInfo.videoSource)) {
            resumeVideo();
            return;
        }
        if (videoHolder == null) {
            videoHolder = new KewlPlayerVideoHolder(getActivity(), null, false);
            videoPlayer = videoHolder;
            videoView = videoHolder;
            playerHolder = videoHolder;
            playerView = videoHolder;
            videoHolder.setParentView(videoContainer);
        }
        applyPlayMode(false);
        videoHolder.setNoSound(!audioOn);
        videoHolder.setVideoPath(videoInfo.videoSource);
        if (chatFragment != null) {
            videoHolder.setMediaController(chatFragment);
        }
        playStats = videoHolder.getStats();
        setPlayerState(1);
        videoHolder.start();
    }

    public final void resumeVideo() {
        if (videoHolder != null && playerState != 2 && !videoEnded && videoHolder.isInPlaybackState() && !videoHolder.isPlaying()) {
            videoHolder.start();
        }
    }

    /** 0 idle, 1 playing, 2 held (a dialog is over the page). */
    public final void setPlayerState(int state) {
        this.playerState = state;
        this.isBusy = state == 2;
        if (state == 2 && videoHolder != null && videoHolder.canPause()) {
            videoHolder.pause();
        }
    }

    public final void setPlayDelay(int delayMs) {
        this.playDelay = delayMs;
    }

    public final void stopPlayback(KewlPlayerVideoHolder holder) {
        if (holder == null) {
            return;
        }
        holder.release();
        if (holder == videoHolder) {
            videoHolder = null;
            videoPlayer = null;
            videoView = null;
            playerHolder = null;
            playerView = null;
        }
        playerReady = false;
    }

    public final void closePlayer() {
        released = true;
        stopPlayback(videoHolder);
        if (heartBeatStat != null) {
            heartBeatStat.stop();
        }
    }

    public final void restoreLivePlayer(boolean restart) {
        released = false;
        if (restart) {
            startPlayback(true);
        } else {
            resumeVideo();
        }
    }

    public final void resetView() {
        showCover(true);
        isTriviaLand = false;
        if (playerView != null) {
            playerView.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        }
    }

    public final void showVideoEnd(VideoEndInfo info, int reason) {
        this.videoEnded = true;
        this.isPlayEnded = true;
        this.endPosition = info.success;
        this.endDuration = info.count;
        if (!isViewAlive()) {
            // shown when the page comes back
            this.hasPendingEnd = true;
            this.pendingEndUid = info.success;
            this.pendingEndVid = info.count;
            return;
        }
        this.hasPendingEnd = false;
        stopPlayback(videoHolder);
        showCover(true);
        updateHostViews();
        // The end page goes over the room: the replay's after a replay, else the live's.
        if (getChildFragmentManager().findFragmentByTag("end") == null && videoInfo != null) {
            WatchVideoEndFragment endPage = chatFragment instanceof ChatFraReplay ? new WatchReplayEndFragment()
                    : new WatchVideoEndFragment();
            endPage.setArgs(reason, videoInfo.watchNumber, videoInfo, AccountManager.getInstance().getCurrentAccount());
            getChildFragmentManager().beginTransaction().add(chatContainer.getId(), endPage, "end")
                    .commitAllowingStateLoss();
        }
    }

    public final void showEndInfo(VideoEndInfo info, int reason) {
        showVideoEnd(info, reason);
    }

    public final void showCover(boolean show) {
        if (coverImage != null) {
            coverImage.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public final boolean isReady() {
        return playerReady && videoHolder != null && videoHolder.isInPlaybackState();
    }

    public final boolean isVideoVisible() {
        return videoHolder != null && videoHolder.getVisibility() == View.VISIBLE
                && (coverImage == null || coverImage.getVisibility() != View.VISIBLE);
    }

    public final boolean isScrollLocked() {
        return !scrollEnabled || !swipeEnabled || keyboardShown || isFullScreen;
    }

    public final int getSurfaceWidth() {
        return videoContainer != null ? videoContainer.getWidth() : 0;
    }

    public final int getSurfaceHeight() {
        return videoContainer != null ? videoContainer.getHeight() : 0;
    }

    public final Bitmap getCurrentFrame() {
        return videoHolder != null ? videoHolder.getLastFrame() : null;
    }

    public final String getCoverUrl() {
        return videoInfo != null ? videoInfo.videoCapture : null;
    }

    public final KsyRecord getCameraSource() {
        return null;
    }

    public final AudienceVcallPlayer getVcallPlayer() {
        return vcallPlayer;
    }

    public final int getRole() {
        return role;
    }

    public final void setAudioOn(boolean on) {
        this.audioOn = on;
        if (videoHolder != null) {
            videoHolder.setNoSound(!on);
        }
    }

    public final void setAudioEnabled(boolean enabled) {
        setAudioOn(enabled);
    }

    public final void setControlsShown(boolean shown) {
        this.controlsShown = shown;
    }

    public final void setControlsVisible(boolean visible) {
        setControlsShown(visible);
    }

    public final void setChestShown(boolean shown) {
        this.chestShown = shown;
        if (chestAnchor != null) {
            chestAnchor.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePagerScroll() {
        if (hostActivity != null && hostActivity.viewPager != null) {
            hostActivity.viewPager.setIsCanScroll(scrollEnabled && swipeEnabled && !keyboardShown);
        }
    }

    public final void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
        updatePagerScroll();
    }

    public final void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
        updatePagerScroll();
    }

    public final void setKeyboardShown(boolean shown) {
        this.keyboardShown = shown;
        this.isInputBlocked = shown;
        updatePagerScroll();
    }

    public final void setGestureEnabled(boolean enabled) {
        this.gestureEnabled = enabled;
    }

    public final void setViewsEnabled(boolean enabled) {
        this.viewsEnabled = enabled;
        if (rootLayout != null) {
            rootLayout.setEnabled(enabled);
        }
    }

    public final void restoreFocus() {
        if (rootLayout != null) {
            rootLayout.requestFocus();
        }
    }

    public final void onPanelClosed() {
        setScrollEnabled(true);
        restoreFocus();
    }

    public final void setVcallApplyEnabled(boolean enabled) {
        this.vcallApplyEnabled = enabled;
    }

    public final void updateApplyState(boolean applying) {
        this.applying = applying;
    }

    public final void setApplyState(boolean applying) {
        updateApplyState(applying);
    }

    public final void changeVtype(int vType) {
        if (videoInfo != null && videoInfo.vType != vType) {
            videoInfo.vType = vType;
            if (videoInfo.isVTypeTen()) {
                initAudioRoom();
            } else {
                showCover(false);
            }
        }
    }

    public final void closeWarning() {
        if (anchorLeaveLayout != null && !isPlayEnded) {
            anchorLeaveLayout.setVisibility(View.GONE);
        }
    }

    public final void cancelLoading() {
        uiHandler.removeCallbacks(startRunnable);
        isBusy = false;
    }

    private void replaceChild(Fragment old, Fragment fragment) {
        if (!isViewAlive()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (old != null) {
            transaction.remove(old);
        }
        if (fragment != null) {
            if (fragment.getId() == 0 && rootLayout.getId() == View.NO_ID) {
                rootLayout.setId(View.generateViewId());
            }
            transaction.add(rootLayout.getId(), fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    public final void addWebFragment(BaseFra fragment) {
        replaceChild(webFragment, fragment);
        webFragment = fragment;
    }

    public final void closeWebPage() {
        replaceChild(webFragment, null);
        webFragment = null;
    }

    public final void addShareFragment(BaseFra fragment) {
        replaceChild(shareFragment, fragment);
        shareFragment = fragment;
    }

    // ---- paid live ----

    /** The paid-live info came back: its key when the viewer may watch, else its price in the pay dialog. */
    final void onPaidInfo(Object result) {
        if (!(result instanceof PaidLiveFetchRequest.Result) || videoInfo == null) {
            return;
        }
        PaidLiveFetchRequest.Result info = (PaidLiveFetchRequest.Result) result;
        if (!TextUtils.isEmpty(info.password)) {
            onPaidKey(info.password);
            return;
        }
        paidDialog = new PaidLiveBroadcastDialog(getActivity());
        paidDialog.titleView.setText(videoInfo.title);
        paidDialog.descriptionView.setText(info.description);
        paidDialog.goldenCountView.setText(String.valueOf(info.gold));
        paidDialog.clickListener = new CMVideoPlayerFragmentClosure14(this);
        paidDialog.show();
    }

    /** The key (the paid info's, or the pay answer's): the sources are decrypted and played; short of gold, a tip. */
    final void onPaidKey(Object result) {
        if (result instanceof PaidLiveFetchPrivateKeyRequest.Result) {
            PaidLiveFetchPrivateKeyRequest.Result paid = (PaidLiveFetchPrivateKeyRequest.Result) result;
            if (paid.isGoldNotEnough) {
                ToastUtils.show(getActivity(), getString(R.string.chat_gift_send_no_money), 0);
                return;
            }
            result = paid.password;
        }
        if (!(result instanceof String) || TextUtils.isEmpty((String) result) || videoInfo == null) {
            return;
        }
        if (paidDialog != null && paidDialog.isShowing()) {
            paidDialog.dismiss();
        }
        decryptKey = (String) result;
        videoInfo.decryptSmallSources(decryptKey);
        videoInfo.decryptVideoSources(decryptKey);
        setPlayerState(0);
        startPlayback(true);
    }

    final void onPayFailed() {
        setPlayerState(0);
        showVideoEnd(new VideoEndInfo(false, 0, 2), 2);
    }

    final void fetchPaidInfo() {
        if (videoInfo == null || videoInfo.isPvt != 1) {
            return;
        }
        setPlayerState(2);
        new PaidLiveRequestManager(uiHandler).fetchPaidLiveInfo(videoInfo.vid, new CMVideoPlayerFragmentClosure12(this));
    }

    /** The paid dialog closed: 0 when paid, 1 when not; an unpaid private live ends here. */
    final void onPaidDialogClosed(byte payState) {
        if (payState == 1 && videoInfo != null && videoInfo.isPvt == 1 && TextUtils.isEmpty(decryptKey)) {
            showVideoEnd(new VideoEndInfo(false, 0, 2), 2);
        }
    }

    final void onAlertClosed() {
        isBusy = false;
    }

    final void showGiftGuide() {
        setControlsShown(true);
    }

    // ---- the room over the video ----

    /**
     * The page's room goes over the video once its info is loaded (a source to play): the audio
     * room for an audio live (vType 10), the watch room for a live, the replay room for anything
     * else. The page is its player callback, player delegate and call delegate, and its media
     * controller once the video plays. Only the page the user is on holds a room.
     */
    public final void addChatFragment() {
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.videoSource) || chatFragment != null || !isViewAlive()
                || shouldIgnoreResult()) {
            return;
        }
        ChatFraBase fragment;
        if (videoInfo.isVTypeTen()) {
            fragment = new ChatFraAudioWatchLive();
        } else if (videoInfo.isShortVideo) {
            fragment = new ChatFraShortVideo();
        } else if (videoInfo.isStatusLive()) {
            fragment = new ChatFraWatchLive();
        } else {
            fragment = new ChatFraReplay();
        }
        fragment.setVideoInfo(videoInfo);
        fragment.setCmCallBack(this);
        fragment.setPlayerDelegate(this);
        fragment.setVCallDelegate(this);
        chatFragment = fragment;
        getChildFragmentManager().beginTransaction().replace(chatContainer.getId(), fragment)
                .commitAllowingStateLoss();
        if (videoHolder != null) {
            videoHolder.setMediaController(fragment);
        }
        if (!(fragment instanceof ChatFraReplay || fragment instanceof ChatFraShortVideo)) {
            AccountInfo account = AccountManager.getInstance().getCurrentAccount();
            imStateMachine = new IMStateMachine(getActivity(), fragment, this, true, false, false);
            imStateMachine.initChatRoom(account.userId, videoInfo.vid, account.nickname, account.face,
                    videoInfo.userId, videoInfo.uname, account.isVerified, false, 0);
            imStateMachine.setLiveState(videoInfo.userId, videoInfo.vid, true);
            imStateMachine.start();
        }
    }

    // The room's IM connection reports here, as it does to the broadcaster's activity; a viewer
    // holds no call seats, mic or end page, so those reports change nothing on this page.
    @Override
    public void onRoomJoined(String hostUid) {
    }

    @Override
    public void onConnectError(int code, String msg, int feedType) {
        // Code 0: the host stopped the live (the room's stop message): its end page, as for a live that had ended.
        if (code == 0) {
            showVideoEnd(new VideoEndInfo(false, 2, 3), 1);
        }
    }

    @Override
    public boolean isConnectedTo(String uid) {
        return false;
    }

    @Override
    public void onCoinInfoUpdated(KCoinInfo coinInfo) {
    }

    @Override
    public void onGroupAudioOper(GroupAudioOperMsgContent content) {
        if (chatFragment != null) {
            chatFragment.onGroupAudioOper(content);
        }
    }

    @Override
    public void onUserStateChanged(String fid, int status) {
    }

    @Override
    public void onDisconnected() {
    }

    @Override
    public void setMicEnabled(boolean enabled) {
    }

    /** The user moved to another page: this page's room goes, a call of it ends with it. */
    public final void removeChatFragment() {
        if (chatFragment == null) {
            return;
        }
        leavingRoom = true;
        onStop(VCall.StopReason.USER_QUIT);
        leavingRoom = false;
        if (imStateMachine != null) {
            imStateMachine.release();
            imStateMachine = null;
        }
        if (videoHolder != null) {
            videoHolder.setMediaController(null);
        }
        if (isAdded()) {
            getChildFragmentManager().beginTransaction().remove(chatFragment).commitAllowingStateLoss();
        }
        chatFragment = null;
    }

    /** The room asks for a fresh start: the cover comes back and the video plays from the start. */
    @Override
    public void onCmReset() {
        resetView();
        startPlayback(true);
    }

    /** The page's player state: 0 idle, 1 playing, 2 held. */
    @Override
    public int getCmStatus() {
        return playerState;
    }

    /** The number of pages (videos) the player can move through. */
    @Override
    public int getCmCount() {
        return hostActivity != null && hostActivity.viewPager != null && hostActivity.viewPager.getAdapter() != null
                ? hostActivity.viewPager.getAdapter().getCount() : 0;
    }

    /** How many pages beside the current one the pager keeps. */
    @Override
    public int getCmLimit() {
        return hostActivity != null && hostActivity.viewPager != null ? hostActivity.viewPager.getOffscreenPageLimit() : 0;
    }

    @Override
    public void onCmIndex(int index) {
        if (hostActivity != null && hostActivity.viewPager != null && index >= 0 && index < getCmCount()) {
            hostActivity.viewPager.setCurrentItem(index, true);
        }
    }

    /** The room moved to another video of the same host: the page plays that one. */
    @Override
    public void onCmVideoInfo(VideoDataInfo info) {
        if (info == null) {
            return;
        }
        if (isSourceChanged(videoInfo, info)) {
            switchVideo(info, null);
        } else {
            videoInfo = info;
            refreshVideoViews();
        }
    }

    /** Paging to the next video is on or off while the room needs the whole screen. */
    @Override
    public void onCmToggle(boolean enable) {
        setScrollEnabled(enable);
    }

    @Override
    public boolean canCmPlay() {
        return isViewAlive() && !isBusy && !videoEnded;
    }

    /** 0 while the page plays the full source, 1 while it plays the small (normal) one. */
    @Override
    public int getQualityMode() {
        return videoHolder != null && videoInfo != null && videoInfo.hasSmallSource()
                && videoHolder.isPlayingUri(videoInfo.smallSource) ? 1 : 0;
    }

    /** The coins of this room, shown by the end pages. */
    @Override
    public void onCoinChanged(int coin) {
        coinCount = coin;
        coinNum = coin;
    }

    /** Leaving the room closes the player. */
    @Override
    public void exitLive(boolean back) {
        closePlayer();
        if (hostActivity != null && !hostActivity.isFinishing()) {
            hostActivity.finish();
        }
    }

    @Override
    public int getLayoutHeight() {
        return rootLayout != null ? rootLayout.getHeight() : 0;
    }

    @Override
    public int getLayoutWidth() {
        return rootLayout != null ? rootLayout.getWidth() : 0;
    }

    @Override
    public void setSlideEnabled(boolean enabled) {
        setSwipeEnabled(enabled);
    }

    // ---- ChatFraSdk.CMVideoPlayerFraDelegate ----

    @Override
    public void onPlayStateChanged(boolean playing) {
        if (playing) {
            resumeVideo();
        } else if (videoHolder != null && videoHolder.canPause()) {
            videoHolder.pause();
        }
    }

    @Override
    public void onMuteChanged(boolean mute) {
        setAudioOn(!mute);
    }

    @Override
    public void onFullScreenChanged(boolean fullScreen) {
        this.isFullScreen = fullScreen;
        setControlsShown(!fullScreen);
    }

    /** The pager stays put while the share panel is open. */
    @Override
    public void onShareVisibleChanged(boolean visible) {
        setScrollEnabled(!visible);
    }

    @Override
    public void onInputVisibleChanged(boolean visible) {
        setKeyboardShown(visible);
        setControlsShown(!visible);
    }

    @Override
    public void onGiftPanelVisibleChanged(boolean visible) {
        setControlsShown(!visible);
        setScrollEnabled(!visible);
    }

    // ---- IVCallDelegate: the viewer's call runs in this page's call player ----

    /** The call is accepted: the beam player becomes the call player and its views show. */
    @Override
    public void onReady() {
        vcallStartTime = SystemClock.elapsedRealtime();
        if (vcallPlayer == null) {
            vcallPlayer = beamPlayer;
        }
        if (vcallLayout != null) {
            vcallLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The call failed: its views go at once; the room then stops the call (onStop), which ends the
     * player and brings the live back.
     */
    @Override
    public void onError(int category, Exception exception) {
        if (vcallLayout != null) {
            vcallLayout.setVisibility(View.GONE);
        }
    }

    /** The call ended: its player stops, its views go and the live plays again. */
    @Override
    public void onStop(VCall.StopReason reason) {
        if (vcallStartTime == 0) {
            return;
        }
        vcallStartTime = 0;
        if (vcallPlayer != null) {
            vcallPlayer.stop();
        }
        if (vcallLayout != null) {
            vcallLayout.setVisibility(View.GONE);
        }
        if (!videoEnded && !released && !leavingRoom) {
            restoreLivePlayer(true);
        }
    }

    @Override
    public ViewGroup getContainer() {
        return vcallLayout;
    }

    /** ms since the call was accepted; 0 with no call. */
    @Override
    public long getElapsedTime() {
        return vcallStartTime == 0 ? 0 : SystemClock.elapsedRealtime() - vcallStartTime;
    }

    /** A page still waiting to start its video waits that delay before the host-left loading. */
    @Override
    public long getLeaveDelay() {
        return isReady() ? 0 : playDelay;
    }
}
