package com.torrovex.cmvideo.chat.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.util.BackgroundThread;
import com.cm.imageloader.AsyncCircleImageView;

import com.cm.common.util.LiveConfig;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.audio.AudienceAudioLiveVcallControl;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.live.audio.LiveRoomAudioLiveVcallControl;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.CashDialog;
import com.cmcm.util.FlavorUtils;
import com.cmcm.util.PermissionUtil;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.ralviria.recordlib.service.core.BeamClient;
import com.torrovex.cmvideo.chat.emoji.MsgInputFragment;
import com.torrovex.cmvideo.chat.manager.entry.EntryFactory;
import com.torrovex.cmvideo.chat.manager.entry.EntryManager;
import com.torrovex.cmvideo.chat.manager.entry.LiveBottomEntryLayout;
import com.torrovex.cmvideo.chat.msgcontent.ActressAskFollowerMsgContent;
import com.torrovex.cmvideo.chat.msgcontent.ChatMessageListController;
import com.torrovex.money.BasePayMgr;
import com.torrovex.money.GPBillingReporter;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import com.cm.util.PostALGDataUtil;
import android.view.MotionEvent;
import com.torrovex.cmvideo.chat.view.ChatMsgRelativeLayout;
import com.cmcm.user.account.AccountInfo;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.torrovex.cmvideo.chat.util.CaptureShare;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.wordcheck.WordChecker;
import de.greenrobot.event.EventBus;
import com.torrovex.cmvideo.chat.msgcontent.AnnounceMsgContent;
import android.text.TextUtils;
import com.torrovex.cmvideo.chat.official.live.view.OfficialChannelAdapter;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import android.widget.PopupWindow;
import android.content.DialogInterface;
import com.cm.common.runtime.ApplicationDelegate;
import com.torrovex.cmvideo.chat.manager.entry.IEntryManager;

/**
 * The audience's chat fragment for an audio live: seats and mic requests, emotions, games and
 * recharge.
 */
public class ChatFraAudioWatchLive extends ChatFraCM {

    /** The viewer's own mic: active while the viewer holds a seat. */
    final class MicControl {
        final boolean isMicActive() {
            return ChatFraAudioWatchLive.this.vcallControl != null && ChatFraAudioWatchLive.this.vcallControl.isVcalling2();
        }

        /** A click on the viewer's own seat toggles speaking there. */
        final void onMicEntryClicked(int position) {
            if (ChatFraAudioWatchLive.this.vcallControl != null) {
                ChatFraAudioWatchLive.this.vcallControl.onAudienceClick(position);
            }
        }
    }

