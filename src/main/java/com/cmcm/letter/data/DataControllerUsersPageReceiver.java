package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Delivers a page of users and echoes page and pageSize back. The success payload is a String that
 * DataExchangeUtil.takeList turns into a list.
 */
public class DataControllerUsersPageReceiver extends ResultReceiver
{
    final DataController controller;
    final DataController.DataControllCb callback;
    final int page;
    final int pageSize;

    public DataControllerUsersPageReceiver(DataController controller, DataController.DataControllCb callback, int page, int pageSize)
    {
        super((Handler) null);
        this.controller = controller;
        this.callback = callback;
        this.page = page;
        this.pageSize = pageSize;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        if (this.callback != null) {
            if (resultCode == 1) {
                this.callback.onUsersLoaded(this.page, this.pageSize, DataExchangeUtil.takeList(resultData.getString("result_data")));
            } else {
                // A failure still reports page and pageSize, with a null list.
                this.callback.onUsersLoaded(this.page, this.pageSize, null);
            }
        }
    }
}
