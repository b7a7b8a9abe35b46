/*
 * Adapts the record client's CommonIMLive.Delegate events for the seven-seat call: the constructor
 * registers this object as the client's delegate and release unregisters it. Remote video, audio
 * volume, stream URL, mix success and disconnect events are forwarded to a VcallQavCallBack when
 * one is set, quality reports and power info go to reporting and the EventBus, and the other
 * delegate events are ignored. The final methods drive the client directly for video and remote
 * preview control.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.ralviria.recordlib.service.core.KsyRecordClient;
import com.ralviria.recordlib.service.model.processor.CommonIMLive;
import com.torrovex.cmvideo.chat.util.LiveCommonReport;
import com.torrovex.cmvideo.chat.vcall.PowerInfoMessage;
import com.torrovex.cmvideo.chat.vcall.host.ReSendQAVMixStreamMessage;

import de.greenrobot.event.EventBus;

public class SevenVcallQavControl
    implements CommonIMLive.Delegate
{
    /**
     * Each method receives the delegate event of the same name, with its arguments unchanged.
     */
    public static interface VcallQavCallBack
    {

        public abstract void onMixStreamSuccess();

        public abstract void onRemoteAudioVolume(String s, int i);

        public abstract void onRemoteStreamUrl(String s, String s1);

        public abstract void onRemoteVideoBegin(String s);

        public abstract void onRemoteVideoEnd(String s);

        public abstract void onRoomDisconnect(int i, String s);
    }


    VcallQavCallBack callBack;
    KsyRecordClient recordClient;

    public SevenVcallQavControl(KsyRecordClient ksyrecordclient, VcallQavCallBack vcallqavcallback)
    {
        callBack = null;
        recordClient = ksyrecordclient;
        callBack = vcallqavcallback;
        // From here the client calls back into this object, so release must be called to stop
        // that.
        recordClient.setDelegate(this);
    }

    /**
     * Undoes the constructor: the record client stops reporting to this control.
     */
    public final void release()
    {
        if (recordClient != null)
        {
            recordClient.setDelegate(null);
        }
    }

    public final void clearRemotePreview()
    {
        if (recordClient != null)
        {
            recordClient.setRemotePreviewId(null);
            // After clearing the remote preview id, the mix stream message is sent again.
            recordClient.sendMixStreamMessage();
        }
    }

    public void onAudioVolume(int i)
    {
    }

    public void onContextReady()
    {
    }

    public void onForWardqCloudUrl(String s, String s1, String s2, final CommonIMLive.ReSendNetCallBack netCallback)
    {
        ReSendQAVMixStreamMessage message = new ReSendQAVMixStreamMessage(s, s1, s2, new AsyncActionCallback() {

            public final void onResult(final int resultCode, final Object data)
            {
                // netCallback is called only when the send succeeds with a typed result whose code
                // is 0; any other outcome leaves it uncalled.
                if (resultCode == 1 && data != null && (data instanceof ReSendQAVMixStreamMessage.Result))
                {
                    ReSendQAVMixStreamMessage.Result result = (ReSendQAVMixStreamMessage.Result)data;
                    if (result.code == 0)
                    {
                        // By that check the values passed are always 1 and 0.
                        netCallback.result(resultCode, result.code);
                    }
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public void onLefAllRoom()
    {
    }

    public void onLinkRoomSuccess()
    {
    }

    public void onMixStreamSuccess()
    {
        if (callBack != null)
        {
            callBack.onMixStreamSuccess();
        }
    }

    public void onPlayerPlayingTick(String s, String s1, Double double1)
    {
    }

    public void onRemoteAudioVolume(String s, int i)
    {
        if (callBack != null)
        {
            callBack.onRemoteAudioVolume(s, i);
        }
    }

    public boolean onRemoteVideoBegin(String s)
    {
        if (callBack != null)
        {
            callBack.onRemoteVideoBegin(s);
        }
        // Always returns true to the client, whether or not a callBack is set.
        return true;
    }

    public void onRemoteVideoEnd(String s)
    {
        if (callBack != null)
        {
            callBack.onRemoteVideoEnd(s);
        }
    }

    public void onRemoteStreamRecvd(String s, boolean flag)
    {
    }

    public void onRemoteStreamUrl(String s, String s1)
    {
        if (callBack != null)
        {
            callBack.onRemoteStreamUrl(s, s1);
        }
    }

    public void onRemoteQualityReport(int i, String s, String s1, long l, long l1, long l2)
    {
        // The three long counters are narrowed to int, so values beyond the int range wrap; the
        // constant 5 and the int i are passed last.
        LiveCommonReport.reportQuality((int)l, (int)l1, (int)l2, s, s1, 5, i);
    }

    public void onRoomDisconnect(int i, String s)
    {
        if (callBack != null)
        {
            callBack.onRoomDisconnect(i, s);
        }
    }

    public void onSendPowerinfoMessage(String s)
    {
        // Each power info string becomes a PowerInfoMessage flagged as mine and is posted on the
        // default EventBus.
        PowerInfoMessage message = new PowerInfoMessage(s, true);
        message.setIsMine(true);
        EventBus.getDefault().post(message);
    }

    public final void openVideo()
    {
        if (recordClient != null)
        {
            recordClient.openVideo();
        }
    }

    public final void setRemoteIndex(String s, int i)
    {
        recordClient.setRemoteIndex(s, i);
    }

    public final void shutdownRemoteVideo(String s)
    {
        if (recordClient != null)
        {
            recordClient.shutdownRemoteVideo(s);
        }
    }
}
