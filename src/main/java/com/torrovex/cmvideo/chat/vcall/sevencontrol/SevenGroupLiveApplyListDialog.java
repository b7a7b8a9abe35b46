/*
 * Shows a bottom-anchored dialog that lists the users who have applied to join a group live call,
 * and lets the viewer apply, cancel an application, or pick a user from the list. show() builds
 * the views and calls loadApplyList(true). That method sends an ApplyListMessage through
 * HttpManager and posts the reply onto the handler. The reply replaces or extends applyUsers,
 * applyTotal and applyState, and refreshView then redraws the list, title, empty state and buttons
 * from those fields. Apply and cancel clicks pass through a one-second click lock before reaching
 * OnDialogListener, and resetState clears the connecting flags and redraws without touching the
 * list.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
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
import com.torrovex.cmvideo.chat.grouplive.message.ApplyListMessage;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 申请列表
 */
public class SevenGroupLiveApplyListDialog implements View.OnClickListener {
    private Activity activity;
    private Handler handler;
    private SevenVcallAudienceControl audienceControl;

    /**
     * Set when apply or cancel is clicked and cleared by a runnable posted 1000 ms later; while it
     * is set, further apply and cancel clicks return early.
     */
    private AtomicBoolean clickLocked = new AtomicBoolean(false);

    /**
     * Null until show() runs, and set back to null by dismiss(), so the next show() inflates a new
     * layout.
     */
    MyAlertDialog dialog;
    private RelativeLayout layoutRoot;

    private TextView titleText;

    private PullToRefreshListView pullToRefreshList;
    private ListView listView;
    private NineVcallGroupLiveApplyAdapter adapter;

    private TextView doButton;
    private TextView cancelButton;
    private TextView connectingText;

    private ServerFrescoImage nullImage;

    private TextView nullTipText;

    private View connectingCover;

    /**
     * Reset to 0 whenever a refresh request is built, and sent to the server as a decimal string.
     */
    int pageOffset = 0;

    private String liveId;

    /**
     * Each callback is invoked only when listener is non-null. onDismissed can come from a cancel
     * (touch outside or back) or from dismiss().
     */
    public interface OnDialogListener {
        void onShown();

        void onDismissed();

        void onDoApply();

        void onCancelApply();

        void onUserSelected(HeadIcon headIcon, boolean isSelf);
    }

    OnDialogListener listener = null;

    /**
     * Replaced outright on a refresh, and grown without duplicates on a load-more; refreshView
     * hands this same list object to the adapter.
     */
    List<GroupLiveApplyOrCancelData.ApplyUserInfo> applyUsers = new ArrayList<GroupLiveApplyOrCancelData.ApplyUserInfo>();
    /**
     * 0 means not applied, 1 applied, and 2 already connected, matching the branches in
     * refreshView; any other value hides all three action views.
     */
    public int applyState;

    int applyTotal = 0;
    /**
     * When true, refreshView hides both buttons and shows the connecting text whatever applyState
     * is.
     */
    boolean connecting = false;
    /**
     * Given to the adapter as searchKeyword on each list refresh; resetState sets it to null.
     */
    public String applyTip = "";

    public SevenGroupLiveApplyListDialog(Activity activity, String liveId, SevenVcallAudienceControl audienceControl, OnDialogListener listener) {
        this.activity = activity;
        this.liveId = liveId;
        this.audienceControl = audienceControl;
        // Replies from the request and the release of the click lock are both posted on this
        // handler.
        handler = HandlerUtils.getHandler(this.activity);
        this.listener = listener;
    }

    /**
     * Calling this while the dialog is already showing does nothing. Otherwise the call inflates a
     * fresh layout and rebuilds every view and listener.
     */
    public final void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        MyAlertDialog.Builder builder = new MyAlertDialog.Builder(activity, R.style
                .hostBonusDialog);

