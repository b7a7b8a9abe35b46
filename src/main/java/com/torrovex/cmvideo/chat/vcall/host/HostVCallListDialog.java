/*
 * Shows a bottom-anchored dialog in which a live host picks a video-call mode (single, union or
 * nine) and manages the people tied to it. In single mode it lists users from
 * QueryVCallUserListMessage, merged with hostUsers and filtered by nickname search. In union and
 * nine modes it lists applicants from ApplyListMessage in a pull-to-refresh GroupLiveApplyAdapter.
 * Changing mode opens a yes/no confirmation and then sends VcallUpDateTypeMessage; only a server
 * result of 1 commits the new vcallType, clears applicants, tells the callback and closes the
 * dialog. HTTP replies are posted to the handler before any view is touched, and most view methods
 * expect setDialogShown(true) to have built the views first.
 */
package com.torrovex.cmvideo.chat.vcall.host;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.StringUtil;
import com.cm.common.util.ToastUtils;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cm.util.PostALGDataUtil;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.LowMemImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveApplyAdapter;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListMessage;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgr;
import com.torrovex.cmvideo.chat.msgcontent.InteractSwitch2MsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.NineVcallBaseControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.VcallUpDateTypeMessage;
import com.torrovex.cmvideo.chat.vcall.vcallcontrol.HostVcallSwitchControl;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Acts as its own listener for four roles: search-box edits, taps on mode tabs and switches, the
 * keyboard search action, and row taps forwarded from VCallListAdapter.
 */
public class HostVCallListDialog implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, VCallListAdapter.ItemClickInterface {

    /**
     * Host-side hooks for busy checks, mode changes and dismissal; every use in this class is
     * null-checked, so a null callback turns those steps into no-ops.
     */
    public IVcallDialogCallBack callBack;
    Context context;
    /**
     * Rebuilt by bindDialogManager on each show and set to null by the cancel and dismiss
     * listeners, so a non-null value is the instance currently built.
     */
    MyAlertDialog vcallDialog;
    private String liveId;
    private int userLevel;
    private String userId;
    private MyAlertDialog switchConfirmDialog;
    /**
     * Used only to fill the level number into the toast shown when the server answers a mode
     * switch with 2.
     */
    private final int minHostLevel = 30;
    /**
     * Caps hostUsers in refreshUserList; normalUsers is not capped.
     */
    private final int maxDisplayCount = 20;
    /**
     * A value of 1 changes the reported nine-mode code: types 3 becomes 4 in reportSwitchLog, and
     * form 1 becomes 2 in sendVcallTypeUpdate.
     */
    private int deviceType;

    /**
     * Every HTTP reply is posted through this handler before views are changed, so it must run on
     * the UI thread.
     */
    Handler handler;
    /**
     * Receives the host preview toggle state and, through its handler, message 2 carrying the user
     * picked from the list.
     */
    public HostVCallHintManage hintManage;
    public LowMemImageView hostSwitchImage;
    private LowMemImageView singleImage = null;
    private LowMemImageView unionImage = null;
    private LowMemImageView sevenImage = null;
    private TextView singleText = null;
    private TextView unionText = null;
    private TextView sevenText = null;
    private RelativeLayout otherRelative = null;
    private RelativeLayout singleRelative = null;
    private LinearLayout bottomLayout = null;
    private LinearLayout singleLayout = null;
    private LinearLayout unionLayout = null;
    private LinearLayout sevenLayout = null;
    /**
     * Non-null once bindDialogManager has run; updateTypeViews treats a null value as "views not
     * built yet" and returns.
     */
    public FrameLayout dialogView;
    private TextView ninePeopleText;

    private ListView vcallMsgList;
    private TextView noDataText;
    private VCallListAdapter vcallAdapter;
    LinearLayout noSearchLayout;
    LinearLayout searchLayout;
    EditText searchEdit;

    /**
     * Static helper for outside listener classes: drops the dialog reference and returns null.
     */
    static MyAlertDialog clearVcallDialog(HostVCallListDialog dialog) {
        dialog.vcallDialog = null;
        return null;
    }

    /**
     * Static helper that pushes the current applyUsers, switching flag and keyword to the adapter
     * and redraws the count.
     */
    static void refreshApplyViewWithData(HostVCallListDialog dialog) {
        dialog.refreshApplyView(true);
    }

    /**
     * Static helper that drops the confirmation-dialog reference, which reopens the
     * single-instance guard in showSwitchConfirm.
     */
    static MyAlertDialog clearSwitchConfirmDialog(HostVCallListDialog dialog) {
        dialog.switchConfirmDialog = null;
        return null;
    }

