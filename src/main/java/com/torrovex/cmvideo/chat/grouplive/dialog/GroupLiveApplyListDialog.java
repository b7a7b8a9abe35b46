/*
 * Shows the apply list for a group live in a MyAlertDialog holding a pull-to-refresh list, and
 * loads the first page during construction. Pages come from GroupliveDataMgr.queryApplyList. Each
 * result is posted to the activity handler, where a refresh replaces the list, total and status
 * and a later page appends entries not yet present. updateViews then redraws the title, empty tip,
 * host cover and the viewer's buttons from applyUsers, applyTotal, applyStatus and isConnecting.
 * Button taps and row taps go to the OnDialogListener. setConnecting mirrors the connecting state
 * into dataMgr.flag and dataMgr.text, the fields GroupLiveController also reads and writes.
 */
package com.torrovex.cmvideo.chat.grouplive.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.HandlerUtils;
import com.cmcm.view.ServerFrescoImage;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixvatra.security.util.MyAlertDialog;
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListData;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgr;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

import java.util.ArrayList;
import java.util.List;

public class GroupLiveApplyListDialog implements View.OnClickListener {
    public MyAlertDialog controller;
    private Activity activity;
    private Handler handler;
    private GroupLiveApplyAdapter adapter;
    private RelativeLayout contentLayout;

    private TextView titleText;
    private PullToRefreshListView refreshList;
    private TextView doButton;
    private TextView cancelButton;
    private TextView nullTipText;
    private TextView connectingText;
    private ListView applyListView;
    private ServerFrescoImage nullImage;
    private View connectingCover;

    private OnDialogListener dialogListener = null;


    /**
     * Replaced on each refresh and appended to on each later page; the adapter holds the same list
     * after updateViews.
     */
    public List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyUsers = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
    /**
     * The server total shown in the title, which can differ from applyUsers.size() when only part
     * of the list is loaded.
     */
    public int applyTotal = 0;
    /**
     * 0 shows the apply button, 1 the cancel button, and 2 the connecting text (it also blocks the
     * apply tap with a toast); any other value hides all three.
     */
    public int applyStatus;
    public boolean isConnecting = false;
    public GroupliveDataMgr dataMgr;
    public interface OnDialogListener {
        void onDoClick();

        void onCancelClick();

        void onUserClick(HeadIcon icon, boolean isCurLoginUser);

        void onDismiss();

        void onShow();

    }

    public GroupLiveApplyListDialog(Activity activity, GroupliveDataMgr dataMgr, OnDialogListener listener) {
        this.activity = activity;
        this.handler = HandlerUtils.getHandler(this.activity);
        this.dataMgr = dataMgr;
        dialogListener = listener;
        // The initial connecting state comes from dataMgr.flag, the same flag
        // GroupLiveController.setApplying writes.
        isConnecting = dataMgr.flag;
        initDialog();
    }

