package com.cmcm.live.utils;

import android.text.TextUtils;

import com.cm.common.http.HttpMsg;
import com.cm.kinfoc.BaseTracerImpl;

/**
 * An app request whose response may come encrypted (mEncrypt), which records when it
 * was queued and reports its outcome to the request statistics.
 */
public class StatHttpMsg extends HttpMsg {
    public boolean mEncrypt;
    protected boolean reportStat;
    protected long queueTime;

    public StatHttpMsg(boolean encrypt) {
        this(true, encrypt);
    }

    public StatHttpMsg(boolean reportStat, boolean encrypt) {
        super();
        this.reportStat = reportStat;
        this.mEncrypt = encrypt;
    }

    public StatHttpMsg(String url) {
        super(url);
        this.reportStat = true;
    }

    @Override
    public void onMsgAddToQueue() {
        super.onMsgAddToQueue();
        queueTime = System.currentTimeMillis();
    }

    /** Reports the request's outcome, error and time since it was queued. */
    public void report(boolean success, Exception error, String extra) {
        if (!reportStat) {
            return;
        }
        String url = TextUtils.isEmpty(getBaseUrl()) ? getUrl() : getBaseUrl();
        new BaseTracerImpl("kewl_http_msg_stat")
                .putString("url", url == null ? "" : url)
                .putString("result", success ? "1" : "0")
                .putString("encrypt", mEncrypt ? "1" : "0")
                .putString("error", error == null ? "" : error.toString())
                .putString("extra", extra == null ? "" : extra)
                .putString("time", String.valueOf(queueTime == 0 ? 0 : System.currentTimeMillis() - queueTime))
                .report();
    }
}
