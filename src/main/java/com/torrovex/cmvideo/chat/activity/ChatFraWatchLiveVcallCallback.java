package com.torrovex.cmvideo.chat.activity;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;

import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.cmcm.vcall.AudienceVcallPlayer;
import com.cmcm.vcall.VCall;
import com.cmcm.vcall.VCallReporter;
import com.torrovex.cmvideo.chat.grouplive.dialog.GroupLiveApplyListDialog;
import com.torrovex.cmvideo.chat.util.CustomToast;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.IVCallDelegate;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenGroupLiveApplyListDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallAudienceControl;

import de.greenrobot.event.EventBus;
import android.view.View;

/**
 * Vcall callbacks for one session; the captured ids go to sendInteractMessage on connect and on
 * onInfo.
 */
final class ChatFraWatchLiveVcallCallback implements VCall.IVCallCallback {
    final ChatFraWatchLive this$0;
    final String contentId;
    final String device_id;
    final String master_uid;
    final String scene;

    @Override
    public final void onReady() {
    }

    ChatFraWatchLiveVcallCallback(ChatFraWatchLive this$0, String str, String str2, String str3, String str4) {
        this.this$0 = this$0;
        this.device_id = str;
        this.master_uid = str2;
        this.contentId = str3;
        this.scene = str4;
    }

