package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;

/**
 * Delivers one UserInfo to a weakly held callback, with type always 4 and the key echoed back. If
 * the callback has been collected, the result is dropped.
 */
public class DataControllerUserInfoReceiver extends ResultReceiver
{
    final DataController controller;
    final WeakReference callbackRef;
    final int type;
    final String key;

    public DataControllerUserInfoReceiver(DataController controller, WeakReference ref, String arg3)
    {
        super((Handler) null);
        this.controller = controller;
        this.callbackRef = ref;
        this.type = 4;
        this.key = arg3;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        // Result code 1 delivers the parcelled user. Any other code delivers null.
        if (resultCode == 1) {
            UserInfo v1 = ((UserInfo) resultData.getParcelable("result_data"));
            if ((this.callbackRef != null) && (this.callbackRef.get() != null)) {
                ((DataController.DataControllCb) this.callbackRef.get()).onUserInfo(this.type, v1, this.key);
            }
        } else if ((this.callbackRef != null) && (this.callbackRef.get() != null)) {
            ((DataController.DataControllCb) this.callbackRef.get()).onUserInfo(this.type, (UserInfo) null, this.key);
        }
    }
}
