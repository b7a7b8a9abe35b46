package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Answers a user search by name and echoes the name back so the caller can match each reply to its
 * query.
 */
public class DataControllerUsersByNameReceiver extends ResultReceiver
{
    final DataController controller;
    final DataController.DataControllCb callback;
    final String name;

    public DataControllerUsersByNameReceiver(DataController controller, DataController.DataControllCb callback, String name)
    {
        super((Handler) null);
        this.controller = controller;
        this.callback = callback;
        this.name = name;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        // When there is no callback, the result is ignored. A failed search reports a null list.
        if (this.callback != null) {
            if (resultCode == 1) {
                this.callback.onUsersByName(this.name, resultData.getParcelableArrayList("result_data"));
            } else {
                this.callback.onUsersByName(this.name, null);
            }
        }
    }
}
