/*
 * Controls an audio room with several seats for an AudienceVcallPlayer, built on
 * LiveRoomAudioLiveVcallControl. The constructor builds the host's seat from the video info, and
 * initView inflates the seat layout and wires up the grid adapter. initVcall then puts the host
 * into userList and picks the default gift recipient, and it uses hostView, so initView must run
 * first. When someone starts speaking, that user becomes the gift target, or the beam dialog opens
 * if it is the current account. startBeam, stopBeam and setMuted forward to the player, whose
 * event callback passes mute changes to updateUserMute.
 */
package com.cmcm.live.audio;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.letter.vcall.GroupAudioUser;
import com.cmcm.live.audio.view.AudioGridViewAdapter;
import com.cmcm.live.audio.view.AudioVcallGroupView;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.vcall.BaseVcallControl;

public class AudienceAudioLiveVcallControl extends LiveRoomAudioLiveVcallControl {

    /**
     * May be null; every call on the player checks for that first.
     */
    private AudienceVcallPlayer player;

    private VideoDataInfo videoInfo;

    /**
     * maxNum is the seat count; a value of 1 or less hides the audience grid in initView.
     */
    public AudienceAudioLiveVcallControl(String sid, VideoDataInfo videoInfo, String roomId, Activity activity, int maxNum, AudienceVcallPlayer player) {

        this.roomId = roomId;
        this.videoInfo = videoInfo;
        this.activity = activity;

        maxUserNum = maxNum;

        this.player = player;
        myStatus = AudioLiveVcallControl.DEFAULT_STATUS;
        isOperating = false;
        liveId = videoInfo.vid;
        hostUser = new GroupAudioUser();
        hostUser.face = videoInfo.uface;
        hostUser.uid = videoInfo.userId;
        hostUser.nickname = videoInfo.uname;
        hostUser.isVcallIng = true;
        // The host occupies slot pendingCount. initVcall stores it at that slot, and onVcallClick
        // uses this index.
        hostUser.index = pendingCount;
        TAG = "AudienceAudioLiveVcallControl";
        String msg = "init -----  mVid: " + sid + " roomID: " + roomId + " maxNum: " + maxNum + "  ----- init";
        KewlLiveLogger.log(BaseVcallControl.TAG, msg);

    }

    @Override
    public void initView(ViewGroup mInLiveRoomVcallContainer) {

        super.initView(mInLiveRoomVcallContainer);

        vcallLayout = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.audio_live_vcall_layout, null);
        // Replaces whatever the container held with this room's seat layout.
        mInLiveRoomVcallContainer.removeAllViews();
        mInLiveRoomVcallContainer.addView(vcallLayout);

        audienceGrid = (GridView) vcallLayout.findViewById(R.id.vcall_audience_gridview);
        audienceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        hostView = (AudioVcallGroupView) vcallLayout.findViewById(R.id.host_vcall_view);
        gridAdapter = new AudioGridViewAdapter(activity);
        audienceGrid.setAdapter(gridAdapter);
        // Runs once, on the first layout. Left and right come from layout coordinates, while top
        // and bottom use the on-screen y: top 0, bottom 300 and a screen y of 500 give a rect from
        // 500 to 800.
        hostView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] location = new int[2];
                hostView.getLocationOnScreen(location);
                hostRect = new Rect(left, location[1], right, bottom - top + location[1]);
                hostView.removeOnLayoutChangeListener(this);
            }
        });

        // Taps on grid items are passed back to this controller.
        gridAdapter.itemClickListener = this;

        if (maxUserNum <= 1) {
            audienceGrid.setVisibility(View.GONE);
        }
    }

    @Override
    public void initVcall() {

        super.initVcall();

        isReady = true;
        // Writes the host into its slot, replacing whatever was there, before the adapter receives
        // the list.
        userList.set(pendingCount, hostUser);
        hostView.setUserData(hostUser);
        gridAdapter.setUserList(userList);

        // A recipient chosen before this point is kept; otherwise gifts go to the host.
        if (nextGiftUser == null) {
            nextGiftUser = hostUser;
        }
        giftUser = nextGiftUser;
        hostView.setOnModelClickListener(new AudioVcallGroupView.OnModelClickListener() {
            @Override
            public void onNameClick() {
                showUserInfo(hostUser.uid, hostUser.nickname, hostUser.extraInfo);
            }

            @Override
            public void onVcallClick() {
                AccountManager.getInstance().getUserId();
                // Tapping the host seat goes through the same path as tapping an audience seat,
                // using the host's slot index.
                onAudienceClick(hostUser.index);
            }
        });
    }

    @Override
    public void release() {

        super.release();

    }

    public void onVcallClosed(String vid) {

        // The vid argument is not checked; any close ends with stopMyself.
        stopMyself();
    }


    @Override
    protected void onSpeakChanged(int index, boolean start) {

        super.onSpeakChanged(index, start);

        // Empty seats and users not currently in the call are ignored.
        if (userList.get(index) == null) {
            return;
        }

        if (!userList.get(index).isVcallIng) {
            return;
        }

        // If the speaker is the current account, the beam dialog is shown instead, and the gift
        // target and callBack are left unchanged.
        if (userList.get(index).uid.equalsIgnoreCase(AccountManager.getInstance().getUserId())) {
            showBeamDialog(index, start);
            return;
        }

        // Any other speaker becomes the gift recipient and is highlighted, and callBack, if set,
        // is told that this user's state changed.
        giftUser = userList.get(index);
        highlightUser(giftUser.uid);
        if (callBack != null) {
            callBack.onUserStateChanged(true, userList.get(index), this);
        }
    }

    @Override
    protected void onAlreadyInBeam() {

        super.onAlreadyInBeam();

        CustomToast.showText(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getResources().getString(R.string.audio_vcall_vcalling), 1000);
    }


    @Override
    public void stopBeam() {

        super.stopBeam();

        if (player != null) {
            player.stop();
        }
    }


    @Override
    public void setMuted(boolean isMuted) {

        super.setMuted(isMuted);

        if (player != null) {

            player.setMute(isMuted);
        }
    }

    @Override
    public void startBeam() {

        super.startBeam();

        // Reports a tracer event carrying the user id and live id before the player starts.
        BaseTracer model = DualTracerImpl.create("kewl_mliveroom_70002")
                .putString("userid2", AccountManager.getInstance().getUserId())
                .putString("liveid2", liveId)
                .put("level", (int) AccountManager.getInstance().getCurrentAccount().createTime);
        model.put("types", 10);
        model.put("kid", 2);
        model.put("form", 1);
        model.report();

        if (player != null) {
            player.start(new VCall.IVCallCallback() {
                @Override
                public void onReady() {

                }

                @Override
                public void onWarning(String warning) {

                }

                @Override
                public void onError(int errorCode, Exception ex) {

                }

                @Override
                public void onStop(VCall.StopReason reason) {

                }

                @Override
                public void onEvent(String event, int reason) {

                    // This is the only callback that acts: it passes each player event to
                    // updateUserMute so the mute indicators follow the call.
                    updateUserMute(event, reason);
                }

                @Override
                public void onStats(int audioByte, String audioSpeed, String videoSpeed, long time, long duration, long network) {

                }


                @Override
                public void onReport(String platform, String sid, Double contentLengthError) {

                }

                @Override
                public void onInfo(int what, String extra) {

                }

                @Override
                public void onClosed() {

                }

                @Override
                public void onMessage(String message) {

                }

                @Override
                public void onConnected() {

                }

                @Override
                public void onCameraOpened() {

                }

                @Override
                public void onSpeakerEnabled() {

                }
            });
        }
    }
}
