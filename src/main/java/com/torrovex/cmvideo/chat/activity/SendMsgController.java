/*
 * Gathers the state around a failed chat message send and reports it as one tracking event. The
 * constructor fixes the video, host and type flags. The package-private fields hold connection
 * flags, counts and an error text as they stand when reportSendFailure runs. That method reports
 * only when the error text is set, then clears the text and the retry count.
 */
package com.torrovex.cmvideo.chat.activity;

import android.text.TextUtils;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

public class SendMsgController {

    long sendTime;
    String vid;
    private String hostId;
    private boolean isKid;
    private boolean isImType;
    String errorMessage;
    int retryCount;
    int headCount;
    boolean netConnected;
    boolean imConnected;
    boolean imJoined;
    boolean rcConnected;
    boolean rcJoined;
    public SendMsgController(String vid, String hostId, boolean isKid, boolean isIm) {
        this.vid = vid;
        this.hostId = hostId;
        this.isKid = isKid;
        this.isImType = isIm;
    }

    public final void reportSendFailure() {
        if (TextUtils.isEmpty(errorMessage)) {
            return;
        }
        BaseTracer tracer = new BaseTracerImpl("kewl_im_send_failed");
        // The type flags encode true as 1 and false as 2, while the connection flags below encode
        // true as 2 and false as 1.
        tracer.put("imtype", this.isImType ? 1 : 2);
        tracer.put("imconn", imConnected ? 2 : 1);
        tracer.put("imjoin", imJoined ? 2 : 1);
        tracer.put("rcconn", rcConnected ? 2 : 1);
        tracer.put("rcjoin", rcJoined ? 2 : 1);
        tracer.put("kid", isKid ? 1 : 2);
        tracer.put("netconn", netConnected ? 2 : 1);
        tracer = tracer.putString("hostid", this.hostId).putString("vid", this.vid);
        tracer.put("retrycount", this.retryCount);
        tracer.put("headCount", this.headCount);
        tracer.putString("userid2", AccountManager.getInstance().getUserId()).report();
        // Clearing the error text and the retry count makes a repeat call do nothing until a new
        // error is recorded.
        retryCount = 0;
        errorMessage = "";
    }
}