    /**
     * Starts at construction time; each successful switch reports the time since the previous
     * successful switch (or since construction) and then resets it.
     */
    private long lastSwitchTime = System.currentTimeMillis();
    /**
     * Reports a mode-switch event with a mode code: COMMON 1, UNION 2, NINE 3, or NINE 4 when
     * deviceType is 1. pattern is 2 when mode is 1 and 1 otherwise. Example: NINE, deviceType 1,
     * mode 1 gives types 4 and pattern 2.
     */
    private void reportSwitchLog(int logType) {
        int types = 1;
        if (vcallType != HostVcallSwitchControl.VcallType.COMMON_VCALL) {
            if (vcallType == HostVcallSwitchControl.VcallType.UNION_VCALL) {
                types = 2;
            } else if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
                types = 3;
                if (deviceType == 1) {
                    types = 4;
                }
            }
        }
        // The "level" field carries the current account's createTime, not userLevel.
        DualTracerImpl.create("kewl_mliveroom_log")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", liveId)
                .put("level", AccountManager.getInstance().getCurrentAccount().createTime)
                .put("types", types)
                .put("kid", 1)
                .put("logs", logType)
                .put("pattern", mode == 1 ? 2 : 1)
                .report();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the three tab branches share the same gate order: already
        // current, level, busy, log, confirmation.
        int id = v.getId();
        if (id == R.id.lin_single) {
            PostALGDataUtil.postFunctionActive(161101);
            // A tap on the tab already in use does nothing and sends no log.
            if (vcallType == HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                return;
            }
            // userLevel below 2 blocks both single and union.
            if (userLevel < 2) {
                CustomToast.showTextRes(context, R.string.vcall_unable, 3000);
                return;
            }
            // A switch is refused while an applicant connection is in progress or while the
            // callback reports a busy call.
            if (switching || (callBack != null && callBack.isVcallBusy())) {
                CustomToast.showTextRes(context, R.string.switch_vcalling_faild, 3000);
                return;
            }
            reportSwitchLog(2);
            // Leaving a non-common mode opens the confirmation at once; starting from COMMON_VCALL
            // also needs callBack.canSwitchType(), and with a null callback nothing opens.
            if (vcallType != HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                showSwitchConfirm(HostVcallSwitchControl.VcallType.COMMON_VCALL);
            } else {
                if (callBack != null && callBack.canSwitchType()) {
                    showSwitchConfirm(HostVcallSwitchControl.VcallType.COMMON_VCALL);
                }
            }
        } else if (id == R.id.lin_union) {
            PostALGDataUtil.postFunctionActive(161102);
            if (vcallType == HostVcallSwitchControl.VcallType.UNION_VCALL) {
                return;
            }
            if (userLevel < 2) {
                CustomToast.showTextRes(context, R.string.vcall_unable, 3000);
                return;
            }
            if (switching || (callBack != null && callBack.isVcallBusy())) {
                CustomToast.showTextRes(context, R.string.switch_vcalling_faild, 3000);
                return;
            }
            reportSwitchLog(3);
            // Same rule as the single tab: from single mode, union needs canSwitchType() to be
            // true before the confirmation opens.
            if (vcallType != HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                showSwitchConfirm(HostVcallSwitchControl.VcallType.UNION_VCALL);
            } else {
                if (callBack != null && callBack.canSwitchType()) {
                    showSwitchConfirm(HostVcallSwitchControl.VcallType.UNION_VCALL);
                }
            }
        } else if (id == R.id.lin_seven) {
            PostALGDataUtil.postFunctionActive(161103);
            if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
                return;
            }
            // The level-6 limit applies only when modeFlag is "1" (case-insensitive); with any
            // other flag, any level may open nine mode.
            if (userLevel < 6 && modeFlag.equalsIgnoreCase("1")) {
                CustomToast.showTextRes(context, R.string.vcall_unable, 3000);
                return;
            }
            if (switching || (callBack != null && callBack.isVcallBusy())) {
                CustomToast.showTextRes(context, R.string.switch_vcalling_faild, 3000);
                return;
            }
            reportSwitchLog(4);
            if (vcallType != HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                showSwitchConfirm(HostVcallSwitchControl.VcallType.NINE_VCALL);
            } else {
                if (callBack != null && callBack.canSwitchType()) {
                    showSwitchConfirm(HostVcallSwitchControl.VcallType.NINE_VCALL);
                }
            }
        } else if (id == R.id.vcall_host_switch) {
            // The icon is set to the new state before the flag flips: on becomes check_off and off
            // becomes on_icon.
            if (hostSwitchOn) {
                hostSwitchImage.setImageResource(R.drawable.check_off);
            } else {
                hostSwitchImage.setImageResource(R.drawable.on_icon);
            }

            hostSwitchOn = !hostSwitchOn;
            if (hintManage != null) {
                InteractSwitch2MsgContent switch2 = null;
                // Turning preview off sends a switch message with 0, zeroes the audience count
                // (reported to the callback only outside large mode) and clears the listed users.
                if (hintManage.isPreviewEnabled) {
                    switch2 = new InteractSwitch2MsgContent(0);
                    hintManage.audienceCount = 0;
                    if (!hintManage.isLargeMode && hintManage.callback != null) {
                        hintManage.callback.onAudienceCount(hintManage.audienceCount);
                    }
                    hintManage.dialogCallback.clearUsers();
                } else {
                    // Turning preview on sends the record client's solution id instead of 0 and
                    // logs the start.
                    switch2 = new InteractSwitch2MsgContent(hintManage.recordClient.getSolutionId());
                    new BaseTracerImpl("kewl_faqilianxian").put("kid", 1).put("verify_type",
                            com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().isVerified).put("sdk_type", hintManage.sdkType).report();
                }
                // attitude is read before the flag flips at the next line, so it is 2 when preview
                // is being turned off and 1 when it is being turned on.
                new BaseTracerImpl("kewl_beam_invitation").putString("liveid2", hintManage.liveId).put("attitude", hintManage.isPreviewEnabled ? 2 : 1).put("sdk_type", hintManage.sdkType).report();
                hintManage.isPreviewEnabled = !hintManage.isPreviewEnabled;
                // The message is marked as the host's own before it goes to EventBus subscribers.
                switch2.setIsMine(true);
                EventBus.getDefault().post(switch2);
            }
        } else if (id == R.id.nine_vcall_bt) {
            // The nine on/off toggle is refused while an applicant is connecting.
            if (switching) {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.co_broadcast_apply_connecting_tip, 0);
                return;
            }
            // Disabled until the result callback re-enables it, so a second tap cannot start a
            // parallel request; if callBack is null, no callback is made.
            nineSwitchButton.setEnabled(false);
            // Requests the opposite of the current mode: 0 becomes 1, and 1 becomes 0.
            int nextMode = mode == 0 ? 1 : 0;
            if (callBack != null) {
                callBack.onNineVcallSwitch(nextMode, new NineVcallBaseControl.SwitchJoinResult() {
                    @Override
                    public void onJoinResult(int result, int mode) {
                        nineSwitchButton.setEnabled(true);
                        // mode changes only when result is 1; otherwise the branch below redraws
                        // the old mode, which puts the button image back.
                        if (result == 1) {
                            HostVCallListDialog.this.mode = mode;
                        }
                        if (callBack != null) {
                            callBack.onNineSwitchDone();
                        }
                        // In mode 1, pending applicants are dropped and the title count is reset,
                        // matching the early return in updateTypeViews.
                        if (HostVCallListDialog.this.mode == 1) {
                            LiveCommonReport.reportSingleClick(31, 1, liveId, 1);
                            nineSwitchButton.setImageResource(R.drawable.check_on);
                            if (ninePeopleText != null) {
                                ninePeopleText.setText(R.string.nine_free_host_no_poeople_free);
                            }
                            clearApplyUsers();
                            updateApplyCountText();
                        } else {
                            LiveCommonReport.reportSingleClick(31, 1, liveId, 0);
                            nineSwitchButton.setImageResource(R.drawable.check_off);
                            if (ninePeopleText != null) {
                                ninePeopleText.setText(R.string.nine_vcall_nopeople);
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Mirrored onto hostSwitchImage each time the dialog is shown, so the toggle survives dialog
     * rebuilds.
     */
    public boolean hostSwitchOn = true;

    /**
     * Sorted and capped at maxDisplayCount in refreshUserList and tagged with type 3; listed ahead
     * of normalUsers (type 2) in mergedUsers.
     */
    List<VCallUser> hostUsers = new ArrayList<>();
    List<VCallUser> normalUsers = new ArrayList<>();
    List<VCallUser> mergedUsers = new ArrayList<>();
    /**
     * Current mode; sendVcallTypeUpdate changes it only after the server answers 1.
     */
    HostVcallSwitchControl.VcallType vcallType = HostVcallSwitchControl.VcallType.COMMON_VCALL;

    /**
     * Stores state only; no views exist until setDialogShown(true). userId is read once from the
     * current account.
     */
    public HostVCallListDialog(Context context, int userLevel, int unreadCount, String modeFlag, String liveId, Handler handler,
                               IVcallDialogCallBack callBack, HostVcallSwitchControl.VcallType vcallType,
                               HostVCallHintManage manage, int deviceType, int mode) {
        this.context = context;
        this.liveId = liveId;
        this.unreadCount = unreadCount;
        this.userLevel = userLevel;
        this.handler = handler;
        this.callBack = callBack;
        this.vcallType = vcallType;
        this.modeFlag = modeFlag;
        this.userId = com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().userId;
        this.hintManage = manage;
        this.deviceType = deviceType;
        this.mode = mode;
    }

    /**
     * A show while the dialog is already showing does nothing; otherwise it builds a new dialog,
     * shows it full-width at the bottom, syncs the toggle icon, tells the callback
     * (changed=false), styles the tabs and loads the list for the current mode.
     */
    public final void setDialogShown(boolean shown) {
        if (shown) {
            if (vcallDialog != null && vcallDialog.isShowing()) {
                return;
            }
            bindDialogManager(context);
            // 每次打开刷新接口
            vcallDialog.show();
            // Layout params go on the window after show() so the sheet spans the display width and
            // sits at the bottom.
            Window win = vcallDialog.getWindow();
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            win.setGravity(Gravity.BOTTOM);
            win.setAttributes(lp);
            win.setWindowAnimations(R.style.bonus_dialog_anim);
            if (hostSwitchOn) {
                hostSwitchImage.setImageResource(R.drawable.on_icon);
            } else {
                hostSwitchImage.setImageResource(R.drawable.check_off);
            }
            if (callBack != null) {
                callBack.onVcallTypeChanged(vcallType, false);
            }
            updateTypeViews(vcallType);

            queryUserList(vcallType);
        } else {
            // Hiding only dismisses; the dismiss listener then notifies the callback and clears
            // vcallDialog.
            if (vcallDialog != null) {
                vcallDialog.dismiss();
            }
        }
    }

    /**
     * UNION and NINE both load the applicant list; only COMMON fetches the call-user list over
     * HTTP.
     */
    private void queryUserList(HostVcallSwitchControl.VcallType type) {
        if (type == HostVcallSwitchControl.VcallType.UNION_VCALL) {
            queryApplyList();
            return;
        }
        if (type == HostVcallSwitchControl.VcallType.NINE_VCALL) {
            queryApplyList();
            return;
        }
        QueryVCallUserListMessage queryMessage = new QueryVCallUserListMessage(this.liveId, this.userId, new AsyncActionCallback() {
            @Override
            public void onResult(int err, Object result) {
                // err 1 means success here; a failure or an empty user list leaves normalUsers and
                // the view as they were.
                if (err == 1) {
                    final QueryVCallUserListMessage.Result asresult = (QueryVCallUserListMessage.Result) result;
                    if (asresult.users != null && asresult.users.size() > 0) {


                        // The results arrive on the HTTP callback, but the list update and the
                        // refresh belong on the UI thread, so they are posted to the handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                normalUsers.clear();
                                normalUsers.addAll(asresult.users);
                                refreshUserList();
                            }
                        });
                    }
                }
            }
        });
        HttpManager.getInstance().send(queryMessage);
    }

    /**
     * Does nothing until bindDialogManager has created the adapter; it does not redraw the title,
     * so both callers follow it with updateApplyCountText.
     */
    public final void clearApplyUsers() {
        if (applyUsers != null && applyAdapter != null) {
            applyUsers.clear();
            applyCount = 0;
            applyAdapter.setApplyList(applyUsers);
        }
    }

    /**
     * Sent unchanged with every mode-update request.
     */
    private int unreadCount = 0;

    /**
     * Mirrors applyUsers.size() after refreshApplyView and is zeroed by clearApplyUsers; it feeds
     * the title text.
     */
    private int applyCount = 0;

    /**
     * Inflates the layout, creates the dialog, wires the dialog and view listeners, and caches
     * every view the other methods use; it runs on each show, so cached views always belong to the
     * newest dialog.
     */
    private void bindDialogManager(Context context) {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context, R.style.hostBonusDialog);

        dialogView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.dialog_vcall_control_list, null);
        builder.setViewWithFlag(dialogView).setViewZeroPadding(dialogView);

        vcallDialog = builder.create();
        vcallDialog.applyLtrLayout();
        vcallDialog.setCanceledOnTouchOutside(true);
        // An Android cancel also dismisses, so a back press or an outside touch runs both
        // listeners: onDialogDismissed fires twice, and hintManage gets both setVcalling(false)
        // and notifyVcallState(false).
        vcallDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDialogDismissed();
                }
                if (hintManage != null) {
                    hintManage.setVcalling(false);
                }
                vcallDialog = null;
            }
        });

        vcallDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (callBack != null) {
                    callBack.onDialogDismissed();
                }
                if (hintManage != null) {
                    hintManage.notifyVcallState(false);
                }
                vcallDialog = null;
            }
        });

        // Pairs with the dismiss listener so hintManage sees true while the dialog is on screen
        // and false after.
        vcallDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (hintManage != null) {
                    hintManage.notifyVcallState(true);
                }
            }
        });

        hostSwitchImage = (LowMemImageView) dialogView.findViewById(R.id.vcall_host_switch);
        hostSwitchImage.setOnClickListener(this);

        vcallMsgList = (ListView) dialogView.findViewById(R.id.vcall_msg);
        noDataText = (TextView) dialogView.findViewById(R.id.vcall_no_data);

        ninePeopleText = (TextView) dialogView.findViewById(R.id.nine_people_tv);

        bottomLayout = (LinearLayout) dialogView.findViewById(R.id.bottom_button);

        singleLayout = (LinearLayout) dialogView.findViewById(R.id.lin_single);
        singleImage = (LowMemImageView) dialogView.findViewById(R.id.image_single);
        singleText = (TextView) dialogView.findViewById(R.id.tv_single);
        unionLayout = (LinearLayout) dialogView.findViewById(R.id.lin_union);
        unionImage = (LowMemImageView) dialogView.findViewById(R.id.image_union);
        unionText = (TextView) dialogView.findViewById(R.id.tv_union);
        titleText = (TextView) dialogView.findViewById(R.id.other_title);
        loadingText = (TextView) dialogView.findViewById(R.id.tv_loading);

        sevenLayout = (LinearLayout) dialogView.findViewById(R.id.lin_seven);
        sevenImage = (LowMemImageView) dialogView.findViewById(R.id.image_seven);
        sevenText = (TextView) dialogView.findViewById(R.id.tv_seven);

        refreshList = (PullToRefreshListView) dialogView.findViewById(R.id.other_list);
        noPeopleLayout = (LinearLayout) dialogView.findViewById(R.id.nine_no_people);

        dialogRoot = (LinearLayout) dialogView.findViewById(R.id.lin_vcall_dialog);
        nineSwitchLayout = (LinearLayout) dialogView.findViewById(R.id.nine_vcall_switch);
        nineSwitchButton = (LowMemImageView) dialogView.findViewById(R.id.nine_vcall_bt);

        // Only a pull at the end of the list triggers the refresh listener, which loads
        // applicants.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new HostVCallListDialogApplyListRefreshListener(this));

        listView = refreshList.getRefreshableView();
        // The adapter needs an Activity, so the context given to the constructor must be one, or
        // this cast throws.
        applyAdapter = new GroupLiveApplyAdapter((Activity) context, true);
        listView.setAdapter(applyAdapter);

        applyAdapter.listener = new HostVCallListDialogApplyItemClickListener(this);

        singleLayout.setOnClickListener(this);
        unionLayout.setOnClickListener(this);
        sevenLayout.setOnClickListener(this);
        nineSwitchButton.setOnClickListener(this);

        otherRelative = (RelativeLayout) dialogView.findViewById(R.id.re_other);
        singleRelative = (RelativeLayout) dialogView.findViewById(R.id.re_single);

        noSearchLayout = (LinearLayout) dialogView.findViewById(R.id.vcall_nosearch_info);
        searchLayout = (LinearLayout) dialogView.findViewById(R.id.vcall_search_info);

        TextView cancelSearch = (TextView) dialogView.findViewById(R.id.vcall_cancel);
        searchEdit = (EditText) dialogView.findViewById(R.id.vcall_search_edit);
        searchEdit.addTextChangedListener(this);
        searchEdit.setOnEditorActionListener(this);

        vcallAdapter = new VCallListAdapter(context, this);
        vcallMsgList.setAdapter(vcallAdapter);

        noSearchLayout.setOnClickListener(new HostVCallListDialogSearchOpenClickListener(this));
        cancelSearch.setOnClickListener(new HostVCallListDialogSearchCancelClickListener(this));
        LowMemImageView clearSearch = (LowMemImageView) dialogView.findViewById(R.id.vcall_search_clear);
        clearSearch.setOnClickListener(new HostVCallListDialogSearchClearClickListener(this));


        // Which tab row shows is fixed when the dialog is built: nine mode hides the bottom bar,
        // and other modes hide the seven tab.
        if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            sevenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Compared with "1" to decide whether the nine tab needs level 6.
     */
    private String modeFlag = "0";
    List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyUsers = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
    /**
     * True while an applicant connection is pending; it blocks mode switches and the nine toggle
     * and shows loadingText.
     */
    public boolean switching = false;
    /**
     * Passed to the adapter with the switching flag; set to null when switching ends.
     */
    public String applyKeyword = "";
    private TextView loadingText;
    private LinearLayout nineSwitchLayout;
    private LowMemImageView nineSwitchButton;
    private LinearLayout dialogRoot;
    private TextView titleText;
    private LinearLayout noPeopleLayout;
    PullToRefreshListView refreshList;
    private ListView listView;
    private GroupLiveApplyAdapter applyAdapter;

    /**
     * Fills the applicant count, as a string, into the title format.
     */
    private void updateApplyCountText() {
        if (titleText != null) {
            titleText.setText(ApplicationDelegate.getContext().getResources().getString(R.string.co_broadcast_apply_n_body, applyCount + ""));
        }
    }

    /**
     * Passes the mode to the applicant adapter, highlights the chosen tab, and shows the applicant
     * panel for union and nine or the single panel for common; returns early if no views exist.
     */
    public final void updateTypeViews(HostVcallSwitchControl.VcallType vcallType) {
        if (dialogView == null)
            return;

        if (applyAdapter != null) {
            applyAdapter.vcallType = vcallType;
        }

        if (vcallType == HostVcallSwitchControl.VcallType.UNION_VCALL) {
            singleImage.setImageResource(R.drawable.sevenvall_button_union_single);
            unionImage.setImageResource(R.drawable.sevenvall_button_union_check);
            sevenImage.setImageResource(R.drawable.sevenvall_button_seven);
            // Tabs not chosen get semi-transparent text; the chosen tab gets the opaque highlight
            // color.
            singleText.setTextColor(0xAAFFFFFF);
            sevenText.setTextColor(0xAAFFFFFF);
            unionText.setTextColor(0xFF00FFFF);
            dialogRoot.setBackgroundColor(0xB3000000);
            titleText.setTextColor(0xFFFFFFFF);
            otherRelative.setVisibility(View.VISIBLE);
            singleRelative.setVisibility(View.GONE);
            nineSwitchLayout.setVisibility(View.GONE);
            if (switching) {
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingText.setVisibility(View.GONE);
            }
        } else if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
            singleImage.setImageResource(R.drawable.sevenvall_button_union_single);
            unionImage.setImageResource(R.drawable.sevenvall_button_union);
            sevenImage.setImageResource(R.drawable.sevenvall_button_seven_check);
            dialogRoot.setBackgroundResource(R.drawable.bg_dialog_vcall_control);
            singleText.setTextColor(0xAAFFFFFF);
            unionText.setTextColor(0xAAFFFFFF);
            sevenText.setTextColor(0xFF00FFFF);
            titleText.setTextColor(0xFF333333);
            otherRelative.setVisibility(View.VISIBLE);
            singleRelative.setVisibility(View.GONE);
            nineSwitchLayout.setVisibility(View.VISIBLE);
            if (switching) {
                loadingText.setVisibility(View.VISIBLE);
            } else {
                loadingText.setVisibility(View.GONE);
            }
            // Nine mode 1 has no applicants, so the list and count are cleared and the method
            // stops here.
            if (mode == 1) {
                nineSwitchButton.setImageResource(R.drawable.check_on);
                clearApplyUsers();
                updateApplyCountText();
                return;
            } else {
                nineSwitchButton.setImageResource(R.drawable.check_off);
            }
        } else {
            singleImage.setImageResource(R.drawable.sevenvall_button_union_single_check);
            unionImage.setImageResource(R.drawable.sevenvall_button_union);
            sevenImage.setImageResource(R.drawable.sevenvall_button_seven);
            dialogRoot.setBackgroundColor(0xB3000000);
            singleText.setTextColor(0xFF00FFFF);
            sevenText.setTextColor(0xAAFFFFFF);
            unionText.setTextColor(0xAAFFFFFF);
            nineSwitchLayout.setVisibility(View.GONE);
            otherRelative.setVisibility(View.GONE);
            singleRelative.setVisibility(View.VISIBLE);
        }
    }

    /**
     * After a non-empty page, holds the time of that page's last entry.
     */
    private long applyCursor = 0;
    /**
     * Read only in removeApplyUser, where its text is compared with the removed uid to end
     * switching.
     */
    GroupliveDataMgr dataMgr = null;
    /**
     * Results are posted to the handler; a success with data reaches the listener, while a failed
     * request or null data stops there.
     */
    private void queryApplyPage(String type, boolean query, GroupliveDataMgr.QueryDataListener listener) {
        // 每次都从第一页开始拉取
        applyCursor = 0;
        ApplyListMessage msg = new ApplyListMessage(type, liveId, applyCursor + "", new AsyncActionCallback() {
            @Override
            public void onResult(int err, Object result) {
                final int f_err = err;
                final Object f_result = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (f_err == 1) {
                            ApplyListData data = (ApplyListData) f_result;
                            if (data != null) {
                                if (data.applyList != null && !data.applyList.isEmpty()) {
                                    applyCursor = data.applyList.get(data.applyList.size() - 1).time;
                                }
                                if (listener != null) {
                                    listener.onDataLoaded(data);
                                }
                            } else {
                                new StringBuilder("queryGuessWordData result:").append(f_err);
                            }
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }

    public int mode = 0;

    /**
     * updateData=true pushes the list, switching flag and keyword to the adapter; either way,
     * count, title and the empty panel are recomputed.
     */
    public final void refreshApplyView(boolean updateData) {
        if (updateData) {
            if (applyAdapter != null) {
                applyAdapter.setHostInfo(switching, applyKeyword);
                applyAdapter.setApplyList(applyUsers);
            }
        }

        applyCount = applyUsers.size();
        updateApplyCountText();
        if (noPeopleLayout != null) {
            // The empty-state panel applies only to nine mode; other modes keep it hidden even
            // with zero applicants.
            if (vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL && applyCount <= 0) {
                noPeopleLayout.setVisibility(View.VISIBLE);
            } else {
                noPeopleLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds only when no entry has the same uid (TextUtils.equals also matches two nulls), so
     * adding uid "a" twice keeps one entry; it does not redraw, so callers refresh the view
     * afterwards.
     */
    public final void addApplyUser(GroupLiveApplyOrCancelData.ApplyUserInfo info) {
        if (applyUsers == null)
            return;

        boolean found = false;
        for (GroupLiveApplyOrCancelData.ApplyUserInfo userInfo : applyUsers) {
            if (TextUtils.equals(userInfo.uid, info.uid)) {
                found = true;
                break;
            }
        }
        if (!found) {
            applyUsers.add(info);
        }
    }

    /**
     * Removes the first match and leaves the loop at once, since going on iterating after remove
     * would throw ConcurrentModificationException.
     */
    public final void removeApplyUser(String uid) {
        if (applyUsers != null) {
            for (GroupLiveApplyOrCancelData.ApplyUserInfo userInfo : applyUsers) {
                if (TextUtils.equals(userInfo.uid, uid)) {
                    applyUsers.remove(userInfo);
                    break;
                }
            }
        }
        // If the removed uid is the one being connected, switching ends and the loading text
        // hides.
        if (switching && TextUtils.equals(dataMgr.text, uid)) {
            setSwitching(false);
        }
    }

    /**
     * Only one confirmation can be open; the request code is 1 for COMMON, 4 for UNION and 8 for
     * NINE, and it is sent only if the host taps yes.
     */
    private void showSwitchConfirm(final HostVcallSwitchControl.VcallType type) {
        if (switchConfirmDialog != null) {
            return;
        }

        final int updateType;
        switch (type) {
            case COMMON_VCALL:
                updateType = 1;
                break;
            case UNION_VCALL:
                updateType = 4;
                break;
            case NINE_VCALL:
                updateType = 8;
                break;
            default:
                updateType = 1;
        }

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        String message;

        if (type == HostVcallSwitchControl.VcallType.COMMON_VCALL) {
            message = ApplicationDelegate.getContext().getResources().getString(R.string.seven_dialog_to_single);
        } else if (type == HostVcallSwitchControl.VcallType.UNION_VCALL) {
            message = ApplicationDelegate.getContext().getResources().getString(R.string.seven_dialog_to_union);
        } else if (type == HostVcallSwitchControl.VcallType.NINE_VCALL) {
            message = ApplicationDelegate.getContext().getResources().getString(R.string.seven_dialog_to_seven);
        } else {
            message = "";
        }
        builder.setMessage(message);
        // Yes logs 5, 6 or 7 for single, union or nine, clears the guard and sends the update.
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (type == HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                    reportSwitchLog(5);
                } else if (type == HostVcallSwitchControl.VcallType.UNION_VCALL) {
                    reportSwitchLog(6);
                } else if (type == HostVcallSwitchControl.VcallType.NINE_VCALL) {
                    reportSwitchLog(7);
                }

                switchConfirmDialog.dismiss();
                switchConfirmDialog = null;
                sendVcallTypeUpdate(type, updateType);
            }
        });
        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switchConfirmDialog.dismiss();
                switchConfirmDialog = null;
            }
        });
        switchConfirmDialog = builder.create();
        // Also clears the guard when the dialog closes by an outside touch or back press, so a
        // later tap can open it again.
        switchConfirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                switchConfirmDialog = null;
            }
        });
        switchConfirmDialog.setCanceledOnTouchOutside(true);
        switchConfirmDialog.show();
    }

    /**
     * Entry point that skips the confirmation; it uses the same 1/4/8 codes and falls back to 1.
     */
    public final void switchVcallType(HostVcallSwitchControl.VcallType type) {
        int updateType = 1;
        switch(type) {
            case COMMON_VCALL:
                updateType = 1;
                break;
            case UNION_VCALL:
                updateType = 4;
                break;
            case NINE_VCALL:
                updateType = 8;
                break;
        }
        sendVcallTypeUpdate(type , updateType);
    }

    /**
     * err is not consulted; the outcome comes only from an Integer result: 1 commits, 2 means the
     * level is too low, 3 means the device is not supported, and anything else, including a
     * non-Integer result, shows a generic failure.
     */
    private void sendVcallTypeUpdate(final HostVcallSwitchControl.VcallType targetType, int updateType) {
        VcallUpDateTypeMessage msg = new VcallUpDateTypeMessage(liveId, updateType, unreadCount, new AsyncActionCallback() {
            @Override
            public void onResult(int err, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result instanceof Integer) {
                            int res = (int) result;
                            int form = 1;
                            int types = 1;
                            if (res == 1) {

                                // Report codes: COMMON is form 3, types 1; UNION is form 3, types
                                // 2; NINE is form 1 (2 when deviceType is 1), types 3.
                                if (targetType == HostVcallSwitchControl.VcallType.COMMON_VCALL) {
                                    form = 3;
                                    types = 1;
                                } else if (targetType == HostVcallSwitchControl.VcallType.UNION_VCALL) {
                                    form = 3;
                                    types = 2;
                                } else if (targetType == HostVcallSwitchControl.VcallType.NINE_VCALL) {
                                    form = 1;
                                    if (deviceType == 1) {
                                        form = 2;
                                    }
                                    types = 3;
                                }

                                DualTracerImpl.create("kewl_mliveroom_70002")
                                        .putString("userid2", com.cmcm.user.account.AccountManager.getInstance().getUserId())
                                        .putString("liveid2", liveId)
                                        .put("level", com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().createTime)
                                        .put("types", types)
                                        .put("kid", 1)
                                        .put("form", form)
                                        .report();

                                // Example: a switch to NINE on deviceType 1, 90 s after the last
                                // successful one, reports types 3, form 2, times 90000.
                                long duration = System.currentTimeMillis() - lastSwitchTime;
                                lastSwitchTime = System.currentTimeMillis();
                                DualTracerImpl.create("kewl_mliveroom_70001")
                                        .putString("userid2", com.cmcm.user.account.AccountManager.getInstance().getUserId())
                                        .putString("liveid2", liveId)
                                        .put("level", com.cmcm.user.account.AccountManager.getInstance().getCurrentAccount().createTime)
                                        .put("types", types)
                                        .put("kid", 1)
                                        .put("form", form)
                                        .put("times", duration)
                                        .report();

                                String tag = BaseVcallControl.TAG;
                                // The new mode is committed only here; applicants and hosts are
                                // cleared so no rows from the old mode stay visible.
                                vcallType = targetType;
                                applyUsers.clear();
                                if (hostUsers != null) {
                                    hostUsers.clear();
                                }
                                refreshApplyView(true);

                                if (callBack != null) {
                                    callBack.onVcallTypeChanged(vcallType, true);
                                }

                                // The dialog closes after a successful switch; the next show
                                // rebuilds it for the new mode.
                                setDialogShown(false);
                                return;

                            } else if (res == 2) {
                                // The toast shows minHostLevel, 30, as the required level.
                                CustomToast.showText(ApplicationDelegate.getContext() ,ApplicationDelegate.getContext().getString(R.string.live_vcall_tip_host_level, minHostLevel +""), 3000);
                                String tag = BaseVcallControl.TAG;
                            } else if (res == 3) {
                                CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_vcall_tip_bad_device, 3000);
                                String tag = BaseVcallControl.TAG;
                            } else {
                                CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_switch_faild, 3000);
                                String tag = BaseVcallControl.TAG;
                            }
                        } else {
                            CustomToast.showTextRes(ApplicationDelegate.getContext(), R.string.live_switch_faild, 3000);
                            String tag = BaseVcallControl.TAG;
                        }
                    }
                });
            }
        });
        HttpManager.getInstance().send(msg);
    }

    /**
     * Ending the switch clears applyKeyword, but only once loadingText exists; the refresh
     * recounts without pushing data to the adapter.
     */
    public final void setSwitching(boolean switching) {
        this.switching = switching;
        if (loadingText != null) {
            if (!switching) {
                applyKeyword = null;
                loadingText.setVisibility(View.GONE);
            } else {
                loadingText.setVisibility(View.VISIBLE);
            }
        }
        refreshApplyView(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Runs a search on every edit, so the list filters while the host types.
     */
    @Override
    public void afterTextChanged(Editable s) {
        searchUsers(searchEdit.getText().toString());
    }


    /**
     * Hides the keyboard even for a null user; a real user goes to hintManage's handler as message
     * 2.
     */
    @Override
    public final void onItemClick(VCallUser user) {
        hideKeyboard();
        if (user == null) {
            return;
        }

        if (hintManage != null) {
            hintManage.handler.sendMessage(hintManage.handler.obtainMessage(2, user));
        }
    }

    /**
     * Sorts hosts (VCallUser must be Comparable) and keeps at most 20, then rebuilds mergedUsers
     * with hosts first. Example: 25 hosts and 3 normal users give 23 rows. Types are set again on
     * each call, which undoes the search tag 1.
     */
    public final void refreshUserList() {
        if (vcallAdapter == null) {
            return;
        }
        Collections.sort(hostUsers);
        if (hostUsers.size() > maxDisplayCount) {
            hostUsers = hostUsers.subList(0, maxDisplayCount);
        }

        mergedUsers.clear();

        for (VCallUser user : hostUsers) {
            user.type = 3;
        }

        for (VCallUser user : normalUsers) {
            user.type = 2;
        }

        mergedUsers.addAll(hostUsers);
        mergedUsers.addAll(normalUsers);

        // With no rows at all, the empty text takes the list's place.
        if (mergedUsers.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
            vcallMsgList.setVisibility(View.GONE);
        } else {
            noDataText.setVisibility(View.GONE);
            vcallMsgList.setVisibility(View.VISIBLE);
            vcallAdapter.setUsers(mergedUsers);
        }
    }

    /**
     * An empty query posts refreshUserList to bring back the full list; otherwise it matches
     * nicknames case-insensitively against the last mergedUsers and highlights the first match.
     */
    private void searchUsers(final String searchName) {
        if (StringUtil.isEmpty(searchName)) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    refreshUserList();
                }
            });
            return;
        }

        List<VCallUser> users = new ArrayList<VCallUser>();
        SpannableStringBuilder style;
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#FF42FF"));

        if (mergedUsers != null && mergedUsers.size() > 0) {
            users.clear();
            for (VCallUser user : mergedUsers) {
                // Example: query "an" in nickname "Diana" compares "DIANA" with "AN", finds index
                // 2, and highlights characters 2 to 4.
                int startIndex = user.nickname.toUpperCase().indexOf(searchName.toUpperCase());
                if (startIndex != -1) {
                    style = new SpannableStringBuilder(user.nickname);
                    // Matches are tagged with type 1 for the adapter; refreshUserList sets them
                    // back to 3 or 2.
                    user.type = 1;
                    style.setSpan(span, startIndex, startIndex + searchName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    user.searchName = style;
                    users.add(user);
                }
            }

            // With no matches, the empty text is shown; the search event is still logged below.
            if (users.size() <= 0) {
                noDataText.setVisibility(View.VISIBLE);
                vcallMsgList.setVisibility(View.GONE);
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        noDataText.setVisibility(View.GONE);
                        vcallMsgList.setVisibility(View.VISIBLE);
                        vcallAdapter.setUsers(users);
                    }
                });
            }

            // Logged once per non-empty query when mergedUsers has rows; nothing is logged when
            // mergedUsers is empty.
            new BaseTracerImpl("kewl_beam_search")
                    .putString("liveid2", liveId)
                    .putString("userid2", userId)
                    .put("sdk_type", 2)
                    .report();
        }
    }

    /**
     * Any exception, such as searchEdit being null before the views are built, is caught and
     * printed.
     */
    final void hideKeyboard() {
        try{
            InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the keyboard's search action is handled and consumed; other actions return false so
     * default handling goes on.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            searchUsers(searchEdit.getText().toString());
            hideKeyboard();
            return true;
        }
        return false;
    }

    // 按当前类型拉取申请列表：联盟为 "4"，九人为 "8"，其它为 "3"
    final void queryApplyList() {
        queryApplyPage(vcallType == HostVcallSwitchControl.VcallType.UNION_VCALL ? "4" : vcallType == HostVcallSwitchControl.VcallType.NINE_VCALL ? "8" : "3",
                true, new HostVCallListDialogApplyPageListener(this, true));
    }

    // 弹出搜索框的软键盘
    static void showSearchKeyboard(HostVCallListDialog dialog) {
        // 2 is the InputMethodManager.SHOW_FORCED flag.
        try {
            ((InputMethodManager) dialog.context.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(dialog.searchEdit, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Host hooks: isVcallBusy and canSwitchType gate mode taps, onVcallTypeChanged gets false on
     * show and true after a committed switch, onNineVcallSwitch and onNineSwitchDone wrap the nine
     * toggle, and updateHeadIcon and canApplyUser are not called within this class.
     */
    public interface IVcallDialogCallBack {
        void updateHeadIcon(HeadIcon headIcon, boolean remove);
        boolean canApplyUser(GroupLiveApplyOrCancelData.ApplyUserInfo applyUser);
        void onDialogDismissed();
        void onVcallTypeChanged(HostVcallSwitchControl.VcallType type, boolean changed);
        boolean isVcallBusy();
        void onNineVcallSwitch(int nineMode, NineVcallBaseControl.SwitchJoinResult switchJoinResult);
        void onNineSwitchDone();
        boolean canSwitchType();
    }

}