    public final void initDialog() {
        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity,R.style.hostBonusDialog);
        contentLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.group_live_apply_list_layout, null);
        builder.setViewWithFlag(contentLayout)
                .setViewZeroPadding(contentLayout);
        controller = builder.create();
        controller.applyLtrLayout();
        controller.setCanceledOnTouchOutside(true);
        // A touch outside or the back key cancels the dialog; dismissDialog reports its own
        // dismissal.
        this.controller.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(dialogListener != null){
                    dialogListener.onDismiss();
                }
            }
        });

        this.controller.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if(dialogListener != null){
                    dialogListener.onShow();
                }
            }
        });
        // initViews must run before the first load, because the load callback uses doButton,
        // refreshList, the adapter and the tip views.
        initViews();
        loadApplyList(true);
    }

    public final void dismissDialog() {
        this.controller.dismiss();
        if (dialogListener != null) {
            dialogListener.onDismiss();
        }
    }

    private void initViews() {
        titleText = (TextView)contentLayout.findViewById(R.id.apply_title);
        refreshList = (PullToRefreshListView)contentLayout.findViewById(R.id.apply_list);
        doButton = (TextView)contentLayout.findViewById(R.id.apply_do_btn);
        doButton.setOnClickListener(this);
        cancelButton = (TextView)contentLayout.findViewById(R.id.apply_cancel_btn);
        cancelButton.setOnClickListener(this);
        nullTipText = (TextView)contentLayout.findViewById(R.id.apply_null_tip);
        connectingText = (TextView)contentLayout.findViewById(R.id.apply_connecting);
        connectingCover = contentLayout.findViewById(R.id.apply_connecting_cover);
        connectingCover.setOnClickListener(this);
        nullImage = (ServerFrescoImage)contentLayout.findViewById(R.id.apply_null_img);

        // In PULL_FROM_END mode the pull-up callback fires, which loads the next page with
        // isRefresh false.
        refreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadApplyList(true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadApplyList(false);
            }
        });
        applyListView = refreshList.getRefreshableView();
        // The union layout, which has the visible button, is used only when the data manager is
        // the host.
        adapter = new GroupLiveApplyAdapter(activity, dataMgr.isHost);
        applyListView.setAdapter(adapter);
        adapter.listener = new GroupLiveApplyAdapter.ApplyOnCliclListener() {
            @Override
            public void onApplyClick(GroupLiveApplyOrCancelData.ApplyUserInfo info) {
                // The dialog is dismissed, and onDismiss reported, before onUserClick is called.
                // isCurLoginUser compares the row uid with the logged-in user id.
                GroupLiveApplyListDialog.this.dismissDialog();
                HeadIcon headIcon = new HeadIcon(info.uid, info.uname, info.logo, null, 2, 0);
                boolean isCurLoginUser = TextUtils.equals(info.uid, AccountManager.getInstance().getUserId());
                if (dialogListener != null) {
                    dialogListener.onUserClick(headIcon, isCurLoginUser);
                }

            }

            @Override
            public void onCancelClick(GroupLiveApplyOrCancelData.ApplyUserInfo info) {
                // While connecting, a tap on the row button only shows a toast.
                if (isConnecting) {
                    ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.co_broadcast_apply_connecting_tip, android.widget.Toast.LENGTH_SHORT);
                    return;
                }

                if (dialogListener != null) {
                    OnDialogListener listener = dialogListener;
                }

            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.apply_do_btn) {
            // Status 2 shows the in-call toast instead of calling onDoClick.
            if (applyStatus == 2) {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.co_broadcast_in_vcalling, android.widget.Toast.LENGTH_SHORT);
                return;
            }

            if (dialogListener != null) {
                dialogListener.onDoClick();
            }

        } else if (id == R.id.apply_cancel_btn) {
            if (dialogListener != null) {
                dialogListener.onCancelClick();
            }
        } else if (id == R.id.apply_close_btn) {
            dismissDialog();
        } else if (id == R.id.apply_connecting_cover) {

        }
    }

    private void loadApplyList(final boolean isRefresh) {
        dataMgr.queryApplyList(isRefresh, new GroupliveDataMgr.QueryDataListener() {
            @Override
            public void onDataLoaded(final ApplyListData data) {
                // The fields and views are changed only inside the posted Runnable, so the updates
                // run on the activity handler's thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (data != null && data.applyList != null) {
                            if (isRefresh) {
                                // A refresh replaces the list reference, total and status
                                // together; the adapter receives the new list in the updateViews
                                // call below.
                                applyUsers = data.applyList;
                                applyTotal = data.totalApply;
                                applyStatus = data.isApply;
                            } else {
                                // A later page only appends, and leaves the total and status as
                                // they are. indexOf relies on ApplyUserInfo equality. For example,
                                // with [A, B] loaded and a page of [B, C], the result is [A, B,
                                // C].
                                List<GroupLiveApplyOrCancelData.ApplyUserInfo> list = data.applyList;
                                for (GroupLiveApplyOrCancelData.ApplyUserInfo info : list) {
                                    if (applyUsers.indexOf(info) < 0) {
                                        applyUsers.add(info);
                                    }
                                }
                            }
                        } else {
                            // A missing result on refresh clears everything to an empty list with
                            // total and status 0, while a missing later page keeps what is already
                            // loaded.
                            if (isRefresh) {
                                applyUsers = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
                                applyTotal = 0;
                                applyStatus = 0;
                            }
                        }
                        updateViews(true);
                        if (isRefresh) {
                            // shrink the button text step by step as its measured width grows
                            TextView view = doButton;
                            String text = doButton.getText().toString();
                            Rect rect = new Rect();
                            if (!TextUtils.isEmpty(text)) {
                                // The bounds cover the whole text; the end index is exclusive.
                                view.getPaint().getTextBounds(text, 0, text.length(), rect);
                            }
                            // The width is measured with the button's current paint, whose size an
                            // earlier refresh may already have set. With empty text the rect stays
                            // empty, so the width is 0.
                            int width = rect.width();
                            int maxCount = DimenUtils.dpToPx(232F);
                            int textSize = 10;
                            // Width in (0, max) gives 16, and each further 10dp band above max
                            // gives one size less, down to 11; a width of 0 or at least max plus
                            // 50dp falls back to 10. For example, at 3 px per dp, max is 696px,
                            // and a width of 720px is below 726 and gets 15.
                            if (width > 0 && width < maxCount) {
                                textSize = 16;
                            } else if (width >= maxCount && width < DimenUtils.dpToPx(10f) + maxCount) {
                                textSize = 15;
                            } else if (width >= maxCount && width < DimenUtils.dpToPx(20f) + maxCount) {
                                textSize = 14;
                            } else if (width >= maxCount && width < DimenUtils.dpToPx(30f) + maxCount) {
                                textSize = 13;
                            } else if (width >= maxCount && width < DimenUtils.dpToPx(40f) + maxCount) {
                                textSize = 12;
                            } else if (width >= maxCount && width < DimenUtils.dpToPx(50f) + maxCount) {
                                textSize = 11;
                            }
                            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                        }
                        // The pull indicator is ended on every result, including empty or failed
                        // ones.
                        refreshList.onRefreshComplete();
                    }
                });
            }
        });
    }

    public final void updateViews(boolean needUpdateList) {
        // Only setConnecting passes false and skips rebinding the list.
        if (needUpdateList) {
            // The adapter receives isConnecting and dataMgr.text as its host info.
            adapter.setHostInfo(isConnecting, dataMgr.text);
            adapter.setApplyList(applyUsers);
        }

        // The title shows applyTotal, not the number of loaded rows.
        titleText.setText(ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_n_body, "" + applyTotal));
        if (applyUsers == null || applyUsers.isEmpty()) {
            // With an empty list, the tip text depends on whether status is 2; the image shows in
            // both cases.
            if (applyStatus == 2) {
                nullTipText.setText(R.string.co_broadcast_apply_nobody2);
                nullTipText.setVisibility(View.VISIBLE);
                nullImage.setVisibility(View.VISIBLE);
            } else {
                nullTipText.setText(R.string.co_broadcast_apply_nobody);
                nullTipText.setVisibility(View.VISIBLE);
                nullImage.setVisibility(View.VISIBLE);
            }
        } else {
            nullTipText.setVisibility(View.GONE);
            nullImage.setVisibility(View.GONE);
        }

        // The cover shows only to the host while connecting; its click listener is set in
        // initViews.
        if(dataMgr != null&&dataMgr.isHost && isConnecting){
            connectingCover.setVisibility(View.VISIBLE);
        }else{
            connectingCover.setVisibility(View.GONE);
        }
        // The host returns here, so the host's apply, cancel and connecting views keep the
        // visibility they had before.
        if(dataMgr != null&&dataMgr.isHost){
            return;
        }
        // A connecting viewer sees only the connecting text, whatever applyStatus holds.
        if (isConnecting && !dataMgr.isHost) {
            doButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            connectingText.setVisibility(View.VISIBLE);
        } else {
            if (applyStatus == 0) {
                doButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.GONE);
            } else if (applyStatus == 1) {
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                connectingText.setVisibility(View.GONE);
            } else if (applyStatus == 2) {
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.VISIBLE);
            } else {
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.GONE);
            }

        }
    }


    public final void setConnecting(boolean connecting) {
        // Writes the same shared fields as GroupLiveController.setApplying, clearing dataMgr.text
        // on false, then redraws without rebinding the list.
        isConnecting = connecting;
        dataMgr.flag = connecting;
        if(!connecting){
            dataMgr.text = null;
        }
        updateViews(false);
    }

}
