/*
 * Handles both buttons of the guest preview panel for the user in linkingData. Either button first
 * hides the panel, stops the countdown and cancels that user's apply; close then ends the user's
 * call, frees the seat and clears linkingData, while agree hands linkingData to finishLink. Each
 * button posts an InteractPreviewMsgContent marked as mine, with 0 for close and 1 for agree.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

import com.cm.common.util.StringUtil;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;

import de.greenrobot.event.EventBus;

class SevenVcallHostControlPreviewButtonsClickListener
    implements android.view.View.OnClickListener
{

    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        // Taps that arrive with no linkingData or no user do nothing at all, not even hiding the
        // panel.
        if (control.linkingData != null && control.linkingData.vCallUser != null)
        {
            control.previewLayout.setVisibility(View.GONE);
            // Pending messages of type 1 on the main handler are dropped and previewCountdown goes
            // back to 10.
            control.mainHandler.removeMessages(1);
            control.previewCountdown = 10;
            SevenVcallHostControl.cancelApplyFor(control, control.linkingData.vCallUser.uid);
            int i = view.getId();
            if (i == R.id.vcall_preview_close)
            {
                String s;
                if (control.linkingData.vCallUser != null)
                {
                    s = control.linkingData.vCallUser.uid;
                } else
                {
                    s = "";
                }
                // An empty uid skips ending the call and posting the event, but the seat is still
                // freed below.
                if (!StringUtil.isEmpty(s))
                {
                    SevenVcallHostControl.endUserVcallFor(control, s, control.linkingData);
                    InteractPreviewMsgContent content = new InteractPreviewMsgContent(s, 0);
                    content.setIsMine(true);
                    EventBus.getDefault().post(content);
                }
                // The seat at linkingData.position is freed, so that position must index into
                // seats.
                control.seats.get(control.linkingData.position).vcalling = false;
                control.seats.get(control.linkingData.position).vCallUser = null;
                // linkingData is read for the seat index above, so it must be cleared only after
                // the seat is freed.
                SevenVcallHostControl.clearLinkingData(control);
                if (control.hostCallback != null)
                {
                    // hostCallback learns the preview ended without agreement, with the uid or an
                    // empty string.
                    control.hostCallback.onPreviewChanged(false, s);
                }
                SevenVcallHostControl.logHostReport(control, 30);
            } else
            if (i == R.id.vcall_preview_agree && control.linkingData != null && control.linkingData.vCallUser != null)
            {
                InteractPreviewMsgContent content = new InteractPreviewMsgContent(control.linkingData.vCallUser.uid, 1);
                content.setIsMine(true);
                EventBus.getDefault().post(content);
                (new StringBuilder("uid:")).append(control.linkingData.vCallUser.uid).append("   ---- postion: ").append(control.linkingData.position);
                SevenVcallHostControl.previewAgreeNoOp();
                SevenVcallHostControl.logVcall((new StringBuilder("SevenVcall  mVcallPreviewAgreeuid:")).append(control.linkingData.vCallUser.uid).append("   ---- postion: ").append(control.linkingData.position).toString());
                control.finishLink(control.linkingData);
                SevenVcallHostControl.logHostReport(control, 29);
                return;
            }
        }
    }

    SevenVcallHostControlPreviewButtonsClickListener(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
