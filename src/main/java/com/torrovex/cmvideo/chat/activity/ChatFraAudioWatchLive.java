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
            ((EntryManager) this.entryManager).callback = new ChatFraAudioWatchLiveClosure37(this);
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
            // controls); a sent text goes through the room's word check to the chat (ChatFraAudioWatchLiveClosure19).
            this.inputFragment = new MsgInputFragment();
            this.inputFragment.hideShare = true;
            this.inputFragment.attachSdk(this, (CustomFrameLayout) this.rootView.findViewById(R.id.chat_fragment_layout), true);
            this.inputFragment.normalSendListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String text = ChatFraAudioWatchLive.this.inputFragment.getInputText();
                    if (!text.isEmpty()) {
                        BackgroundThread.post(new ChatFraAudioWatchLiveClosure19(ChatFraAudioWatchLive.this, text));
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
    static void access$9000(ChatFraAudioWatchLive live) {
        if (live.shareOverlay != null) {
            live.shareOverlay.setVisibility(View.GONE);
        }
    }
}
