/*
 * Drives the seat grid and voice link of a group audio room on top of AudioLiveVcallControl.
 * onRoomInfoLoaded creates a GroupAudioRoomClient, registers its listener with IMManager and joins
 * the chat room; operation messages then come back through onChatMessage and are handled on the
 * handler. onRoomReady creates the CommonIMLive voice session, and the mute, speak and beam
 * overrides forward base-class changes to it once it exists. userList backs the RecyclerView
 * adapter, which switchLayout swaps between an 8-column and a 4-column grid. onSpeakChanged either
 * opens a user's profile or a GroupAudioBeamDialog, and stopMyself stops the voice session, leaves
 * the room and hides the grid.
 */
package com.cmcm.letter.vcall;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.adapter.BaseRecyclerAdapter;
import com.cm.common.adapter.OnItemClickListener;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.vcall.msg.GroupAudioOperMsgContent;
import com.cmcm.letter.vcall.view.GroupAudioBeamDialog;
import com.cmcm.letter.vcall.view.GroupVcallAudioAdapter;
import com.cmcm.letter.vcall.view.GroupVcallAudioSmallAdapter;
import com.cmcm.live.R;
import com.cmcm.live.audio.AudioLiveVcallControl;
import com.cmcm.report.GroupReport;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.FlavorUtils;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.calvatra.imutil.IMManager;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

