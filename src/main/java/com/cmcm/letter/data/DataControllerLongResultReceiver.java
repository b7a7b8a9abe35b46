/*
 * With no Handler, results are delivered on the thread that sends them; when a bundle is present,
 * it reads the long stored under result_data.
 */
package com.cmcm.letter.data;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

class DataControllerLongResultReceiver extends ResultReceiver {
    protected DataControllerLongResultReceiver()
    {
        super((Handler) null);
    }

    @Override
    protected void onReceiveResult(int p3, Bundle p4)
    {
        super.onReceiveResult(p3, p4);
        if (p4 != null) {
            p4.getLong("result_data");
        }
    }
}
