/*
 * Handles the server reply to a FillInfoAct profile update on the activity's main handler. Code 1
 * copies the reply's user nickname, birthday and sex into the current account, may show an offline
 * toast, moves the user on with LoginTransferUtil and sends a fill-info report. Code 2 shows a
 * server error toast, and other codes do nothing.
 */
package com.cmcm.user.login.view.activity.bindphone;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.LoginTransferUtil;
import com.cmcm.user.login.presenter.util.LoginReportUtil;
import com.live.royal.R;

import org.json.JSONException;
import org.json.JSONObject;

final class FillInfoActModifyInfoCallback implements AsyncActionCallback {
    final FillInfoAct activity;

    FillInfoActModifyInfoCallback(FillInfoAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(int code, Object data) {
        this.activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                switch (code) {
                    case 1:
                        try {
                            // data is expected to be a JSON string holding data.user with
                            // nickname, birthday and sex. A missing key makes getJSONObject or
                            // getString throw, and the JSONException handler then skips the rest
                            // of the account update.
                            JSONObject object = new JSONObject((String) data);
                            JSONObject userObj = object.getJSONObject("data").getJSONObject("user");
                            String nickname = userObj.getString("nickname");
                            String birthday = userObj.getString("birthday");
                            String gender = userObj.getString("sex");
                            // The account is edited on a copy, which is installed by
                            // setCurrentAccount only after all three fields are set.
                            AccountInfo info = AccountManager.getInstance().getCurrentAccount().copy();
                            info.nickname = nickname;
                            if (info.nickname == null) {
                                AccountInfo.reset();
                            }
                            info.birthday = birthday;
                            info.setSex(gender);
                            AccountManager.getInstance().setCurrentAccount(info);
                            // The reply is parsed again to read data.invite, which defaults to 0.
                            // A value of 1000 shows offline_error, 1005 shows
                            // offline_error_device, and anything else shows nothing.
                            int invite = new JSONObject((String) data).optJSONObject("data").optInt("invite", 0);
                            if (invite == 1000) {
                                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.offline_error, 0);
                            } else if (invite == 1005) {
                                ToastUtils.showResId(BloodEyeApplication.getInstance(), R.string.offline_error_device, 0);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Navigation sits after the try, so it runs even when parsing failed and
                        // the account was left unchanged.
                        LoginTransferUtil.navigateAfterLogin(activity);
                        if (activity.accountInfo != null) {
                            // Each changed flag becomes 1 if set and 2 if not. For example, a
                            // changed gender and birthday with an unchanged avatar gives 1 for
                            // gender, 2 for avatar and 1 for birthday.
                            LoginReportUtil.reportFillInfo(1, activity.accountInfo.loginType.valid ? 1 : 3, LoginReportUtil.getLoginTypeValue(activity.accountInfo.loginType),
                                    2, activity.genderChanged ? 1 : 2, activity.avatarChanged ? 1 : 2, LoginReportUtil.getGenderType(activity.accountInfo.sex), activity.birthdayChanged ? 1 : 2);
                            return;
                        }
                        return;
                    case 2:
                        ToastUtils.showResId(activity, R.string.server_exception, 0);
                        return;
                    default:
                        return;
                }
            }
        });
    }
}
