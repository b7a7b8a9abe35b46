/*
 * Handles the delayed-task broadcast by setting netState to 1 on the shared pull manager's params,
 * when present, and then asking that manager to load from the network.
 */
package com.cmcm.cms_cloud_config.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcm.cms_cloud_config.pull.CmsPullManager;

public class CheckTaskReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        // Any other action is ignored; putting the constant first lets a null action simply fail
        // the match.
        if ("ss_delay_task_action".equals(intent.getAction())) {
            CmsPullManager cmsPullManager = CmsPullManager.getInstance();
            // params may be unset, so the flag is written only when present; the network load runs
            // either way.
            if (cmsPullManager.params != null) {
                cmsPullManager.params.netState = 1;
            }
            CmsPullManager.getInstance().loadFromNet();
        }
    }
}
