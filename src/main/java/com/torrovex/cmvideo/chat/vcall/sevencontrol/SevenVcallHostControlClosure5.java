package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

import com.cm.common.util.StringUtil;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.msgcontent.InteractPreviewMsgContent;

import de.greenrobot.event.EventBus;

/**
 * Handles both buttons of a guest preview: close rejects the guest, agree accepts them.
 */
class SevenVcallHostControlClosure5
    implements android.view.View.OnClickListener
{

    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        // Both buttons first hide the preview, stop the countdown message and reset it to 10.
        if (control.previewData != null && control.previewData.user != null)
        {
            control.previewLayout.setVisibility(8);
            control.mainHandler.removeMessages(1);
            control.previewCountdown = 10;
            SevenVcallHostControl.access$7400(control, control.previewData.user.uid);
            int i = view.getId();
            if (i == R.id.vcall_preview_close)
            {
                String s;
                if (control.previewData.user != null)
                {
                    s = control.previewData.user.uid;
                } else
                {
                    // Empty uid skips the reject message and event, but the seat is still cleared
                    // below.
                    s = "";
                }
                if (!StringUtil.isEmpty(s))
                {
                    SevenVcallHostControl.access$7500(control, s, control.previewData);
                    InteractPreviewMsgContent content = new InteractPreviewMsgContent(s, 0);
                    content.setIsMine(true);
                    EventBus.getDefault().post(content);
                }
                // The seat at previewData.position is freed, so that position must index into
                // seats.
                control.seats.get(control.previewData.position).occupied = false;
                control.seats.get(control.previewData.position).user = null;
                SevenVcallHostControl.access$8600(control);
                if (control.liveCallback != null)
                {
                    control.liveCallback.onPreviewHandled(false, s);
                }
                SevenVcallHostControl.access$7800(control, 30);
            } else
            if (i == R.id.vcall_preview_agree && control.previewData != null && control.previewData.user != null)
            {
                InteractPreviewMsgContent content = new InteractPreviewMsgContent(control.previewData.user.uid, 1);
                content.setIsMine(true);
                EventBus.getDefault().post(content);
                (new StringBuilder("uid:")).append(control.previewData.user.uid).append("   ---- postion: ").append(control.previewData.position);
                // The reject branch reports 30 and this branch reports 29.
                SevenVcallHostControl.access$11100();
                SevenVcallHostControl.access$10400((new StringBuilder("SevenVcall  mVcallPreviewAgreeuid:")).append(control.previewData.user.uid).append("   ---- postion: ").append(control.previewData.position).toString());
                control.acceptPreview(control.previewData);
                SevenVcallHostControl.access$7800(control, 29);
                return;
            }
        }
    }

    SevenVcallHostControlClosure5(SevenVcallHostControl sevenvcallhostcontrol)
    {
        control = sevenvcallhostcontrol;
    }
}