    CashDialog cashDialog;
    boolean interceptTouch;
    boolean askFollowerSent;
    View micButton;
    final MicControl micControl = new MicControl();
    View rechargeProgressView;
    GPBillingReporter.GPBillingUIDataContext payContext = new GPBillingReporter.GPBillingUIDataContext();
    BasePayMgr payMgr;
    String vipProductId;
    String payOrderId;
    /**
     * The audio room, as the broadcaster's shows it: the host's head, name and title, the audience list, close (out of
     * the live), the chat list and the audio room's bottom entries (model 20).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(R.layout.chat_fra_audio_uplive, container, false);
            ((AsyncCircleImageView) this.rootView.findViewById(R.id.img_user_head)).loadImage(this.videoInfo.uface, R.drawable.default_icon);
            ((TextView) this.rootView.findViewById(R.id.user_title)).setText(this.videoInfo.uname);
            ((TextView) this.rootView.findViewById(R.id.audio_live_title)).setText(this.videoInfo.title);
            this.rootView.findViewById(R.id.audio_audience_list).setOnClickListener(this.openFansListener);
            this.rootView.findViewById(R.id.img_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (ChatFraAudioWatchLive.this.chatCallBack != null) {
                        ChatFraAudioWatchLive.this.chatCallBack.exitLive(true);
                    }
                }
            });
            this.messageList = (RecyclerView) this.rootView.findViewById(R.id.scrollView_linearlayout);
            this.messageList.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            this.messageListController = new ChatMessageListController(this.getActivity());
            this.messageListController.setHostInfo(false, this.videoInfo.uname);
            this.messageListController.hostUid = this.videoInfo.userId;
            this.messageListController.setRecyclerView(this.messageList);
            this.entryManager = (EntryManager) this.liveContext.getManager("MANAGER_BOTTOM_ENTRY");
            this.bottomPanel = this.rootView.findViewById(R.id.layout_bottom_entry);
            EntryFactory.populate(20, this.entryManager, false);
            ((EntryManager) this.entryManager).callback = new EntryOpCallback(this);
            ((LiveBottomEntryLayout) this.bottomPanel).setEntryManager(this.entryManager);
            // The viewer's seats, as the broadcaster's room makes its own: a beam client on the live's Zego room plays
            // the call, and the seats show in the room's call container.
            String uid = AccountManager.getInstance().getUserId();
            BeamClient beamClient = new BeamClient(10, this.videoInfo.userId, uid, this.getActivity(),
                    this.getActivity().getApplicationContext(), null, 0, null);
            beamClient.setLiveSolution(FlavorUtils.createIMLive(this.getActivity().getApplicationContext(), uid,
                    this.videoInfo.tcRoomId, 10, false, 15, false), false);
            LiveConfig.getInstance();
            LiveConfig.LivePushConfigData livePushConfigData = LiveConfig.getLiveConfig(10, true, false);
            this.vcallControl = new AudienceAudioLiveVcallControl(this.videoInfo.vid, this.videoInfo, this.videoInfo.tcRoomId,
                    this.getActivity(), livePushConfigData.getVoiceNum(), new AudienceVcallPlayer(beamClient, this.videoInfo.tcRoomId));
            this.vcallControl.attachView((ViewGroup) this.rootView.findViewById(R.id.vcall_union_viewstub));
            this.vcallControl.start();
            this.vcallControl.setCallback((AudioLiveVcallControl.IGroupAudioVcallCallback) this);
            this.vcallControl.setCallBack((LiveRoomAudioLiveVcallControl.LiveAudioCallBack) this);
            // The message input at the room's foot, as the broadcaster's room has it (voice rooms hide its share
            // controls); a sent text goes through the room's word check to the chat (SensitiveWordCheckRunnable).
            this.inputFragment = new MsgInputFragment();
            this.inputFragment.hideShare = true;
            this.inputFragment.attachSdk(this, (CustomFrameLayout) this.rootView.findViewById(R.id.chat_fragment_layout), true);
            this.inputFragment.normalSendListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = ChatFraAudioWatchLive.this.inputFragment.getInputText();
                    if (!text.isEmpty()) {
                        BackgroundThread.post(new SensitiveWordCheckRunnable(ChatFraAudioWatchLive.this, text));
                    }
                }
            };
            this.getChildFragmentManager().beginTransaction().replace(R.id.input_view_container, this.inputFragment)
                    .commitAllowingStateLoss();
        }
        return this.rootView;
    }

    /** A seat tapped before the microphone was allowed (asked with code 4) is taken once it is. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 4 && !PermissionUtil.hasAnyPermissionMissing(permissions) && this.vcallControl != null) {
            this.vcallControl.resumePendingClick();
        }
    }

    final void hideBottomPanel() {
        if (this.bottomPanel != null) {
            this.bottomPanel.setVisibility(View.GONE);
        }
        // Touches on the chat only close the panel while it is open.
        this.interceptTouch = false;
    }

    final void hideOverlay() {
        this.hideBottomPanel();
        this.hideInputPanel();
    }

    /** Adds a message to this viewer's chat only; an ask-follower prompt is added once. */
    final void addMessage(MessageContent content) {
        if (content instanceof ActressAskFollowerMsgContent) {
            this.askFollowerSent = true;
        }
        this.onLocalMessage(content);
    }

