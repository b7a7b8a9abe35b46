/*
 * Receives SMS Retriever broadcasts and, on a SUCCESS status, extracts the code from the delivered
 * message text with SmsCodeUtil. It posts the code to the Handler as message 0x111. When a request
 * start time is pending, it also reports how long the code took to arrive. startListening
 * registers this instance on the application context for the retrieved action, and stopListening
 * must be called on the same instance to unregister it.
 */
package com.cmcm.user.login.presenter.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * 广播接收器
 */
public class SmsReceiver extends BroadcastReceiver implements SmsListener {
    private Handler handler;

    /**
     * A value above zero is read as the request start time in milliseconds. After one cost report
     * it is reset to zero, so each start time is reported at most once.
     */
    public static long smsRequestStart;

    public SmsReceiver(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        logDebug("context = [" + context + "], intent = [" + intent + "]");
        // Broadcasts with any other action are ignored entirely.
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                Object status = extras.get(SmsRetriever.EXTRA_STATUS);
                // The instanceof check guards the cast, because the extra is read as a plain
                // Object.
                if (status != null && status instanceof Status) {
                    Status smsRetrieverStatus = (Status) status;
                    int statusCode = smsRetrieverStatus.getStatusCode();
                    logDebug("status code = [" + statusCode + "]");
                    // Only SUCCESS is handled. Other status codes, such as a timeout, fall through
                    // the switch without any callback.
                    switch (statusCode) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String msgBody = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            String smsCode = SmsCodeUtil.extractSmsCode(msgBody);
                            if (null != handler && !TextUtils.isEmpty(smsCode)) {
                                Message message = handler.obtainMessage();
                                message.what = 0x111;
                                message.obj = smsCode;
                                handler.sendMessage(message);
                                // The cost is reported only after a code was actually sent to the
                                // Handler. For example, a start of 1000 and a current time of 4500
                                // report sms_cost 3500.
                                if (smsRequestStart > 0) {
                                    long cost = System.currentTimeMillis() - smsRequestStart;
                                    DualTracerImpl.create("lm_sms_cost").put("sms_cost", cost).report();
                                    smsRequestStart = 0;
                                }
                            }
                            logDebug("smsCode found = [" + !TextUtils.isEmpty(smsCode) + "]");
                            break;
                    }
                }
            }
        }


    }


    private static void logDebug(String msg) {
        LogHelper.d(SmsReceiver.class.getSimpleName(), " --> " + msg);
    }


    @Override
    public final void startListening() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        // Registering on the application context keeps the receiver alive independent of any
        // activity until stopListening runs.
        BloodEyeApplication.getInstance().registerReceiver(this, intentFilter);

    }

    @Override
    public final void stopListening() {
        BloodEyeApplication.getInstance().unregisterReceiver(this);
    }
}
