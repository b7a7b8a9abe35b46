package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Delivers an unread list of the given type to a weakly held callback. If the callback has been
 * collected, the result is dropped.
 */
public class DataControllerUnreadListReceiver extends ResultReceiver
{

    final DataController controller;
    final WeakReference callbackRef;
    final int type;

    public DataControllerUnreadListReceiver(DataController controller, WeakReference ref, int arg3)
    {
        super((Handler) null);
        this.controller = controller;
        this.callbackRef = ref;
        this.type = arg3;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        // Result code 1 delivers the parcelled list. Any other code delivers null.
        if (resultCode == 1) {
            ArrayList v1 = resultData.getParcelableArrayList("result_data");
            if ((this.callbackRef != null) && (this.callbackRef.get() != null)) {
                ((DataController.DataControllCb) this.callbackRef.get()).onUnreadList(this.type, v1);
            }
        } else if ((this.callbackRef != null) && (this.callbackRef.get() != null)) {
            ((DataController.DataControllCb) this.callbackRef.get()).onUnreadList(this.type, (List) null);
        }
    }

}
