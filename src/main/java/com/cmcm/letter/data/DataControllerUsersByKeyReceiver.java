package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Delivers users found by key and echoes the key back. The success payload is a String parsed by
 * DataExchangeUtil.takeList.
 */
public class DataControllerUsersByKeyReceiver extends ResultReceiver
{
    final DataController controller;
    final DataController.DataControllCb callback;
    final String key;

    public DataControllerUsersByKeyReceiver(DataController controller, DataController.DataControllCb callback, String key)
    {
        super((Handler) null);
        this.controller = controller;
        this.callback = callback;
        this.key = key;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        if (this.callback != null) {
            if (resultCode == 1) {
                this.callback.onUsersByKey(this.key, DataExchangeUtil.takeList(resultData.getString("result_data")));
            } else {
                // A failure reports the key with a null list.
                this.callback.onUsersByKey(this.key, null);
            }
        }
    }
}
