/*
 * Drives the host and guest tiles that a viewer sees during a union live call, along with the
 * apply list for joining it. Callers construct it, set a callback and then call init, which builds
 * three tiles in the vcall_union_viewstub frame and wires their clicks and the group live
 * controller. Layout calls that arrive while unionContainer is null (showVCallUnion2,
 * initUserDiamond, clearVCallUnion, stopVCallUnion) are queued in pendingTasks and replayed by
 * runPendingTasks. The state they share is guestUsers: index 0 feeds firstGuestView and index 1
 * feeds secondGuestView, and the click handlers, gift target and card bindings all read that
 * order. actionLocked links the apply dialog's start and cancel taps to switchGroupLive, which
 * releases the lock.
 */
package com.torrovex.cmvideo.chat.vcall.unionvcall;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.cm.common.device.DeviceUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cm.common.util.UIUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UnionVCallUserQueryMessage;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.dialog.UnionLiveEndDialogFragment;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift.SendGiftTargetInfo;
import com.torrovex.cmvideo.chat.grouplive.GroupLiveController;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveApplyListDialog;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.utils.GroupliveDataMgr;
import com.torrovex.cmvideo.chat.grouplive.view.UnionInformationGroupView;
import com.torrovex.cmvideo.chat.msgcontent.GroupLiveApplyCancelMsgContent;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.util.ExclusiveDialogBaseManager;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.UnitedLiveDimensUtils;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The expected lifecycle is constructor, setCallBack, init, runPendingTasks and finally release.
 * release nulls unionContainer, so layout calls made after it are queued again instead of touching
 * removed views.
 */
public class VcallUnionAudienceControl {

    /**
     * The root in which init finds the union frame and the apply frame by id.
     */
    private View rootView = null;
    /**
     * This context is cast to BaseActivity for the apply dialog and to CMVideoPlayerActivity in
     * several handlers, so it has to be that activity or the casts throw. release sets it to null.
     */
    private Context context = null;
    /**
     * Room data. userId, uname and uface seed hostUser, and vid goes into every report and into
     * the gift target info.
     */
    private VideoDataInfo videoInfo;
    /**
     * Used only to show the live end dialog.
     */
    private FragmentManager fragmentManager;

    /**
     * Created once in init together with applyFrame. switchGroupLive starts and stops it.
     */
    protected GroupLiveController groupLiveController = null;
    /**
     * Frame holding the group live apply entry. init makes it visible and release hides it.
     */
    protected FrameLayout applyFrame = null;
    //连麦申请列表dialog
    protected GroupLiveApplyListDialog applyListDialog = null;

    //已经在连麦中的人头像
    protected FrameLayout unionContainer = null;
    /**
     * The host tile. Card position 0, and its layout always takes the fixed first slot.
     */
    public UnionInformationGroupView hostView;
    public UnionInformationGroupView firstGuestView;
    public UnionInformationGroupView secondGuestView;
    /**
     * Subtracted from every rect top when layout params are built, so rects given in screen terms
     * land inside the container. setCallBack resets it to 0.
     */
    public int topOffset;
    /**
     * Last rect computed from message geometry for the first guest. It is kept even when needReset
     * makes the layout use the fixed slot instead, and it is set only while the viewer is not the
     * calling guest.
     */
    public Rect firstGuestRect;
    /**
     * Same as firstGuestRect, but for the second guest. It is set only while the viewer is not in
     * the call.
     */
    public Rect secondGuestRect;

    /**
     * Non-null while the end dialog is open. Its dismiss listener clears it, so a later
     * showLiveEndDialog can create a new dialog.
     */
    private UnionLiveEndDialogFragment liveEndDialog = null;
    /**
     * Passed unchanged to GroupLiveController.
     */
    private String sourceTag;

    /**
     * Hooks into the hosting screen. Many handlers check it for null because release clears it.
     */
    private VcallUnionAudienceCallBack callBack;
    /**
     * Calls made while unionContainer is null. Each task re-invokes its method with the same
     * arguments, so it re-checks the container when it runs.
     */
    protected List<Runnable> pendingTasks = new ArrayList<>();
    /**
     * Guests in tile order. showVCallUnion2 appends (and may swap the two entries), stopVCallUnion
     * removes by uid, and clearVCallUnion empties the list.
     */
    public ArrayList<VCallUser> guestUsers = new ArrayList<>();
    /**
     * Refilled from videoInfo on every init. It is the default gift target and the first entry of
     * the gift recipient list.
     */
    public VCallUser hostUser = new VCallUser();
    /**
     * The user that buildGiftTargetInfo describes. Tile taps set it, and init and syncGiftTarget
     * reset it to hostUser.
     */
    private VCallUser giftTargetUser = new VCallUser();

    /**
     * Time of the last switchGroupLive(true). reportLiveTogether measures lengths for logs 2, 3
     * and 5 from it.
     */
    private long lastActionTime = 0;
    /**
     * showLiveEndDialog does nothing while this is true, and switchGroupLive(true) clears it.
     */
    private boolean liveEndShown = false;
    /**
     * Taken from videoInfo.uname at construction. Every layout branch shows it on the host tile,
     * or an empty string when it is missing.
     */
    private String hostNickname = "";

    /**
     * Used for deferred work: replayed pending tasks, the dialog's connecting state and live end
     * dialog creation. It is also given to GroupLiveController.
     */
    private Handler handler = null;

    /**
     * This class reports clicks, the tile bottom and dialog state through these hooks. It also
     * asks them for the call state, the dialog lock and the portrait screen size.
     */
    public interface VcallUnionAudienceCallBack{
        void onUserNameClick(VCallUser user);
        boolean interceptTouchEvent(MotionEvent ev);
        void onUnionBottomChanged(int y);
        void showGiftPanel(BaseVcallControl.GiftVcallHostCallback giftCallback);
        void showUserCard(String userId);
        void bindCardUser(int position, String userId);
        void onApplyDialogShow(boolean show);
        void onApplyUserClick(HeadIcon user, boolean isHostOpen);
        void sendMessage(MessageContent messageContent);
        void onEditTagClick();
        void onLeaveVcall();
        boolean dismissDialogs();
        boolean isVcalling();
        boolean isInviting();
        void cancelInvite();
        boolean canShowDialog(ExclusiveDialogBaseManager.ExclusiveDialogLock lock);
        void releaseDialogLock(ExclusiveDialogBaseManager.ExclusiveDialogLock lock);
        ExclusiveDialogBaseManager.ExclusiveDialogLock getDialogLock();
        void onShowChecked(boolean isShow);
        void onApplyCancelClick();
        void onStartVcallClick();
        void onApplyStartClick();
        ViewGroup getContainerView();
        int getPortraitHeight();
        int getPortraitWidth();
        void onCloseVcallClick();
        void switchVcallCamera();
    }

