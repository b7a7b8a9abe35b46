/*
 * Adds anchor-follow handling, the anchor profile dialog and SDK callback wiring to the audio chat
 * fragment base for live and replay viewing. Follow state reaches the screen by three paths, a
 * server fetch in refreshFollowState, FollowItemValue events and the toggle request in
 * toggleFollow, and all of them end in updateFollowState, which applies the state on the main
 * handler. The openDialogSlots bitmask is shared state: opening the anchor dialog sets slot 2, the
 * dialog callback's close clears it, and the follow-view hiding runnable does nothing while it is
 * set. Slide-and-hide animations all go through the single followAnimator field, and onDestroy
 * ends it and removes the posted tasks.
 */
package com.torrovex.cmvideo.chat.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.livesdk.ChatFraSdk;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.PushTipManager;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AccountReportUtil;
import com.cmcm.user.account.AnchorFriend;
import com.cmcm.user.adapter.FollowItemValue;
import com.cmcm.user.dialog.AnchorBaseDialog;
import com.cmcm.user.dialog.AnchorDialog;
import com.cmcm.user.dialog.AnchorDialogQueryManager;
import com.cmcm.user.dialog.FollowCommonManager;
import com.cmcm.view.PressAlphaImageView;
import com.torrovex.cmvideo.chat.util.VideoTopicUtil;
import com.torrovex.cmvideo.chat.vcall.GetPositionMessage;
import com.calvatra.immsgmodel.JoinChatroomMsgContent;

import de.greenrobot.event.EventBus;

/**
 * Represents a live chat fragment. Extends the base fragment class to implement live stream functionality.
 */