    final void refreshChatList() {
        if (this.messageList != null) {
            RecyclerView.Adapter adapter = this.messageList.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /** Asks for the first free seat; the host's seat 0 is never requested. */
    final void requestMic() {
        if (this.vcallControl == null) {
            return;
        }
        ArrayList<GroupAudioUser> users = this.vcallControl.getUserList();
        for (int position = 1; position < 9; ++position) {
            boolean taken = false;
            if (users != null) {
                for (GroupAudioUser user : users) {
                    if (user != null && user.index == position) {
                        taken = true;
                        break;
                    }
                }
            }
            if (!taken) {
                this.vcallControl.onAudienceClick(position);
                return;
            }
        }
    }

    static void access$5000(ChatFraAudioWatchLive live) {
        live.cashDialog = null;
    }

    /** A screenshot is being shared, so the share overlay steps aside. */
    static void hideShareOverlay(ChatFraAudioWatchLive live) {
        if (live.shareOverlay != null) {
            live.shareOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the click action only when canPerformAction(true) passes; it then hides the bottom panel and
     * reports function id 1615.
     */
    static class BottomPanelActionClickListener implements View.OnClickListener {
        BottomPanelActionClickListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        ChatFraAudioWatchLive live;
        @Override
        public void onClick(View view) {
            if (live.canPerformAction(true)) {
                live.hideBottomPanel();
                PostALGDataUtil.postFunctionActive(1615);
            }
        }
    }

    static final class InterceptTouchCallback implements ChatMsgRelativeLayout.TouchCallBack {
        InterceptTouchCallback(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            if (live.interceptTouch) {
                live.hideBottomPanel();
                return true;
            }
            return false;
        }
    }

    static final class AskFollowerRunnable implements Runnable {
        AskFollowerRunnable(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final void run() {
            // hostInfo may be null, and then no message is added. The check also skips it once
            // askFollowerSent is set.
            AccountInfo accountInfo = live.hostInfo;
            if (!live.askFollowerSent && accountInfo != null) {
                live.addMessage(new ActressAskFollowerMsgContent(accountInfo.nickname, accountInfo.face, accountInfo.userId));
            }
        }
    }

    static final class ScreenshotShareListener implements CaptureShare.ScreenShotListener {
        ScreenshotShareListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final void onScreenshot(String path) {
            // The flag makes one request handle only one screenshot. It is cleared after decoding, so
            // later screenshots are ignored until it is set again.
            if (live.screenshotPending) {
                ChatFraAudioWatchLive.hideShareOverlay(live);
                live.screenshotShareHelper.shareScreenshot(path);
                live.screenshotPending = false;
                BaseTracer tracer = new BaseTracerImpl("kewl_share_screenshot");
                tracer.set("kid", 2);
                tracer.report();
            }
        }
    }

    static final class SensitiveWordCheckRunnable implements Runnable {
        final String text;
        final ChatFraAudioWatchLive live;

        SensitiveWordCheckRunnable(ChatFraAudioWatchLive live, String content) {
            this.live = live;
            this.text = content;
        }

        /**
         * The check result is broadcast on the EventBus for every message. The answer is sent and the
         * list refreshed only while the page is active.
         */
        public final void run() {
            boolean containsSensitiveWord
                    = WordChecker.getInstance().checkText(this.text, this.live.roomId);
            EventBus.getDefault().post(new IMStateMachine.PlainText(this.text, containsSensitiveWord));

            if (this.live.isActive()) {
                this.live.sendAnswer(this.text);
                this.live.mainHandler.post(new SensitiveWordCheckFollowUpTask(this));
            }
            // Logged even when the page is inactive, so each checked message leaves one log line.
            KewlLiveLogger.log("ChatFraWatchLive:containsSensitiveWord badContent: "
                    + containsSensitiveWord + " uid: " + AccountManager.getInstance().getUserId()
                    + " vid: " + this.live.videoId + " " + this.text);
        }
    }

    static final class AnnounceToastRunnable implements Runnable {
        final String str;
        final ChatFraAudioWatchLive live;
        AnnounceToastRunnable(ChatFraAudioWatchLive live, String toastText) {
            this.live = live;
            this.str = toastText;
        }

        public final void run() {
            // Adds the text to the chat as an announcement message of type "3".
            live.addMessage(new AnnounceMsgContent(this.str, "3"));
        }
    }

    // 用户头像点击事件
    static final class OfficialHeadClickListener implements OfficialChannelAdapter.OnHeadClickListener {
        OfficialHeadClickListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final void onHeadClick(HeadIcon headIcon) {
            // Open popups are cleared before the card is shown. The second argument is true when
            // the tapped head is the logged-in user's own uid.
            live.dismissPopups();
            live.showUserCard(headIcon, TextUtils.equals(headIcon.uid, AccountManager.getInstance().getUserId()));
        }
    }

    static final class PopupDismissListener implements PopupWindow.OnDismissListener {
        PopupDismissListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final void onDismiss() {
            // When the popup closes, pending message 50 is dropped so it does not fire after
            // dismissal.
            live.uiHandler.removeMessages(50);
        }
    }

    static final class CancelPendingTouchListener implements View.OnTouchListener {
        CancelPendingTouchListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final boolean onTouch(View view, MotionEvent motionEvent) {
            // Any touch cancels pending message 50. Returning false lets the view still handle the
            // touch.
            live.uiHandler.removeMessages(50);
            return false;
        }
    }

    static final class EmptyDialogDismissListener implements DialogInterface.OnDismissListener {
        EmptyDialogDismissListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        /**
         * Intentionally empty: dismissing this dialog triggers nothing.
         */
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }

    static class TipHideClickListener implements View.OnClickListener {
        ChatFraAudioWatchLive live;

        TipHideClickListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }

        @Override
        public void onClick(View v) {
            // A click only hides the tip view.
            live.tipView.setVisibility(View.GONE);
        }
    }

    static final class LoginCheckTouchListener implements View.OnTouchListener {
        LoginCheckTouchListener(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;
        @Override
        public final boolean onTouch(View v, MotionEvent event) {
            // The builder is discarded, so this line has no effect.
            new StringBuilder("setOnTouchListener::    event:").append(event.getAction());
            // Logged-out users get the login screen and the touch is not consumed.
            if (AccountManager.getInstance().isLoggedIn()) {
                return live.handleTouch(event);
            }
            ApplicationDelegate.getHost().startLogin(ApplicationDelegate.getContext(), 2, 5);
            return false;
        }
    }

    static final class EntryOpCallback implements IEntryManager.OpCallback {
        EntryOpCallback(ChatFraAudioWatchLive live) {
            this.live = live;
        }
        final ChatFraAudioWatchLive live;

        @Override
        public final boolean canDisplay(int entryId) {
            // Every entry may be displayed.
            switch(entryId) {
                default:
                    return true;
            }
        }

        @Override
        public final boolean canShow(int entryId) {
            // Entries 1 and 201 are reported as not showable.
            switch(entryId) {
                case 1:
                case 201:
                    return false;
                default:
                    return true;
            }
        }

        @Override
        public final void onEntryHidden(int entryId) {
        }

        @Override
        public final void onEntryShown(int entryId) {
            // Entries 200, 201 and 202 require login, and on a failed login nothing else happens.
            // Entry 204 works only when micButton exists. Entries 110 and 111, too, need login (isMuted
            // answers canPerformAction, as the drawing game reads it); they request the mic when it is
            // inactive, or else forward the click.
            switch(entryId) {
                case 1:
                    return;
                case 200:
                    if (live.canPerformAction(true)) {
                        PostALGDataUtil.postFunctionActive(5005);
                        live.showEmotionDialog();
                        return;
                    }
                    break;
                case 201:
                    if (live.canPerformAction(true)) {
                        live.showGameChooser();
                        PostALGDataUtil.postFunctionActive(161002);
                        return;
                    }
                    break;
                case 202:
                    if (live.canPerformAction(true)) {
                        // vcallControl may be null, but the overlay is still hidden and the click
                        // reported.
                        if (live.vcallControl != null) {
                            live.vcallControl.onEntryClicked();
                        }
                        live.hideOverlay();
                        PostALGDataUtil.postFunctionActive(161004);
                        return;
                    }
                    break;
                case 204:
                    if (live.micButton != null) {
                        PostALGDataUtil.postFunctionActive(5006);
                        live.micButton.performClick();
                        return;
                    }
                    break;

                case 110:
                case 111:
                    if (live.isMuted()) {
                        if (!live.micControl.isMicActive()) {
                            live.requestMic();
                            PostALGDataUtil.postFunctionActive(1712);
                        } else {
                            live.micControl.onMicEntryClicked(0);
                        }
                    }
                    break;
                default:
                    break;

            }
        }
    }
}