    /**
     * Given to the gift panel when a tile is tapped. It offers the host and guests as recipients,
     * while audio, target switching and hangup do nothing for a viewer.
     */
    private BaseVcallControl.GiftVcallHostCallback giftCallback = new BaseVcallControl.GiftVcallHostCallback() {

        @Override
        public boolean isHangupDisabled() {
            return false;
        }

        // Builds a fresh list each call: guests in tile order, then the host inserted at index 0,
        // each entry with position -1. With guests A and B the result is host, A, B; with no
        // guests it holds only the host.
        @Override
        public List<SevenVcallData> getVcallDataList() {
            List<SevenVcallData> vcallUsers = new ArrayList<>();
            if(guestUsers != null && guestUsers.size() > 0) {
                for (int i = 0; i < guestUsers.size(); i++) {
                    SevenVcallData data = new SevenVcallData();
                    data.vCallUser = guestUsers.get(i);
                    data.setPosition(-1);
                    vcallUsers.add(data);
                }
            }

            if(hostUser != null) {
                SevenVcallData data = new SevenVcallData();
                data.vCallUser = hostUser;
                data.setPosition(-1);
                vcallUsers.add(0, data);
            }
            return vcallUsers;
        }

        @Override
        public boolean isAudioOn(String linkId) {
            return false;
        }

        @Override
        public boolean canSwitchAudio(String linkId) {
            return false;
        }

        @Override
        public void onTargetSwitched(String uid) {

        }

        @Override
        public void switchAudio(String uid, boolean isInterrupt) {

        }

        @Override
        public void hangup(String uid) {

        }
    };

    /**
     * Only stores references and copies the host name, so videoInfo must not be null here. No view
     * is touched until init.
     */
    public VcallUnionAudienceControl(VideoDataInfo videoInfo, Context context, View rootView,
                                     FragmentManager fragmentManager, Handler handler,
                                     String sourceTag) {
        this.rootView = rootView;
        this.context = context;
        this.videoInfo = videoInfo;
        this.handler = handler;
        this.fragmentManager = fragmentManager;
        this.sourceTag = sourceTag;
        hostNickname = videoInfo.uname;
    }
    /**
     * Also resets topOffset to 0, so any topOffset a caller wants must be set after this call.
     */
    public void setCallBack(VcallUnionAudienceCallBack callBack) {
        this.callBack = callBack;
        this.topOffset = 0;
    }

    /**
     * Set when the viewer starts an apply or cancel from the list dialog, so later taps are
     * ignored until switchGroupLive(false) clears it. Cancel clears it itself if it is refused
     * during an active call. The same object is passed to GroupLiveController.start.
     */
    public AtomicBoolean actionLocked = new AtomicBoolean(false);