public abstract class ChatFraCM extends ChatFraAudioBase
        implements IShowEndLiveInterface, IShowPlayerLoadingInterface {

    /**
     * Stays true until the first follow notification is posted from toggleFollow, so that
     * notification goes out at most once per fragment instance.
     */
    protected boolean firstFollowNotified = true;
    /**
     * Same one-shot guard as firstFollowNotified, but for the unfollow notification.
     */
    protected boolean unfollowNotified = true;
    protected ChatFraSdk.ChatFraCMCallBack chatCallBack;
    protected ChatFraSdk.ChatRoomMsgListener chatRoomMsgListener;
    protected ChatFraSdk.ChatFraCMForwardIntent forwardIntent;
    protected PressAlphaImageView followButton;
    protected TextView followText;
    protected ValueAnimator followAnimator;
    /**
     * Handles the anchor dialog's buttons, the target id it reports, and its close, which clears
     * the open-dialog bit that onAnchorDialogShown set.
     */
    protected AnchorBaseDialog.Callback dialogCallback = new AnchorBaseDialog.Callback() {
        @Override
        public final void onButtonClick(AnchorBaseDialog.AnchorDialogType anchorDialogType, AnchorBaseDialog.AnchorButtonType anchorButtonType) {
            // Clicks that arrive after the fragment is gone are dropped, because opening a profile
            // needs hostActivity.
            if (!ChatFraCM.this.isFragmentAlive()) {
                return;
            }
            if (anchorDialogType != null && anchorDialogType == AnchorBaseDialog.AnchorDialogType.AUDIENCE) {
                if (anchorButtonType != null && anchorButtonType == AnchorBaseDialog.AnchorButtonType.PROFILE) {
                    // The profile opened is the video owner's when videoInfo is known, otherwise
                    // anchorId's; it is opened as visible unless videoInfo marks the profile
                    // hidden.
                    CalvaTraClient.getInstance().liveInterface.openProfile(hostActivity, videoInfo != null ? videoInfo.userId : anchorId, 0, videoInfo == null || !videoInfo.isProfileHidden);
                }
            }
        }

        @Override
        public final String getTargetId() {
            // A replay reports its video id as text, for example vid 123 gives "123"; live viewing
            // always reports "0". In replay mode videoInfo must be non-null.
            return isReplayMode() ? ("" + videoInfo.vid) : "0";
        }

        @Override
        public final void onDialogClosed() {
            updateDialogState(2, false);
        }
    };
    /**
     * When set, the next toggleFollow sends the alternative follow report once and clears the
     * flag.
     */
    public boolean followReportPending = false;
    protected ChatFraCM.AnimateViewTask hideFollowButtonTask = new ChatFraCM.AnimateViewTask();
    /**
     * Slides the follow text and follow button out, unless the anchor dialog is open. It first
     * removes any other pending posts of itself, so only this run takes effect. updateFollowState
     * also cancels it once the viewer follows.
     */
    private Runnable hideFollowButtonRunnable = new Runnable() {
        @Override
        public final void run() {
            mainHandler.removeCallbacks(hideFollowButtonRunnable);
            if (shouldKeepFollowViews()) {
                return;
            }
            animateViewIn(followText);
            if (followButton != null) {
                animateViewIn(followButton);
            }
        }
    };
    private PushTipManager pushTipManager;
    /**
     * One bit per dialog slot that is open now; slot 2 is the anchor dialog.
     */
    private int openDialogSlots;
    private boolean playerLoading;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The push-tip helper is created here and used when a follow is added from the anchor
        // dialog.
        pushTipManager = new PushTipManager(2);
    }

    /** Replays are watched through ChatFraReplay; every other watching fragment is live. */
    protected final boolean isReplayMode() {
        return this instanceof ChatFraReplay;
    }

    public boolean isChatAvailable() {
        return true;
    }

    public void onScreenOrientationChanged(boolean isLandscape) {
    }

    @Override
    public void onGroupAudioOperMsg(GroupAudioOperMsgContent msgContent) {
        if (vcallControl != null) {
            vcallControl.handleOperMsg(msgContent);
        }
    }

    protected final void refreshFollowState(){
        // The label is reset to the plain follow text before the asynchronous fetch, which may
        // later change the follow state.
        if(followText != null){
            followText.setText(R.string.follow);
        }
        if (anchorQueryManager != null) {
            anchorQueryManager.fetchUserInfo(anchorId, new AnchorDialogQueryManager.UserInfoCallBack() {
                @Override
                public void onSuccess(Object obj) {
                    if (obj != null && obj instanceof AnchorFriend) {
                        AnchorFriend anchorFriend = (AnchorFriend) obj;
                        // A successful fetch also replaces hostInfo with the fetched account.
                        hostInfo = anchorFriend.accountInfo;
                        // Only ship 1 counts as followed; any other value is treated as
                        // not following.
                        final boolean followed = anchorFriend.ship == 1;
                        // Passing true lets updateFollowState show the follow tip on a live stream
                        // the viewer does not follow.
                        updateFollowState(followed, true);
                    }
                }

                @Override
                public void onFailure() {
                    // On failure only a toast is shown; the follow state is left as it was.
                    ToastUtils.showResId(hostActivity,R.string.operate_failed,Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Updates follow state when a follow item of the current anchor changes
     */
    public void onEventMainThread(FollowItemValue followItemValue) {
        // Without an anchor id no item can match, so the event is ignored.
        if (followItemValue == null || TextUtils.isEmpty(anchorId)) {
            return;
        }

        if (TextUtils.equals(anchorId, followItemValue.userId)) {
            // refreshVideo is false here, so an event from elsewhere updates the button but never
            // shows the follow tip.
            updateFollowState(followItemValue.selected, false);
        }
    }

    /**
     * Shows user information dialog
     */
    public final void showFollowDialog(boolean showFansGroup, AccountInfo accountInfo) {
        createFollowDialog(null, showFansGroup, accountInfo);
    }

    /**
     * Shows follow dialog with callback listeners
     */
    public final void showFollowDialogWithCallback(FollowDialogCallback callback) {
        createFollowDialog(callback, false, null);
    }

    /**
     * The callback may be null, as from showFollowDialog. videoInfo is dereferenced without a
     * check, so it must be set before a dialog is requested.
     */
    private void createFollowDialog(final FollowDialogCallback callback, boolean showFansGroup, AccountInfo accountInfo) {
        if (anchorDialog != null) {
            // Any dialog already showing is dismissed first, so at most one anchor dialog is held
            // at a time.
            anchorDialog.dismiss();
        }
        anchorDialog = (AnchorDialog) CalvaTraClient.getInstance().liveInterface.createAnchorDialog(hostActivity, dialogCallback);
        // -1 means the source is unknown; only CMVideoPlayerActivity supplies a real source type.
        int sourceType = -1;
        if (getActivity() instanceof CMVideoPlayerActivity) {
            sourceType = ((CMVideoPlayerActivity) getActivity()).sourceType;
        }
        if (anchorDialog != null) {
            // When the logged-in user owns the video, no anchor dialog listener is passed, so
            // viewers of their own stream get none of its listener callbacks.
            Dialog dialog = anchorDialog.buildDialog(anchorQueryManager, videoInfo.userId, videoInfo.uname, videoInfo.uface, false, dialogCallback, videoInfo, accountInfo, sourceType, showFansGroup, TextUtils.equals(videoInfo.userId, AccountManager.getInstance().getUserId()) ? null : anchorDialogListener);
            if (dialog != null) {
                anchorDialog.setFollowStatusCallback(new AnchorBaseDialog.FollowStatusCallback() {
                    @Override
                    public void onFollowChanged(String userId, boolean added) {
                        if (callback != null) {
                            callback.onFollowChanged(added);
                        }
                        // Only adding a follow shows the push tip; removing one only informs the
                        // optional callback.
                        if (added && pushTipManager != null) {
                            pushTipManager.showTip(hostActivity);
                        }
                    }
                });
                anchorDialog.setDismissListener(new AnchorBaseDialog.DismissListener() {

                    @Override
                    public void onDismiss() {
                        if (callback != null) {
                            callback.onDialogDismissed();
                        }

                    }
                });
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onDialogShown();
                        }
                    }
                });
                dialog.show();

                // Slot 2 is marked open only after show(), so hideFollowButtonRunnable keeps the
                // follow views while this dialog is up.
                onAnchorDialogShown(videoInfo.userId);

            }
        }
    }

    /**
     * Provides access to dialog callback
     */
    public final AnchorBaseDialog.Callback getDialogCallback() {
        return dialogCallback;
    }

    public void onPlayerReset() {
    }

    public final void showPlayerLoading() {
        setPlayerLoading(true);
    }

    protected void setPlayerLoading(boolean loading) {
        // isLoading reports the value last stored here; showPlayerLoading stores true.
        playerLoading = loading;
    }

    @Override
    public boolean isLoading() {
        return playerLoading;
    }

    /**
     * Sets or clears one bit of openDialogSlots. Because Java masks int shift counts to five bits,
     * slot must stay in 0..31, or it would alias a lower slot.
     */
    protected final void updateDialogState(int slot, boolean open) {
        if (open) {
            openDialogSlots |= 1 << slot;
        } else {
            openDialogSlots &= ~(1 << slot);
        }
    }

    /** The follow views stay while the anchor dialog (slot 2) is open. */
    protected boolean shouldKeepFollowViews() {
        // True when bit value 4 is set; other slots do not affect the result.
        return (openDialogSlots & (1 << 2)) != 0;
    }

    protected void onAnchorDialogShown(String userId) {
        updateDialogState(2, true);
    }

    /**
     * Registers chat callback
     */
    @Override
    public final void setChatCallBack(ChatFraSdk.ChatFraCMCallBack chatCallBack) {
        this.chatCallBack = chatCallBack;
    }

    /**
     * Sets the listener for chat room messages
     */
    @Override
    public final void setChatRoomMsgListener(ChatFraSdk.ChatRoomMsgListener chatRoomMsgListener) {
        this.chatRoomMsgListener = chatRoomMsgListener;
    }

    @Override
    public void setPlayerFraDelegate(ChatFraSdk.CMVideoPlayerFraDelegate cmVideoPlayerFraDelegate) {

    }

    /**
     * Sets the forward intent callback
     */
    @Override
    public final void setForwardIntent(ChatFraSdk.ChatFraCMForwardIntent forwardIntent) {
        this.forwardIntent = forwardIntent;
    }

    public boolean isEndLiveEnabled() {
        return true;
    }

    /**
     * The work is posted to mainHandler, so callers on any thread get the views updated on the
     * main thread, and isFollowed changes only when the posted task runs.
     */
    protected final void updateFollowState(final boolean followState, final boolean refreshVideo) {
        mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (isFollowed != followState) isFollowed = followState;
                // The follow tip appears only for ChatFraWatchLive, only when not following, only
                // when the caller asked for it, and only while the stream has not ended.
                if (!isFollowed && (ChatFraCM.this instanceof ChatFraWatchLive) && refreshVideo && videoInfo != null && !videoInfo.isStatusEnded()) {
                    ((ChatFraWatchLive) ChatFraCM.this).showFollowTip();
                }
                if (videoInfo == null) {
                    return;
                }
                // Replays and layouts without a follow button use hostFollowView instead of
                // followButton.
                if (followButton == null || isReplayMode()) {
                    // show the follow entry only while not following
                    if (hostFollowView != null) {
                        hostFollowView.setVisibility(isFollowed ? View.GONE : View.VISIBLE);
                    } else {
                        new StringBuilder(" ").append(isFollowed);
                    }
                } else {
                    // The add-follow icon is shown only when not following and the video is not
                    // the viewer's own; otherwise the fans-group icon is shown.
                    if (!isFollowed && !TextUtils.equals(videoInfo.userId, AccountManager.getInstance().getUserId())) {
                        followButton.setImageResource(R.drawable.follow_add_ico);
                        followButton.setVisibility(View.VISIBLE);
                    } else {
                        followButton.setImageResource(R.drawable.fansgroup_entry_round);
                        followButton.setVisibility(View.VISIBLE);
                        // Once following, or on one's own stream, the pending hide of the follow
                        // views is cancelled so the fans-group entry stays.
                        mainHandler.removeCallbacks(hideFollowButtonRunnable);
                    }
                }
            }
        });
    }

    protected void toggleFollow() {
        if (AccountManager.getInstance().isLoggedIn()) {
            // The target id is the video id as text, or "0" when no video is loaded.
            String targetId = (videoInfo != null) ? ("" + videoInfo.vid) : "0";
            if (followReportPending) {
                followReportPending = false;
                AccountReportUtil.reportFollowWithSource(2, 16, anchorId, AccountManager.getInstance().getUserId());
            } else {
                AccountReportUtil.reportFollowFromSource(1, anchorId, targetId);
            }

            // The request asks for the opposite of the current isFollowed; the server's resulting
            // state, not the requested one, is what gets applied.
            FollowCommonManager.followUserWithDetails(anchorId, !isFollowed, 0, 1, followSource, new FollowCommonManager.FollowCommonCallBack() {
                @Override
                public void onSuccess(Object obj, boolean followState) {

                    updateFollowState(followState, false);

                    // Each of the follow and unfollow notifications is posted at most once per
                    // fragment and only while connected; later toggles are not announced.
                    if (isConnected() && followState && firstFollowNotified) {
                        IMStateMachine.FollowBoZhuNotication notication = new IMStateMachine.FollowBoZhuNotication(followState, anchorId, anchorNickname);
                        EventBus.getDefault().post(notication);
                        firstFollowNotified = false;
                    }

                    if (isConnected() && !followState && unfollowNotified) {
                        IMStateMachine.FollowBoZhuNotication notication = new IMStateMachine.FollowBoZhuNotication(followState, anchorId, anchorNickname);
                        EventBus.getDefault().post(notication);
                        unfollowNotified = false;
                    }

                    // After a successful follow on a live stream, further handling is posted to
                    // the live fragment's own handler.
                    if (followState && (ChatFraCM.this instanceof ChatFraWatchLive)) {
                        ChatFraWatchLive watchLive = (ChatFraWatchLive) ChatFraCM.this;
                        watchLive.mainHandler.post(new ChatFraWatchLiveClosure63(watchLive));
                    }
                }

                // Errors leave isFollowed and the views unchanged.
                @Override
                public void onError() {
                }
            });
        } else {
            // not logged in: open the login flow
            ApplicationDelegate.getInstance().startLogin(ApplicationDelegate.getContext(), 2, 4);
        }
    }

    protected void updateTopicBar() {
        // Views are touched only while the fragment is attached and the topic view exists.
        if (isDetached() || !isAdded() || topicView == null) {
            return;
        }
        // An empty topic text leaves the previous text and background in place.
        if (!TextUtils.isEmpty(topicText)) {
            topicView.setText(topicText);
            Drawable topicColor = VideoTopicUtil.getTopicColor(topicType);
            topicView.setBackground(topicColor);
        }
    }

    /**
     * Slides the view in and hides it when the animation ends
     */
    protected final void animateViewIn(View dstView) {
        // A null view falls back to topicView, which is how AnimateViewTask behaves when it has no
        // pending view.
        if (dstView == null) {
            dstView = topicView;
        }
        final View targetView =dstView;
        // Ending the running animator jumps it to its final value and fires its end listener, so
        // the previous view is hidden before a new animation starts.
        if (followAnimator != null) {
            followAnimator.end();
            followAnimator = null;
        }
        followAnimator = new ValueAnimator();
        followAnimator.setDuration(800L);
        // The animated value ends at the view's measured width, so the view slides right by its
        // own width over 800 ms.
        followAnimator.setIntValues(dstView.getMeasuredWidth());
        followAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                if (false) {
                    targetView.setTranslationX(targetView.getMeasuredWidth() - value);
                } else {
                    targetView.setTranslationX(value);
                }
            }
        });
        followAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

                // The view is made visible at the start so the slide can be seen even if it was
                // hidden.
                targetView.setVisibility(View.VISIBLE);

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                if (false) {
                    hideFollowButtonTask.pendingView = targetView;
                    mainHandler.postDelayed(hideFollowButtonTask, 8000);
                } else {
                    // At the end the view is set to GONE.
                    targetView.setVisibility(View.GONE);
                }

                // Listeners are removed so a later end() on this same animator, from the next call
                // or onDestroy, cannot hide the view again.
                followAnimator.removeAllListeners();
                followAnimator.removeAllUpdateListeners();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        followAnimator.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ending rather than only dropping the animator runs its end listener, so an animating
        // view finishes hidden.
        if (followAnimator != null) {
            followAnimator.end();
            followAnimator = null;
        }
        // Both posted tasks hold this fragment's views, so they are removed before the fragment
        // goes away.
        mainHandler.removeCallbacks(hideFollowButtonTask);
        mainHandler.removeCallbacks(hideFollowButtonRunnable);
    }

    @Override
    public void onGetPositionResult(int i, GetPositionMessage.Result result) {
    }

    @Override
    protected final void handleJoinChatroom(JoinChatroomMsgContent joinChatroomMsgContent, boolean initRoom, boolean fromMsgInfo) {
        super.handleJoinChatroom(joinChatroomMsgContent, initRoom, fromMsgInfo);
        // Only the first join of the room is forwarded to the listener, not joins rebuilt from
        // message info.
        if (this.chatRoomMsgListener != null && initRoom && !fromMsgInfo) {
            this.chatRoomMsgListener.onChatroomJoined(joinChatroomMsgContent);
        }
    }

    /**
     * Receives follow changes and show and dismiss events from a dialog opened through
     * showFollowDialogWithCallback.
     */
    interface FollowDialogCallback {
        void onFollowChanged(boolean isFollow);

        void onDialogDismissed();

        void onDialogShown();
    }


    /**
     * Runnable that animates pendingView; it is cleared after each run, so a rerun without a new
     * view animates topicView.
     */
    final class AnimateViewTask implements Runnable {
        public View pendingView;

        private AnimateViewTask() {
        }

        @Override
        public final void run() {
            animateViewIn(pendingView);
            pendingView = null;
        }
    }


}
