/*
 * Watches the system SMS content provider. On each change it re-reads the newest inbox message,
 * runs it through SmsCodeUtil, and posts any code found to the Handler as message 0x111 with the
 * code in obj. startListening registers on the application content resolver and stopListening
 * unregisters the same instance, so the two calls must be paired.
 */
package com.cmcm.user.login.presenter.sms;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cmcm.BloodEyeApplication;
import com.ralviria.recordlib.service.util.LogHelper;

/**
 * sms接收器:内容观察者
 */
public class SmsObserver extends ContentObserver implements SmsListener {

    private Handler handler;

    protected SmsObserver() {
        // A null Handler means onChange is not posted to any Handler and runs on the thread that
        // delivers the notification.
        super(null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        LogHelper.d("SmsObserver", "SmsObserver :: onChange() params: selfChange = [" + selfChange + "], uri = [" + uri + "]");
        //过滤多个content
        if (uri.toString().equals("content://sms/raw")) {
            return;
        }
        Uri inboxUri = Uri.parse("content://sms/inbox");
        Cursor c = null;
        try {
            //read the newest inbox message
            c = BloodEyeApplication.getInstance().getContentResolver().query(inboxUri, null, null, null, "date desc");
            if (c != null && c.moveToFirst()) {
                String address = c.getString(c.getColumnIndex("address"));
                String msgBody = c.getString(c.getColumnIndex("body"));
                final String smsCode = SmsCodeUtil.extractSmsCode(msgBody);
                // A message is posted only when a non-empty code was extracted. Bodies without the
                // keyword or a four-digit run are logged and skipped.
                if (null != handler && !TextUtils.isEmpty(smsCode)) {
                    Message message = handler.obtainMessage();
                    message.what = 0x111;
                    message.obj = smsCode;
                    handler.sendMessage(message);
                }
                LogHelper.d("SmsObserver", "SmsObserver :: onChange() params: address = [" + address + "] smsCode found = " + !TextUtils.isEmpty(smsCode));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the cursor even when column lookup or code extraction
            // throws.
            if (c != null) {
                try {
                    c.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public final void startListening() {
        Uri uri = Uri.parse("content://sms");
        BloodEyeApplication.getInstance().getContentResolver().registerContentObserver(uri, true, this);

    }

    @Override
    public final void stopListening() {
        BloodEyeApplication.getInstance().getContentResolver().unregisterContentObserver(this);
    }
}
