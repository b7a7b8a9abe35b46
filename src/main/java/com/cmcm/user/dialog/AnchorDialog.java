package com.cmcm.user.dialog;

// The user card dialog (follow, admin, forbid, block, report, guard and fans group rows).

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.user.account.AccountActionSdkUtil;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.admin.AdminManager;
import com.cmcm.user.admin.dialog.AdminManageDialog;
import com.cmcm.user.fansgroup.FansGroupInfoActivity;
import com.cmcm.user.guardin.GuardStarView;
import com.cmcm.user.guardin.message.GuardRequest;
import com.cmcm.user.view.LiveDialogFollowButton;
import com.cmcm.view.LowMemImageView;
import com.ixvatra.security.util.MemoryDialog;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import de.greenrobot.event.EventBus;
import com.cmcm.letter.util.BlockadeConfirmInterface;
import com.cm.util.PostALGDataUtil;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.util.UaHelper;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.kotlin.message.ResultListener;
import com.cmcm.user.guardin.message.GuardInfos;
import org.jetbrains.annotations.Nullable;

public class AnchorDialog extends AnchorBaseDialog {
    public Activity activity;
    public Callback callback;
    public AccountInfo accountInfo;
    public VideoDataInfo videoInfo;
    public String userId;
    public String userName;
    public String ownerId;
    public String videoId;
    public boolean isSelf;
    public boolean isBroadcaster;
    public boolean isAdmin;
    public boolean isBlocked;
    public boolean isFollowing;
    public boolean isInteractive = true;
    public int followSource;
    public LiveDialogFollowButton followButton;
    public FollowStatusCallback followStatusCallback;
    public FollowStatusCallback pendingFollowCallback;
    public DismissListener dismissListener;
    public OnReportListener reportListener;
    // Set by the audio host's room: the card is of a PK opponent, and it was opened in an audio room.
    public boolean isPk;
    public boolean fromAudio;
    public int badgeType;
    public View famLayout;
    public LowMemImageView famIconView;
    public TextView famEntryView;
    public final List<GroupDetailBo> groupList = new ArrayList<>();
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    private View progressView;
    private TextView followerCountView;
    private AdminManageDialog adminDialog;

