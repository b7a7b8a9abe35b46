/*
 * Runs the chat and control overlay laid over a played video or live room. It wires the host
 * header, the gift coin and star counters, the praise view, the like, comment and share bar, the
 * share panel, the comment panel and screenshot sharing. onViewCreated finds the views and calls
 * the init steps in a fixed order, and onClick routes each tap by view id. Several paths reach
 * toggleSharePanel: the share buttons, the back key, closing the comment panel and a screenshot
 * share. Opening the comment panel in the player activity locks the vertical pager and clears
 * allowScrollFlag, and closing it sets them back. canScroll and isScrollEnabled report those
 * flags, and many empty methods here can be overridden to fill in.
 */
package com.torrovex.cmvideo.chat.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cm.common.http.HttpManager;
import com.cm.imageloader.AsyncCircleImageView;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.VideoEndInfo;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.cmlive.activity.fragment.WatchShareFragment;
import com.cmcm.dynamic.model.LikeMessage;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.LikePresenterFeedLikeCallback;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.ClickUtil;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.fragment.BaseCommentLikeFragment;
import com.cmcm.dynamic.view.fragment.CommentLikeFragment;
import com.cmcm.dynamic.view.widget.DynamicBottomLayout;
import com.cmcm.homepage.view.card.CustomSimpleOnGestureListener;
import com.cmcm.kewlplayer.KewlPlayerVideoSeekBar;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.message.SendLetterMessage;
import com.cmcm.letter.message.rong.GroupMsg;
import com.cmcm.letter.message.rong.LetterMsg;
import com.cmcm.letter.message.rong.LetterSysMsgContent;
import com.cmcm.letter.message.rong.notification.BaseNotificationMsgContent;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.R;
import com.cmcm.user.VideoFollowFra;
import com.cmcm.user.VideoShortFra;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.guardin.GuardinManager;
import com.cmcm.user.view.RollingTextView;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;
import com.cmcm.livesdk.CalvaTraClient;
import com.torrovex.cmvideo.chat.leaderboard.LeaderBoardRankView;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.cmcm.util.LanguageUtil;
import com.torrovex.cmvideo.chat.gift.GiftShowItemBean;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimatorHelper;
import com.torrovex.cmvideo.chat.msgcontent.ChargePrizeMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.SittingRewardMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.cmcm.user.dialog.AnchorDialog;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.money.util.KCoinInfo;

import java.util.List;

import io.rong.imlib.model.MessageContent;

/**
 * One object serves as the click, seek bar, layout, capture share, praise, letter, guardian and
 * gift animator listener. Most of the letter and gift callbacks do nothing here, and views and
 * state inherited from ChatFraCM are shared with it.
 */
