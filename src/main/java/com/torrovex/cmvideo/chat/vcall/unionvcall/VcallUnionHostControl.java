/*
 * Runs the host side of a union call with up to two guests. attachView builds three info views,
 * one for the host and two guest slots, inside the container found under the root view. It wires
 * their clicks to user cards and contribution dialogs, and creates the GroupLiveController that
 * sendMessage later feeds. Guest data lives in users, whose first two entries back the first and
 * second guest views; the same list object is handed to the activity's IMStateMachine. Most
 * actions go through callBack and hintManage inherited from BaseVcallControl, so attachView must
 * run while callBack is set, and bindCloseButtons must run after it.
 */
package com.torrovex.cmvideo.chat.vcall.unionvcall;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cm.common.util.UIUtils;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.UpLiveActivity;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.view.LowMemImageView;
import com.torrovex.cmvideo.chat.activity.IMStateMachine;
import com.torrovex.cmvideo.chat.grouplive.GroupLiveController;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveApplyListDialog;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveContributionListDialog;
import com.torrovex.cmvideo.chat.grouplive.message.GroupLiveApplyOrCancelData;
import com.torrovex.cmvideo.chat.grouplive.view.UnionInformationGroupView;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;
import com.torrovex.cmvideo.chat.vcall.host.HostVCallHintManage;
import com.torrovex.cmvideo.chat.vcall.host.VCallUser;

import java.util.ArrayList;

public class VcallUnionHostControl extends BaseVcallControl {
    public static final String TAG = VcallUnionHostControl.class.getName();
    /**
     * Cleared in release; the dialog code casts it to BaseActivity, and attachView checks whether
     * it is an UpLiveActivity.
     */
    private Context context = null;
    /**
     * Created at the end of attachView; until then sendMessage does nothing.
     */
    protected GroupLiveController liveController = null;
    /**
     * Only read in attachView, where its current value is passed to GroupLiveController as is.
     */
    protected FrameLayout frameLayout = null;
    /**
     * Only dismissed in detachView; this class never creates it.
     */
    protected GroupLiveApplyListDialog applyListDialog = null;
    protected ViewGroup unionContainer = null;
    /**
     * Holds the most recently opened contribution dialog. Each tap that opens a new one overwrites
     * it, and the dialog's onDismissed resets it to null.
     */
    protected GroupLiveContributionListDialog contributionDialog = null;
    /**
     * Guests in slot order: index 0 backs firstUserView and index 1 backs secondUserView.
     * resetViews empties this same list object that attachView shares with IMStateMachine.
     */
    public ArrayList<VCallUser> users = new ArrayList<>();
    /**
     * Stands for the host; attachView fills its uid from the signed-in account, and the
     * contribution dialogs for selfView use that uid.
     */
    public VCallUser selfUser = new VCallUser();
    public UnionInformationGroupView selfView;
    public UnionInformationGroupView firstUserView;
    public UnionInformationGroupView secondUserView;
    private Handler handler = null;

    /**
     * Constructor-supplied callback, separate from the inherited callBack; this class only clears
     * it in release.
     */
    private HostVCallHintManage.HostVcallCallback callback;
    /**
     * Close icons that attachView finds inside the two guest views; bindCloseButtons hands them to
     * hintManage.
     */
    private LowMemImageView firstCloseButton;
    private LowMemImageView secondCloseButton;
    private String liveId;

    private FrameLayout viewStub = null;

    /**
     * Only stores its arguments and creates no views. liveId is later used for the controller, the
     * dialogs and tracking.
     */
    public VcallUnionHostControl(String liveId, Context context, HostVCallHintManage.HostVcallCallback callback, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
        this.liveId = liveId;
    }