    // 201: the queried account has arrived (or failed) and the card is bound to it
    public final Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 201) {
                bindAccountInfo();
            }
        }
    };

    /** Posted when a user's card data changed elsewhere, so open cards of that user refresh. */
    public static class AnchorDialogEventBus {
        public String uid;

        public AnchorDialogEventBus(String uid) {
            this.uid = uid;
        }
    }

    public AnchorDialog(Activity activity) {
        this(activity, null);
    }

    public AnchorDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Dialog buildDialog(AnchorDialogQueryManager dialogQueryManager, String userId, String userName, String userAvatar, boolean isRealUser, Callback callback, VideoDataInfo videoDataInfo, AccountInfo accountInfo, int versionType, boolean isGuide, OnAnchorDialogListener onAdminListener) {
        if (callback != null) {
            this.callback = callback;
        }
        this.videoInfo = videoDataInfo;
        if (videoDataInfo != null) {
            this.videoId = videoDataInfo.vid;
            this.ownerId = videoDataInfo.userId;
        }
        this.accountInfo = accountInfo;
        this.isInteractive = !isGuide;
        return createDialog(dialogQueryManager, userId, videoId, ownerId, userName, userAvatar, false, isRealUser, false, "", videoDataInfo != null, onAdminListener);
    }

    @Override
    public Dialog createDialog(AnchorDialogQueryManager dialogQueryManager, String userId, String videoId, String ownerId, String userName, String avatar, boolean isHostView, boolean canChat, boolean isFollowed, String source, boolean fromLive, final OnAnchorDialogListener listener) {
        this.userId = userId;
        this.videoId = videoId;
        this.ownerId = ownerId;
        this.userName = userName;
        // isSelf: the viewer is the room's host (block, room-wide forbid, host menu)
        this.isSelf = isHostView;
        this.isFollowing = isFollowed && TextUtils.equals(userId, ownerId);
        boolean isMe = TextUtils.equals(userId, AccountManager.getInstance().getUserId());
        this.isBroadcaster = fromLive;
        this.followSource = fromLive ? 0 : 1;
        dialog = new MemoryDialog(activity, R.style.anchorDialog);
        dialog.setContentView(R.layout.dialog_anchor_card);
        ((TextView) dialog.findViewById(R.id.anchor_name)).setText(userName);
        ((LowMemImageView) dialog.findViewById(R.id.anchor_avatar)).displayImage(avatar, R.drawable.default_icon);
        progressView = dialog.findViewById(R.id.anchor_progress);
        followerCountView = (TextView) dialog.findViewById(R.id.txt_follower_num);
        famLayout = dialog.findViewById(R.id.fam_layout);
        famIconView = (LowMemImageView) dialog.findViewById(R.id.fam_icon);
        famEntryView = (TextView) dialog.findViewById(R.id.fam_entry);
        followButton = (LiveDialogFollowButton) dialog.findViewById(R.id.follow_button);
        followButton.setPageType(fromLive ? LiveDialogFollowButton.PageType.AUDIENCE_HOST_CARD : LiveDialogFollowButton.PageType.ANCHOR_CARD);
        followButton.setVisibility(isMe ? View.GONE : View.VISIBLE);
        followButton.setFollowStatus(isFollowing ? LiveDialogFollowButton.FollowStatus.FOLLOWING : LiveDialogFollowButton.FollowStatus.NOT_FOLLOW);
        followButton.setClickable(false);
        followButton.setOnFollowButtonListener(new LiveDialogFollowButton.OnFollowButtonListener() {
            @Override
            public void onFollowClick() {
                follow();
            }

            @Override
            public void onFansGroupClick() {
                AnchorDialog.onFansGroupClick(AnchorDialog.this);
            }
        });
        View manage = dialog.findViewById(R.id.btn_manage);
        manage.setVisibility(isMe || !isInteractive ? View.GONE : View.VISIBLE);
        manage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManageDialog();
            }
        });
        dialog.findViewById(R.id.btn_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showReportDialog();
            }
        });
        // the room's listener opens a private chat with the queried account
        View letter = dialog.findViewById(R.id.btn_letter);
        letter.setVisibility(listener != null && canChat && !isMe ? View.VISIBLE : View.GONE);
        letter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (accountInfo != null && listener.onAccountChecked(accountInfo)) {
                    dismiss();
                }
            }
        });
        if (progressView != null) {
            progressView.setVisibility(View.VISIBLE);
        }
        if (accountInfo != null && TextUtils.equals(accountInfo.userId, userId)) {
            messageHandler.sendEmptyMessage(201);
        } else {
            AccountActionSdkUtil.sendAnchorInfoQuery(userId, dialogQueryManager != null ? dialogQueryManager.requestTag : "", new AnchorInfoCallback(this), dialogQueryManager != null ? dialogQueryManager.sourceTag : source);
        }
        AccountActionUtil.queryFollowingList(AccountManager.getInstance().getUserId(), new FollowingListCallback(this));
        GroupPresenter.listCreatedGroups(userId, new CreatedGroupsCallback(this));
        GuardStarView starView = (GuardStarView) dialog.findViewById(R.id.guard_star);
        GuardRequest.INSTANCE.requestGuards(userId, 1, 1, new GuardInfoListener(this, dialog, starView));
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
                if (callback != null) {
                    callback.onDialogClosed();
                }
            }
        });
        return dialog;
    }

    @Override
    public Dialog createSimpleDialog(AnchorDialogQueryManager accountInfoQueryManager, String userId, String videoId, String ownerId, String userName, String avatar, String source) {
        this.isInteractive = false;
        return createDialog(accountInfoQueryManager, userId, videoId, ownerId, userName, avatar, false, true, false, source, false, null);
    }

    // the host's, a guest's or one's own card: name, face and follow state come from the query
    @Override
    public Dialog createOwnerDialog(AnchorDialogQueryManager queryManager, String userId, String videoId, String ownerId, boolean isHostView, boolean canChat, boolean fromLive, OnAnchorDialogListener listener) {
        return createDialog(queryManager, userId, videoId, ownerId, null, null, isHostView, canChat, false, "", fromLive, listener);
    }

    @Override
    public Dialog createFollowDialog(AnchorDialogQueryManager queryManager, String targetId, FollowStatusCallback callback) {
        this.pendingFollowCallback = callback;
        this.isInteractive = false;
        return createDialog(queryManager, targetId, null, null, null, null, false, true, false, "", false, null);
    }

    // fills the card from the queried account; nothing is changed when the query failed
    private void bindAccountInfo() {
        hideProgress(this);
        if (accountInfo == null || dialog == null) {
            return;
        }
        userName = accountInfo.nickname;
        ((TextView) dialog.findViewById(R.id.anchor_name)).setText(accountInfo.nickname);
        ((LowMemImageView) dialog.findViewById(R.id.anchor_avatar)).displayImage(accountInfo.face, R.drawable.default_icon);
        isAdmin = accountInfo.isAdmin == 1;
        isBlocked = accountInfo.blockState == 1;
        if (followerCountView != null) {
            followerCountView.setText(String.valueOf(accountInfo.followerCount));
        }
    }

    private void follow() {
        if (accountInfo == null) {
            return;
        }
        followButton.setClickable(false);
        isFollowing = !isFollowing;
        accountInfo.isPrivate = isFollowing;
        updateFollowCount();
        FollowCommonManager.followUser(userId, isFollowing, new FollowResultCallback(this));
    }

    public void updateFollowCount() {
        if (accountInfo == null) {
            return;
        }
        accountInfo.followerCount = Math.max(0, accountInfo.followerCount + (isFollowing ? 1 : -1));
        if (followerCountView != null) {
            followerCountView.setText(String.valueOf(accountInfo.followerCount));
        }
    }

    private void showManageDialog() {
        adminDialog = new AdminManageDialog(activity, isSelf ? AdminManageDialog.TYPE.ANCHOR : AdminManageDialog.TYPE.ADMIN, isAdmin, isBlocked, false, new AdminMenuClickListener(this));
        adminDialog.show();
    }

    public void showBlockDialog() {
        BlockadeDialog blockadeDialog = new BlockadeDialog(activity, isBlocked);
        blockadeDialog.confirmListener = new BlockConfirmListener(this, !isBlocked);
        blockadeDialog.show();
    }

    public void showReportDialog() {
        ReportDialog.newInstance(activity, DialogSdkUtil.REASON_LANGUAGE, false, new AsyncActionCallback() {
            @Override
            public void onResult(int resultType, Object data) {
                if (resultType == 1) {
                    String reason = (String) data;
                    reported = true;
                    NetVideoStatUtils.sendVideoFeedback(videoId == null ? "" : videoId, AccountManager.getInstance().getUserId(), userId, 6, reason, new ReportResultCallback(AnchorDialog.this, reason));
                }
            }
        }).show();
    }

    @Override
    public void onShow3() {
        if (adminDialog != null && adminDialog.isShowing()) {
            adminDialog.dismiss();
        }
    }

    @Override
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        dismiss();
        uiHandler.removeCallbacksAndMessages(null);
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void setOnReportListener(OnReportListener listener) {
        this.reportListener = listener;
    }

    @Override
    public void setFollowStatusCallback(FollowStatusCallback callback) {
        this.followStatusCallback = callback;
    }

    @Override
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    /** Clears the follow, admin, block and report state an earlier card left, before a new build. */
    public void reset() {
        isFollowing = false;
        isAdmin = false;
        isBlocked = false;
        followed = false;
        reported = false;
    }

    /** The badge the user wears on the card; 0 hides it. */
    public void setBadgeType(int badgeType) {
        this.badgeType = badgeType;
        View badge = dialog == null ? null : dialog.findViewById(R.id.anchor_badge);
        if (badge != null) {
            badge.setVisibility(badgeType > 0 ? View.VISIBLE : View.GONE);
        }
    }

    public static void hideProgress(final AnchorDialog anchorDialog) {
        anchorDialog.uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (anchorDialog.progressView != null) {
                    anchorDialog.progressView.setVisibility(View.GONE);
                }
            }
        });
    }

    public static void finishBlockAction(AnchorDialog anchorDialog) {
        anchorDialog.dismiss();
        if (anchorDialog.callback != null) {
            anchorDialog.callback.onButtonClick(AnchorDialogType.AUDIENCE, AnchorButtonType.BAN);
        }
    }

    public static void addAdmin(final AnchorDialog anchorDialog) {
        AdminManager.addAdmin(anchorDialog.userId, anchorDialog.videoId, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object resultInfo) {
                if (errorCode == 1) {
                    anchorDialog.isAdmin = true;
                }
            }
        });
    }

    public static void removeAdmin(final AnchorDialog anchorDialog) {
        AdminManager.removeAdmin(anchorDialog.userId, anchorDialog.videoId, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object resultInfo) {
                if (errorCode == 1) {
                    anchorDialog.isAdmin = false;
                }
            }
        });
    }

    // ops 1 forbids the user for the whole room when the owner acts, 0 for this live only
    public static void forbidUser(final AnchorDialog anchorDialog, boolean byOwner) {
        AdminManager.forbidSpeak(anchorDialog.userId, anchorDialog.videoId, byOwner ? 1 : 0, new AsyncActionCallback() {
            @Override
            public void onResult(int errorCode, Object resultInfo) {
                if (errorCode == 1 && anchorDialog.callback != null) {
                    anchorDialog.uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            anchorDialog.callback.onButtonClick(AnchorDialogType.ADMIN, AnchorButtonType.BAN);
                        }
                    });
                }
            }
        });
    }

    public static void traceForbidden(int act, String videoId, int kid, int source, String targetId) {
        BaseTracer tracer = new BaseTracerImpl("kewl_forbid_speak");
        tracer.put("act", act);
        tracer.put("liveid", videoId == null ? "" : videoId);
        tracer.put("kid", kid);
        tracer.put("source", source);
        tracer.put("userid2", targetId == null ? "" : targetId);
        tracer.report();
    }

    // the host room writes the report line into its chat through its report listener
    public static void sendReportToChat(AnchorDialog anchorDialog, String reason) {
        if (anchorDialog.reportListener != null) {
            String text = anchorDialog.reportListener.getReportText(AccountManager.getInstance().getUserId());
            if (!TextUtils.isEmpty(text)) {
                ToastUtils.show(anchorDialog.activity, text + " " + reason, 0);
            }
        }
    }

    public static void onFansGroupClick(AnchorDialog anchorDialog) {
        anchorDialog.dismiss();
        FansGroupInfoActivity.Companion.start(anchorDialog.activity, anchorDialog.userId);
    }

    /**
     * Follow result handler: re-enables the follow button and reports the new state once the request
     * settles.
     */
    static final class FollowResultCallback implements FollowCommonManager.FollowCommonCallBack {
        final AnchorDialog dialog;

        FollowResultCallback(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public final void onSuccess(Object resultInfo, final boolean isFormCardLive) {
            // Progress is hidden on the calling thread; everything that touches views is posted to
            // uiHandler.
            AnchorDialog.hideProgress(this.dialog);
            if (this.dialog.accountInfo != null) {
                this.dialog.accountInfo.relation = AccountInfo.resolveErrorCode(this.dialog.accountInfo.relation, this.dialog.accountInfo.isPrivate);
            }
            this.dialog.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    // Only followSource 0 posts chat follow notices, and only when the card came from
                    // a live room.
                    if (dialog.followSource == 0) {
                        // Following the room owner, when not self, gets the owner notice; any other
                        // broadcaster gets the general notice.
                        if (dialog.isBroadcaster && !dialog.isSelf && isFormCardLive && TextUtils.equals(dialog.userId, dialog.ownerId)) {
                            EventBus.getDefault().post(new IMStateMachine.FollowBoZhuNotication(isFormCardLive, dialog.userId, dialog.userName));
                        } else if (dialog.isBroadcaster && isFormCardLive) {
                            EventBus.getDefault().post(new IMStateMachine.FollowOtherNotication(isFormCardLive, dialog.userId, dialog.userName));
                        }
                    }
                    dialog.followButton.setClickable(true);
                    if (dialog.isFollowing) {
                        dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.FOLLOWING);
                    } else {
                        dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.NOT_FOLLOW);
                    }
                    if (dialog.callback != null) {
                        dialog.callback.onButtonClick(null, AnchorBaseDialog.AnchorButtonType.FOLLOW);
                    }
                    if (dialog.pendingFollowCallback != null) {
                        // Receives isFormCardLive rather than isFollowing, unlike followStatusCallback
                        // below.
                        dialog.pendingFollowCallback.onFollowChanged(dialog.userId, isFormCardLive);
                    }
                    if (dialog.followStatusCallback != null) {
                        dialog.followStatusCallback.onFollowChanged(dialog.userId, dialog.isFollowing);
                    }
                }
            });
        }

        @Override
        public final void onError() {
            AnchorDialog.hideProgress(this.dialog);
            this.dialog.uiHandler.post(new Runnable() {
                @Override
                public final void run() {
                    dialog.followButton.setClickable(true);
                    if (dialog.accountInfo != null) {
                        // Flips isFollowing back, so the caller must have flipped it optimistically
                        // before the request; with null accountInfo nothing is reverted.
                        dialog.isFollowing = !dialog.isFollowing;
                        dialog.updateFollowCount();
                        dialog.accountInfo.isPrivate = dialog.isFollowing;
                        if (dialog.followStatusCallback != null) {
                            dialog.followStatusCallback.onFollowChanged(dialog.userId, dialog.isFollowing);
                        }
                    }
                }
            });
        }
    }

    /**
     * Block confirmation: marks the user blocked, finishes the block and reports whether this was a
     * block action.
     */
    static final class BlockConfirmListener implements BlockadeConfirmInterface {
        final AnchorDialog dialog;
        final boolean isBlockAction;

        BlockConfirmListener(AnchorDialog anchorDialog, boolean z) {
            this.dialog = anchorDialog;
            this.isBlockAction = z;
        }

        @Override
        public final void onConfirm() {
            this.dialog.isBlocked = true;
            BaseTracer baseTracer = new BaseTracerImpl("kewl_block_cl");
            baseTracer.set("kid", 2);
            baseTracer.set("click", 1);
            AnchorDialog.finishBlockAction(this.dialog);
            // Second argument is 2 for a block action, 0 otherwise.
            BlockadeDialog.reportBlockAction(5, this.isBlockAction ? 2 : 0, 2);
        }

        @Override
        public final void onCancel() {
        }
    }

    /**
     * "Three privileges" entry click; the click is always reported to the tracking aspect, even when
     * the body throws.
     */
    static class ThreePrivilegesClickListener implements View.OnClickListener {
        // join point used to report the click to the tracking aspect
        private static final JoinPoint.StaticPart onClickJoinPoint;
        final AnchorDialog dialog;

        static {
            Factory factory = new Factory("AnchorDialog.java", ThreePrivilegesClickListener.class);
            onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.user.dialog.AnchorDialog$14", "android.view.View", "v", "", "void"), 1836);
        }

        ThreePrivilegesClickListener(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public void onClick(View view) {
            try {
                JoinPoint point = Factory.makeJP(onClickJoinPoint, this, this, view);
                try {
                    Activity activity = this.dialog.activity;
                    // Does nothing unless a callback exists and the host is a BaseActivity.
                    if (this.dialog.callback != null && activity instanceof BaseActivity) {
                        this.dialog.callback.onDialogClosed();
                        BloodEyeApplication.getInstance().getApplicationContext();
                        UaHelper.getInstance();
                        UaHelper.onThreePrivilegesClickAgain();
                        dialog.onShow3();
                        PostALGDataUtil.postFunctionActive(2005);
                    }
                } finally {
                    ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
                }
            } catch (Throwable thrown) {
                // Rethrows the caught throwable unchanged, checked ones included, without declaring
                // them.
                throw sneakyThrow(thrown);
            }
        }

        // rethrows the original throwable without wrapping it
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Admin menu actions; each one logs a traceForbidden event whose third argument names the action:
     * 3 admin, 2 forbid, 5 block, 6 report, 7 cancel.
     */
    static final class AdminMenuClickListener implements AdminManageDialog.OnComponentClickListener {
        final AnchorDialog dialog;

        AdminMenuClickListener(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public final void onAdminClick() {
            // Toggles: an admin is removed, anyone else is added.
            if (this.dialog.isAdmin) {
                AnchorDialog.removeAdmin(this.dialog);
            } else {
                AnchorDialog.addAdmin(this.dialog);
            }
            AnchorDialog.traceForbidden(1, this.dialog.videoId, 3, 2, this.dialog.userId);
            this.dialog.onShow3();
        }

        @Override
        public final void onForbidClick() {
            AnchorDialog.forbidUser(this.dialog, this.dialog.isSelf);
            this.dialog.onShow3();
            AnchorDialog.traceForbidden(1, this.dialog.videoId, 2, 2, this.dialog.userId);
        }

        @Override
        public final void onBlockClick() {
            // Block is offered only when isSelf is true; otherwise the click does nothing and logs
            // nothing.
            if (this.dialog.isSelf) {
                this.dialog.showBlockDialog();
                AnchorDialog.traceForbidden(1, this.dialog.videoId, 5, 2, this.dialog.userId);
            }
        }

        @Override
        public final void onReportClick() {
            this.dialog.showReportDialog();
            AnchorDialog.traceForbidden(1, this.dialog.videoId, 6, 2, this.dialog.userId);
        }

        @Override
        public final void onCancelClick() {
            this.dialog.onShow3();
            AnchorDialog.traceForbidden(1, this.dialog.videoId, 7, 2, this.dialog.userId);
        }
    }

    /**
     * Report result: the toast and chat notice appear only for error code 1; every other code is
     * ignored.
     */
    static final class ReportResultCallback implements AsyncActionCallback {
        final AnchorDialog dialog;
        final String reason;

        ReportResultCallback(AnchorDialog anchorDialog, String str) {
            this.dialog = anchorDialog;
            this.reason = str;
        }

        @Override
        public final void onResult(int errorCode, Object resultInfo) {
            switch (errorCode) {
                case 1:
                    this.dialog.uiHandler.post(new Runnable() {
                        @Override
                        public final void run() {
                            ToastUtils.showResId(dialog.activity, R.string.report_submit, 0);
                            // Also posts the report to chat, only when the reported user owns the
                            // room, the room is live, and a reason exists.
                            if (TextUtils.equals(dialog.userId, dialog.ownerId) && dialog.videoInfo != null && (dialog.videoInfo.isLive() || dialog.videoInfo.isLiveRoom) && reason != null) {
                                AnchorDialog.sendReportToChat(dialog, reason.toString());
                            }
                        }
                    });
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Works out the follow state by checking whether the target's userId appears in the returned
     * account list.
     */
    static final class FollowingListCallback implements AsyncActionCallback {
        final AnchorDialog dialog;

        FollowingListCallback(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public final void onResult(int errorCode, final Object result) {
            if (errorCode == 1 && result != null) {
                final List resultList = (List) result;
                this.dialog.activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        if (dialog.accountInfo != null) {
                            dialog.followButton.setClickable(true);
                            // Starts at not-following; an empty or null list leaves it false.
                            dialog.isFollowing = false;
                            dialog.accountInfo.isPrivate = dialog.isFollowing;
                            List<AccountInfo> list = resultList;
                            if (list != null && list.size() > 0) {
                                for (AccountInfo accountInfo : list) {
                                    // Throws if any returned entry has a null userId.
                                    if (accountInfo.userId.equals(dialog.userId)) {
                                        dialog.isFollowing = true;
                                    }
                                }
                            }
                            if (dialog.isFollowing) {
                                dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.FOLLOWING);
                            } else {
                                dialog.followButton.setFollowStatus(LiveDialogFollowButton.FollowStatus.NOT_FOLLOW);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the account only on code 1, but message 201 is always sent, so its handler must cope with
     * a stale or null accountInfo.
     */
    static final class AnchorInfoCallback implements AsyncActionCallback {
        final AnchorDialog dialog;

        AnchorInfoCallback(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public final void onResult(int errorCode, Object resultInfo) {
            switch (errorCode) {
                case 1:
                    this.dialog.accountInfo = (AccountInfo) resultInfo;
                    break;
            }
            Message msg = this.dialog.messageHandler.obtainMessage(201);
            this.dialog.messageHandler.sendMessage(msg);
        }
    }

    /**
     * Moves the group query result onto messageHandler's thread before any view is touched.
     */
    static final class CreatedGroupsCallback implements AsyncActionCallback {
        final AnchorDialog dialog;

        CreatedGroupsCallback(AnchorDialog anchorDialog) {
            this.dialog = anchorDialog;
        }

        @Override
        public final void onResult(int retCode, Object result) {
            this.dialog.messageHandler.post(new GroupInfoUpdateTask(this, retCode, result));
        }
    }

    /**
     * Guard info listener; on a failed or null result it does nothing, so the views keep whatever they
     * showed before.
     */
    static final class GuardInfoListener implements ResultListener {
        final AnchorDialog dialog;
        final MemoryDialog memoryDialog;
        final GuardStarView starView;

        GuardInfoListener(AnchorDialog anchorDialog, MemoryDialog memoryDialog, GuardStarView guardStarView) {
            this.dialog = anchorDialog;
            this.memoryDialog = memoryDialog;
            this.starView = guardStarView;
        }

        @Override
        public final void onResult(int errorCode, @Nullable Object result) {
            // Throws ClassCastException if the result is not a GuardInfos.
            GuardInfos infos = (GuardInfos) result;
            if (errorCode == 1 && infos != null) {
                MainThreadHandler.post(new GuardInfoUpdateTask(this, infos));
            }
        }
    }
}
