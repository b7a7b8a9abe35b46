package com.cmcm.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.user.account.AccountManager;

/**
 * Click handler that sets source 3 and, only from the profile editor, traces it as kid=3 before
 * dismissing; unlike the source-2 handler it launches nothing.
 */
final class DialogUtilsChangeHeadCancelClickListener implements View.OnClickListener{
    final DialogSdkUtil.ParamObject paramObject;
    final Activity activity;
    final Dialog dialog;

    DialogUtilsChangeHeadCancelClickListener(DialogSdkUtil.ParamObject paramObject, Activity activity, Dialog dialog) {
        this.paramObject = paramObject;
        this.activity = activity;
        this.dialog = dialog;
    }


    @Override
    public void onClick(View v) {
        paramObject.source = 3;
        String className = activity.getLocalClassName();
        if (className.equals("com.cmcm.user.account.EditAttribActivity")) {
            BaseTracer baseTracer = new BaseTracerImpl("kewl_headp_editor");
            baseTracer.put("kid", paramObject.source);
            BaseTracer uidTracer = baseTracer.putString("uid", AccountManager.getInstance().getUserId());
            uidTracer.put("resource", 0);
            uidTracer.report();
        }
        dialog.dismiss();
    }
}
