package com.torrovex.money.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface IabBroadcastListener {}
    private final IabBroadcastListener listener;

    /**
     * Creates a new instance of the {@code IabBroadcastReceiver}.
     *
     * @param listener the listener kept by this receiver.
     */
    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
