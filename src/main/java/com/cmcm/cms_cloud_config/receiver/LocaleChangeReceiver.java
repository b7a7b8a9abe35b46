/*
 * Receives broadcasts, reads each intent's action and compares its character content with the
 * system locale-changed action.
 */
package com.cmcm.cms_cloud_config.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocaleChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.contentEquals(Intent.ACTION_LOCALE_CHANGED)){

        }
    }
}
