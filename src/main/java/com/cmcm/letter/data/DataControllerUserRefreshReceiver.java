package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Reads the list result only when resultCode is 1.
 */
public class DataControllerUserRefreshReceiver extends ResultReceiver {

    final DataController controller;

    public DataControllerUserRefreshReceiver(DataController controller) {
        super((Handler) null);
        this.controller = controller;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultCode == 1) {
            resultData.getParcelableArrayList("result_data");
        }
    }
}