    @Override
    public final void onConnected() {
        // The connect time is recorded before any UI work is posted.
        this.this$0.beamStartTime = SystemClock.elapsedRealtime();
        this.this$0.sendInteractMessage(true, this.device_id, this.master_uid, this.contentId, this.scene);
        // UI updates are posted to mainHandler rather than run inside the callback.
        this.this$0.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                ChatFraWatchLiveVcallCallback.this.this$0.setVcallShowing(true);
                ChatFraWatchLiveVcallCallback.this.this$0.refreshLayout();
                // Pending bitmaps are shown 100 ms later and only in portrait; clearing after
                // showing keeps them from repeating.
                ChatFraWatchLiveVcallCallback.this.this$0.mainHandler.postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        if (!(ChatFraWatchLiveVcallCallback.this.this$0.recycledBitmaps == null || ChatFraWatchLiveVcallCallback.this.this$0.recycledBitmaps.size() <= 0 || ChatFraWatchLiveVcallCallback.this.this$0.videoInfo.isWide())) {
                            ChatFraWatchLiveVcallCallback.this.this$0.sendBitmapsToPlayer((Bitmap[]) ChatFraWatchLiveVcallCallback.this.this$0.recycledBitmaps.toArray(new Bitmap[0]));
                            ChatFraWatchLiveVcallCallback.this.this$0.recycledBitmaps.clear();
                        }
                        // The small-view margin is set only for single-host vcall, not group or seven-seat
                        // rooms.
                        if (!ChatFraWatchLiveVcallCallback.this.this$0.isSevenVcall() && !ChatFraWatchLiveVcallCallback.this.this$0.isUnionLive()) {
                            ChatFraWatchLive.adjustVcallSmallViewMargin(ChatFraWatchLiveVcallCallback.this.this$0);
                        }
                    }
                }, 100L);
                IVCallDelegate delegate = ChatFraWatchLiveVcallCallback.this.this$0.vcallDelegate;
                ChatFraWatchLiveVcallCallback.this.this$0.updateVcallLayout();
                // An audio room keeps the call view hidden, so only a video room shows it here.
                if (!ChatFraWatchLiveVcallCallback.this.this$0.isAudioLive()) {
                    ChatFraWatchLiveVcallCallback.this.this$0.vcallActive = true;
                    ChatFraWatchLiveVcallCallback.this.this$0.refreshTopBar();
                    ChatFraWatchLiveVcallCallback.this.this$0.refreshBottomState();
                }
            }
        });
        // The join sound plays only when a seven-seat apply dialog exists.
        if (this.this$0.sevenVcallControl == null || this.this$0.sevenVcallControl.getApplyListDialog() == null) {
            return;
        }
        SevenVcallAudienceControl sevenVcallControl = this.this$0.sevenVcallControl;
        if (sevenVcallControl.soundPool != null && sevenVcallControl.joinSoundId > 0) {
            // Playback errors are caught so a sound failure cannot abort the connect handling.
            try {
                sevenVcallControl.soundPool.play(sevenVcallControl.joinSoundId, 1.0f, 1.0f, 0, 0, 1.0f);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onClosed() {
    }

    @Override
    public final void onWarning(String reason) {
        // A warning is reported as a viewer join with state 3, reconnect flag inverted.
        if (this.this$0.videoInfo != null) {
            VCallReporter.reportViewerJoin(!this.this$0.isInvited, this.this$0.videoInfo.userId, 3, this.this$0.videoInfo.sdkType, !this.this$0.isReconnect);
        }
    }

    @Override
    public final void onReport(String token, String key, Double value) {
    }

    @Override
    public final void onStats(int localRtt, String localPayloadIp, String localIp, long sentFecReportId, long lastGoodSeq, long lastSentSeq) {
        if (this.this$0.videoInfo != null) {
            // Stats are narrowed from long to int for the quality report.
            LiveCommonReport.reportQuality((int) sentFecReportId, (int) lastGoodSeq, (int) lastSentSeq, localPayloadIp, localIp, this.this$0.videoInfo.vType, localRtt);
        }
    }

    @Override
    public final void onInfo(int bitmapWriteDurationMs, String effect) {
        // The player is touched only while the activity is alive and the fragment is attached.
        if (!(this.this$0.playerActivity == null || this.this$0.playerActivity.isDestroyed() || !this.this$0.isAdded())) {
            this.this$0.playerActivity.currentFragment.vcallPlayer.stop();
        }
        this.this$0.sendInteractMessage(false, this.device_id, this.master_uid, this.contentId, this.scene);
        this.this$0.setVcallState(ChatFraWatchLive.VCallState.IDLE);
        this.this$0.vcallActive = false;
    }

    @Override
    public final void onMessage(String message) {
        PowerInfoMessage powerInfoMessage = new PowerInfoMessage(message, true);
        powerInfoMessage.setIsMine(true);
        EventBus.getDefault().post(powerInfoMessage);
    }

    @Override
    public final void onError(int type, Exception error) {
        this.this$0.vcallDelegate.onError(type, error);
        if (this.this$0.videoInfo != null) {
            // Source code 1005 marks an invite-based apply, 1006 a self-initiated one.
            VCallReporter.reportRoomQuit(AccountManager.getInstance().getUserId(), this.this$0.videoId, this.this$0.videoInfo.vType, this.this$0.videoInfo.sdkType, this.this$0.isInvited ? 1005 : 1006, type);
        }
        // Applying is cleared on error so a new apply can start.
        this.this$0.setVcallApplying(false);
    }

    @Override
    public final void onEvent(String event, int videoEncoderHardwareFailCount) {
        this.this$0.onRemoteVolume(event, videoEncoderHardwareFailCount);
    }

    @Override
    public final void onStop(VCall.StopReason stopReason) {
        this.this$0.stopMyVcall(stopReason);
    }

    @Override
    public final void onSpeakerEnabled() {
    }

    @Override
    public final void onCameraOpened() {
        if (this.this$0.vcallDelegate != null) {
            // 0 is View.VISIBLE.
            this.this$0.vcallDelegate.getContainer().setVisibility(View.VISIBLE);
        }
        if (this.this$0.videoInfo != null) {
            VCallReporter.reportViewerJoin(!this.this$0.isInvited, this.this$0.videoInfo.userId, 3, this.this$0.videoInfo.sdkType, false);
        }
        this.this$0.setVcallApplying(false);
        if (!(this.this$0.unionAudienceControl == null || this.this$0.unionAudienceControl.getApplyListDialog() == null)) {
            GroupLiveApplyListDialog groupApplyListDialog = this.this$0.unionAudienceControl.getApplyListDialog();
            // Status 2 is set before the dialog is reset and dismissed.
            groupApplyListDialog.applyStatus = 2;
            groupApplyListDialog.setConnecting(false);
            this.this$0.unionAudienceControl.getApplyListDialog().dismissDialog();
        }
        if (this.this$0.sevenVcallControl != null) {
            if (this.this$0.sevenVcallControl.getApplyListDialog() != null) {
                SevenGroupLiveApplyListDialog sevenApplyListDialog = this.this$0.sevenVcallControl.getApplyListDialog();
                sevenApplyListDialog.applyState = 2;
                sevenApplyListDialog.resetState();
                this.this$0.sevenVcallControl.getApplyListDialog().dismiss();
            }
            this.this$0.sevenVcallControl.showSelfSeat();
        }
        try {
            // The success toast is skipped on API 25 and shown only in group or seven-seat rooms;
            // toast errors are caught.
            if (Build.VERSION.SDK_INT != 25 && (this.this$0.isUnionLive() || this.this$0.isSevenVcall())) {
                CustomToast.showTextRes(this.this$0.hostActivity, R.string.co_broadcast_apply_connected_success, 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The call timer starts only once the camera is open, counting from then.
        this.this$0.vcallTimer.setBase(SystemClock.elapsedRealtime());
        this.this$0.vcallTimer.start();
        ChatFraWatchLive.showVcallInviteGuide(this.this$0);
    }
}
