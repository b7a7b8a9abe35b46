package com.torrovex.cmvideo.chat.activity;
import android.graphics.Rect;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.CMVideoPlayerFragment;
import com.cmcm.cmlive.activity.event.OpenGiftInLevelEvent;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.game.pkgame.ui.PKAudienceControl;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CloudConfigDefine;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift_v2.fragment.ChatGiftFragmentV2;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.manager.keyboard.IKeyboardManager;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.ScreenRecorder;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.UnitedLiveDimensUtils;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.unionvcall.VcallUnionAudienceControl;
import com.torrovex.cmvideo.chat.view.CaptureShareDialog;
import com.torrovex.cmvideo.chat.view.PraiseView;
import com.torrovex.cmvideo.chat.view.RecordDialog;

import io.rong.imlib.model.MessageContent;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatFraWatchLive extends ChatFraCM implements View.OnClickListener,
        PKAudienceControl.IPKGameCallBack,
        CustomFrameLayout.CustomRelativeInterface,
        IKeyboardManager.OnLiveKeyboardListener, ScreenRecorder.RecordCallback,
        VcallUnionAudienceControl.VcallUnionAudienceCallBack, CaptureShareDialog.ShareCallback,
        PraiseView.PraiseCallBack, RecordDialog.DialogRecordCallback {

    private static String TAG = "ChatFraWatchLive";

    View bottomBar;

    protected VCallState vcallState;

    SevenVcallAudienceControl sevenVcallControl;

    VcallUnionAudienceControl unionAudienceControl;
    IVCallDelegate vcallDelegate;

    protected ChatGiftFragmentV2 giftFragment;

    protected CMVideoPlayerActivity playerActivity;

    private boolean hostVisible;

    private PKAudienceControl pkAudienceControl;
    private Handler uiHandler;

    /**
     * Layout and user data of a guest shown in a normal vcall room.
     */
    static final class BeamInfo {
        public String title;
        public int width;
        public int height;
        public int rotation;
        public int alpha;
        public int duration;
        public String subtitle;
        public int width2;
        public int height2;
        /**
         * Used by updateVcallLayout as the audience view's width, height, left margin and top
         * margin, in that order.
         */
        int offsetX;
        int offsetY;
        int endX;
        int endY;

        private BeamInfo() {
        }
    }

    private BeamInfo firstBeamInfo;
    private BeamInfo rightDataHolder;

    private TextView followTipView;
    protected boolean anchorLoading;

    boolean isLinked;

    protected LiveBottomEntryLayout bottomEntryLayout;
    
    private ViewGroup audienceView, audienceView2;

    private ServiceConfigManager serviceConfig;

    @Override
    protected final boolean checkRecharge(int type) {
        // The recharge dialog is shown only when the parent check passes; otherwise false is
        // returned with no dialog.
        if (!super.checkRecharge(type)) {
            return false;
        }
        showRechargeDialog(type, null);
        return true;
    }


    /**
     * Holds the show or hide decision until the posted delay ends. The leave view is looked up
     * again at run time because the current fragment may change in between.
     */
    final class AnchorLeaveLoadingRunnable implements Runnable {

        public boolean show = false;

        AnchorLeaveLoadingRunnable(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            if (getAnchorLeaveView() != null) {
                if (show && playerActivity != null
                        && playerActivity.currentFragment != null) {
                    // Copies the cover image into the leave image only when the leave image is
                    // still empty, so an image set earlier is kept.
                    if (playerActivity.currentFragment.anchorLeaveImage.getDrawable() == null
                            && playerActivity.currentFragment.coverImage != null) {
                        playerActivity.currentFragment.anchorLeaveImage
                                .setImageDrawable(playerActivity.currentFragment.coverImage.getDrawable());
                    }

                }
                getAnchorLeaveView().setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    public final void updateAnchorStatus(int status) {
        super.updateAnchorStatus(status);

        int loadingViewShow = 0;
        String tipsText = null;
        boolean show = false;
        boolean needChange = false;
        // Only statuses 0, 200 and 100 change anything; any other status leaves the tip and the
        // leave screen as they are.
        if (status == 0) {
            tipsText = "";
            show = false;
            needChange = true;
        } else if (status == 200) {
            show = true;
            tipsText = getString(R.string.broadcaster_leave);
            needChange = true;
        } else if (status == 100) {
            show = true;
            tipsText = getString(R.string.poor_stream_audience);
            needChange = true;
        }
        if (needChange) {
            if (followTipView != null) {
                followTipView.setText(tipsText);
                // The tip text is updated but the view is always hidden here.
                followTipView.setVisibility(View.GONE);
            }

            if (getAnchorLeaveView() != null) {
                // The leave screen is driven only when no guest is shown: no beam info in a normal
                // room, or no guest users in a union room. All the conditions on the next line
                // must also hold, including showType 4.
                if ((isNormalVcall() && firstBeamInfo == null && rightDataHolder == null)
                        || (isUnionLive() && unionAudienceControl != null
                        && unionAudienceControl.guestUsers.size() == 0)) {
                    if (!hostVisible && !isInPkGame() && CloudConfigDefine.isBroadcasterAbsentShown()
                            && videoInfo != null && !isPlayerReady() && videoInfo.showType == 4) {
                        loadingViewShow = 1;
                    }
                }
                if (loadingViewShow == 1) {
                    // The delay comes from vcallDelegate, or 0 if it is null. With show false and
                    // delay 0, pending runnables are cancelled first.
                    showOrHideAnchorLeaveLoading(show,
                            vcallDelegate != null ? vcallDelegate.getLeaveDelay() : 0);
                }
            }
        }
    }

    private ViewGroup getAnchorLeaveView() {
        if (playerActivity != null && playerActivity.currentFragment != null) {
            return playerActivity.currentFragment.anchorLeaveLayout;
        }


        return null;
    }


    /**
     * time 0 with show false cancels every pending callback on uiHandler, not only leave-screen
     * runnables, so an earlier delayed "show" cannot bring the view back after a hide. Any other
     * time only queues a new runnable.
     */
    private void showOrHideAnchorLeaveLoading(boolean show, long time) {
        if (time == 0 && !show) {
            uiHandler.removeCallbacksAndMessages(null);
        }

        uiHandler.postDelayed(new AnchorLeaveLoadingRunnable(show), time);
    }

    public void onEventMainThread(OpenGiftInLevelEvent event) {
        // The delay is -1000, not 0, so pending callbacks are not cleared. Handler treats a
        // negative delay as zero, so this hide runs on the next loop turn.
        showOrHideAnchorLeaveLoading(false, -1000);
        if (giftFragment != null) {
            giftFragment.onBagGuideShow();
        }
    }

    @Override
    public final boolean isVCalling() {
        // A vcall counts as running exactly when the host is visible. The next two methods are its
        // negation.
        return hostVisible;
    }

    @Override
    protected final boolean isNotInVCall() {
        return !isVCalling();
    }

    @Override
    public final boolean canShowWithoutVCall() {
        return !isVCalling();
    }

    final class UserInfo2 {
        String label;
        int index, index2, index3;
        String url;
        String url2;
        String extra;

        /**
         * index3 comes first. Parameter extra goes to url2 and extra2 goes to extra.
         */
        public UserInfo2(int index3, String label, int index, int index2, String url,
                String extra, String extra2) {
            this.label = label;
            this.index = index;
            this.index2 = index2;
            this.index3 = index3;
            this.url = url;
            this.url2 = extra;
            this.extra = extra2;
        }

    }

    interface IndexCallback {
        void onResult5(int index);
    }

    @Override
    public final void updateVcallLayout() {
        if (unionAudienceControl != null && isUnionLive()) {
            VcallUnionAudienceControl cont = unionAudienceControl;
            // Height and top are taken from the guest rect so host and guest sit in one row. The
            // top margin subtracts topOffset to turn the rect's top into a container offset.
            if (cont.guestUsers.size() == 1 && cont.firstGuestRect != null) { // 1个视频
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(cont.firstGuestRect.width(),
                                cont.firstGuestRect.height());
                lp.setMarginStart(cont.firstGuestRect.left);
                lp.topMargin = cont.firstGuestRect.top - cont.topOffset;
                cont.firstGuestView.setLayoutParams(lp);

                Rect rect =
                        UnitedLiveDimensUtils.getHostRect(1);
                rect.top = cont.firstGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.firstGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.hostView.setLayoutParams(lp);

            } else if (cont.guestUsers.size() > 1 && cont.secondGuestRect != null) { // 2个视频
                FrameLayout.LayoutParams lp =
                        new FrameLayout.LayoutParams(cont.secondGuestRect.width(),
                                cont.secondGuestRect.height());
                lp.setMarginStart(cont.secondGuestRect.left);
                lp.topMargin = cont.secondGuestRect.top - cont.topOffset;
                cont.secondGuestView.setLayoutParams(lp);

                Rect rect =
                        UnitedLiveDimensUtils.getGuestRect(2);
                rect.top = cont.secondGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.secondGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.firstGuestView.setLayoutParams(lp);

                rect =
                        UnitedLiveDimensUtils.getHostRect(2);
                rect.top = cont.secondGuestRect.top;
                lp = new FrameLayout.LayoutParams(rect.width(), cont.secondGuestRect.height());
                lp.setMarginStart(rect.left);
                lp.topMargin = rect.top - cont.topOffset;
                cont.hostView.setLayoutParams(lp);
            }

        }

        if (pkAudienceControl != null && isInPkGame()) {
            pkAudienceControl.layoutUsers();
        }

        if (isNormalVcall()) {
            if (firstBeamInfo != null) {
                // Arguments follow showVCallAudience's parameter order, not the field order of
                // BeamInfo.
                showVCallAudience(1, firstBeamInfo.duration, firstBeamInfo.alpha, firstBeamInfo.height2,
                        firstBeamInfo.rotation, firstBeamInfo.height,
                        firstBeamInfo.width2,
                        firstBeamInfo.title, firstBeamInfo.subtitle,
                        firstBeamInfo.width);
                // offsetX and offsetY are passed as width and height; endX and endY as the left
                // and top margins.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(firstBeamInfo.offsetX, firstBeamInfo.offsetY);
                params.leftMargin = firstBeamInfo.endX;
                params.topMargin = firstBeamInfo.endY;
                audienceView.setLayoutParams(params);
            }
            if (rightDataHolder != null) {
                showVCallAudience(2, rightDataHolder.duration, rightDataHolder.alpha, rightDataHolder.height2,
                        rightDataHolder.rotation, rightDataHolder.height,
                        rightDataHolder.width2, rightDataHolder.title,
                        rightDataHolder.subtitle,
                        rightDataHolder.width);
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(rightDataHolder.offsetX, rightDataHolder.offsetY);
                params.leftMargin = rightDataHolder.endX;
                params.topMargin = rightDataHolder.endY;
                audienceView2.setLayoutParams(params);
            }
        }

    }

    @Override
    public final boolean onHeartNeedReQuestBeamInfo(String beamInfo, int vType) {
        KewlLiveLogger
                .log("onHeartNeedReQuestBeamInfo: start: vtype:  " + vType + "  beamInfo: ["
                        + beamInfo + "]");
        // Returns true when the heartbeat beam info disagrees with what is shown and must be
        // requested again. It returns false for a vtype mismatch, empty input, an active call, a
        // PK game, or JSON that fails to parse.
        if (videoInfo == null || videoInfo.vtype != vType || com.cm.common.util.StringUtil.isEmpty(beamInfo)) {
            return false;
        }

        if (hasActiveCall()) {
            return false;
        }

        // 不请求主播PK过程中
        if (isInPkGame()) {
            return false;
        }

        JSONArray userInfos = null;
        int vcallNum = 0, msgVcallNum = 0;
        try {
            userInfos = new JSONArray(beamInfo);


            vcallNum = userInfos.length();
            switch (videoInfo.vtype) {

                case 8:

                    // With no seat control nothing can be compared, so a re-request is asked for.
                    if (sevenVcallControl == null) {
                        return true;
                    }

                    List<SevenVcallData> guestDataList = sevenVcallControl.getSeatDataList();
                    // msgVcallNum keeps the heartbeat entry count. vcallNum is reused to count
                    // seats that are vcalling locally. For example, 3 entries against 2 vcalling
                    // seats returns true.
                    msgVcallNum = vcallNum;
                    vcallNum = 0;
                    for (int i = 0; i < guestDataList.size(); i++) {
                        if (guestDataList.get(i).vcalling) {
                            vcallNum++;
                        }
                    }

                    if (vcallNum != msgVcallNum) {
                        return true;
                    }


                    // 判断位置是否错乱了
                    for (int i = 0; i < userInfos.length(); i++) {
                        JSONObject userInfo = userInfos.optJSONObject(i);
                        int realIndex = sevenVcallControl.getUserIndex(userInfo.optString("uid"));
                        // Any entry whose index differs from the local seat index of the same uid
                        // forces a re-request.
                        if (realIndex != userInfo.optInt("index")) {
                            KewlLiveLogger
                                    .log(TAG, "onHeartNeedReQuestBeamInfo: return true 9连麦的错了 uid: "
                                            + userInfo.optString("uid") + "  index: " + userInfo.optString("index")
                                            + " realIndex：  " + realIndex);
                            return true;
                        }
                    }
                    break;
                // Entry 0 is never compared. Entries 1 and 2 are matched by uid against the first
                // and second guest. With 3 entries the second guest is checked first; if it
                // matches, the next branch checks the first guest.
                case 4: // 联合直播间，需要判断联合直播间有几个人、之前有几个人
                    if (vcallNum == 3 && (unionAudienceControl == null
                            || unionAudienceControl.guestUsers.size() <= 1
                            || unionAudienceControl.guestUsers.get(1) == null
                            || !unionAudienceControl.guestUsers.get(1).uid.equalsIgnoreCase(
                            userInfos.getJSONObject(2).optString("uid")))) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间第2个人错了");
                        return true;
                    } else if (vcallNum >= 2 && (unionAudienceControl == null
                            || unionAudienceControl.guestUsers.size() <= 0
                            || unionAudienceControl.guestUsers.get(0) == null
                            || !unionAudienceControl.guestUsers.get(0).uid
                            .equalsIgnoreCase(userInfos.getJSONObject(1).optString("uid")))) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间第1个人错了");
                        return true;
                    } else if (vcallNum == 2 && unionAudienceControl.guestUsers.size() > 1) {
                        KewlLiveLogger
                                .log(TAG, "onHeartNeedReQuestBeamInfo: return true 联合直播间多了一个人");
                        return true;
                    } else if (vcallNum == 1 && unionAudienceControl != null
                            && unionAudienceControl.guestUsers.size() > 0) {
                        KewlLiveLogger
                                .log(TAG,
                                        "onHeartNeedReQuestBeamInfo: return true 联合直播间没有人了，但是还有显示的");
                        return true;
                    }
                    break;
                // title holds the uid compared here. Counts of 0 or above 3 are not checked in any
                // room type.
                case 1: // 普通直播间，需要判断普通直播间有几个人、之前有几个人
                    if (vcallNum == 3 && (rightDataHolder == null || !rightDataHolder
                            .title.equalsIgnoreCase(userInfos.getJSONObject(2).optString("uid")))) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间第2个人错了");
                        return true;
                    } else if (vcallNum >= 2 && (firstBeamInfo == null || !firstBeamInfo
                            .title.equalsIgnoreCase(userInfos.getJSONObject(1).optString("uid")))) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间第1个人错了");
                        return true;
                    } else if (vcallNum == 2 && rightDataHolder != null) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间多了一个人");
                        return true;
                    } else if (vcallNum == 1
                            && (firstBeamInfo != null || rightDataHolder != null || hostVisible)) {
                        KewlLiveLogger.log(TAG, "onHeartNeedReQuestBeamInfo: return true 普通直播间没有人了，但是还有显示的");
                        return true;
                    }
                    break;
                default:
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public final void onMessageReceived(MessageContent msg) {
        super.addChatMessage(msg);
    }

    @Override
    public final void onLocalMessage(MessageContent message) {
        super.addChatMessage(message);
    }

    static boolean isShareGuideEnabled() {
        return CloudConfigDefine.isShareGuideEnabled();
    }

    // The share toast is shown again once two days have passed since it was last shown.
    static boolean shouldShowShareToast(ChatFraWatchLive live) {
        long lastShowTime = live.serviceConfig.getLong("share_toast_show_time", 0L);
        // 172800000 ms = 2 × 24 × 60 × 60 × 1000, i.e. two days. A missing key reads as 0, so the
        // toast shows the first time. Exactly two days is not enough.
        return System.currentTimeMillis() - lastShowTime > 172800000L;
    }

    static long getElapsedSinceUserTimestamp(ChatFraWatchLive live) {
        long timestamp = live.serviceConfig.getUserTimestamp(AccountManager.getInstance().getUserId());
        // 0 means no stored timestamp, so 0 is returned instead of the time since the epoch.
        if (timestamp == 0L) {
            return 0L;
        }
        return System.currentTimeMillis() - timestamp;
    }

    static void resetVcallViews(ChatFraWatchLive live) {
        if (live.getVcallPlayer() != null) {
            live.getVcallPlayer().setPlayState(false, null);
        }
        live.setVcallShowing(false);
        // Only a normal room with the host visible gets its vcall container shown again after the
        // player is stopped.
        if (!live.isUnionLive() && !live.isSevenVcall() && live.hostVisible) {
            ViewGroup container = live.vcallDelegate.getVcallContainer();
            if (container != null) {
                container.setVisibility(View.VISIBLE);
            }
        }
    }

    static void openBottomEntry(ChatFraWatchLive live) {
        if (live.bottomEntryLayout != null) {
            live.prepareBottomEntry();
            live.bottomEntryLayout.open();
        }
    }

    static void performBottomBarClick(ChatFraWatchLive live) {
        View bottomBar = live.bottomBar;
        if (bottomBar != null) {
            bottomBar.performClick();
        }
    }

    // Checks whether the audience may request a vcall, shows the reason if not, otherwise reports and opens the vcall dialog.
    static void requestVcall(ChatFraWatchLive live) {
        // Only set when beaming is disabled but the user is linked. Every other branch shows a
        // toast or does nothing and leaves it false.
        boolean canRequest = false;
        if (CommonsSDK.isEmulator()) {
            CustomToast.show(ApplicationDelegate.getContext(), R.string.cannot_uplive_on_simulator, 3000);
        } else if (live.videoInfo != null) {
            if (live.videoInfo.privacyInfo.access_ispvt(0, 1) != 0) {
                CustomToast.show(live.context, R.string.paid_live_unable_beam, 3000);
            } else if (live.isUnionLive()) {
                CustomToast.show(live.context, R.string.live_vcall_tip_in_group, 3000);
            } else if (live.isSevenVcall()) {
                CustomToast.show(live.context, R.string.live_vcall_tip_in_seven, 3000);
            } else if (live.beamDisableState == 1) {
                if (live.isLinked) {
                    canRequest = true;
                } else {
                    CustomToast.show(live.context, R.string.live_vcall_tip_disable_beam, 3000);
                }
            } else if (live.vcallLimitReason == 1) {
                CustomToast.show(live.context, R.string.live_vcall_tip_test, 3000);
            } else if (live.vcallLimitReason == 2) {
                CustomToast.show(live.context, R.string.live_vcall_tip_level, 3000);
            } else if (live.vcallLimitReason == 3) {
                CustomToast.show(live.context, R.string.live_vcall_tip_bad_device, 3000);
            } else if (live.vcallLimitReason == 4) {
                CustomToast.show(live.context, R.string.vcall_forbid_live, 3000);
            }
        }
        if (canRequest) {
            // 4 for a nine-seat room, 3 for another seven-seat room, 2 for a union room, 1
            // otherwise.
            int liveType = live.isSevenVcall() ? live.isNineVcall() ? 4 : 3 : live.isUnionLive() ? 2 : 1;
            BaseTracer tracer = DualTracerImpl.create("kewl_mliveroom_log")
                    .putString("userid2", AccountManager.getInstance().getUserId())
                    .putString("liveid2", live.liveId)
                    .putInt("level", AccountManager.getInstance().getAccountInfo().level);
            tracer.putInt("types", liveType);
            tracer.putInt("kid", 2);
            tracer.putInt("logs", 12);
            // 2 in landscape, 1 in portrait.
            tracer.putInt("pattern", live.isLandscapeMode() ? 2 : 1);
            // The report is sent before the dialog, whatever the vcall state.
            tracer.report();
            switch (live.vcallState) {
                case IDLE:
                    live.showVcallDialog(LiveStateType.OPTION_1, false);
                    break;
                case APPLYING:
                    live.showVcallDialog(LiveStateType.OPTION_2, false);
                    return;
                case CONNECTING:
                case CONNECTED:
                    live.showVcallDialog(LiveStateType.TYPE_FIVE, false);
                    return;
                case INVITED:
                    live.showVcallDialog(LiveStateType.TYPE_NINE, false);
                    break;
                default:
                    break;
            }
        }
    }

    static final class LiveStateType {

        public static final int OPTION_1 = 1;

        public static final int OPTION_2 = 2;

        public static final int TYPE_THREE = 3;

        public static final int OPTION_4 = 4;

        public static final int TYPE_FIVE = 5;

        public static final int OPTION_6 = 6;

        public static final int TYPE_SEVEN = 7;

        public static final int TYPE_EIGHT = 8;

        public static final int TYPE_NINE = 9;

        public static final int TYPE_TEN = 10;

        private static final int[] ALL_TYPES =
            {OPTION_1, OPTION_2, TYPE_THREE, OPTION_4, TYPE_FIVE, OPTION_6, TYPE_SEVEN, TYPE_EIGHT, TYPE_NINE, TYPE_TEN};

        public static int[] getValues() {
            // Returns a copy so callers cannot change the shared array.
            return ALL_TYPES.clone();
        }

        protected LiveStateType() {
        }
    }

}
