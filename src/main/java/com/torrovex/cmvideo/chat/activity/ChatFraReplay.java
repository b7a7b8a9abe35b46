/*
 * Chat overlay fragment for a replayed video. It inflates the replay layout once and wires up the
 * playback controls, like and comment counters, danmaku, chests, gift animations and guard info,
 * then loads the video's feed record. Player positions reach the progress text and seek bar
 * through onPositionUpdated, and a finished user drag goes back to the player through
 * onStopTrackingTouch. feedCallback receives the feed record requested by initDataViews; it fills
 * the counters and like icons and may open the comment/like fragment. A stateSaved flag, kept
 * across lifecycle callbacks, stops the recharge dialog from being shown after state has been
 * saved.
 */
package com.torrovex.cmvideo.chat.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.LikePresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.util.DynamicUtil;
import com.cmcm.dynamic.view.fragment.CommentLikeFragment;
import com.cmcm.kewlplayer.KewlPlayerVideoSeekBar;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.ad.view.dialog.RechargeBaseDialogFragment;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.LevelUpDialogsManager;
import com.cmcm.user.dialog.ReportDialog;
import com.cmcm.user.guardin.NewGuardManager;
import com.cmcm.util.CMSVideoShotUploader;
import com.cmcm.util.UserUtils;
import com.torrovex.cmvideo.chat.ChestManager;
import com.torrovex.cmvideo.chat.DanmakuManager;
import com.torrovex.cmvideo.chat.giftanim.GiftAnimator;
import com.torrovex.cmvideo.chat.msgcontent.DanmakuMsgContent;
import com.torrovex.cmvideo.chat.util.FlashEnterMgr;

