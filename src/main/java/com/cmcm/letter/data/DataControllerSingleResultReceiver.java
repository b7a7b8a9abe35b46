/*
 * With no Handler, results run on the sending thread; for result code 1 and a callback assigned
 * beforehand, it reads the parcelable under result_data.
 */
package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class DataControllerSingleResultReceiver extends ResultReceiver
{
    DataController.DataControllCb callback;

    protected DataControllerSingleResultReceiver()
    {
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData)
    {
        super.onReceiveResult(resultCode, resultData);
        if ((resultCode == 1) && (this.callback != null)) {
            resultData.getParcelable("result_data");
        }
    }
}
