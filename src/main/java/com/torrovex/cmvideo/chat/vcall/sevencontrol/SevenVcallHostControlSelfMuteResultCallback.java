/*
 * Applies the host's own mute change once the request answers, on the main handler and whatever
 * result code or payload arrives. It updates the vcall dialog, the host group view's audio
 * indicator and the callBack's mic state from muted, logging host report 26 only when the dialog
 * exists.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;

final class SevenVcallHostControlSelfMuteResultCallback
    implements AsyncActionCallback
{

    final boolean muted;
    final SevenVcallHostControl control;

    SevenVcallHostControlSelfMuteResultCallback(SevenVcallHostControl sevenvcallhostcontrol, boolean flag)
    {
        control = sevenvcallhostcontrol;
        muted = flag;
    }

    public final void onResult(int i, Object obj)
    {
        control.mainHandler.post(new Runnable() {

            public final void run()
            {
                if (control.vcallDialog != null)
                {
                    // The dialog receives the talk mode rather than the muted flag, so its own state
                    // decides the shown mute icon.
                    control.vcallDialog.toggleMute(control.mode);
                    SevenVcallHostControl.logHostReport(control, 26);
                }
                if (control.hostData != null && control.hostData.hostGroupView != null)
                {
                    // Audio is shown and the mic enabled exactly when muted is false.
                    control.hostData.hostGroupView.setAudioShow(Boolean.valueOf(muted ^ true).booleanValue());
                }
                if (control.callBack != null)
                {
                    control.callBack.setMicEnabled(Boolean.valueOf(muted ^ true).booleanValue());
                }
                if (control.hostData != null && control.hostData.vCallUser != null)
                {
                    // audioClosed is flipped from its old value, not set from muted.
                    control.hostData.vCallUser.audioClosed = Boolean.valueOf(control.hostData.vCallUser.audioClosed ^ true).booleanValue();
                }
            }
        });
    }
}