    /**
     * Must run before any tile can be laid out. It clears the container's children and adds three
     * new tiles, so calling it again replaces the tiles the fields point to.
     */
    public void init() {
        FrameLayout frameLayout = rootView.findViewById(R.id.vcall_union_viewstub);
        frameLayout.setVisibility(View.VISIBLE);
        if (frameLayout == null) {
            return;
        }

        unionContainer = frameLayout;

        if (unionContainer == null) {
            return;
        }

        // Children are added in the order host, first guest, second guest. In a FrameLayout this
        // is also the drawing order, with later children drawn on top.
        hostView = new UnionInformationGroupView(context);
        firstGuestView = new UnionInformationGroupView(context);
        secondGuestView = new UnionInformationGroupView(context);

        unionContainer.removeAllViews();
        unionContainer.addView(hostView);
        unionContainer.addView(firstGuestView);
        unionContainer.addView(secondGuestView);

        // All tiles start hidden; showVCallUnion2 reveals them as guests arrive.
        hostView.setVisibility(View.GONE);
        firstGuestView.setVisibility(View.GONE);
        secondGuestView.setVisibility(View.GONE);

        // Tapping a tile makes its user the gift target and opens the gift panel. A tile with no
        // matching guest leaves the target null; for example, with one guest, tapping
        // secondGuestView sets giftTargetUser to null, so buildGiftTargetInfo then returns null.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (guestUsers == null) return;

                VCallUser uinfo = null;
                if (v == hostView) {
                    if (guestUsers.size() > 0) {
                        uinfo = hostUser;
                    }
                } else if (v == firstGuestView) {
                    if (guestUsers.size() > 0) {
                        uinfo = guestUsers.get(0);
                    }
                } else if (v == secondGuestView) {
                    if (guestUsers.size() > 1) {
                        uinfo = guestUsers.get(1);
                    }
                }

                // A tap on the viewer's own tile returns here, before both the gift panel and the
                // click report.
                if (uinfo != null && TextUtils.equals(uinfo.uid, AccountManager.getInstance().getUserId())) {
                    return;
                }

                if (callBack != null) {
                    giftTargetUser = uinfo;
                    callBack.showGiftPanel(giftCallback);
                }
                reportButtonClick(3);
            }
        };

        hostView.setOnClickListener(clickListener);
        firstGuestView.setOnClickListener(clickListener);
        secondGuestView.setOnClickListener(clickListener);

        hostView.setOnModelClickListener(modelClickListener);
        firstGuestView.setOnModelClickListener(modelClickListener);
        secondGuestView.setOnModelClickListener(modelClickListener);

        // hostUser is rewritten from videoInfo on every init, so the gift target and the recipient
        // list use the current room data.
        if(hostUser == null) {
            hostUser = new VCallUser();
        }
        hostUser.uid = videoInfo.userId;
        hostUser.nickname = videoInfo.uname;
        hostUser.face = videoInfo.uface;
        giftTargetUser = hostUser;

        // The controller and apply frame are created only once. A later init reuses them but
        // registers a new state callback below.
        if (applyFrame == null || groupLiveController == null) {
            applyFrame = rootView.findViewById(R.id.group_live_apply_fra);
            groupLiveController = new GroupLiveController(context, this.handler,
                    videoInfo.infoProxy.access_vid("", 1),
                    applyFrame, false, sourceTag);
        }

        applyFrame.setVisibility(View.VISIBLE);
        // A state change first cancels any open invite. With a callback present, only a show
        // request that also gets the dialog lock goes on to log and open the apply list; without a
        // callback the list opens whatever show says.
        groupLiveController.setCallBack(new GroupLiveController.GroupLiveControllerCallBack() {
            @Override
            public void onStateChanged(GroupliveDataMgr mDataMgr,final boolean show) {
                if (callBack != null && callBack.isInviting()) {
                    callBack.cancelInvite();
                }

                if (callBack != null) {
                    if (!show) {
                        return;
                    }
                    // The lock taken here is released in the dialog's onDismiss.
                    if(!callBack.canShowDialog(callBack.getDialogLock())) {
                        return;
                    }
                }
                // Logs the opening of the apply list with the viewer id, the live id and the
                // account create time cast to int as the level.
                BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log").putString("userid2", AccountManager.getInstance().getUserId()).putString("liveid2", videoInfo.infoProxy.access_vid("", 1));
                tracer.put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
                tracer.put("types", 2);
                tracer.put("kid", 2);
                tracer.put("logs", 12);
                tracer.put("pattern", 1);
                tracer.report();

                showApplyListDialog(mDataMgr);
            }
        });
    }

    /** Opens the apply list from the room menu, with the apply data of the controller init built. */
    public void showApplyList() {
        // Does nothing before init has created the controller, or after release has cleared the
        // context.
        if (groupLiveController != null && context != null) {
            showApplyListDialog(groupLiveController.getDataMgr());
        }
    }

    /**
     * Creates a new dialog on every call and stores it in applyListDialog, so updateCallState and
     * handleApplyCancel can reach it; onDismiss clears the field. The dialog window is stretched
     * to the full display width and pinned to the bottom.
     */
    protected void showApplyListDialog(GroupliveDataMgr dataMgr) {
        applyListDialog = new GroupLiveApplyListDialog((BaseActivity) context, dataMgr, new GroupLiveApplyListDialog.OnDialogListener() {

            // Cancel first takes the action lock and frees it again if an active call makes it
            // return early; switchGroupLive(false) releases it.
            @Override
            public void onCancelClick() {
                // A tap while another action holds the lock is ignored silently, without a toast
                // or a report.
                if (!actionLocked.get()) {
                    actionLocked.compareAndSet(false, true);
                    if(callBack != null) {
                        //任意情况下，都先check对面有没有在连麦
                        if(callBack.isVcalling()) {
                           ToastUtils.show(ApplicationDelegate.getContext(),
                                    context.getString(R.string.co_broadcast_in_vcalling),
                                    Toast.LENGTH_SHORT);
                            actionLocked.set(false);
                            return;
                        }
                        callBack.onApplyCancelClick();
                    }
                    ((CMVideoPlayerActivity) context).currentFragment.updateApplyState(true);
                    reportList(3);
                }
            }

            @Override
            public void onDoClick() {
                // Unlike cancel, the call check here runs before the lock is taken, so a start
                // refused during a call leaves the lock free.
                if (!actionLocked.get()) {
                    if(callBack != null && callBack.isVcalling()) {  //任意情况下，都先check对面有没有在连麦
                        ToastUtils.show(ApplicationDelegate.getContext(),
                                context.getString(R.string.co_broadcast_in_vcalling),
                                Toast.LENGTH_SHORT);
                        return;
                    }
                    // From here the lock stays set until switchGroupLive(false) clears it.
                    actionLocked.compareAndSet(false, true);
                    ((CMVideoPlayerActivity) context).currentFragment.updateApplyState(false);
                    if(callBack != null) {
                        callBack.onApplyStartClick();
                    }
                    reportList(2);
                }
            }

            @Override
            public void onShow() {
                if (callBack != null) {
                    callBack.onApplyDialogShow(true);
                }
            }

            // Releases the dialog lock taken in the controller callback and drops the reference,
            // so later call-state and apply updates skip the closed dialog.
            @Override
            public void onDismiss() {
                if (callBack != null) {
                    callBack.releaseDialogLock(callBack.getDialogLock());
                    callBack.onApplyDialogShow(false);
                }
                applyListDialog = null;
            }

            @Override
            public void onUserClick(HeadIcon user, boolean isHostOpen) {
                if (callBack != null) {
                    callBack.onApplyUserClick(user, isHostOpen);
                }
                reportList(4);
            }
        });
        // initDialog runs only when the dialog has no controller yet. If it still has none
        // afterwards, nothing is shown, but the invite cancel and the list report below still run.
        GroupLiveApplyListDialog listDialog = applyListDialog;
        if (listDialog.controller == null) {
            listDialog.initDialog();
        }
        if (listDialog.controller != null) {
            listDialog.controller.show();
            Window window = listDialog.controller.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            // The width is set to the full display width and takes effect when setAttributes is
            // called two lines later.
            attributes.width = ApplicationDelegate.getContext().getResources().getDisplayMetrics().widthPixels;
            window.setGravity(Gravity.BOTTOM);
            window.setAttributes(attributes);
            window.setWindowAnimations(R.style.bonus_dialog_anim);
        }

        // Opening the apply list closes an open input panel.
        if (callBack != null && callBack.isInviting()) {
            callBack.cancelInvite();
        }

        reportList(1);
    }

    /**
     * With on, starts the controller with the shared lock and records lastActionTime. With off,
     * stops it, reports logs 2 with the time since that start, and then clears the lock so the
     * dialog accepts taps again. Does nothing before init.
     */
    public void switchGroupLive(boolean on) {
        if (groupLiveController != null) {
            if (on) {
                groupLiveController.start(actionLocked);
                lastActionTime = System.currentTimeMillis();
                liveEndShown = false;


            } else {
                groupLiveController.stop();
                this.reportLiveTogether(2, 0);
                actionLocked.compareAndSet(true, false);

            }
        }
    }

    /**
     * Forwards the call state to the controller at once and to the dialog through a handler post.
     * The post checks the field again because the dialog may be dismissed before the post runs.
     */
    public void updateCallState(final boolean show) {
        if(videoInfo != null) {
            if (groupLiveController != null) {
                groupLiveController.updateCallState(show);
            }

            if (applyListDialog != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (applyListDialog != null) {
                            applyListDialog.setConnecting(show);
                        }
                    }
                });
            }
        }
    }
    /**
     * Shows or hides the whole container only; the visibility of each tile inside is left as it
     * was.
     */
    public void setUnionVisible(boolean isVisibility) {
        if (unionContainer != null) {
            unionContainer.setVisibility(isVisibility ? View.VISIBLE : View.GONE);
        }
    }


    /**
     * Sends a liveroom button event with the viewer id, the live id and the given button code. It
     * is skipped when there is no room data.
     */
    public void reportButtonClick(int buttonName) {
        if (videoInfo == null) {
            return;
        }

        BaseTracer tracer = new BaseTracerImpl("kewl_liveroom_button_t")
                .putString("userid2", AccountManager.getInstance().getUserId());

        tracer.put("kid", 2);
        tracer.putString("liveid2", videoInfo.vid).put("buttonname", buttonName).report();
    }

    /**
     * Sends a list event with the viewer id, the live id and the given type as logs. It is skipped
     * when there is no room data.
     */
    public void reportList(int type) {
        if (videoInfo == null) {
            return;
        }

        BaseTracer tracer = new BaseTracerImpl("kewl_list_t")
                .putString("userid2", AccountManager.getInstance().getUserId());

        tracer.put("kid", 2);
        tracer.putString("liveid2", videoInfo.vid).put("logs", type).report();
    }


    /**
     * Shared by all three tiles. Every handler tells the tiles apart by comparing identity with
     * the tile fields, so a view that is not one of them matches no branch.
     */
    UnionInformationGroupView.OnModelClickListener modelClickListener = new UnionInformationGroupView.OnModelClickListener() {
        @Override
        public void onTopUserClick(View view) {
            if (view == hostView) {
                if (callBack != null) {
                    callBack.showUserCard(hostUser.uid);
                }
            } else if (view == firstGuestView) {
                if (guestUsers != null) {
                    if (guestUsers.size() > 0) {
                        if (callBack != null) {
                            callBack.showUserCard(guestUsers.get(0).uid);
                        }
                    }
                }
            } else if (view == secondGuestView) {
                if (guestUsers != null) {
                    if (guestUsers.size() > 1) {
                        if (callBack != null) {
                            callBack.showUserCard(guestUsers.get(1).uid);
                        }
                    }
                }
            }
            reportButtonClick(5);
        }

        @Override
        public void onNameClick(View view) {
            if (view == firstGuestView) {
                if (callBack != null) {
                    if (callBack != null) {
                        callBack.dismissDialogs();
                        VCallUser uInfo = null;
                        if (guestUsers.size() > 0) {
                            uInfo = guestUsers.get(0);
                        }

                        if (uInfo != null && !TextUtils.equals(uInfo.uid, AccountManager.getInstance().getUserId())) {
                            callBack.onUserNameClick(uInfo);
                        }
                    }
                }
            } else if (view == secondGuestView) {
                if (callBack != null) {
                    if (callBack != null) {
                        callBack.dismissDialogs();
                        VCallUser uInfo = null;
                        if (guestUsers.size() > 1) {
                            uInfo = guestUsers.get(1);
                        }

                        if (uInfo != null && !TextUtils.equals(uInfo.uid, AccountManager.getInstance().getUserId())) {
                            callBack.onUserNameClick(uInfo);
                        }
                    }
                }
            } else if (view == hostView) {
                if (callBack != null) {
                    if (callBack != null) {
                        callBack.dismissDialogs();
                        callBack.onUserNameClick(null);
                    }
                }
            }

            reportButtonClick(2);
        }

        // Only guest tiles react, and both use the same close callback, so it does not say which
        // guest's tile was tapped. Host taps are ignored.
        @Override
        public void onCloseClick(View view) {
            if (view == firstGuestView) {
                if (callBack != null) {
                    callBack.onCloseVcallClick();
                }
            } else if (view == secondGuestView) {
                if (callBack != null) {
                    callBack.onCloseVcallClick();
                }
            }
        }

        // Opens the same user cards as onTopUserClick, but reports under its own button code.
        @Override
        public void onDiamondClick(View view) {
            if (view == hostView) {
                if (callBack != null) {
                    callBack.showUserCard(hostUser.uid);
                }
            } else if (view == firstGuestView) {
                if (callBack != null) {
                    callBack.showUserCard(guestUsers.get(0).uid);
                }
            } else if (view == secondGuestView) {
                if (callBack != null) {
                    callBack.showUserCard(guestUsers.get(1).uid);
                }
            }
            reportButtonClick(4);
        }

        // Lets the hosting screen decide on touch interception. Without a callback the tiles never
        // intercept.
        @Override
        public boolean onInterceptTouch(MotionEvent ev) {
            if (callBack != null) {
                return callBack.interceptTouchEvent(ev);
            }
            return false;
        }
    };

    /**
     * Places a guest tile from a join notice. A uid not yet listed is appended, and the new count
     * picks the layout: one guest beside the host, or two guests with the host. A uid already
     * listed, with two guests and not from the network, only moves and renames that guest's tile.
     * The geometry comes from calcRect on the given values unless the viewer is in the call or
     * needReset asks for fixed slots.
     */
    public void showVCallUnion2(final int top, final int left, final int width,
                                final int height, final int marginLeft, final int marginTop,
                                final String uid, final String nick, final int verifyType,
                                final String headIcon, final boolean fromNetWork, final boolean needReset) {
        KewlLiveLogger.log("showVCallUnion -------  showVCallUnion() params: " +
                " top:" + top +
                "  left:" + left +
                "  width:" + width +
                "  height:" + height +
                "  nick:" + nick +
                "  uid:" + uid +
                " fromeNetWork:" + fromNetWork);

        // Before init or after release, the call is queued with all its arguments and replayed by
        // runPendingTasks.
        if (unionContainer == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    showVCallUnion2(top, left, width, height, marginLeft, marginTop,
                            uid, nick, verifyType, headIcon, fromNetWork, needReset);
                }
            });
            return;
        }

        // Without a callback nothing is laid out and the guest is not recorded either.
        if(this.callBack == null) {
            return;
        }

        // Starts true and becomes false when the uid is already listed, so true below means the
        // guest is new.
        boolean existUser = true;

        for(int i = 0; i < guestUsers.size(); i++) {
            if(guestUsers.get(i) != null && TextUtils.equals(guestUsers.get(i).uid, uid)) {
                existUser = false;
                break;
            }
        }

        // A new guest is appended, so the first arrival takes tile 1 and the second takes tile 2.
        // When the new guest is the viewer, the join is reported with logs 3.
        if(existUser) {
            VCallUser user = new VCallUser();
            user.uid = uid;
            user.nickname = nick;
            user.face = headIcon;
            user.verifyType = String.valueOf(verifyType);
            guestUsers.add(user);

            if(TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                reportLiveTogether(3, 0);
            }
        }

        // While the viewer is in the call, fixed slot rects are used and the viewer's own tile
        // shows its close button.
        boolean showClose = this.callBack.isVcalling();

        // The portrait size from the callback is passed to calcRect along with the geometry given
        // in the message.
        int screenWidth;
        int screenHeight;
        if(this.callBack != null) {
            screenWidth = this.callBack.getPortraitWidth();
            screenHeight = this.callBack.getPortraitHeight();
        } else {
            screenWidth = DimenUtils.getScreenWidth();

            screenHeight = DimenUtils.getScreenHeight();

            if (DeviceUtils.hasNavigationBar()) {
                screenHeight -= DimenUtils.getNavigationBarHeight();
            }
        }

        // While the input panel is open the tiles stay laid out but hidden, so later visibility
        // changes need no re-layout.
        unionContainer.setVisibility(this.callBack.isInviting() ? View.INVISIBLE : View.VISIBLE);

        // One guest: the first guest tile sits beside the host and the second tile is hidden.
        if(guestUsers.size() == 1) {
            secondGuestView.setVisibility(View.GONE);
            firstGuestView.setVisibility(View.VISIBLE);
            VCallUser user = guestUsers.get(0);

            String name = "";
            if(user != null && !TextUtils.isEmpty(user.nickname)) {
                name = user.nickname;
            }
            firstGuestView.setUserName(name);

            Rect rect;
            // If the viewer is this guest and in the call, the tile uses the fixed one-guest
            // second slot with a close button. Otherwise the rect comes from the given geometry
            // with its right edge clipped to the screen; for example, left 600 and width 200 on a
            // 720 px wide screen give right 720.
            if(showClose && user != null && TextUtils.equals(user.uid, AccountManager.getInstance().getUserId())) {
                rect = UnitedLiveDimensUtils.getSecondRect(1);
                firstGuestView.setCloseViewShow(true);
            } else {
                rect = UnitedLiveDimensUtils.calcRect(top,left,width,height,marginLeft, marginTop, screenWidth,screenHeight);
                if(rect.left + rect.width() > DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext())) {
                    rect.right = DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext());
                }
                // Saved before needReset swaps in the fixed slot, so firstGuestRect keeps the
                // geometry from the message.
                firstGuestRect = rect;
                if(needReset) {
                    rect = UnitedLiveDimensUtils.getSecondRect(1);
                }
                firstGuestView.setCloseViewShow(false);
            }
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 2, secondRect = [" + rect + "] vCalling = " + showClose);
            // The rect becomes the layout params: rect width and height as size, rect.left as
            // start margin, and rect.top minus topOffset as top margin. For example, top 300 with
            // topOffset 40 gives a top margin of 260.
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
            firstParams.setMarginStart(rect.left); //左边距
            firstParams.topMargin = (rect.top-topOffset); //上边距
            firstGuestView.setLayoutParams(firstParams);

            hostView.setVisibility(View.VISIBLE);
            hostView.setUserName(TextUtils.isEmpty(hostNickname) ? "" : hostNickname);

            // The host uses the fixed first slot's left and width but takes the guest rect's top
            // and height, so both tiles line up.
            Rect rect1 = UnitedLiveDimensUtils.getFirstRect(1);
            rect1.top = rect.top;
            FrameLayout.LayoutParams hostParams = new FrameLayout.LayoutParams(rect1.width(), rect.height());
            hostParams.setMarginStart(rect1.left);
            hostParams.topMargin = (rect1.top-topOffset);
            new StringBuilder("ChatFraWatchLive :: showVCallUnion() params: total = 2, firstRect = [").append(rect1).append("] vCalling = ").append(showClose);
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 2, firstRect = [" + rect1 + "] vCalling = " + showClose);
            hostView.setLayoutParams(hostParams);

            // A newly joined guest clears the diamond and top-3 data on the host and first guest
            // tiles until initUserDiamond fills them in.
            if(existUser) {
                hostView.setRankInfo(0, null, false);
                hostUser.groupDivideDiamond = 0;
                hostUser.contributionTop3 = null;
                firstGuestView.setRankInfo(0, null, false);
                if(guestUsers.size() > 0) {
                    guestUsers.get(0).groupDivideDiamond = 0;
                    guestUsers.get(0).contributionTop3 = null;
                }
            }
            // Once the first guest tile has been laid out, its bottom is reported to the callback.
            reportViewPosition(firstGuestView);
            // Card positions are 0 for the host and 1 for the first guest.
            this.callBack.bindCardUser(1, user.uid);
            this.callBack.bindCardUser(0, videoInfo.userId);
        } else if(guestUsers.size() == 2 && existUser) {
            secondGuestView.setVisibility(View.VISIBLE);
            VCallUser user2 = guestUsers.get(1);

            String name = "";
            if(user2 != null && !TextUtils.isEmpty(user2.nickname)) {
                name = user2.nickname;
            }
            secondGuestView.setUserName(name);
            Rect rect;
            if(showClose) {
                rect = UnitedLiveDimensUtils.getThirdRect();
                if(user2 != null && TextUtils.equals(user2.uid, AccountManager.getInstance().getUserId())) {
                    secondGuestView.setCloseViewShow(true);
                    firstGuestView.setCloseViewShow(false);
                } else {
                    secondGuestView.setCloseViewShow(false);
                }
            } else {
                rect = UnitedLiveDimensUtils.calcRect(top,left,width,height,marginLeft, marginTop, screenWidth,screenHeight);
                if(rect.left + rect.width() > DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext())) {
                    rect.right = DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext());
                }
                // Saved before needReset swaps in the fixed third slot.
                secondGuestRect = rect;
                if(needReset) {
                    rect = UnitedLiveDimensUtils.getThirdRect();
                }
                secondGuestView.setCloseViewShow(false);
            }
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, thirdRect = [" + rect + "] vCalling = " + showClose);
            Rect rect2 = UnitedLiveDimensUtils.getSecondRect(2);
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, secondRect = [" + rect2 + "] vCalling = " + showClose);

            if(existUser) {
                // If the fixed second slot's left edge is within 10 px of the new guest's rect,
                // the two guests swap places in guestUsers and both fixed slots are used. Example:
                // slot left 250 and computed left 255 give 250 > 245 and 250 < 265, so the swap
                // happens and the new guest moves to tile 1.
                if(rect2.left > rect.left-10 && rect2.left < rect.left+10) {
                    rect2 = UnitedLiveDimensUtils.getSecondRect(2);
                    rect = UnitedLiveDimensUtils.getThirdRect();
                    Collections.swap(guestUsers, 0, 1);
                    KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, reset2&3, secondRect = [" + rect2 + "]thirdRect = [" + rect + "] " + "vCalling = " + showClose);
                    // user2 is read again after the swap, so the second tile shows whoever is now
                    // at index 1.
                    user2 = guestUsers.get(1);

                    if (user2 != null && !TextUtils.isEmpty(user2.nickname)) {
                        name = user2.nickname;
                    }
                    secondGuestView.setUserName(name);
                    if(user2 != null && TextUtils.equals(user2.uid, AccountManager.getInstance().getUserId())) {
                        secondGuestView.setCloseViewShow(true);
                    } else {
                        secondGuestView.setCloseViewShow(false);
                    }
                }
            }

            final FrameLayout.LayoutParams thirdParams = new FrameLayout.LayoutParams(rect.width(), rect.height());
            thirdParams.setMarginStart((rect.left));
            thirdParams.topMargin = (rect.top-topOffset);
            secondGuestView.setLayoutParams(thirdParams);

            // The first guest tile is refreshed from index 0, which after a swap holds the new
            // guest.
            firstGuestView.setVisibility(View.VISIBLE);
            VCallUser user1 = guestUsers.get(0);

            name = "";
            if(user1 != null && !TextUtils.isEmpty(user1.nickname)) {
                name = user1.nickname;
            }
            firstGuestView.setUserName(name);

            if(showClose && user1 != null && TextUtils.equals(user1.uid, AccountManager.getInstance().getUserId())) {
                firstGuestView.setCloseViewShow(true);
            } else {
                firstGuestView.setCloseViewShow(false);
            }
            // The first guest and host tiles take the second guest rect's top and height, so all
            // three tiles share one row.
            rect2.top = rect.top;
            FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(rect2.width(), rect.height());
            secondParams.setMarginStart((rect2.left));
            secondParams.topMargin = (rect2.top-topOffset);

            firstGuestView.setLayoutParams(secondParams);

            hostView.setVisibility(View.VISIBLE);
            hostView.setUserName(TextUtils.isEmpty(hostNickname) ? "" : hostNickname);
            Rect rect1 = UnitedLiveDimensUtils.getFirstRect(2);
            rect1.top = rect.top;
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(rect1.width(), rect.height());
            firstParams.setMarginStart((rect1.left));
            firstParams.topMargin = (rect1.top-topOffset);
            new StringBuilder("ChatFraWatchLive :: showVCallUnion() params: total = 3, firstRect = [").append(rect1).append("] vCalling = ").append(showClose);
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, firstRect = [" + rect1 + "] vCalling = " + showClose);
            hostView.setLayoutParams(firstParams);
            // Reports the bottom of the second guest tile once it has been laid out.
            reportViewPosition(secondGuestView);

            // Only the new second guest's rank data is cleared here; the host and first guest keep
            // theirs.
            if(existUser) {
                secondGuestView.setRankInfo(0, null, false);
                if(guestUsers.size() > 1) {
                    guestUsers.get(1).groupDivideDiamond = 0;
                    guestUsers.get(1).contributionTop3 = null;
                }
            }
            // Card positions 0 to 2 follow guestUsers order after any swap.
            this.callBack.bindCardUser(0, videoInfo.userId);
            this.callBack.bindCardUser(1, guestUsers.get(0).uid);
            this.callBack.bindCardUser(2, guestUsers.get(1).uid);
        } else if(guestUsers.size() == 2 && !existUser && !fromNetWork) {   //1v2    这个时候传过来其实是已经存在的那个人
            // Here the uid selects which existing tile is moved. A uid matching neither guest
            // returns with no change. When fromNetWork is true, a known uid with two guests
            // matches no branch, so nothing is laid out.
            UnionInformationGroupView resetView = null;
            Rect resetRect = null;
            VCallUser resetUser = null;
            if(TextUtils.equals(uid, guestUsers.get(0).uid)) {
                resetUser = guestUsers.get(0);
                resetView = firstGuestView;  //guest1 在3v3中是第二个
                resetRect = UnitedLiveDimensUtils.getSecondRect(2);
            } else if(TextUtils.equals(uid, guestUsers.get(1).uid)) {
                resetUser = guestUsers.get(1);
                resetView = secondGuestView;   //guest2 在3v3中是第三个
                resetRect = UnitedLiveDimensUtils.getThirdRect();
            } else {
                return; //no place to sit
            }
            String name = "";
            if(resetUser != null && !TextUtils.isEmpty(resetUser.nickname)) {
                name = resetUser.nickname;
            }
            resetView.setUserName(name);
            if(showClose) {
                if(resetUser != null && TextUtils.equals(resetUser.uid, AccountManager.getInstance().getUserId())) {
                    resetView.setCloseViewShow(true);
                } else {
                    resetView.setCloseViewShow(false);
                }
            } else {
                // With needReset the fixed slot chosen above stays. Otherwise the message geometry
                // replaces it, clipped to the screen width as in the other branches.
                if(needReset) {
                    //不处理
                } else {
                    resetRect = UnitedLiveDimensUtils.calcRect(top, left, width, height, marginLeft, marginTop,
                            screenWidth, screenHeight);
                    if(resetRect.left + resetRect.width() > DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext())) {
                        resetRect.right = DimenUtils.getContextScreenWidth(ApplicationDelegate.getContext());
                    }
                }
                resetView.setCloseViewShow(false);
            }
            new StringBuilder("ChatFraWatchLive :: showVCallUnion() params: total = 3, resetname = ").append(resetUser.nickname).append(" , resetRect = [").append(resetRect).append("] vCalling = ").append(showClose);
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, resetname = " + resetUser.nickname + " , resetRect = [" + resetRect + "] vCalling = " + showClose);
            FrameLayout.LayoutParams secondParams = new FrameLayout.LayoutParams(resetRect.width(), resetRect.height());
            secondParams.setMarginStart((resetRect.left)); //左边距
            secondParams.topMargin = (resetRect.top-topOffset);
            resetView.setLayoutParams(secondParams);

            hostView.setVisibility(View.VISIBLE);
            hostView.setUserName(TextUtils.isEmpty(hostNickname) ? "" : hostNickname);
            // The host is again aligned to the moved tile's top and height.
            final Rect rect1 = UnitedLiveDimensUtils.getFirstRect(2);
            rect1.top = resetRect.top;
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(rect1.width(), rect1.height() > 0 ?
                    resetRect.height() : resetRect.height());
            firstParams.setMarginStart((rect1.left));
            firstParams.topMargin = (rect1.top -topOffset);
            new StringBuilder("ChatFraWatchLive :: showVCallUnion() params: total = 3, firstRect = [").append(rect1).append("] vCalling = ").append(showClose);
            KewlLiveLogger.log("showVCallUnion" + "   " + "showVCallUnion() params: total = 3, firstRect = [" + rect1 + "] vCalling = " + showClose);
            hostView.setLayoutParams(firstParams);
            // In this branch the host tile's bottom is reported, not the moved tile's.
            reportViewPosition(hostView);
            this.callBack.bindCardUser(0, videoInfo.userId);
            this.callBack.bindCardUser(1, guestUsers.get(0).uid);
            this.callBack.bindCardUser(2, guestUsers.get(1).uid);
        }
    }

    /**
     * Copies diamond counts and top-3 contributors from a user query onto hostUser and the guests
     * by index, then redraws the rank data. It returns unchanged when the query has no first guest
     * uid. Guest values are stored only for entries guestUsers already has, and with no guests the
     * host values are stored but nothing is redrawn.
     */
    public void initUserDiamond(final UnionVCallUserQueryMessage.UnionVCallUserInfo info) {
        new StringBuilder("initVcallUserDiamond:mBroadcasterUid:").append(info.hostUid).append("  mUserId:").append(info.guestUid).append("  mUser2Id:").append(info.secondGuestUid);
        if(info == null || TextUtils.isEmpty(info.guestUid)) {
            return;
        }

        if (unionContainer == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    initUserDiamond(info);
                }
            });

            return;
        }

        hostUser.groupDivideDiamond = info.hostGroupDivideCoin;
        hostUser.contributionTop3 = info.hostContributionTop3;
        if(guestUsers.size() > 0) {
            guestUsers.get(0).groupDivideDiamond = info.guestGroupDivideCoin;
            guestUsers.get(0).contributionTop3 = info.guestContributionTop3;

            // The second guest is updated only when the query names one and a second entry exists.
            if(!TextUtils.isEmpty(info.secondGuestUid)) {
                if (guestUsers.size() > 1) {
                    guestUsers.get(1).groupDivideDiamond = info.secondGuestGroupDivideCoin;
                    guestUsers.get(1).contributionTop3 = info.secondGuestContributionTop3;
                }
            }
            refreshVideoViews();
        }
    }

    /**
     * Each queued task is posted to the handler rather than run inline, so the tasks run in queue
     * order on the handler's thread. The list is cleared afterwards, so a second call does not post
     * the same tasks again.
     */
    public void runPendingTasks() {
        // A task that runs while unionContainer is still null simply queues itself again through
        // its method.
        for(int i = 0; i < pendingTasks.size(); i++) {
            handler.post(pendingTasks.get(i));
        }
        pendingTasks.clear();
    }

    /**
     * Empties guestUsers and hides every tile, but leaves hostUser, tile names and layout params
     * as they were. The next showVCallUnion2 starts again from the one-guest layout.
     */
    public void clearVCallUnion() {
        if (unionContainer == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    clearVCallUnion();
                }
            });

            return;
        }

        guestUsers.clear();

        hostView.setVisibility(View.GONE);
        firstGuestView.setVisibility(View.GONE);
        secondGuestView.setVisibility(View.GONE);
    }

    /**
     * Removes the guest with this uid and lays out the rest. With no guest left every tile hides
     * and a bottom of 0 is reported; with one left, the host and first guest move to the fixed
     * one-guest slots. An unknown uid changes nothing.
     */
    public void stopVCallUnion(final String h5Uid) {
        KewlLiveLogger.log("stopVCallUnion" + "   " + "userId = " + h5Uid);
        if (unionContainer == null) {
            pendingTasks.add(new Runnable() {
                @Override
                public void run() {
                    stopVCallUnion(h5Uid);
                }
            });

            return;
        }

        // An empty list just hides the tiles, with no bottom callback.
        if(guestUsers.isEmpty()) {
            hostView.setVisibility(View.GONE);
            firstGuestView.setVisibility(View.GONE);
            secondGuestView.setVisibility(View.GONE);
            return;
        }

        int position = 0;
        boolean existUser = false;
        // position records the index the guest was removed from, which decides how the remaining
        // tiles are shifted.
        for(int i = 0; i < guestUsers.size(); i++) {
            if(guestUsers.get(i) != null && TextUtils.equals(guestUsers.get(i).uid, h5Uid)) {
                guestUsers.remove(i);
                position = i;
                existUser = true;
                break;
            }
        }

        if(!existUser) {
            return;
        }

        String name = "";
        // If the first guest left and one remains, that guest has moved from index 1 to 0, so its
        // name and close button state are copied from the second tile into the first.
        if(position == 0) {
            if(guestUsers.size() == 0) {
                hostView.setVisibility(View.GONE);
                firstGuestView.setVisibility(View.GONE);
                secondGuestView.setVisibility(View.GONE);
                callBack.onUnionBottomChanged(0);
            } else if(guestUsers.size() == 1) {
                hostView.setVisibility(View.VISIBLE);
                hostView.setUserName(!TextUtils.isEmpty(hostNickname) ? hostNickname : name);
                Rect rect1 = UnitedLiveDimensUtils.getFirstRect(1);
                FrameLayout.LayoutParams hostParams = new FrameLayout.LayoutParams(rect1.width(), rect1.height());
                hostParams.setMarginStart((rect1.left)); //左边距
                hostParams.topMargin = (rect1.top-topOffset);
                hostView.setLayoutParams(hostParams);

                firstGuestView.setVisibility(View.VISIBLE);
                firstGuestView.setUserName(secondGuestView.getUserName());
                firstGuestView.setCloseViewShow(secondGuestView.getCloseViewShow());
                Rect rect2 = UnitedLiveDimensUtils.getSecondRect(1);
                // The guest tile takes the host slot's height, so both tiles match.
                FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(rect2.width(), rect1.height());
                firstParams.setMarginStart((rect2.left));
                firstParams.topMargin = (rect2.top-topOffset);
                firstGuestView.setLayoutParams(firstParams);

                secondGuestView.setVisibility(View.GONE);
                reportViewPosition(hostView);
                refreshVideoViews();
            }
        } else if(position == 1) {
            hostView.setVisibility(View.VISIBLE);
            hostView.setUserName(!TextUtils.isEmpty(hostNickname) ? hostNickname : name);
            Rect rect1 = UnitedLiveDimensUtils.getFirstRect(1);
            FrameLayout.LayoutParams hostParams = new FrameLayout.LayoutParams(rect1.width(), rect1.height());
            hostParams.setMarginStart((rect1.left)); //左边距
            hostParams.topMargin = (rect1.top-topOffset);
            hostView.setLayoutParams(hostParams);

            firstGuestView.setVisibility(View.VISIBLE);
            Rect rect2 = UnitedLiveDimensUtils.getSecondRect(1);
            FrameLayout.LayoutParams firstParams = new FrameLayout.LayoutParams(rect2.width(), rect1.height());
            firstParams.setMarginStart((rect2.left)); //左边距
            firstParams.topMargin = (rect2.top-topOffset); //上边距
            firstGuestView.setLayoutParams(firstParams);

            secondGuestView.setVisibility(View.GONE);
            reportViewPosition(hostView);
            refreshVideoViews();
        }
    }

    /**
     * Pushes the stored diamond counts and top-3 lists to the tiles. It does nothing when there
     * are no guests, so the host tile is never updated on its own.
     */
    private void refreshVideoViews() {

        if(guestUsers == null || guestUsers.isEmpty()) {
        } else {
            hostView.setRankInfo(hostUser.groupDivideDiamond, hostUser.contributionTop3, false);
            if(guestUsers.size() > 0) {
                firstGuestView.setRankInfo(guestUsers.get(0).groupDivideDiamond, guestUsers.get(0).contributionTop3, false);
            }

            if(guestUsers.size() > 1) {
                secondGuestView.setRankInfo(guestUsers.get(1).groupDivideDiamond, guestUsers.get(1).contributionTop3, false);
            }
        }
    }

    /**
     * Creating the dialog is posted to the handler and skipped while one is already open, and
     * other dialogs are dismissed first. The end is reported with logs 4 when this is called, even
     * if no dialog ends up being created.
     */
    public void showLiveEndDialog() {
        if (liveEndShown) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if(liveEndDialog == null) {
                    if(callBack != null) {
                        callBack.dismissDialogs();
                        liveEndDialog = UnionLiveEndDialogFragment.newInstance(videoInfo);
                        liveEndDialog.dismissListener = new UnionLiveEndDialogFragment.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                liveEndDialog = null;
                            }
                        };
                        liveEndDialog.show(fragmentManager, "UnionLiveEndDialog");
                    }
                }
            }
        });

        reportLiveTogether(4, 0);
    }

    /**
     * Dismisses only while the fragment is attached and still has a fragment manager; its dismiss
     * listener then clears liveEndDialog.
     */
    public void dismissLiveEndDialog() {
        if (liveEndDialog != null && liveEndDialog.isAdded()) {
            if(liveEndDialog.getFragmentManager() != null) {
                liveEndDialog.dismiss();
            }
        }
    }

    /**
     * Sends a live together event with the viewer id, host id, the current fragment's role and a
     * length. For logs 2, 3 and 5 the length runs from lastActionTime, logs 4 uses elapsed
     * realtime, and other values run from videoInfo.videoLength. For example, logs 2 sent 90000 ms
     * after switchGroupLive(true) reports a length of 90000.
     */
    public void reportLiveTogether(int logs, int cause_f) {
        if (videoInfo == null) {
            return;
        }

        if(context == null) {
            return;
        }

        // The context has to be a CMVideoPlayerActivity here, because the cast throws otherwise.
        if(((CMVideoPlayerActivity) context).currentFragment == null) {
            return;
        }

        long currentLength;
        if(logs == 4) {
            currentLength = SystemClock.elapsedRealtime() - 0;
        } else if(logs == 2 || logs == 3 || logs == 5) {
            currentLength = System.currentTimeMillis() - lastActionTime;
        } else {
            currentLength = System.currentTimeMillis() - videoInfo.videoLength;
        }
        int role = ((CMVideoPlayerActivity) context).currentFragment.getRole();

        BaseTracer tracer = new BaseTracerImpl("kewl_live_together")
                .putString("userid2", AccountManager.getInstance().getUserId()).putString("userid3", videoInfo.userId);
        tracer.put("logs", logs);
        tracer.put("level", role);
        tracer.putString("liveid2", videoInfo.vid).putLong("length", currentLength).put("cause_f", cause_f).report();
    }

    /**
     * Resets the gift target to the host, as init does.
     */
    public void syncGiftTarget() {
        giftTargetUser = hostUser;
    }

    /**
     * Describes giftTargetUser as a vcall gift recipient, or returns null when no target is set.
     * expireTime and count are parsed from the level and verifyType strings. If a parse fails, the
     * fields after it keep their defaults but the info is still returned; for example, level 12
     * with a non-numeric verifyType sets expireTime 12 and leaves count unset.
     */
    public SendGiftTargetInfo buildGiftTargetInfo() {
        if (giftTargetUser != null) {
            SendGiftTargetInfo tinfo = new SendGiftTargetInfo();
            tinfo.headUrl = giftTargetUser.face;
            tinfo.name = giftTargetUser.nickname;
            tinfo.uid = giftTargetUser.uid;
            tinfo.vid = videoInfo.vid;
            tinfo.giftType = CommonsSDK.GiftType.VCALL;
            tinfo.sendTime = giftTargetUser.anchorLevel;
            try {
                tinfo.expireTime = Long.parseLong(giftTargetUser.level);
                tinfo.count = Integer.parseInt(giftTargetUser.verifyType);
            } catch (Exception e) {
            }

            return tinfo;
        }

        return null;
    }

    /**
     * Applies an apply or cancel message to the open apply list before passing it to the
     * controller. Type 1 adds the applicant once by uid and marks the viewer as applied when the
     * applicant is the viewer. Any other type removes the applicant, marks the viewer as not
     * applied, and ends the connecting state when the cancelling uid equals dataMgr.text.
     */
    public void handleApplyCancel(GroupLiveApplyCancelMsgContent messageContent) {
        //先存储数据
        if (applyListDialog != null && messageContent != null && messageContent.getGroupLiveApplyOrCancelData() != null) {
            GroupLiveApplyOrCancelData data = messageContent.getGroupLiveApplyOrCancelData();
            if (data.type == 1) {
                GroupLiveApplyOrCancelData.ApplyUserInfo user = new GroupLiveApplyOrCancelData.ApplyUserInfo();
                user.uid = data.uid;
                user.uname = data.uname;
                user.logo = data.logo;
                user.level = data.level;
                user.isVerify = data.isVerify;
                if (TextUtils.equals(user.uid, AccountManager.getInstance().getUserId())) {
                    applyListDialog.applyStatus = 1;
                }

                if (applyListDialog.applyUsers != null) {
                    boolean exist = false;
                    for (GroupLiveApplyOrCancelData.ApplyUserInfo u : applyListDialog.applyUsers) {
                        if (TextUtils.equals(u.uid, user.uid)) {
                            exist = true;
                            break;
                        }
                    }
                    if (!exist) {
                        applyListDialog.applyUsers.add(user);
                        applyListDialog.applyTotal = applyListDialog.applyUsers.size();
                    }
                }
            } else {
                String uid = data.uid;

                if(TextUtils.equals(uid, AccountManager.getInstance().getUserId())) {
                    applyListDialog.applyStatus = 0;
                }

                if (applyListDialog.applyUsers != null) {
                    for (GroupLiveApplyOrCancelData.ApplyUserInfo u : applyListDialog.applyUsers) {
                        if (TextUtils.equals(u.uid, uid)) {
                            // The loop breaks right after the removal, so the for-each iterator
                            // never advances over the changed list.
                            applyListDialog.applyUsers.remove(u);
                            break;
                        }
                    }
                }

                if (applyListDialog.isConnecting) { //当前拨打状态收到别人取消通知, 如果是对自己发起的连麦请求,则取消
                    if (TextUtils.equals(applyListDialog.dataMgr.text, uid)) { //判断是否是拨通状态的取消请求
                        applyListDialog.setConnecting(false);
                    }
                }
            }
            // Replaces the applyTotal set from the list size above with the count carried by the
            // message.
            applyListDialog.applyTotal = data.amount;

            // Redraws the dialog after the list, status and total have all been updated.
            applyListDialog.updateViews(true);
        }

        // The controller receives the message even when no dialog is open.
        if (groupLiveController != null) {
            groupLiveController.handleApplyCancel(messageContent);
        }
    }

    public View getApplyFrame() {
        return applyFrame;
    }

    public GroupLiveApplyListDialog getApplyListDialog() {
        return applyListDialog;
    }

    /**
     * Removes the tiles, drops unionContainer, closes the dialog, hides the apply frame, releases
     * the controller, and drops callBack and context. Later layout calls are queued instead of
     * run, and handlers that check callBack stop forwarding.
     */
    public void release() {
        if (unionContainer != null) {
            unionContainer.removeAllViews();
            unionContainer = null;
        }

        if (applyListDialog != null) {
            applyListDialog.dismissDialog();
        }

        if (applyFrame != null) {
            applyFrame.setVisibility(View.GONE);
        }

        if (groupLiveController != null) {
            groupLiveController.release();
        }

        if(callBack != null) {
            callBack = null;
        }

        if(context != null) {
            context = null;
        }
    }

    /**
     * Waits for the tile's next global layout and removes the listener so it fires only once. It
     * then reports the tile's bottom in root coordinates plus the bottom margin; for example, top
     * 300, height 200 and margin 16 give 516.
     */
    private void reportViewPosition(final UnionInformationGroupView view) {
        if (view != null) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view != null) {
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        Rect rect = UIUtils.getRectInRoot(view);
                        // bottom of the view plus a spacing
                        final int y = rect.top + view.getHeight() + DimenUtils.getBottomMargin();
                        if(callBack != null) {
                            callBack.onUnionBottomChanged(y);
                        }
                    }
                }
            });
        }
    }
}