    /**
     * Toggles the whole container, so all three info views are hidden together when it is GONE.
     */
    public void setVisible(boolean visible) {
        // Throws if attachView has not run, or returned early, since unionContainer is only set
        // there.
        unionContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the apply request to hintManage and returns its result; with no callBack it returns
     * false.
     */
    @Override
    public boolean onApplyUser(GroupLiveApplyOrCancelData.ApplyUserInfo info) {
        // Checks callBack but calls hintManage, so hintManage must be non-null whenever callBack
        // is set.
        if (callBack != null) {
            return hintManage.applyFromUser(info);
        }
        return false;
    }

    /**
     * Empty, so starting sets nothing up.
     */
    @Override
    public void start() {

    }

    /** Hides the union views; release ends the calls. */
    @Override
    public void stop() {
        setVisible(false);
    }

    /** Mutes or unmutes the host's microphone through the room. */
    @Override
    public void setMuted(boolean muted) {
        if (callBack != null) {
            // The flag is inverted: muted true turns the microphone off.
            callBack.setMicEnabled(!muted);
        }
    }

    /**
     * Forwards the message to the group live controller; before attachView it is dropped.
     */
    public void sendMessage(String message) {
        if (liveController != null) {
            liveController.refreshData(message);
        }
    }

    @Override
    public void attachView(ViewGroup rootView) {
        // Without a callBack no views are built, leaving every view field null for later calls.
        if (callBack == null) {
            return;
        }
        // The view found under vcall_union_viewstub serves directly as the container for the three
        // info views.
        viewStub = rootView.findViewById(R.id.vcall_union_viewstub);
        unionContainer = viewStub;
        // Fresh info views are built on each call, so earlier instances and their listeners are
        // replaced.
        selfView = new UnionInformationGroupView(context);
        firstUserView = new UnionInformationGroupView(context);
        secondUserView = new UnionInformationGroupView(context);
        // Clears the container first so repeated attachView calls do not stack duplicate children.
        unionContainer.removeAllViews();
        unionContainer.addView(selfView);
        unionContainer.addView(firstUserView);
        unionContainer.addView(secondUserView);
        // Each guest view holds a vcall_union_close view, and these references are later used by
        // bindCloseButtons.
        firstCloseButton = (LowMemImageView) firstUserView.findViewById(R.id.vcall_union_close);
        secondCloseButton = (LowMemImageView) secondUserView.findViewById(R.id.vcall_union_close);
        selfView.setVisibility(View.GONE);
        firstUserView.setVisibility(View.GONE);
        secondUserView.setVisibility(View.GONE);

        // One listener serves both guest views by comparing the tapped view. A slot with no
        // matching entry is ignored; for example, with one guest, a tap on secondUserView sees a
        // size of 1, which is not above 1, and opens nothing.
        View.OnClickListener unionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VCallUser vCallUser = null;
                if (v == firstUserView) {
                    if (users.size() > 0) {
                        vCallUser = users.get(0);
                    }
                } else if (v == secondUserView) {
                    if (users.size() > 1) {
                        vCallUser = users.get(1);
                    }
                }
                if (vCallUser != null) {
                    HeadIcon icon = new HeadIcon(vCallUser.uid, vCallUser.nickname, vCallUser.face, null, 2, 0);
                    // isHost is true only when the slot's uid equals the signed-in account's id.
                    boolean isHost = TextUtils.equals(vCallUser.uid, AccountManager.getInstance().getUserId());
                    callBack.showUserCard(icon, isHost);
                }
            }
        };
        firstUserView.setOnClickListener(unionClickListener);
        secondUserView.setOnClickListener(unionClickListener);
        // All three views share one model listener that handles name, top-user, diamond and touch
        // events.
        selfView.setOnModelClickListener(modelClickListener);
        firstUserView.setOnModelClickListener(modelClickListener);
        secondUserView.setOnModelClickListener(modelClickListener);