public class ChatFraCommon extends ChatFraCM implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener,
        CustomFrameLayout.CustomRelativeInterface,
        CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack, LetterDispatcher.LetterReceiver,
        GuardinManager.GuardinInterface, GiftAnimator.GiftAnimatorInterface {
    protected View userTitleView;
    protected TextView labelView;
    protected ImageView playbackImageView;
    protected KewlPlayerVideoSeekBar videoSeekBar;
    protected TextView secondLabelView;

    /**
     * True while the share panel is shown. toggleSharePanel flips it, and a screenshot share
     * forces it to true; onBackPressed and closeCommentPanel read it to close the panel.
     */
    public boolean shareVisible = false;

    /**
     * Set to true after each toggleFollow call and never cleared here.
     */
    protected boolean inviteShown;
    protected boolean pendingShare;
    protected boolean pendingFlag = false;

    public FrameLayout shareReplayContainer;
    public WatchShareFragment shareFragment;
    /**
     * Becomes true the first time toggleSharePanel binds the video and share callback to
     * shareFragment. Until then toggleSharePanel changes nothing except telling the delegate.
     */
    public boolean shareListenerAttached = false;
    public FrameLayout overlayContainer;
    /** Plays the room's gifts in the engine animation container. */
    protected GiftAnimator giftEffectManager;
    public ImageView shareIconView;
    private AsyncCircleImageView anchorHeadView;
    private TextView anchorNameView;
    private View anchorView;

    /**
     * Reported by isScrollEnabled. closeCommentPanel sets it back to true inside the player
     * activity.
     */
    public boolean allowSwipeFlag = true;
    private CaptureShare.ScreenShotListener captureShareCallback;
    /**
     * Reported by canScroll. Both comment openers clear it, and closeCommentPanel sets it again.
     */
    public boolean allowScrollFlag = true;

    /**
     * The play and pause tap acts only when this is set and playbackEnabled, which setEnabled
     * sets, is true.
     */
    protected MediaController.MediaPlayerControl mediaPlayer;
    protected boolean playbackEnabled;

    public ImageView likeAnimationView;
    public FrameLayout commentsContainer;
    protected ImageView commentsCloseView;
    public TextView likesCountView, commentsCountView;
    public ImageView commentButton, likeButton; // 点赞和评论按钮
    protected DynamicBottomLayout bottomLayout; // 点赞关注分享bar

    protected LikePresenter likePresenter;
    /**
     * The feed item on show. Share, like, report, comment and the head tap's follow dialog all
     * stop early while it is null. A like tap flips its liked flag and moves expireTime up or down
     * by one.
     */
    public FeedBO feedData;
    protected FeedPresenter feedPresenter;

    protected BaseCommentLikeFragment commentLikeFragment;
    /**
     * Becomes true when the delayed step of openCommentPanel shows the panel. closeCommentPanel
     * clears it only inside the player activity.
     */
    protected boolean commentsOpened = false;
    /**
     * Read from the "extra_dynamic_comment_like" intent extra in the player activity; it defaults
     * to 0.
     */
    public int dynamicCommentLike;
    protected boolean keyboardShown;
    public View chatContentView;
    private FrameLayout commentLikeContainer;
    protected int scrollOffsetY;
    protected int scrollOffsetX;

    /**
     * Told the share panel's visibility at the end of every toggleSharePanel call, even when
     * nothing was toggled.
     */
    private ChatFraSdk.CMVideoPlayerFraDelegate playerDelegate;

    /**
     * A double tap clicks the like button only while the current feedData field is not liked, so a
     * double tap never unlikes. Single taps are not consumed.
     */
    final GestureDetector gestureDetector = new GestureDetector(getActivity(), new CustomSimpleOnGestureListener(feedData, new CustomSimpleOnGestureListener.EventCalllBack() {
        @Override
        public final boolean onDoubleTap(FeedBO feed) {
            if (feedData != null && !feedData.liked) {
                likeButton.performClick();
                reportAction(11);//双击点赞
            }
            return true;
        }

        @Override
        public final boolean onSingleTap(FeedBO feed) {
            return false;
        }
    }));

    /**
     * Only for live videos, this hides the bars while the follow dialog is up and shows them on
     * dismiss. A follow change that passes true is reported as action 13.
     */
    ChatFraCM.FollowDialogCallback barsListener = new FollowDialogCallback() {
        @Override
        public void onDialogShown() {
            if (videoInfo != null) {
                if (videoInfo != null && videoInfo.isLive()) {
                    setBarsVisible(false);
                }
            }
        }

        @Override
        public void onDialogDismissed() {
            if (videoInfo != null) {
                if (videoInfo != null && videoInfo.isLive()) {
                    setBarsVisible(true);
                }
            }
        }

        @Override
        public void onFollowChanged(boolean event) {
            if (event) {
                reportAction(13);
            }
        }
    };

    @Override
    public final void setPlayerDelegate(ChatFraSdk.CMVideoPlayerFraDelegate playerFraDelegate) {
        this.playerDelegate = playerFraDelegate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here: praiseView is found before initPraiseViews writes its ids. initViews
     * then binds the header taps, and the two empty data hooks run last.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        chatContentView = rootView.findViewById(R.id.chat_fra_content);
        // Touches on the chat content go to a dedicated motion listener that holds this fragment.
        chatContentView.setOnTouchListener(new ChatFraCommonMotionTouchListener(this));

        chatFragmentLayout = (CustomFrameLayout) rootView.findViewById(R.id.chat_fragment_layout);
        userTitleView = rootView.findViewById(R.id.user_title);
        userTitleView.setOnClickListener(this);

        audienceListView = (RecyclerView) rootView.findViewById(R.id.scrollView_linearlayout);
        friendCountView = (RollingTextView) rootView.findViewById(R.id.friend_count);

        commentLikeContainer = (FrameLayout) rootView.findViewById(R.id.fl_comment_like_container);
        praiseView = (PraiseView) rootView.findViewById(R.id.chat_praise_layout);
        praiseView.setPraiseCallBack(this);
        shareReplayContainer = (FrameLayout) rootView.findViewById(R.id.share_for_replay_container);
        ((CustomFrameLayout) rootView).setCustomRelativeLayoutInterface(this);
        tipView = (TextView) rootView.findViewById(R.id.topic_tip);

        commentsContainer = (FrameLayout) rootView.findViewById(R.id.ll_comments_parent);
        commentsCloseView = (ImageView) rootView.findViewById(R.id.iv_comments_close);
        commentsCloseView.setOnClickListener(this);
        bottomLayout = (DynamicBottomLayout) rootView.findViewById(R.id.layout_bottom);
        feedPresenter = FeedPresenter.getInstance();
        likeAnimationView = (ImageView) rootView.findViewById(R.id.iv_like_animation);

        // The bottom bar's own praise button is hidden and flagged as hidden. Likes come through
        // the like buttons that onClick handles.
        bottomLayout.inputEdit.setBackgroundResource(R.drawable.replay_comment_edittext_bg);
        bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
        bottomLayout.praiseButton.setVisibility(View.GONE);
        bottomLayout.hidePraiseButton = true;
        bottomLayout.shareButton.setBackgroundResource(R.drawable.feed_share_follow_icon);
        bottomLayout.inputEdit.setHintTextColor(this.getResources().getColor(R.color.border_sticker_item));
        bottomLayout.inputEdit.setTextColor(this.getResources().getColor(R.color.border_sticker_item));

        // Touches on the comment panel go to a listener that resets the panel state through this
        // fragment.
        commentsContainer.setOnTouchListener(new ChatFraCommonPanelResetTouchListener(this));

        // The comment and like extra is read only when hosted by the player activity with an
        // intent.
        if (isInPlayerActivity() && getActivity().getIntent() != null) {
            dynamicCommentLike = getActivity().getIntent().getIntExtra("extra_dynamic_comment_like", 0);
        }
        // A fresh share fragment replaces whatever the container held. Committing while allowing
        // state loss does not throw after the state has been saved.
        shareFragment = new WatchShareFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.share_for_replay_container, shareFragment)
                .commitAllowingStateLoss();

        initGiftViews();
        initPraiseViews();
        initViews();
        initDataViews();
        loadExtraData();

        // Screenshot listening starts at once. onStart starts it again, and onStop, onDetach,
        // onDestroy and releaseResources stop it.
        captureShare = new CaptureShare(getActivity());
        captureShareCallback = new ChatFraCommonScreenshotListener(this);
        captureShare.startListening(captureShareCallback);

        // The guardian manager is made only once, and only when the host uid and host info are
        // both known. This fragment receives its events.
        if (guardinManager == null && !TextUtils.isEmpty(hostUid) && hostInfo != null) {
            guardinManager = new GuardinManager(hostUid, 3);
            guardinManager.listener = ChatFraCommon.this;
        }

        updateTopicBar();
    }

    /**
     * Empty hook, called from onViewCreated after the views are bound and before loadExtraData.
     */
    public void initDataViews() {
    }

    /** The coin and praise bar and the star counter show what the host's gifts brought in. */
    private void initGiftViews() {
        coinPraiseView = (LeaderBoardRankView) rootView.findViewById(R.id.kcoin_and_praise_container);
        starCountView = (TextView) rootView.findViewById(R.id.star_num);
    }

    /** Praises are sent for the host of the video on show, and only while the view is active. */
    private void initPraiseViews() {
        praiseView.userId = getHostId();
        praiseView.liveId = getVideoId();
        praiseView.setActive(true);
    }

    /** The host's card, from the coin and praise bar (type 1) or the star counter (type 2). */
    private void openCoinPage(int type) {
        // The click is reported with its type before the uid check, so it is logged even when no
        // card opens.
        LiveCommonReport.reportSingleClick(22, type, roomId, 0);
        String uid = getHostId();
        if (!TextUtils.isEmpty(uid)) {
            showAnchorDialog(new HeadIcon(uid), true);
        }
    }

    /** The command bar's buttons (share, comment, like, report) report to listener; isAnchor tells whether the host views the room. */
    protected final void setupCommandViews(ViewGroup root, boolean isAnchor, View.OnClickListener listener) {
        // isHostView is later passed to both anchor dialog builders.
        isHostView = isAnchor;
        commandLayout = root.findViewById(R.id.chat_command_layout);
        int[] ids = {R.id.share_btn, R.id.comment_btn, R.id.like_btn, R.id.img_report};
        for (int id : ids) {
            View button = root.findViewById(id);
            // A layout without one of these buttons simply skips it.
            if (button != null) {
                button.setOnClickListener(listener);
            }
        }
    }

    /** The promotion banner is hidden in landscape, as in the live room. */
    protected final void refreshBanner() {
        View banner = rootView.findViewById(R.id.promotion_img);
        if (banner != null) {
            banner.setVisibility(isLandscape() ? View.GONE : View.VISIBLE);
        }
    }

    /** The screen can turn only while the activity has no fixed orientation requested. */
    protected final boolean canRotateScreen() {
        // With no activity the screen counts as locked. For example, if the activity requested
        // portraitOrientation, requested equals it and the method returns false.
        if (activity == null) {
            return false;
        }
        int requested = activity.getRequestedOrientation();
        return requested != portraitOrientation && requested != landscapeOrientation;
    }

    /** The promotion image carries the page it opens as its tag. */
    private void onPromotionClick(View view) {
        Object url = view.getTag();
        // Only a non-empty String tag opens a page; any other tag, and a detached fragment, are
        // ignored.
        if (url instanceof String && !TextUtils.isEmpty((String) url) && getActivity() != null) {
            CalvaTraClient.getInstance().liveInterface.openUrl(getActivity(), (String) url, 0, true);
        }
    }

    /** Each entrance waits its turn in flashEnterMgr; it goes into the chat, then reset starts the next. */
    protected final FlashEnterMgr.OnTriggerAnimListener enterListener = new FlashEnterMgr.OnTriggerAnimListener() {
        @Override
        public final void onTrigger(final JoinChatroomMsgContent content) {
            // Posting to uiHandler puts the entrance into the chat on the UI thread. Calling reset
            // afterwards lets flashEnterMgr trigger the next entrance only after this one was
            // shown.
            uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    onReceiveMessage(content);
                    flashEnterMgr.reset();
                }
            });
        }
    };

    /**
     * Calls initViews again, so the header views are looked up and their click listeners set a
     * second time before the chat list is bound.
     */
    public final void initChatScroll() {
        initViews();
        chatMsgLayout = (ChatMsgRelativeLayout) rootView.findViewById(R.id.chat_fra_scroll);
        // Right-to-left languages mirror the chat list.
        if (LanguageUtil.isRtlLayout()) {
            chatMsgLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        initChatWidgets();

        chatMsgController.bindLayout(chatMsgLayout);
        chatMsgController.visibleState = 8;
    }

    /**
     * Binds the header (close, head, follow text) and the optional controls. The name and head
     * views are kept for refreshAnchorInfo.
     */
    private void initViews() {
        shortIdView = (TextView) rootView.findViewById(R.id.shortid_iv);
        bindClickViews(rootView, this);
        rootView.findViewById(R.id.img_close).setOnClickListener(this);
        anchorHeadView = (AsyncCircleImageView) rootView.findViewById(R.id.img_user_head);
        anchorHeadView.setOnClickListener(this);
        anchorNameView = (TextView) rootView.findViewById(R.id.anchor_nickname);
        followText = (TextView) rootView.findViewById(R.id.txt_invite);
        followText.setOnClickListener(this);
    }

    /**
     * Routes the taps of the room's optional controls that onClick handles to the listener; a
     * layout without one of them simply skips it.
     */
    private static void bindClickViews(View root, View.OnClickListener listener) {
        int[] ids = {R.id.kcoin_and_praise_container, R.id.star_num, R.id.friend_count, R.id.chat_share_command,
                R.id.promotion_img, R.id.video_playback_image_view, R.id.tv_comments_num, R.id.tv_likes_num,
                R.id.iv_comment, R.id.iv_praise};
        for (int id : ids) {
            View view = root.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    @Override
    public void setVideoInfo(VideoDataInfo info) {
        super.setVideoInfo(info);
    }

    @Override
    public final void toggleSharePanel() {
        // Each call is reported for the feed as moment click 6, whether or not the panel then
        // toggles.
        FeedBO feed = this.feedData;
        if (feed != null) {
            DynamicUtil.reportMomentsClick(feed.feedId, 6);
        }
        // The first call with a video binds it and sets the share callback once. For example, with
        // videoInfo null the flag stays false and only the delegate is told.
        if (!shareListenerAttached && shareFragment != null && videoInfo != null) {
            shareFragment.bindVideo(videoInfo, 0);
            shareFragment.setShareCallback(new ChatFraCommonShareCallback(this));
            shareListenerAttached = true;
        }
        if (shareFragment != null && shareListenerAttached) {
            // A live video is rebound with the current orientation and marked as share source 23;
            // a replay is marked 2.
            if (videoInfo != null && videoInfo.isLive()) {
                shareFragment.bindVideoAndRefresh(isLandscapeMode(), videoInfo, 0);
                shareFragment.shareSource = 23;
            } else {
                shareFragment.shareSource = 2;
            }
            // The visibility flips, but a pending screenshot share forces it open. For example,
            // with the panel open it becomes false and then true again, so a screenshot share
            // never closes it.
            shareVisible = !shareVisible;
            if (shareScreenshot) {
                shareVisible = true;
            }
            if (shareVisible) {
                // The bars are shown in both branches.
                setBarsVisible(true);
                shareReplayContainer.setVisibility(View.VISIBLE);
                if (videoInfo != null) {
                    // kid is "1" when the viewer owns the video and "2" otherwise, and the open is
                    // traced with the viewer's id.
                    String kid = TextUtils.equals(AccountManager.getInstance().getUserId(), videoInfo.userId) ? "1" : "2";
                    new BaseTracerImpl("kewl_190003").putString("kid", kid).putString("source", "2")
                            .putString("liveid2", videoInfo.vid)
                            .putString("userid2", AccountManager.getInstance().getUserId()).report();
                }
            } else {
                setBarsVisible(true);
                shareReplayContainer.setVisibility(View.GONE);
            }
            // The share icon is hidden while the panel is visible and shown while it is closed.
            setShareIconVisible(shareVisible);
            shareFragment.animateBar(Boolean.valueOf(shareVisible));
            // For a screenshot share the capture path goes on the object returned by copy(), and
            // that object is bound in mode 1. The plain path rebinds videoInfo in mode 0.
            if (shareScreenshot) {
                VideoDataInfo info = videoInfo.copy();
                info.infoProxy.access_videocapture(screenshotPath, 2);
                info.refreshFromProxy();
                shareFragment.bindVideo(info, 1);
            } else {
                shareFragment.bindVideo(videoInfo, 0);
            }
            // The screenshot flag is cleared so that the next toggle is a plain one.
            shareScreenshot = false;
        }
        ChatFraSdk.CMVideoPlayerFraDelegate delegate = this.playerDelegate;
        if (delegate != null) {
            delegate.onShareVisibleChanged(shareVisible);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        WatchShareFragment fragment = shareFragment;
        if (fragment != null && fragment.shareMgr != null) {
            shareFragment.shareMgr.onActivityResult(requestCode, resultCode, data);
        }
        // request codes that carry no child fragment index
        if (requestCode >> 16 == 0) {
            // The support fragment code keeps a child fragment's index in the upper 16 bits of the
            // request code. For example, 0x10005 >> 16 is 1 and is skipped, while 5 >> 16 is 0 and
            // reaches shareFragment.
            if (shareFragment != null) {
                shareFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    public final void setFloatingBarVisible(boolean visible) {
        if (floatingBar != null) {
            // INVISIBLE keeps the floating bar's layout space, unlike GONE.
            floatingBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Empty hook, run last among the init steps in onViewCreated.
     */
    public void loadExtraData() {
    }

    @Override
    protected final void toggleFollow() {
        super.toggleFollow();
        inviteShown = true;
    }

    /**
     * Does nothing until both header views exist. The verified badge is set only for a non-empty
     * URL, an empty avatar falls back to the default icon, and an empty nickname leaves the shown
     * name unchanged.
     */
    protected final void refreshAnchorInfo() {
        if (anchorHeadView != null && anchorNameView != null) {
            if (videoInfo != null) {
                if (!TextUtils.isEmpty(videoInfo.verifiedUrl)) {
                    anchorHeadView.setVirefiedImg(videoInfo.verifiedUrl);
                }
            }
            if (!TextUtils.isEmpty(anchorAvatar)) {
                anchorHeadView.loadImage(anchorAvatar, R.drawable.default_icon);
            } else {
                anchorHeadView.setImageResource(R.drawable.default_icon);
            }
            if (!TextUtils.isEmpty(anchorNickname)) {
                anchorNameView.setText(anchorNickname);
            }
        }
    }

    /**
     * Outside the player activity the player always counts as visible; inside it, the activity's
     * video mode decides.
     */
    protected final boolean isPlayerVisible() {
        if (isInPlayerActivity() && hostActivity instanceof CMVideoPlayerActivity) {
            return ((CMVideoPlayerActivity) hostActivity).isVideoMode;
        }
        return true;
    }

    /**
     * Empty here. The share panel, the comment tab, the follow dialog, playback progress and the
     * lifecycle all call it.
     */
    public void setBarsVisible(boolean visible) {
    }

    @Override
    public void hide() {
    }

    /**
     * The icon is shown only while the share panel is closed.
     */
    public void setShareIconVisible(boolean visible) {
        if (shareIconView != null) {
            shareIconView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_user_head) {
            // The head tap is reported even without a feed, but the follow dialog needs one.
            reportAction(1);
            if (feedData == null) {
                return;
            }
            showFollowDialogWithCallback(barsListener);

        } else if (id == R.id.kcoin_and_praise_container) {
            openCoinPage(1);

        } else if (id == R.id.star_num) {
            openCoinPage(2);

        } else if (id == R.id.img_close) {
            // Closing is reported, and the room is left only when a chat callback is set.
            reportAction(3);
            if (chatCallBack != null) {
                chatCallBack.exitLive(true);
            }

        } else if (id == R.id.friend_count) {

        } else if (id == R.id.chat_share_command || id == R.id.share_btn) {
            // Share is reported before the feed check.
            reportAction(6);
            if (feedData == null) {
                return;
            }
            toggleSharePanel();

        } else if (id == R.id.user_title) {
            showFollowDialogWithCallback(barsListener);

        } else if (id == R.id.video_playback_image_view) {
            // Toggles playback and sets the image to match. A playing player that cannot pause is
            // left as it is.
            if (playbackEnabled && mediaPlayer != null) {
                if (!mediaPlayer.isPlaying()) {
                    mediaPlayer.start();
                    playbackImageView.setImageResource(R.drawable.replay_start);
                } else if (mediaPlayer.canPause()) {
                    mediaPlayer.pause();
                    playbackImageView.setImageResource(R.drawable.replay_pause);
                }
            }

        } else if (id == R.id.txt_invite) {
            reportAction(2);
            toggleFollow();

        } else if (id == R.id.promotion_img) {
            onPromotionClick(v);

        } else if (id == R.id.iv_comments_close) {
            closeCommentPanel();

        } else if (id == R.id.video_follow_root) {
        } else if (id == R.id.tv_comments_num) {

            // The comment count opens tab 0 at once, without the keyboard.
            openCommentTab(0, 0);
        } else if (id == R.id.comment_count_tv
                || id == R.id.iv_comment
                || id == R.id.comment_btn) {
            // The comment buttons open the panel with the keyboard. Tracking uses 4 for a live
            // video and 3 for a replay.
            reportAction(4);
            openCommentPanel();
            if (videoInfo != null && videoInfo.isLive()) {
                VideoFollowFra.trackComment(3, (byte) 4);
            } else {
                VideoFollowFra.trackComment(3, (byte) 3);
            }
        } else if (id == R.id.tv_likes_num
                || id == R.id.like_count_tv
                || id == R.id.iv_praise
                || id == R.id.like_btn) {
            reportAction(5);
            if (feedData == null) {
                return;
            }
            // Tracking runs before the rapid-click guard, so ignored taps are still tracked.
            if (videoInfo != null && videoInfo.isLive()) {
                VideoFollowFra.trackLike(3, (byte) 4);
            } else {
                VideoFollowFra.trackLike(3, (byte) 3);
            }
            if (ClickUtil.isRapidClick()) {// 防止多次点赞和取消点赞
                return;
            }

            // The shared like counter only grows, on a like and never on an unlike.
            if (!feedData.liked) {
                VideoShortFra.likeCount++;
            }

            // cancel is true when the feed is already liked, so this tap undoes the like. Without
            // a likePresenter nothing below runs.
            boolean cancel = feedData.liked;
            if (feedData != null && likePresenter != null) {
                setLikedState(!cancel);// 先设置UI的点赞状态
                if (cancel) {//点赞-1
                    // The count floors at zero. For example, 5 becomes 4 and 0 stays 0.
                    feedData.expireTime = feedData.expireTime - 1 >= 0 ? feedData.expireTime - 1 : 0;
                } else {//点赞+1
                    feedData.expireTime += 1;

                    // 点赞动画
                    final ImageView aniImage = likeAnimationView;
                    aniImage.setVisibility(View.VISIBLE);
                    // The set runs its steps by offset; false makes each step keep its own
                    // interpolator. From 0 to 200 ms the image grows from 1 to 1.4 while fading
                    // in, 200 to 300 ms it goes back to 1, 300 to 400 ms to 1.1, 400 to 500 ms
                    // back to 1, and 500 to 900 ms it fades out, all around its centre.
                    AnimationSet set = new AnimationSet(false);
                    Animation scaleAnim = new ScaleAnimation(1, 1.4f, 1, 1.4f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim.setDuration(200);
                    Animation alphaAnim = new AlphaAnimation(0, 1);
                    alphaAnim.setDuration(200);
                    Animation scaleAnim1 = new ScaleAnimation(1.4f, 1f, 1.4f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim1.setDuration(100);
                    scaleAnim1.setStartOffset(200);
                    Animation scaleAnim2 = new ScaleAnimation(1, 1.1f, 1, 1.1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim2.setDuration(100);
                    scaleAnim2.setStartOffset(300);
                    Animation scaleAnim3 = new ScaleAnimation(1.1f, 1f, 1.1f, 1f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    scaleAnim3.setDuration(100);
                    scaleAnim3.setStartOffset(400);
                    Animation alphaAnim2 = new AlphaAnimation(1, 0);
                    alphaAnim2.setDuration(400);
                    alphaAnim2.setStartOffset(500);
                    set.addAnimation(scaleAnim);
                    set.addAnimation(alphaAnim);
                    set.addAnimation(scaleAnim1);
                    set.addAnimation(scaleAnim2);
                    set.addAnimation(scaleAnim3);
                    set.addAnimation(alphaAnim2);
                    aniImage.startAnimation(set);
                    // The listener receives the image view to act on when the set ends.
                    set.setAnimationListener(new ChatFraCommonGiftAnimListener(this, aniImage));
                }
                // The new count is reported and the liked flag flipped before the request is sent,
                // so the screen changes at once. The result callback gets cancel to know which way
                // the tap went.
                reportFeedCount((int) feedData.expireTime);
                feedData.liked = !cancel;
                LikePresenter presenter = likePresenter;
                String feedId = feedData.feedId;
                ChatFraCommonLikeResultCallback likeCallback = new ChatFraCommonLikeResultCallback(this, cancel);
                // Action 2 removes a like and 1 adds one. The feed id comes from feedData, while
                // replayVid and type come from the presenter's feed.
                LikeMessage.AddLikeMessage message = new LikeMessage.AddLikeMessage(feedId,
                        presenter.feed.replayVid, presenter.feed.type, cancel ? 2 : 1, new LikePresenterFeedLikeCallback(presenter, likeCallback));
                HttpManager.getInstance();
                HttpManager.send(message);
            }

        } else if (id == R.id.img_report) {
            // Reporting needs a feed.
            if (feedData == null) {
                return;
            }
            showReportDialog();
        }
    }

    /**
     * Comments are disabled at once, and the panel and its fragment appear 300 ms later. Inside
     * the player activity the vertical pager and the player's scrolling are locked first. If the
     * player's input is blocked, the method returns before the keyboard and input state 1 are set.
     */
    protected void openCommentPanel() {
        if (feedData == null) {
            return;
        }
        setCommentsEnabled(false);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentsOpened = true;
                commentsContainer.setVisibility(View.VISIBLE);
                getChildFragmentManager().beginTransaction().replace(R.id.fl_comment_like_container, commentLikeFragment).commitAllowingStateLoss();
            }
        }, 300L);
        // The first tab is picked now, before the delayed step shows the panel.
        if (commentLikeFragment != null && commentLikeFragment instanceof CommentLikeFragment && ((CommentLikeFragment) commentLikeFragment).viewPager != null) {
            ((CommentLikeFragment) commentLikeFragment).viewPager.setCurrentItem(0);
        }
        if (isInPlayerActivity()) {
            ((CMVideoPlayerActivity) getActivity()).verticalPager.setIsCanScroll(false);
            ((CMVideoPlayerActivity) getActivity()).playerFragment.setScrollEnabled(false);
            allowScrollFlag = false;
            if (((CMVideoPlayerActivity) getActivity()).playerFragment.isInputBlocked) {
                return;
            }
        }
        bottomLayout.setIsShowKeyBoard(true);
        bottomLayout.setInputState(1);
    }
    /**
     * Shows the comment panel at once, hiding the bars and the keyboard. i is the tab to pick,
     * after delayMillis. The commit runs later, so even a delay of 0 picks the tab on a later turn
     * of the UI loop.
     */
    protected final void openCommentTab(final int i, final int delayMillis) {
        if (feedData == null) {
            return;
        }
        setBarsVisible(false);
        if (isInPlayerActivity()) {
            ((CMVideoPlayerActivity) getActivity()).verticalPager.setIsCanScroll(false);
            ((CMVideoPlayerActivity) getActivity()).playerFragment.setScrollEnabled(false);
        }
        allowScrollFlag = false;
        setCommentsEnabled(false);
        bottomLayout.setIsShowKeyBoard(false);
        bottomLayout.setInputState(0);
        commentsContainer.setVisibility(View.VISIBLE);
        getChildFragmentManager().beginTransaction().replace(R.id.fl_comment_like_container, commentLikeFragment).commitAllowingStateLoss();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (commentLikeFragment != null && commentLikeFragment instanceof CommentLikeFragment && ((CommentLikeFragment) commentLikeFragment).viewPager != null) {
                    ((CommentLikeFragment) commentLikeFragment).viewPager.setCurrentItem(i);
                }
            }
        }, delayMillis);
    }

    @Override
    public final boolean onBackPressed() {
        if (shareVisible) {
            toggleSharePanel();
            return true;
        }
        return false;
    }

    @Override
    public final void hideInputPanel() {
        super.hideInputPanel();
        if (bottomLayout != null) {
            bottomLayout.setInputState(0);
        }
    }

    @Override
    public final DynamicBottomLayout getBottomLayout() {
        return bottomLayout;
    }

    public final FrameLayout getCommentsContainer() {
        return commentsContainer;
    }

    public final boolean isCommentFragmentAdded() {
        return commentLikeFragment != null && commentLikeFragment.isAdded();
    }

    /**
     * Acts only while the panel is visible. The input state is reset now and again 100 ms later,
     * then the fragment is removed and scrolling is allowed again. Inside the player activity, an
     * end screen held back while comments were open is shown with mode 1. Last, an open share
     * panel is closed as well.
     */
    public void closeCommentPanel() {
        if (commentsContainer != null && commentsContainer.getVisibility() == View.VISIBLE) {
            setCommentsEnabled(true);
            bottomLayout.setInputState(0);
            commentLikeFragment.resetBottom();
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bottomLayout.setInputState(0);
                }
            }, 100L);
            commentsContainer.setVisibility(View.GONE);
            getChildFragmentManager().beginTransaction().remove(commentLikeFragment).commitAllowingStateLoss();
            allowScrollFlag = true;
            if (isInPlayerActivity()) {
                commentsOpened = false;
                ((CMVideoPlayerActivity) getActivity()).verticalPager.setIsCanScroll(true);
                ((CMVideoPlayerActivity) getActivity()).playerFragment.setScrollEnabled(true);
                CMVideoPlayerFragment cMVideoPlayerFragment = ((CMVideoPlayerActivity) hostActivity).playerFragment;
                allowScrollFlag = true;
                allowSwipeFlag = true;
                if (cMVideoPlayerFragment.hasPendingEnd) {
                    cMVideoPlayerFragment.showEndInfo(new VideoEndInfo(cMVideoPlayerFragment.pendingEndUid, cMVideoPlayerFragment.pendingEndVid, 1), 0);
                }
            }
            if (shareVisible) {
                toggleSharePanel();
            }
        }
    }

    @Override
    public final void onDataReady() {
        super.onDataReady();
    }

    @Override
    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    @Override
    public void setEnabled(boolean enabled) {
        playbackEnabled = enabled;
    }

    @Override
    public void setMediaPlayer(MediaController.MediaPlayerControl mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    protected void clearPendingState() {
    }

    @Override
    public void onPositionUpdated(int currentPos, int duration) {
        if (isInPlayerActivity() && hostActivity instanceof CMVideoPlayerActivity) {
            if (((CMVideoPlayerActivity) hostActivity).isVideoMode && mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    setBarsVisible(false);
                }
            }
        }
    }

    @Override
    public final void releaseResources() {
        hidePanels();
        hideInputPanel();
        if (captureShare != null) {
            captureShare.stopListening();
        }
    }

    @Override
    public final void updatePraiseCount(long count) {
        if (coinPraiseView != null) {
            coinPraiseView.setPraiseCount(formatCount(count));
        }
    }

    /**
     * Listening for screenshots runs only while the fragment is started; onStop, onDetach,
     * onDestroy and releaseResources all stop it.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Starts listening again each time the fragment starts, with the same callback made in
        // onViewCreated.
        if (captureShare != null) {
            captureShare.startListening(captureShareCallback);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The input panel closes whenever the fragment pauses.
        hideInputPanel();
    }

    @Override
    public void onStop() {
        super.onStop();

        if (captureShare != null) {
            captureShare.stopListening();
        }
        // The bars are hidden on stop, and onResume shows them again.
        setBarsVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any anchor card still open is dismissed on resume.
        if (anchorDialog != null) {
            anchorDialog.dismiss();
        }

        setBarsVisible(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (captureShare != null) {
            captureShare.stopListening();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (praiseView != null) {
            praiseView.setActive(false);
        }
        if (giftEffectManager != null) {
            giftEffectManager.release();
        }
        if (chatMsgController != null) {
            chatMsgController.release();
        }
        if (praiseView != null) {
            praiseView.stopAutoPraise();
        }

        if (bottomLayout != null) {
            bottomLayout.setInputState(0);
        }
        if (captureShare != null) {
            captureShare.stopListening();
        }
    }

    /**
     * Empty hook for motion events.
     */
    protected void handleMotionEvent(MotionEvent event) {
    }

    /**
     * Returns the video's screenOrientation, or 1 when no video is set.
     */
    public final int getSourceType() {
        if (videoInfo != null) {
            return videoInfo.screenOrientation;
        }
        return 1;
    }

    @Override
    public final void onUserInfoChanged(String str, String str2) {
        super.onUserInfoChanged(str, str2);
    }

    protected void resetShareState() {
    }

    protected void showReportDialog() {
    }

    protected void setLikedState(boolean isLike) {
    }

    protected void setPanelState(boolean state) {
    }

    public void updateCommentCount(int count) {
    }

    public void reportFeedCount(int count) {
    }

    protected void updateShareCount(int count) {
    }

    public void onFrameChange(int count) {
    }

    public void onShareStateChange(int count) {
    }

    protected void onCommentTabChanged(int progress) {
    }

    public void releaseGiftViews() {
    }

    /**
     * Returns false when it had to close the share panel and true when none was open, the reverse
     * of onBackPressed's result.
     */
    static boolean closeSharePanelIfOpen(ChatFraCommon common) {
        if (common.shareVisible) {
            common.toggleSharePanel();
            return false;
        }
        return true;
    }

    /**
     * Asks the player fragment of the host player activity. With no host activity or no fragment
     * the answer is false.
     */
    static boolean isPlayerScrollLocked(ChatFraCommon common) {
        if (common.hostActivity != null) {
            CMVideoPlayerFragment playerFragment = ((CMVideoPlayerActivity) common.hostActivity).playerFragment;
            if (playerFragment != null) {
                return playerFragment.isScrollLocked();
            }
        }
        return false;
    }

    /**
     * Each call makes a new capture dialog with dialogLock. This fragment gets its share, denial
     * and release callbacks.
     */
    static void createCaptureShareDialog(ChatFraCommon common) {
        common.captureShareDialog = new CaptureShareDialog(common.getActivity(), common.dialogLock);
        common.captureShareDialog.shareCallback = common;
    }

    /**
     * Fixed answers: no gift panel and no guide are shown, and praise is supported.
     */
    @Override
    public final boolean isGiftPanelShowing() {
        return false;
    }

    public final boolean isGuideShown() {
        return false;
    }

    protected final void onGiftPanelClosed() {
    }

    public final boolean supportsPraise() {
        return true;
    }

    /**
     * Each letter dispatch callback in this class returns 2 and does no other work.
     */
    @Override
    public int onSysMsg(LetterSysMsgContent paramLetterSysMsgContent) {
        return 2;
    }

    public void onChatReady() {
    }

    @Override
    public int onChargePrize(ChargePrizeMsgContent content) {
        return 2;
    }

    @Override
    public int onSittingReward(SittingRewardMsgContent paramSittingRewardMsgContent) {
        return 2;
    }

    @Override
    public final int onGroupMsg(GroupMsg msg) {
        return 2;
    }

    @Override
    public final int onLetterMsg(LetterMsg msg) {
        return 2;
    }

    @Override
    public final int onNotificationMsg(BaseNotificationMsgContent msg) {
        return 2;
    }

    @Override
    public final void onShowDenied() {
        captureShareDialog = null;
        captureDialogReleased = true;
    }

    @Override
    public final void onCaptureReleased() {
        captureShareDialog = null;
        captureDialogReleased = true;
    }

    @Override
    public final void onShareClicked(final String url) {
        if (shareFragment != null) {
            shareScreenshot = true;
            screenshotPath = url;
            toggleSharePanel();
            if (anchorDialog != null) {
                anchorDialog.dismiss();
            }
            BaseTracer baseTracer = new BaseTracerImpl("kewl_share_screenshot2");
            baseTracer.put("kid", 2);
            baseTracer.report();
        }
    }

    @Override
    public final boolean isScrollEnabled() {
        return allowSwipeFlag;
    }

    @Override
    public final boolean canScroll() {
        return allowScrollFlag;
    }

    @Override
    public final void onCoinUpdate(int i, String str, String str2) {
        // type 7000 does not change the coin count
        if (i != 7000) {
            int giftNum = Integer.valueOf(str);
            if (TextUtils.isEmpty(str2)) {
                coinCount += (coinMultiplier * giftNum);
                totalCoins += (giftNum * coinMultiplier);
            } else {
                coinCount = Math.max(Integer.valueOf(str2).intValue(), coinCount);
                totalCoins += (giftNum * coinMultiplier);
            }
            if (chatCallBack != null) {
                // The total is passed on cast to int.
                chatCallBack.onCoinChanged((int) totalCoins);
            }
            if (coinPraiseView != null) {
                coinPraiseView.setCoinCount("" + coinCount);
            }
        }
    }

    @Override
    public final void onCoinInfoUpdate(KCoinInfo kCoinInfo) {
        if (kCoinInfo != null) {
            coinCount = Math.max(kCoinInfo.hostCurrencyNum, coinCount);
            starCount = Math.max(kCoinInfo.starNum, starCount);
            totalCoins = Math.max(kCoinInfo.totalCurrency, totalCoins);
            coinMultiplier = kCoinInfo.ratio;
        } else {
            coinCount = 0;
            starCount = 0;
            totalCoins = 0;
            coinMultiplier = 1;
        }

        if (chatCallBack != null) {
            chatCallBack.onCoinChanged((int) totalCoins);
        }
        if (coinPraiseView != null) {
            coinPraiseView.setCoinCount("" + coinCount);
        }

        if (starCountView != null) {
            starCountView.setText(formatCount((long) starCount));
        }
    }

    /**
     * The send, like, letter and gift show callbacks from here on are empty.
     */
    public final void onSendGiftFailed(int code, String msg) {
    }

    public final void onLikeCountChanged(long likeAdd, long likeSend, long likeLocal
            , int pkTotal4, int pkTotal5) {
    }

    @Override
    public final void onSendLetter(UserInfo userInfo, SendLetterMessage letterMsg) {
    }

    @Override
    public final void onGiftShow(GiftShowItemBean bean) {
    }

    @Override
    public final void onGiftHide(GiftShowItemBean bean) {
    }

    /** Each gift the room receives is played by the room's animator. */
    @Override
    public final void showGiftAnimation(MessageContent content) {
        if (giftEffectManager != null) {
            giftEffectManager.showGift(GiftAnimatorHelper.convertMsg(content), -1);
        }
    }

    @Override
    public final void onGiftShown(GiftShowItemBean bean) {
    }

    @Override
    public final void onLetterRead(LetterMsg msg) {
    }

    /**
     * Each tap creates a new anchor dialog. A tag tap shows a simple card; otherwise a full card
     * with the icon's name and face.
     */
    @Override
    public final void showAnchorDialog(HeadIcon icon, boolean isTag) {
        anchorDialog = new AnchorDialog(hostActivity);
        if (isTag) {
            // The owner card takes only the uid and ignores the icon's name and face.
            Dialog dialog = anchorDialog.createOwnerDialog(anchorQueryManager, icon.uid, currentVideoId, hostUid, isHostView, true, false, null);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            // Talking is allowed unless isForbidTalk is set, and a null dialog is not shown.
            Dialog dialog = anchorDialog.createDialog(anchorQueryManager, icon.uid, currentVideoId, hostUid, icon.nickname, icon.avatarUrl, isHostView, !isForbidTalk, isFollowed, followSource, false, anchorDialogListener);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    /**
     * Same as showAnchorDialog, but contact.first is the uid and contact.second the name, with an
     * empty face.
     */
    @Override
    public final void showAnchorDialogWithPair(Pair<String, String> contact, boolean isTag) {
        anchorDialog = new AnchorDialog(hostActivity);
        if (isTag) {
            Dialog dialog = anchorDialog.createOwnerDialog(anchorQueryManager, contact.first, currentVideoId, hostUid, isHostView, true, false, null);
            if (dialog != null) {
                dialog.show();
            }
        } else {
            Dialog dialog = anchorDialog.createDialog(anchorQueryManager, contact.first, currentVideoId, hostUid, contact.second, "", isHostView, !isForbidTalk, isFollowed, followSource, false, anchorDialogListener);
            if (dialog != null) {
                dialog.show();
            }
        }
    }

    @Override
    protected final void onStatusListUpdate(List<Object> datas) {
    }

    @Override
    public final Rect getVcallViewRect(String rectName) {
        return null;
    }

    @Override
    public final void onKeyboardShown() {
    }

    @Override
    public final void onKeyboardHidden() {
    }
}