public class ChatFraReplay extends ChatFraCommon implements DanmakuManager.IDanmakuOnClickListener,
        NewGuardManager.GuardCallback {

    private static final String TAG = "ChatFraReplay";
    /**
     * Non-null only between initViews showing the dialog and its dismissal. While it is set,
     * onResume and onActivityResult forward to it.
     */
    private RechargeBaseDialogFragment rechargeDialog = null;
    /**
     * Set to true in onSaveInstanceState and cleared in onStart, onResume and onActivityResult.
     * initViews reads it, because DialogFragment.show commits a fragment transaction, and a commit
     * after state has been saved throws IllegalStateException.
     */
    private boolean stateSaved = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept in rootLayout and reused when the view is created again, so
        // inflation and initChatScroll run only the first time. Passing false for attachToRoot
        // leaves attaching to the fragment framework.
        if (rootLayout == null) {
            rootView = rootLayout = (CustomFrameLayout) inflater.inflate(R.layout.chat_fra_replay, container, false);
            initChatScroll();
        }
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The room is the replay of the video's host.
        roomInfo = videoInfo.vid;
        // onAnchorChanged must run before requestGuardInfo further down, because it sets anchorId
        // from videoInfo.
        onAnchorChanged();
        setupCommandViews(rootLayout, false, this);
        commandLayout.setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.chat_command_layout2).setVisibility(View.VISIBLE);
        playbackImageView = (ImageView) rootLayout.findViewById(R.id.video_playback_image_view);
        progressSeekBar = (KewlPlayerVideoSeekBar) rootLayout.findViewById(R.id.seekbar_video_progress);
        progressTextView = (TextView) rootLayout.findViewById(R.id.video_playback_progress_txt);
        commentsContainer = (FrameLayout) rootLayout.findViewById(R.id.ll_comments_parent);
        likesCountView = (TextView) rootLayout.findViewById(R.id.tv_comments_num);
        commentsCountView = (TextView) rootLayout.findViewById(R.id.tv_likes_num);
        commentButton = (ImageView) rootLayout.findViewById(R.id.iv_comment);
        likeButton = (ImageView) rootLayout.findViewById(R.id.iv_praise);
        likeButton.setOnClickListener(this);
        shareIconView = (ImageView) rootLayout.findViewById(R.id.chat_share_command);
        shareIconView.setOnClickListener(this);
        playbackImageView.setOnClickListener(this);
        progressSeekBar.setOnSeekBarChangeListener(this);
        likesCountView.setOnClickListener(this);
        commentsCountView.setOnClickListener(this);
        commentButton.setOnClickListener(this);

        levelUpManager = new LevelUpDialogsManager(getActivity(), levelUpSource, null);
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }

        // init danmakuManager
        if (isChatAvailable()) {
            danmakuContainer = (ViewGroup) rootLayout.findViewById(R.id.danmaku_container);
            danmakuManager = new DanmakuManager(getActivity(), danmakuContainer, uiHandler);
            danmakuManager.clickListener = this;
            danmakuManager.start();
        }

        // setup flashEnterMgr
        flashEnterMgr = new FlashEnterMgr();
        flashEnterMgr.listener = this.enterListener;
        lv60JoinContainer = (FrameLayout) rootLayout.findViewById(R.id.lv60_join_container);
        enterContainer = (FrameLayout) rootLayout.findViewById(R.id.enter_container);

        chestLayout = (FrameLayout) rootLayout.findViewById(R.id.chest_layout);
        // roomInfo must already hold the video id at this point, because the chest manager is
        // built with that value.
        chestManager = new ChestManager(activity, chestListener, uiHandler, roomInfo, false);
        chestManager.start();

        refreshBanner();

        setupChatBars(rootLayout, false);
        giftEffectManager = new GiftAnimator(getActivity(), (ViewGroup) rootLayout.findViewById(R.id.engine_anim_container), this);

        guardManager = new NewGuardManager();
        guardManager.callback = this;
        // The results come back through onGuardCountChanged, since this fragment is the guard
        // callback.
        guardManager.requestGuardInfo(anchorId, roomInfo, null);

        loadExtraData();
    }

    /** The bar under the chat: the comment bar that viewers use, shown and hidden by setFloatingBarVisible. */
    private void setupChatBars(ViewGroup root, boolean isAnchor) {
        floatingBar = root.findViewById(R.id.layout_bottom);
        if (floatingBar != null) {
            floatingBar.setVisibility(isAnchor ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved = true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        stateSaved = false;

        if (rechargeDialog != null) {
            rechargeDialog.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        stateSaved = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved = false;

        if (anchorDialogHelper != null) {
            anchorDialogHelper.dismiss();
        }

        if (rechargeDialog != null) {
            rechargeDialog.resetRechargeView();
        }
    }

    /**
     * Shows the recharge dialog and, when canRotateScreen allows, first fixes the screen
     * orientation: an orientationMode of 1 becomes landscape, and any other value becomes
     * portrait. Nothing at all happens after state has been saved. Calling it again while a dialog
     * is showing replaces rechargeDialog with the new dialog.
     */
    public final void initViews() {
        if (stateSaved) {
            return;
        }

        if (canRotateScreen()) {
            if (orientationMode == 1) {
                orientationMode = landscapeOrientation;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                orientationMode = portraitOrientation;
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        // The vcall view stays hidden while the recharge dialog is up and shows again when it is
        // dismissed. Dismissal also drops the reference, so onResume and onActivityResult stop
        // forwarding to it.
        setVcallVisible(false);
        rechargeDialog = CalvaTraClient.getInstance().liveInterface.createRechargeDialog(
            0, "直播回放");
        rechargeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                setVcallVisible(true);
                rechargeDialog = null;
            }
        });
        rechargeDialog.show(getChildFragmentManager(), TAG);
    }

    @Override
    public final void handleRecharge(int source, String extra) {
        // Posts the work to uiHandler, so initViews runs later on that handler's thread and not
        // inside the caller. The source and extra arguments are not used.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                initViews();
            }
        });
    }

    @Override
    final public void setShareIconVisible(boolean show) {
        super.setShareIconVisible(show);
        if (playbackImageView != null) {
            playbackImageView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (progressSeekBar != null)
            progressSeekBar.setVisibility(show ? View.GONE : View.VISIBLE);
        if (progressTextView != null)
            progressTextView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    final public void initDataViews() {
        // Without a video id no request is made, and the counters keep whatever they showed
        // before.
        if (videoInfo == null || TextUtils.isEmpty(videoInfo.vid)) {
            return;
        }

        feedPresenter.loadFeedInfo(AccountManager.getInstance().getUserId(), videoInfo.vid, "", "REPLAY", feedCallback);
    }


    @Override
    public final void onFrameChange(int frameCount) {
        if (!isChatAvailable()) {
            return;
        }

        // The text is built as the localized label, a space and the formatted count. When chat is
        // unavailable the text is left unchanged.
        likesCountView.setText(getResources().getString(R.string.comments) + " " + UserUtils.formatCount(frameCount));
    }

    @Override
    public final void onShareStateChange(int shareCount) {
        if (!isChatAvailable()) {
            return;
        }

        commentsCountView.setText(getResources().getString(R.string.likes) + " " + UserUtils.formatCount(shareCount));
    }

    @Override
    protected final void showReportDialog() {
        // This is the first step of reporting. A result of 1 from the tip dialog opens the reason
        // dialog in resetShareState. Any other result ends the flow.
        Dialog dialog = DialogSdkUtil.createReportTipDialog(getActivity(), new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object data) {
                if (result == 1) {
                    resetShareState();
                }
            }
        });

        // The show and dismiss listeners let barsListener react while a dialog covers the screen.
        // Both are null-checked because barsListener may be unset.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogShown();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogDismissed();
                }
            }
        });

        dialog.show();
    }

    @Override
    protected final void resetShareState() {
        // Opens the report-reason dialog with REASON_SEX. On a result of 1, data is cast to String
        // and used both for the feedback request (type 2) and for reportVideoShot. The screenshot
        // report is sent whatever the feedback request returns.
        Dialog dialog = ReportDialog.newInstance(getActivity(), DialogSdkUtil.REASON_SEX, true, new AsyncActionCallback() {
            @Override
            public void onResult(int result, Object data) {
                if (result != 1) {
                    return;
                }

                NetVideoStatUtils.sendVideoFeedback(videoInfo.vid, AccountManager.getInstance().getUserId(), videoInfo.userId, 2, (String) data, new AsyncActionCallback() {
                    @Override
                    public void onResult(int result, Object data) {
                        if (result == 1) {
                            // The toast is posted to uiHandler, so it is shown on that handler's
                            // thread whichever thread delivers the feedback result.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showResId(ApplicationDelegate.c(), R.string.report_submit, Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    }
                });
                // 视频截图上传记录
                CMSVideoShotUploader.reportVideoShot(videoInfo.userId,(String)data);
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogShown();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (barsListener != null) {
                    barsListener.onDialogDismissed();
                }
            }
        });
        dialog.show();
    }

    @Override
    final public void onVideoInfoChanged(VideoDataInfo videoInfo) {
        // Rebuilds the command views for the new video info after the superclass has stored it.
        // The tip view is shown again in case it was hidden.
        super.onVideoInfoChanged(videoInfo);
        setupCommandViews(rootLayout, false, this);
        if (tipView != null) {
            tipView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    final public void onAnchorChanged() {
        // With a null videoInfo, the previous anchor id, nickname and avatar are kept and
        // refreshAnchorInfo is not called.
        if (videoInfo != null) {
            anchorId = videoInfo.userId;
            anchorNickname = videoInfo.uname;
            anchorAvatar = videoInfo.uface;
            refreshAnchorInfo();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are recorded. Programmatic setProgress calls from onPositionUpdated also
        // reach this method with fromUser false.
        if (seekBar.equals(progressSeekBar) && fromUser) {
            scrollOffsetX = progress;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when every condition holds: the bar is the progress bar, a drag offset has
        // been recorded, playback is enabled, and the player exists with a positive duration. The
        // seek position scales the offset to the duration. For example, a duration of 200,000 ms,
        // an offset of 500 and a max of 1000 give 100,000 ms. The cast to long before multiplying
        // keeps the product from overflowing int.
        if (seekBar.equals(progressSeekBar) && scrollOffsetX >= 0 && playbackEnabled && mediaPlayer != null && mediaPlayer.getDuration() > 0) {
            long seekPos = ( long) mediaPlayer.getDuration() * (long)scrollOffsetX / seekBar.getMax();
            mediaPlayer.seekTo((int) seekPos);
        }
    }

    @Override
    public final void onPositionUpdated(int pos, int duration) {
        super.onPositionUpdated(pos, duration);

        // Does nothing while isPlayerVisible is true. Negative positions or durations are ignored
        // as well.
        if(isPlayerVisible()) {
            return;
        }
        if (pos >= 0 && duration >= 0) {
            // The current position is stored in scrollOffsetY, separate from scrollOffsetX, which
            // holds the user's drag offset.
            scrollOffsetY = pos;
            if (progressTextView != null) {
                String info = String.format("%s / %s", formatTime(pos), formatTime(duration));
                progressTextView.setText(info);
            }

            if (progressSeekBar != null && videoInfo != null) {
                int progress = 0;
                if (duration > 0) {
                    // Long arithmetic: pos * max is computed in long before dividing. Example: a pos of
                    // 30,000 ms, a max of 1000 and a duration of 120,000 ms give a progress of
                    // 250. A zero duration leaves the bar at 0.
                    progress = (int) ((long) pos * progressSeekBar.getMax() / duration);
                }
                progressSeekBar.setProgress(progress);
            }
        }
    }


    @Override
    public final void resumePlayback() {
        // setBarsVisible(true) restarts the player if it is not already playing. It is skipped
        // when there is no video info.
        if (videoInfo != null) {
            setBarsVisible(true);
        }
        super.resumePlayback();
    }

    @Override
    protected final void openCommentPanel() {
        // setBarsVisible(false) pauses the player if it is playing and can pause, before the
        // superclass opens the panel.
        setBarsVisible(false);
        super.openCommentPanel();
    }

    @Override
    protected final void handleMotionEvent(MotionEvent event) {
        // The gesture detector sees each event before the superclass's handling runs.
        gestureDetector.onTouchEvent(event);
        super.handleMotionEvent(event);
    }

    @Override
    protected final void setLikedState(boolean liked) {
        // Updates the overlay like button and the bottom layout's praise button together, so both
        // show the same state. The drawables are the same ones feedCallback uses.
        if (liked) {
            likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
        } else {
            likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
            bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
        }
    }

    @Override
    public final void setBarsVisible(boolean visible) {
        // Despite the name, this method controls playback. true starts the player when it is not
        // playing, and false pauses it when it is playing and can pause. It does nothing without
        // video info, with playback disabled, or without a player.
        if (videoInfo == null || !playbackEnabled || mediaPlayer == null) {
            return;
        }

        if (visible && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        } else if (!visible && mediaPlayer.isPlaying() && mediaPlayer.canPause()) {
            mediaPlayer.pause();
        }
    }

    /**
     * 请求到FeedBo的callback方法
     */
    AsyncActionCallback feedCallback = new AsyncActionCallback() {
        public final void onResult(int result, Object data) {
            // Only a result of 1 with a non-null FeedBO updates the UI. A result of 1 with null
            // data does nothing, and any other result shows an error toast.
            if (result == 1) {
                feedData = (FeedBO) data;
                if(feedData != null) {
                    uiHandler.post(new Runnable() {
                        public final void run() {
                            // The posted runnable checks again, because chat availability or the
                            // video may have changed by the time it runs.
                            if (!isChatAvailable()) {
                                return;
                            }

                            if (videoInfo == null) {
                                return;
                            }

                            // The like presenter is created from the first feed record received
                            // and is not replaced by later ones.
                            if (likePresenter == null) {
                                likePresenter = new LikePresenter(feedData);
                            }

                            // The feed's expireTime is cast to int and shown in commentsCountView;
                            // sortTime is shown in likesCountView.
                            onShareStateChange((int) feedData.expireTime);
                            onFrameChange((int) feedData.sortTime);

                            if (feedData.liked) {
                                likeButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_liked_personal_icon);
                            } else {
                                likeButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                                bottomLayout.praiseButton.setBackgroundResource(R.drawable.feed_like_follow_icon);
                            }

                            // The comment/like fragment is built once. Later feed results only
                            // refresh the counters and icons.
                            if (commentLikeFragment != null || !isChatAvailable()) {
                                return;
                            }

                            // dynamicCommentLike selects the fragment's arguments and the value
                            // reported to reportProfileInsClick: 2 gives (2, 0) and reports 1, 1
                            // gives (2, 1) and reports 1, 3 gives (2, 2) and reports 2, and any
                            // other value uses the default fragment and reports 0.
                            if (dynamicCommentLike == 2) {
                                commentLikeFragment = CommentLikeFragment.newInstance(feedData, 2, 0);
                                DynamicUtil.reportProfileInsClick(feedData.feedId, 1, 3);
                            } else if (dynamicCommentLike == 1) {
                                commentLikeFragment = CommentLikeFragment.newInstance(feedData, 2, 1);
                                DynamicUtil.reportProfileInsClick(feedData.feedId, 1, 3);
                            } else if (dynamicCommentLike == 3) {
                                commentLikeFragment = CommentLikeFragment.newInstance(feedData, 2, 2);
                                DynamicUtil.reportProfileInsClick(feedData.feedId, 2, 3);
                            } else {
                                commentLikeFragment = CommentLikeFragment.newInstance(feedData);
                                DynamicUtil.reportProfileInsClick(feedData.feedId, 0, 3);
                            }
                            commentLikeFragment.setBottomLayout(bottomLayout);
                            // A non-zero dynamicCommentLike turns off swiping and opens the chosen
                            // view at once. 1 simulates a tap on likesCountView, 2 a tap on
                            // commentButton, and 3 calls openCommentTab(1, 200).
                            if (dynamicCommentLike != 0) {
                                if (isChatAvailable()) {
                                    allowSwipeFlag = false;
                                }
                                if (dynamicCommentLike == 1) {
                                    likesCountView.performClick();
                                } else if (dynamicCommentLike == 2) {
                                    commentButton.performClick();
                                } else if (dynamicCommentLike == 3) {
                                    openCommentTab(1, 200);
                                }
                            }
                        }
                    });
                }
            } else {
                // 请求结果不是1则视为数据异常
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showResId(ApplicationDelegate.c(), R.string.cut_video_err, Toast.LENGTH_SHORT);
                    }
                });
            }
        }
    };

    /** A tap on a danmaku opens its sender's card. */
    @Override
    public final void onDanmakuClick(DanmakuMsgContent content) {
        // A null message or one with an empty sender id is ignored. Otherwise the sender's id and
        // nickname are passed to the anchor dialog with false as the second argument.
        if (content == null || TextUtils.isEmpty(content.getUserId())) {
            return;
        }
        showAnchorDialogWithPair(new Pair<>(content.getUserId(), content.getUserNickname()), false);
    }

    /** The guard star shows while the host has any guard. */
    @Override
    public final void onGuardCountChanged(int level1Count, int level2Count) {
        // Does nothing if the view has not been inflated or has no guard star. The star is shown
        // when the two counts add up to more than zero; for example, 0 and 2 show it and 0 and 0
        // hide it.
        View guardStar = rootLayout == null ? null : rootLayout.findViewById(R.id.view_guard_star);
        if (guardStar != null) {
            guardStar.setVisibility(level1Count + level2Count > 0 ? View.VISIBLE : View.GONE);
        }
    }
}
