package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import java.util.ArrayList;

/**
 * Passes loaded messages to the callback, with resultCode 1 meaning success. The null Handler
 * makes onReceiveResult run on the thread that calls send.
 */
public class DataControllerMessagesLoadedReceiver extends ResultReceiver
{
    final DataController controller;
    final DataController.DataControllCb callback;

    public DataControllerMessagesLoadedReceiver(DataController controller, DataController.DataControllCb callback)
    {
        super((Handler) null);
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        if (resultCode == 1) {
            ArrayList list = resultData.getParcelableArrayList("result_data");
            if (this.callback != null) {
                this.callback.onMessagesLoaded(list);
            }
        } else if (this.callback != null) {
            this.callback.onMessagesLoaded(null);
        }
    }
}
