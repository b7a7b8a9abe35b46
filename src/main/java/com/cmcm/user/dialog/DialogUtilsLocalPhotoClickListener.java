package com.cmcm.user.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.EditAttribActivity;
import com.cmcm.util.PermissionUtil;
import com.ralviria.recordlib.service.util.LogHelper;

import org.hybridsquad.android.library.CompressImageUtils;
import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * Click handler that sets source 2 on the shared param object, traces the event when shown from
 * the profile editor, launches the crop intent, and always dismisses the dialog last.
 */
final class DialogUtilsLocalPhotoClickListener implements View.OnClickListener{
    final CropParams cropParams;
    final DialogSdkUtil.ParamObject paramObject;
    final Activity activity;
    final Dialog dialog;

    DialogUtilsLocalPhotoClickListener(CropParams cropParams, DialogSdkUtil.ParamObject paramObject, Activity activity, Dialog dialog) {
        this.cropParams = cropParams;
        this.paramObject = paramObject;
        this.activity = activity;
        this.dialog = dialog;
    }



    @Override
    public void onClick(View v) {
        cropParams.b = CropHelper.a();
        // Set before tracing because the trace reads paramObject.source as its kid, so this report
        // sends kid=2.
        paramObject.source = 2;
        String className = activity.getLocalClassName();
        // getLocalClassName is compared with the full name, so the trace only fires when the
        // activity's name matches exactly.
        if (className.equals("com.cmcm.user.account.EditAttribActivity")) {
            BaseTracer baseTracer = new BaseTracerImpl("kewl_headp_editor");
            baseTracer.put("kid", paramObject.source);
            BaseTracer uidTracer = baseTracer.putString("uid", AccountManager.getInstance().getUserId());
            uidTracer.put("resource", 0);
            uidTracer.report();
        }
        cropParams.k =  true;
        cropParams.l = CompressImageUtils.a();
        // A null intent means no launch; the else branch posts CropHelper.c() to the activity's
        // handler instead.
        Intent intent = CropHelper.a(cropParams);
        if (intent != null) {
            try {
                // Request code 129 is used for EditAttribActivity and 127 otherwise, so result
                // handling can tell which screen started the pick.
                if (activity instanceof EditAttribActivity) {
                    PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.requiredPermissions, 129);
                } else {
                    PermissionUtil.startActivityForResultWithPermissions(activity, intent, PermissionUtil.requiredPermissions, 127);
                }
            } catch (Exception e) {
                LogHelper.d("IMG_PICK", "getChangeHeadImageDialog e = " + e.toString());
            }
        } else {
            Commons.getHandler(activity).post(new Runnable() {
                @Override
                public void run() {
                    CropHelper.c();
                }
            });
        }
        dialog.dismiss();
    }
}
