/*
 * Handles a tap on a seat's open/close entry in the position menu: it sends a
 * SevenControlPositionMessage asking the server to invert that seat's active flag, closes the menu
 * at once, and on reply updates the seat on the main handler. positionMenuDisabled is held true
 * from the tap until the reply is handled.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenControlPositionMessage;

class SevenVcallHostControlPositionToggleClickListener
    implements android.view.View.OnClickListener
{

    final int position;
    final SevenVcallHostControl control;

    public void onClick(View view)
    {
        control.positionMenuDisabled = true;
        // The requested state is the seat's current active flag inverted; for example an active
        // seat asks for false. position must be a valid index into seats.
        SevenControlPositionMessage sevencontrolpositionmessage = new SevenControlPositionMessage(control.vid, control.getJoinState(), position, control.seats.get(position).active ^ true, new AsyncActionCallback() {

            public final void onResult(final int resultCode, final Object data)
            {
                control.mainHandler.post(new Runnable() {

                    public final void run()
                    {
                        control.positionMenuDisabled = false;
                        // positionMenuDisabled resets on any reply, but the seat changes only when
                        // both the transport result and the server's resultCode are 1; a failed
                        // transport shows no toast.
                        if (resultCode == 1 && data != null)
                        {
                            SevenControlPositionMessage.Result result = (SevenControlPositionMessage.Result)data;
                            if (result != null && result.resultCode == 1)
                            {
                                // The click report sends 2 when the seat ends up active and 1
                                // otherwise.
                                LiveCommonReport.reportSingleClick(32, 1, control.vid, result.curPosition ? 2 : 1);
                                // The seat's active flag takes the server's curposition value.
                                control.seats.get(position).active = result.curPosition;
                                control.seats.get(position).informationGroupView.setImageNoUserRes(result.curPosition ? R.drawable.nine_free_closeuser : R.drawable.nine_free_nouser);
                                return;
                            }
                            ToastUtils.show(ApplicationDelegate.getContext(), ApplicationDelegate.getContext().getString(R.string.nine_free_host_position_faild), 0);
                        }
                    }
                });
            }
        });
        HttpManager.getInstance();
        HttpManager.send(sevencontrolpositionmessage);
        if (control.positionDialog != null)
        {
            control.positionDialog.dismiss();
        }
    }

    SevenVcallHostControlPositionToggleClickListener(SevenVcallHostControl sevenvcallhostcontrol, int i)
    {
        control = sevenvcallhostcontrol;
        position = i;
    }
}
