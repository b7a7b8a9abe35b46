/*
 * Routes the user after a successful login. It reports the account and login events, then sends a
 * new user to phone binding or profile completion, and an existing user on to the video list. The
 * new-user decision comes from the "is_new_user" flag in ServiceConfigManager. Phone binding is
 * chosen only when the login type is valid and the cloud setting "third_bind_phone" is 1.
 * navigateAfterLogin is also callable on its own and checks the device-forbidden state before
 * opening the list.
 */
package com.cmcm.user.login.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.AttribEditHelper;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.login.presenter.util.RegisterUtil;
import com.cmcm.user.login.view.activity.bindphone.BindPhoneAct;
import com.cmcm.user.login.view.activity.bindphone.FillInfoAct;
import com.cmcm.util.ActTaskListManager;
import com.cmcm.util.FacebookHelper;
import com.cmcm.util.UaHelper;
import com.live.royal.R;

public class LoginTransferUtil {

    /**
     * Shared static state set at the end of onLoginSuccess to the opposite of the stored
     * "is_new_user" value, so it is true after an existing user logs in.
     */
    public static boolean newUserFlag = false;

    public static void onLoginSuccess(Activity activity, int from) {
        if (activity == null)
            return;
        // Reports a copy of the current account, together with the caller's source code.
        AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
        AccountInfo.reportAccountInfo(info, from);
        // Any exception from the event reporting is caught and logged, so reporting failures never
        // stop the navigation below.
        try {
            FacebookHelper.getInstance();
            FacebookHelper.logCompleteRegistration();

            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.reportEvent("login_success");

            BloodEyeApplication.getInstance().getApplicationContext();
            UaHelper.getInstance();
            UaHelper.checkOpenDay2();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean newUserFlag = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).getBoolean("is_new_user", false);
        if (newUserFlag)
        {
            if (info.loginType.valid) {
                // The default is 1, so without a cloud value a new user with a valid login type
                // goes to phone binding.
                int type = CloudConfigExtra.getInt("login_ab", "third_bind_phone", 1);
                boolean extra = type == 1;
                if (extra) {
                    // When a suggested name exists, it is first saved as the nickname on a copy of
                    // the account. BindPhoneAct starts from the edit callback whatever error code
                    // comes back, so the bind screen opens only once that request reports.
                    if (!TextUtils.isEmpty(info.suggestName)) {
                        AccountInfo accountInfo = info.copy();
                        accountInfo.nickname = info.suggestName;
                        AttribEditHelper.modifyText(accountInfo, null, new AsyncActionCallback() {
                            @Override
                            public final void onResult(int error, Object result) {
                                BindPhoneAct.start(activity, from);
                            }
                        });
                    } else {
                        BindPhoneAct.start(activity, from);
                    }
                } else {
                    FillInfoAct.start(activity, from);
                }
            } else {
                FillInfoAct.start(activity, from);
            }
        } else {
            navigateAfterLogin(activity);
        }

        // Set after every branch, including the asynchronous nickname path, so it reflects the
        // stored flag and not when any screen actually opened.
        LoginTransferUtil.newUserFlag = !newUserFlag;
    }

    /**
     * On a forbidden device this shows a failure dialog, with the SDK string appended in brackets,
     * and stays on the current screen. Otherwise it opens VideoListActivity with source 1 and then
     * calls ActTaskListManager.finishAll. The activity must be non-null because getString is
     * called on it.
     */
    public static void navigateAfterLogin(Activity activity) {
        if (RegisterUtil.isDeviceForbidden()) {
            String s = activity.getString(R.string.device_forbidden) + "(" + Commons.getSdkString() + ")";
            DialogUtils.showLoginFailedDialog(activity, s).show();
        } else {
            VideoListActivity.openWithSource(activity, 1);
            ActTaskListManager.getInstance().finishAll();
        }
    }
}
