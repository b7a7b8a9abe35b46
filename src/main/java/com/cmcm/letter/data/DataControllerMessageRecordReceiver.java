/*
 * Receives one page of stored messages and forwards it to a DataController callback. The callback
 * is held weakly, so a collected callback is skipped and not kept alive. The receiver records the
 * conversation type, key, page index and a fixed limit of 30. Result code 1 delivers the
 * MessageRecord from result_data; any other code delivers null.
 */
package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

class DataControllerMessageRecordReceiver extends ResultReceiver {

    final DataController controller;
    final WeakReference callbackRef;
    final int type;
    final String key;
    final int limit;
    final int page;

    DataControllerMessageRecordReceiver(DataController controller, WeakReference ref, int conversationType, String key, int index) {
        super((Handler)null);
        this.controller = controller;
        this.callbackRef = ref;
        this.type = conversationType;
        this.key = key;
        this.limit = 30;
        this.page = index;
    }

    @Override
    protected void onReceiveResult(int var1, Bundle var2) {
        super.onReceiveResult(var1, var2);
        // On code 1, var2 must be non-null, since getParcelable is called on it without a check.
        if(var1 == 1) {
            if(this.callbackRef != null && this.callbackRef.get() != null) {
                MessageRecord var3 = (MessageRecord)var2.getParcelable("result_data");
                ((DataController.DataControllCb)this.callbackRef.get()).onMessageRecord(this.type, var3);
            }
        }else if(this.callbackRef != null && this.callbackRef.get() != null) {
            ((DataController.DataControllCb)this.callbackRef.get()).onMessageRecord(this.type, (MessageRecord)null);
        }

    }
}
