/*
 * Result callback for switching a guest's voice off or on: whatever result code or payload
 * arrives, it moves onto the control's main handler, logs host report 10 when closing voice or 9
 * when opening it, then toggles the group view's voice-closed state.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;

final class SevenVcallHostControlGuestVoiceResultCallback
    implements AsyncActionCallback
{

    final boolean closeVoice;
    final SevenInformationGroupView groupView;
    final SevenVcallHostControl control;

    public final void onResult(int i, Object obj)
    {
        control.mainHandler.post(new Runnable() {

            public final void run()
            {
                if (closeVoice)
                {
                    SevenVcallHostControl.logHostReport(control, 10);
                } else
                {
                    SevenVcallHostControl.logHostReport(control, 9);
                }
                // Toggles rather than sets, so the view flips once per callback.
                groupView.toggleVoiceClose();
            }
        });
    }

    SevenVcallHostControlGuestVoiceResultCallback(SevenVcallHostControl sevenvcallhostcontrol, boolean flag, SevenInformationGroupView seveninformationgroupview)
    {
        control = sevenvcallhostcontrol;
        closeVoice = flag;
        groupView = seveninformationgroupview;
    }
}