public class GroupAudioVcallControl extends AudioLiveVcallControl implements OnItemClickListener,
        GroupAudioRoomClient.OnReceiveMessageListener {
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter adapter;
    private CommonIMLive commonIMLive;
    private GroupAudioBeamDialog beamDialog;
    GroupAudioRoomClient roomClient;

    /**
     * liveType is stored as myStatus and roomOwnerType as sequence, and seats are capped at 8.
     */
    public GroupAudioVcallControl(Activity activity, String liveId, int liveType, int roomOwnerType) {
        super();
        this.activity = activity;
        this.liveId = liveId;
        this.myStatus = liveType;
        this.sequence = roomOwnerType;
        this.maxUserNum = 8;
        this.TAG = "GroupAudioVcallControl";

    }

    @Override
    public void initView(ViewGroup viewGroup) {
        super.initView(viewGroup);
        // The layout passed in must contain audio_user_recycle_view; otherwise findViewById
        // returns null and the next line throws.
        recyclerView = (RecyclerView) viewGroup.findViewById(R.id.audio_user_recycle_view);
        recyclerView.setVisibility(View.VISIBLE);
        recyclerView.setNestedScrollingEnabled(false);
        // With no item animator, setItem updates redraw in place without change animations.
        recyclerView.setItemAnimator(null);
        setupAdapter();
    }


    public void initExtraView(ViewGroup viewGroup) {
    }

    private void setupAdapter() {
        // Both layouts give their new adapter the same userList, so seat updates go through
        // whichever adapter is current.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 8);
        recyclerView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        adapter = new GroupVcallAudioSmallAdapter(activity, this);
        adapter.setData(userList);
        recyclerView.setAdapter(adapter);

    }

    // true: compact 8-column grid, false: 4-column grid
    public void switchLayout(boolean topLayout) {
        // Before initView has run there is no grid, so this call does nothing.
        if(recyclerView == null) {
            return;
        }
        if (topLayout) {
            // true rebuilds the compact 8-column setup, so every switch creates a new adapter and
            // layout manager.
            setupAdapter();
        } else {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 4);
            recyclerView.setLayoutManager(gridLayoutManager);
            gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
            adapter = new GroupVcallAudioAdapter(activity, this);
            adapter.setData(userList);
            recyclerView.setAdapter(adapter);
        }
    }

    public void destroy() {
        // The room is stopped and left before the callback is cleared.
        stopMyself();
        setCallback(null);
    }

    @Override
    public void startBeam() {
        super.startBeam();
        // commonIMLive stays null until onRoomReady, so beam calls made before that only change
        // base-class state.
        if (commonIMLive != null) {
            commonIMLive.startBeam(true);
        }
    }

    @Override
    public void stopBeam() {
        super.stopBeam();
        if (commonIMLive != null) {
            commonIMLive.stopBeam();
        }
    }

    public void onPause() {

    }

    @Override
    public void setMuted(boolean isMuted) {
        super.setMuted(isMuted);
        if (commonIMLive != null) {
            // Output is muted when either flag is true; for example, setMuted(false) while
            // isAllowSpeak is true still mutes the output.
            commonIMLive.setMuteOutput(isMuted || isAllowSpeak, true);
        }
    }

    public void onResume() {
    }

    @Override
    public void onAllowSpeakChanged(boolean allowSpeak) {
        if (commonIMLive != null) {
            // The voice session learns of the permission change before the base class handles it.
            commonIMLive.setCanSpeake(allowSpeak);
        }
        super.onAllowSpeakChanged(allowSpeak);
    }

    @Override
    public void onBeamOnline() {

    }

    public void onBeamStateChanged(boolean enabled) {
    }


    @Override
    public void onRoomReady(String roomId) {
        // Every call builds a new session from the application context and the current user id,
        // then switches it to viewer mode and starts it before the delegate is attached.
        commonIMLive = FlavorUtils.createIMLive(BloodEyeApplication.getInstance().getApplicationContext(), AccountManager.getInstance().getUserId(), roomId, 7, false,2, false);
        commonIMLive.setViewerMode(true);
        commonIMLive.start();
        commonIMLive.setDelegate(new GroupAudioSimpleDelegate() {
            @Override
            public void onRemoteAudioVolume(String hlsUrl, int volume) {
                super.onRemoteAudioVolume(hlsUrl, volume);
                // The per-stream volume is forwarded to updateUserMute, keyed by the stream url,
                // so the seat display can follow who is audible.
                updateUserMute(hlsUrl, volume);
            }
        });
    }

    @Override
    public void stopMyself() {
        super.stopMyself();
        if (commonIMLive != null) {
            // The order is: base state stops, then the voice session stops, then the chat room is
            // left if roomId is set, and finally the grid is hidden.
            commonIMLive.stop();
        }
        if (!TextUtils.isEmpty(roomId)) {
            leaveRoom(roomId);
        }
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Taps go to the base handler with both flags false.
        onInternalItemClick(pos, false, false);
    }

    @Override
    public void onUserOutline(String uid) {
        // The dialog closes only when it is showing for the user who went offline.
        if (beamDialog != null && beamDialog.isShowing()
            && TextUtils.equals(uid, beamDialog.userId)) {
            onMyPositionLost();
        }
    }

    @Override
    public void onMyPositionLost() {
        if (beamDialog != null) {
            // The reference is cleared so later checks see no open dialog; onSpeakChanged also
            // calls this to close any previous dialog.
            beamDialog.dismiss();
            beamDialog = null;
        }
    }

    @Override
    public void onUserStateChanged(String uid, int state, boolean talkOn) {
        if (beamDialog != null && beamDialog.isShowing()
                && TextUtils.equals(uid, beamDialog.userId)) {
            beamDialog.updateRoleAndMute(state, talkOn);
        }
    }

    @Override
    public void onAlreadyInBeam() {
    }

    @Override
    public void onRoomInfoLoaded() {
        final String chatroomId = chatRoomId;
        roomClient = new GroupAudioRoomClient();
        roomClient.listener = this;
        // The listener is registered before imType and chatRoomId are set, and until those two
        // lines run it drops every message.
        IMManager.addMessageReceiveListener(roomClient.imReceiveListener);
        roomClient.imType = IMManager.IMType.CMIM;
        roomClient.chatRoomId = chatroomId;
        KewlLiveLogger.log("ChatRoomClient::add2Chatroom."
                + " chatroomId:" + String.valueOf(chatroomId));
        // If IM is not connected, the join is skipped, but the listener stays registered.
        if (GroupAudioRoomClient.getIMDelegate().isConnected()) {
            final long begin = SystemClock.elapsedRealtime();
            IMManager.ActionCallback c = new IMManager.ActionCallback() {
                public void onSuccess(Message message) {
                    KewlLiveLogger.log("ChatRoomClient::add2Chatroom::"
                            + " success");
                }

                public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                    KewlLiveLogger.log("ChatRoomClient::add2Chatroom::"
                            + " error");
                }

                public void onProgress(int progress) {
                }
            };
            GroupAudioRoomClient.getIMDelegate().joinChatRoom(chatroomId, c);
        }
    }

    private void leaveRoom(String roomId) {
        roomClient.quitChatroom(roomId);
        // The listener is detached after quitting, so any message still in flight is not delivered
        // to this control.
        roomClient.listener = null;
    }

    @Override
    public void onChatMessage(final Object msg) {
        // Handling is posted to handler so it runs on that handler's thread; only
        // GroupAudioOperMsgContent payloads are processed.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (msg instanceof GroupAudioOperMsgContent) {
                    GroupAudioOperMsgContent content = (GroupAudioOperMsgContent) msg;
                    handleOperMsg(content);
                }
            }
        });
    }

    @Override
    public void onSeatUpdated(int index, GroupAudioUser user) {
        // Updates are ignored before the adapter exists or when isValidPosition rejects the index.
        if (adapter != null && isValidPosition(index)) {
            adapter.setItem(index, user);
        }
    }

    @Override
    public void onSeatChanged(int index, GroupAudioUser user) {
        // This relies on initView having created the adapter and on index being a valid seat.
        adapter.setItem(index, user);
    }
    
    @Override
    public void onSpeakChanged(final int pos, boolean speakOn) {
        // A seat that is neither mine nor locked opens that user's profile instead; for example,
        // with myPosition 2, tapping unlocked seat 5 starts AnchorAct for userList.get(5).uid.
        if (pos != myPosition && !isPositionLocked(pos)) {
            AnchorAct.start(activity, userList.get(pos).uid);
            return;
        }
        onMyPositionLost();
        // stateRole is 1 for my own seat and 2 for a locked seat held by someone else.
        int stateRole = (pos == myPosition ? 1 : 2);
        beamDialog = new GroupAudioBeamDialog(activity, userList.get(pos), stateRole, false, new GroupAudioBeamDialog.VcallDialogCallBack() {
            @Override
            public void onQuit(String uid) {
                // Leaves the beam for that uid and seat, then closes the dialog.
                leaveBeam(uid, pos);
                onMyPositionLost();
            }

            @Override
            public void onMuteToggle(String uid, final boolean mute) {
                // true sends the mute message for the seat and false sends the unmute message;
                // both paths then report and close the dialog.
                if (mute) {
                    sendMuteMessage(uid, pos);
                } else {
                    sendUnMuteMessage(uid, pos);
                }
                GroupReport.reportFamilyChat(liveId, uid, myStatus, 8,  2, 0, 0);
                onMyPositionLost();
            }

            @Override
            public void onUserInfoClick() {
            }
        });
        beamDialog.show();

    }
}
