/*
 * Reacts to the data-change broadcast by unpacking a parcelled BaseParamsConfig from the intent's
 * bundle, setting its fileState to 1 and handing it to the shared pull manager to reload from
 * file. A missing bundle or params ends the work quietly, and exceptions thrown while unpacking or
 * loading are printed and swallowed.
 */
package com.cmcm.cms_cloud_config.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cms_cloud_config.base.BaseParamsConfig;
import com.cmcm.cms_cloud_config.pull.CmsPullManager;

public class DataChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals("com.cms.loudconfig.DataChangeReceiver.datachange")) {
            try {
                Bundle bundle = intent.getBundleExtra("data_change_params");
                if (bundle != null) {
                    // The same key names both the bundle extra and the parcelable stored inside
                    // that bundle.
                    BaseParamsConfig params = bundle.getParcelable("data_change_params");
                    if (params != null) {
                        // The flag is set on the object itself before the call, so loadFromFile
                        // receives the already-marked params.
                        params.fileState = 1;
                        CmsPullManager.getInstance().loadFromFile(params);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