        if (selfUser == null) {
            selfUser = new VCallUser();
        }
        // The host uid is refreshed from the current account on every attach.
        selfUser.uid = AccountManager.getInstance().getUserId();
        // Only an UpLiveActivity with a state machine gets the list. Because users starts
        // non-null, the state machine normally receives this same list object, so resetViews
        // empties it there too.
        if (context instanceof UpLiveActivity) {
            if (((UpLiveActivity) context).imStateMachine != null) {
                IMStateMachine imStateMachine = ((UpLiveActivity) context).imStateMachine;
                if (users == null) {
                    imStateMachine.isFollowOther = false;
                } else {
                    imStateMachine.vcallUsers = users;
                    imStateMachine.isFollowOther = true;
                }
            }
        }
        // A new controller is created on every attach, using the current frameLayout, handler and
        // liveId.
        liveController = new GroupLiveController(context, handler, liveId, frameLayout, true, null);
    }

    public void bindCloseButtons() {
        // Must run after attachView, otherwise the buttons are null and setOnClickListener throws.
        HostVCallHintManage manage = hintManage;
        // hintManage becomes the click listener of both close buttons, and both start hidden.
        manage.firstUserView = firstCloseButton;
        manage.firstUserView.setOnClickListener(manage);
        manage.firstUserView.setVisibility(View.GONE);
        manage.secondUserView = secondCloseButton;
        manage.secondUserView.setOnClickListener(manage);
        manage.secondUserView.setVisibility(View.GONE);
    }

    @Override
    public void release() {
        if (hintManage != null) {
            hintManage.hangupAll();
        }
        if (callback != null) {
            callback = null;
        }
        if (context != null) {
            context = null;
        }
        if (callBack != null) {
            callBack = null;
        }
    }

    @Override
    public void detachView(ViewGroup rootView) {
        // resetViews runs after the root is cleared and assumes the three info views exist; it
        // throws if attachView returned early.
        rootView.removeAllViews();
        resetViews();
        // contributionDialog is non-null only until its dialog reports onDismissed, so only an
        // open dialog is dismissed here.
        if (applyListDialog != null) {
            applyListDialog.dismissDialog();
        }
        if (contributionDialog != null) {
            contributionDialog.dismissDialog();
        }
        if (unionContainer != null) {
            unionContainer.removeAllViews();
        }
    }

    /**
     * Reports one kewl_liveroom_button_t event with the account id, kid 1, liveId and the button
     * code. The model listener sends 2 for name taps, 4 for top-user taps and 5 for diamond taps.
     */
    public void trackButtonClick(int buttonName) {
        BaseTracer tracer = new BaseTracerImpl("kewl_liveroom_button_t")
                .putString("userid2", AccountManager.getInstance().getUserId());
        tracer.put("kid", 1);
        BaseTracer liveTracer = tracer.putString("liveid2", liveId);
        liveTracer.put("buttonname", buttonName);
        liveTracer.report();
    }

    /**
     * Empties users, the list the state machine also holds, and hides the three info views;
     * detachView calls it.
     */
    public final void resetViews() {
        users.clear();
        selfView.setVisibility(View.GONE);
        firstUserView.setVisibility(View.GONE);
        secondUserView.setVisibility(View.GONE);
    }

    /**
     * Shared by all three info views. Each handler tells the slots apart by identity against
     * selfView, firstUserView and secondUserView, and reports a tracking event even when no action
     * was taken.
     */
    UnionInformationGroupView.OnModelClickListener modelClickListener = new UnionInformationGroupView.OnModelClickListener() {
        @Override
        public void onCloseClick(View v) {

        }

        @Override
        public void onNameClick(View v) {
            // Same slot lookup as the attachView click listener, but guarded by callBack. Slot one
            // needs at least one guest and slot two needs at least two.
            if (v == firstUserView) {
                if (callBack != null) {
                    VCallUser vCallUser = null;
                    if (users.size() > 0) {
                        vCallUser = users.get(0);
                    }
                    if (vCallUser != null) {
                        HeadIcon icon = new HeadIcon(vCallUser.uid, vCallUser.nickname, vCallUser.face, null, 2, 0);
                        boolean isHost = TextUtils.equals(vCallUser.uid, AccountManager.getInstance().getUserId());
                        callBack.showUserCard(icon, isHost);
                    }
                }
            } else if (v == secondUserView) {
                if (callBack != null) {
                    VCallUser vCallUser = null;
                    if (users.size() > 1) {
                        vCallUser = users.get(1);
                    }
                    if (vCallUser != null) {
                        HeadIcon icon = new HeadIcon(vCallUser.uid, vCallUser.nickname, vCallUser.face, null, 2, 0);
                        boolean isHost = TextUtils.equals(vCallUser.uid, AccountManager.getInstance().getUserId());
                        callBack.showUserCard(icon, isHost);
                    }
                }
            } else if (v == selfView) {

            }
            trackButtonClick(2);
        }

        @Override
        public void onTopUserClick(View v) {
            // Opens the contribution list for the tapped slot's uid. A missing guest or an empty
            // uid opens nothing but still reports event 4.
            if (v == selfView) {
                if (callBack != null) {
                    String uid = selfUser.uid;
                    if (!TextUtils.isEmpty(uid)) {
                        // The dialog is built with context cast to BaseActivity, so the control
                        // must have been created with one.
                        contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                            @Override
                            public void onDismissed() {
                                // Clearing the field on dismiss stops detachView from dismissing
                                // a closed dialog again.
                                contributionDialog = null;
                                if (callBack == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                                // A head tap closes the list first, then shows that user's card
                                // with the dialog's isLinked flag.
                                if (contributionDialog != null) {
                                    contributionDialog.dismissDialog();
                                }
                                if (callBack == null) {
                                    return;
                                }
                                callBack.showUserCard(headIcon, isLinked);
                            }
                        });
                        // The dialog is built first but shown only while a callBack exists, so
                        // after release it is created and never shown.
                        if (callBack != null) {
                            if (contributionDialog != null) {
                                contributionDialog.dialog.show();
                            }
                            // Other panels are hidden once the dialog is shown.
                            callBack.hidePanels();
                        }
                    }
                }
            } else if (v == firstUserView) {
                // The size check guards index 0; with no guests, a tap only reports event 4.
                if (callBack != null && users != null && users.size() > 0) {
                    String uid = users.get(0).uid;
                    if (!TextUtils.isEmpty(uid)) {
                        contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                            @Override
                            public void onDismissed() {
                                contributionDialog = null;
                                if (callBack == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                                if (contributionDialog != null) {
                                    contributionDialog.dismissDialog();
                                }
                                if (callBack == null) {
                                    return;
                                }
                                callBack.showUserCard(headIcon, isLinked);
                            }
                        });
                        if (callBack != null) {
                            if (contributionDialog != null) {
                                contributionDialog.dialog.show();
                            }
                            callBack.hidePanels();
                        }
                    }
                }
            } else if (v == secondUserView) {
                // Needs two guests, since this slot reads users.get(1).
                if (callBack != null && users != null && users.size() > 1) {
                    String uid = users.get(1).uid;
                    if (!TextUtils.isEmpty(uid)) {
                        contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                            @Override
                            public void onDismissed() {
                                contributionDialog = null;
                                if (callBack == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                                if (contributionDialog != null) {
                                    contributionDialog.dismissDialog();
                                }
                                if (callBack == null) {
                                    return;
                                }
                                callBack.showUserCard(headIcon, isLinked);
                            }
                        });
                        if (callBack != null) {
                            if (contributionDialog != null) {
                                contributionDialog.dialog.show();
                            }
                            callBack.hidePanels();
                        }
                    }
                }
            }
            trackButtonClick(4);
        }

        @Override
        public void onDiamondClick(View v) {
            // Unlike onTopUserClick there is no callBack check before building the dialog, so
            // after release it is still created, just not shown.
            if (v == selfView) {
                String uid = selfUser.uid;
                // An empty host uid opens no dialog, but event 5 is still reported below.
                if (!TextUtils.isEmpty(uid)) {
                    contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                        @Override
                        public void onDismissed() {
                            contributionDialog = null;
                            if (callBack == null) {
                                return;
                            }
                        }

                        @Override
                        public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                            if (contributionDialog != null) {
                                contributionDialog.dismissDialog();
                            }
                            if (callBack == null) {
                                return;
                            }
                            callBack.showUserCard(headIcon, isLinked);
                        }
                    });
                    if (callBack != null) {
                        if (contributionDialog != null) {
                            contributionDialog.dialog.show();
                        }
                        callBack.hidePanels();
                    }
                }
            } else if (v == firstUserView) {
                // Guests are checked only by count here; for example, with one guest a diamond tap
                // on the second slot opens nothing.
                if (users != null && users.size() > 0) {
                    String uid = users.get(0).uid;
                    if (!TextUtils.isEmpty(uid)) {
                        contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                            @Override
                            public void onDismissed() {
                                contributionDialog = null;
                                if (callBack == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                                if (contributionDialog != null) {
                                    contributionDialog.dismissDialog();
                                }
                                if (callBack == null) {
                                    return;
                                }
                                callBack.showUserCard(headIcon, isLinked);
                            }
                        });
                        if (callBack != null) {
                            if (contributionDialog != null) {
                                contributionDialog.dialog.show();
                            }
                            callBack.hidePanels();
                        }
                    }
                }
            } else if (v == secondUserView) {
                if (users != null && users.size() > 1) {
                    String uid = users.get(1).uid;
                    if (!TextUtils.isEmpty(uid)) {
                        contributionDialog = new GroupLiveContributionListDialog((BaseActivity) context, liveId, uid, new GroupLiveContributionListDialog.OnDialogListener() {
                            @Override
                            public void onDismissed() {
                                contributionDialog = null;
                                if (callBack == null) {
                                    return;
                                }
                            }

                            @Override
                            public void onHeadClicked(HeadIcon headIcon, boolean isLinked) {
                                if (contributionDialog != null) {
                                    contributionDialog.dismissDialog();
                                }
                                if (callBack == null) {
                                    return;
                                }
                                callBack.showUserCard(headIcon, isLinked);
                            }
                        });
                        if (callBack != null) {
                            if (contributionDialog != null) {
                                contributionDialog.dialog.show();
                            }
                            callBack.hidePanels();
                        }
                    }
                }
            }
            trackButtonClick(5);
        }

        @Override
        public boolean onInterceptTouch(MotionEvent event) {
            // With no callBack the touch is never intercepted.
            if (callBack != null) {
                // Returns whatever dispatchTouchA reports, so the room decides whether the view
                // consumes the touch.
                return callBack.dispatchTouchA(event);
            }
            return false;
        }
    };

    public final GroupLiveController getLiveController() {
        return liveController;
    }

    /**
     * Waits for the next layout pass so the view has real bounds, then reports its bottom edge in
     * root coordinates plus a device-specific offset through callBack. For example, a top of 300
     * and a height of 200 with a device offset of 0 give 500.
     */
    public final void reportViewPosition(final UnionInformationGroupView groupView) {
        if (groupView != null) {
            groupView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (groupView != null) {
                        // The listener removes itself on its first callback, so each call reports
                        // the offset once rather than on every layout.
                        groupView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int offset = UIUtils.getRectInRoot(groupView).top + groupView.getHeight() + DimenUtils.getSpecialDeviceOffset();
                        if (callBack != null) {
                            callBack.updateLayoutOffset(offset);
                        }
                    }
                }
            });
        }
    }
}
