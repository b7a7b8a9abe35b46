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
            AccountActionSdkUtil.sendAnchorInfoQuery(userId, dialogQueryManager != null ? dialogQueryManager.requestTag : "", new AnchorDialogClosure7(this), dialogQueryManager != null ? dialogQueryManager.sourceTag : source);
        }
        AccountActionUtil.queryFollowingList(AccountManager.getInstance().getUserId(), new AnchorDialogClosure3(this));
        GroupPresenter.listCreatedGroups(userId, new AnchorDialogClosure8(this));
        GuardStarView starView = (GuardStarView) dialog.findViewById(R.id.guard_star);
        GuardRequest.INSTANCE.requestGuards(userId, 1, 1, new AnchorDialogClosure9(this, dialog, starView));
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
        FollowCommonManager.followUser(userId, isFollowing, new AnchorDialogClosure10(this));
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
        adminDialog = new AdminManageDialog(activity, isSelf ? AdminManageDialog.TYPE.ANCHOR : AdminManageDialog.TYPE.ADMIN, isAdmin, isBlocked, false, new AnchorDialogClosure15(this));
        adminDialog.show();
    }

    public void showBlockDialog() {
        BlockadeDialog blockadeDialog = new BlockadeDialog(activity, isBlocked);
        blockadeDialog.confirmListener = new AnchorDialogClosure11(this, !isBlocked);
        blockadeDialog.show();
    }

    public void showReportDialog() {
        ReportDialog.newInstance(activity, DialogSdkUtil.REASON_LANGUAGE, false, new AsyncActionCallback() {
            @Override
            public void onResult(int resultType, Object data) {
                if (resultType == 1) {
                    String reason = (String) data;
                    reported = true;
                    NetVideoStatUtils.sendVideoFeedback(videoId == null ? "" : videoId, AccountManager.getInstance().getUserId(), userId, 6, reason, new AnchorDialogClosure17(AnchorDialog.this, reason));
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
}