        layoutRoot = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout
                .group_live_apply_list_layout, null);
        // The inflated root becomes the dialog content with zero padding, so the layout fills the
        // dialog edge to edge.
        builder.setViewWithFlag(layoutRoot).setViewZeroPadding(layoutRoot);

        dialog = builder.create();
        dialog.applyLtrLayout();
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShown();
                }
            }
        });
        // A touch outside or the back key cancels the dialog; dismiss() reports its own dismissal.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismissed();
                }
            }
        });

        titleText = (TextView) layoutRoot.findViewById(R.id.apply_title);
        pullToRefreshList = (PullToRefreshListView) layoutRoot.findViewById(R.id.apply_list);

        doButton = (TextView) layoutRoot.findViewById(R.id.apply_do_btn);
        doButton.setOnClickListener(this);
        cancelButton = (TextView) layoutRoot.findViewById(R.id.apply_cancel_btn);
        cancelButton.setOnClickListener(this);

        nullTipText = (TextView) layoutRoot.findViewById(R.id.apply_null_tip);
        nullImage = (ServerFrescoImage) layoutRoot.findViewById(R.id.apply_null_img);

        connectingText = (TextView) layoutRoot.findViewById(R.id.apply_connecting);

        connectingCover = layoutRoot.findViewById(R.id.apply_connecting_cover);
        connectingCover.setOnClickListener(this);

        // Only a pull at the bottom of the list triggers the refresh callbacks below.
        pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);

        pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            // Reloads from the first page, replacing the current list.
            @Override
            public void a(PullToRefreshBase<ListView> refreshView) {
                loadApplyList(true);
            }

            // Appends the next response to the current list instead of replacing it.
            @Override
            public void b(PullToRefreshBase<ListView> refreshView) {
                loadApplyList(false);
            }
        });

        listView = (ListView) pullToRefreshList.getRefreshableView();
        adapter = new NineVcallGroupLiveApplyAdapter(activity);
        listView.setAdapter(adapter);
        // Tapping a user first closes this dialog, then reports the user. isSelf is true when the
        // tapped uid equals the logged-in account's id.
        adapter.applyListener = new NineVcallGroupLiveApplyAdapter.ApplyOnCliclListener() {

            @Override
            public void onApplyClick(GroupLiveApplyOrCancelData.ApplyUserInfo user) {
                dismiss();

                HeadIcon headIcon = new HeadIcon(user.uid, user.uname, user.logo, null, 2, 0);
                boolean isSelf = TextUtils.equals(user.uid, AccountManager.getInstance().getUserId());

                if (listener != null) {
                    listener.onUserSelected(headIcon, isSelf);
                }
            }
        };

        // The reply is delivered through handler.post, so it is handled after show() has finished
        // wiring every view refreshView touches.
        loadApplyList(true);
        dialog.show();

        if (dialog != null) {
            dialog.show();
            // Stretches the window to the full screen pixel width and anchors it at the bottom,
            // with the bonus slide animation.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(params);
            window.setWindowAnimations(R.style.bonus_dialog_anim);
        }
    }


    /**
     * Reports onDismissed even if the dialog was not showing. A dismiss here does not fire the
     * cancel listener, so the report is not doubled.
     */
    public final void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();

            dialog = null;
        }

        if (listener != null) {
            listener.onDismissed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.apply_do_btn) {
            // A user who is already connected gets a toast instead of a new application.
            if (applyState == 2) {
                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.co_broadcast_in_vcalling, 0);
            } else {
                // The get check drops repeat taps; the lock is released one second later by the
                // posted runnable.
                if (clickLocked.get()) {
                    return;
                }

                clickLocked.compareAndSet(false, true);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clickLocked.compareAndSet(true, false);
                    }
                }, 1000);

                if (listener != null) {
                    listener.onDoApply();
                }
            }
        } else if (id == R.id.apply_cancel_btn) {
            if (clickLocked.get()) {
                return;
            }

            clickLocked.compareAndSet(false, true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickLocked.compareAndSet(true, false);
                }
            }, 1000);

            if (listener != null) {
                listener.onCancelApply();
            }
        } else if (id == R.id.apply_close_btn) {
            dismiss();
        } else if (id == R.id.apply_connecting_cover) {
            // 拦截点击，不做处理
            return;
        }
    }

    /**
     * refresh true replaces applyUsers, applyTotal and applyState from the reply. refresh false
     * only adds users not already present and leaves the count and state alone.
     */
    final void loadApplyList(final boolean refresh) {
        requestApplyList(refresh, new AsyncActionCallback() {

            @Override
            public void onResult(final int resultCode, final Object result) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Only a resultCode of 1 with an ApplyListData payload changes any state;
                        // any other reply skips straight to the list call at the end.
                        if (resultCode == 1 && result != null
                                && result instanceof ApplyListData) {
                            ApplyListData data = (ApplyListData) result;

                            if (data != null && data.applyList != null) {
                                if (refresh) {
                                    // The adapter takes this list on the next refreshView, so
                                    // later load-mores add to the server's list object itself.
                                    applyUsers = data.applyList;
                                    applyTotal = data.totalApply;
                                    applyState = data.isApply;
                                } else {
                                    for (GroupLiveApplyOrCancelData.ApplyUserInfo user : data
                                            .applyList) {
                                        // Duplicates are found through indexOf, which relies on
                                        // ApplyUserInfo.equals.
                                        if (applyUsers.indexOf(user) < 0) {
                                            applyUsers.add(user);
                                        }
                                    }
                                }
                            } else {
                                // An accepted reply with no list clears everything on refresh, but
                                // leaves the current list untouched on load-more.
                                if (refresh) {
                                    applyUsers = new ArrayList<>();
                                    applyTotal = 0;
                                    applyState = 0;
                                }
                            }

                            refreshView(true);

                            // Shrinks the apply button font to fit its text. The text is measured
                            // at the button's current size, so a second refresh in the same dialog
                            // measures the already reduced font. Bands, with base = 232 dp: under
                            // base gives 16 sp, then 15 sp up to base+10 dp, 14 up to +20, 13 up
                            // to +30, 12 up to +40 and 11 up to +50. Beyond that the font is 10
                            // sp. Example: a width of base+15 dp fails the 15 sp band and lands in
                            // 14 sp. Empty text measures 0, fails every test and also gets 10 sp.
                            if (refresh) {
                                // 按按钮文字宽度缩小字号
                                String countTip = doButton.getText().toString();

                                Rect bounds = new Rect();
                                if (!TextUtils.isEmpty(countTip)) {
                                    doButton.getPaint().getTextBounds(countTip,
                                            0, countTip.length(), bounds);
                                }

                                int textWidth = bounds.width();
                                int baseTextWidth = DimenUtils.dp2px(232.0f);
                                int textSize = 16;
                                if (textWidth > 0 && textWidth < baseTextWidth) {
                                    textSize = 16;
                                } else if (textWidth >= baseTextWidth && textWidth <
                                        baseTextWidth + DimenUtils.dp2px(10)) {
                                    textSize = 15;
                                } else if (textWidth >= baseTextWidth && textWidth <
                                        baseTextWidth + DimenUtils.dp2px(20)) {
                                    textSize = 14;
                                } else if (textWidth >= baseTextWidth && textWidth <
                                        baseTextWidth + DimenUtils.dp2px(30)) {
                                    textSize = 13;
                                } else if (textWidth >= baseTextWidth && textWidth <
                                        baseTextWidth + DimenUtils.dp2px(40)) {
                                    textSize = 12;
                                } else if (textWidth >= baseTextWidth && textWidth <
                                        baseTextWidth + DimenUtils.dp2px(50)) {
                                    textSize = 11;
                                } else {
                                    textSize = 10;
                                }

                                doButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
                            }
                        }
                        // Runs for every reply, accepted or not.
                        pullToRefreshList.i();
                    }
                });
            }
        });
    }

    /**
     * A refresh starts again at offset 0; otherwise the current pageOffset is sent unchanged.
     */
    private void requestApplyList(boolean refresh, AsyncActionCallback callback) {
        if (refresh) {
            pageOffset = 0;
        }

        ApplyListMessage applyListMessage = new ApplyListMessage("8", liveId,
                pageOffset + "", callback);
        // send is called statically; the getInstance call is made first and its result is
        // discarded.
        HttpManager.getInstance();
        HttpManager.send(applyListMessage);
    }

    /**
     * Returns early before the first show(), when no adapter exists yet. With refreshList false,
     * only the title, empty state and buttons are redrawn, and the adapter keeps its data.
     */
    final void refreshView(boolean refreshList) {
        if (adapter == null) {
            return;
        }

        if (refreshList) {
            adapter.isSpecialLayout = connecting;
            adapter.searchKeyword = applyTip;
            adapter.applyUsers = applyUsers;
            adapter.notifyDataSetChanged();
        }

        // The title always shows applyTotal, which only a refresh reply updates.
        titleText.setText(ApplicationDelegate.getContext().getString(R.string.co_broadcast_apply_n_body, applyTotal
                + ""));

        // An empty or null list shows the placeholder image and tip, with the wording chosen by
        // whether the viewer is already connected.
        if (applyUsers == null || applyUsers.isEmpty()) {
            if (applyState == 2) {
                nullTipText.setVisibility(View.VISIBLE);
                nullImage.setVisibility(View.VISIBLE);
                nullTipText.setText(R.string.co_broadcast_apply_nobody2);
            } else {
                nullTipText.setText(R.string.co_broadcast_apply_nobody);
                nullTipText.setVisibility(View.VISIBLE);
                nullImage.setVisibility(View.VISIBLE);
            }
        } else {
            nullTipText.setVisibility(View.GONE);
            nullImage.setVisibility(View.GONE);
        }

        // The cover that swallows clicks is hidden on every redraw.
        connectingCover.setVisibility(View.GONE);

        if (connecting) {
            doButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            connectingText.setVisibility(View.VISIBLE);
            connectingText.setBackgroundResource(R.drawable.bg_nine_ready_con);
        } else {
            if (applyState == 0) {// 没申请
                doButton.setVisibility(View.VISIBLE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.GONE);
            } else if (applyState == 1) {// 已经申请
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.VISIBLE);
                connectingText.setVisibility(View.GONE);
            } else if (applyState == 2) {// 已经连麦
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.VISIBLE);
                connectingText.setBackgroundResource(R.drawable.bg_nine_ready_con);
            } else {
                doButton.setVisibility(View.GONE);
                cancelButton.setVisibility(View.GONE);
                connectingText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the connecting overlay and tip, then redraws the buttons and header from the current
     * applyState without reloading the list or pushing the cleared tip to the adapter.
     */
    public final void resetState() {
        connecting = false;
        applyTip = null;

        refreshView(false);
    }
}
