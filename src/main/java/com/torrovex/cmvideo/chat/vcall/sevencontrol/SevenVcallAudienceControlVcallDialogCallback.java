/*
 * Routes actions from the in-call user dialog to the owning control. A camera switch goes to the
 * union callback and is logged. Quit and profile taps act only for uids found in the seats. A mute
 * toggle becomes a SevenSetUserMuteMessage sent through HttpManager, and the camera toggle does
 * nothing.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.torrovex.cmvideo.chat.recycler.HeadIcon;
import com.torrovex.cmvideo.chat.vcall.VcallDialog;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenSetUserMuteMessage;

final class SevenVcallAudienceControlVcallDialogCallback implements VcallDialog.VcallDialogCallBack {
    final SevenVcallAudienceControl control;

    SevenVcallAudienceControlVcallDialogCallback(SevenVcallAudienceControl control) {
        this.control = control;
    }

    @Override
    public final void onSwitchCamera() {
        if (this.control.unionCallBack != null) {
            this.control.unionCallBack.switchVcallCamera();
        }
        SevenVcallAudienceControl.logVcallReport(this.control.liveId, false, 24, this.control.getNineJoinType(), this.control.isJoinedNormal());
    }

    @Override
    public final void onQuit(String uid) {
        // getUserIndex returns -1 for a uid with no seat. An unknown uid therefore neither leaves
        // the call nor closes the dialog.
        if (this.control.getUserIndex(uid) != -1) {
            if (this.control.unionCallBack != null) {
                this.control.unionCallBack.onLeaveVcall();
            }
            this.control.vcallDialog.dismissDialog();
        }
    }

    @Override
    public final void onCameraToggle(boolean b) {
    }

    @Override
    public final void onMuteToggle(String uid, boolean b) {
        // The mute request's callback ignores its result, so nothing in this class reacts to
        // success or failure.
        SevenSetUserMuteMessage message = new SevenSetUserMuteMessage(b, this.control.liveId, uid, "8", true, new AsyncActionCallback() {
            @Override
            public final void onResult(int status, Object obj) {
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    @Override
    public final void onProfileClick(String uid) {
        int pos = this.control.getUserIndex(uid);
        // The dialog is closed first. The seat's uid, nickname and face then fill a HeadIcon,
        // which is passed on with the invite flag set.
        if (pos != -1) {
            this.control.vcallDialog.dismissDialog();
            HeadIcon headIcon = new HeadIcon(this.control.seats.get(pos).vCallUser.uid, this.control.seats.get(pos).vCallUser.nickname, this.control.seats.get(pos).vCallUser.face, null, 2, 0);
            if (this.control.unionCallBack != null) {
                this.control.unionCallBack.onApplyUserClick(headIcon, true);
            }
        }
    }
}
