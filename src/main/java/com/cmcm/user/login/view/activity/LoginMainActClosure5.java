package com.cmcm.user.login.view.activity;

import android.os.Message;

import com.alterel.sdk.cmloginsdkjar.model.CmRawObject;
import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.base.SensorsTracerUtils;
import com.cmcm.qiyu.QiyuService;
import com.cmcm.user.account.AccountInfo;
import com.live.royal.R;

final class LoginMainActClosure5 implements AsyncActionCallback
{
	final LoginMainAct activity;
	private Message message;
	final AccountInfo accountInfo;

	LoginMainActClosure5(LoginMainAct loginmainact, AccountInfo accountinfo)
	{
		activity = loginmainact;
		accountInfo = accountinfo;
	}

	@Override
	public final void onResult(final int i, final Object obj)
	{
		// Result code 1 is success and 2 is failure; any other code is ignored with no tracking or
		// toast.
		if (i == 1) {
			SensorsTracerUtils.trackLogin((byte) 61, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), i);
			// Success is handed to the activity's handler as message 150 carrying the result
			// object, so processing runs on the handler's thread.
			message = Message.obtain(activity.mainHandler, 150, obj);
			if (message != null) {
				message.sendToTarget();
			}
		} else if (i == 2) {
			// Failure handling is posted to the main handler because it touches views and shows
			// toasts.
			activity.mainHandler.post(new Runnable() {
				@Override
				public final void run() {
					activity.hideLoading();
					// Only a CmRawObject carries a server ret code; otherwise the callback code
					// itself is reported and a generic error shown.
					if (obj != null && obj instanceof CmRawObject) {
						int ret = ((CmRawObject) obj).getRet();
						// Map the server error code to a specific message
						switch (ret) {
						case 12004:
							LoginMainAct.showToastMessage(activity.getString(R.string.phone_login_pwd_error_tip));
							break;
						case 12018:
							LoginMainAct.showToastMessage(activity.getString(R.string.account_is_not_registered_hint));
							break;
						case 12102:
							LoginMainAct.showToastMessage(activity.getString(R.string.verification_code_error));
							break;
						default:
							// Unmapped codes are appended to the message, e.g. ret 500 shows the
							// login error text followed by " : 500".
							LoginMainAct.showToastMessage(activity.getString(R.string.login_error) + " : " + ret);
						}

						SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), ret);
					} else {
						SensorsTracerUtils.trackLogin((byte) 62, SensorsTracerUtils.toLoginTypeCode(104), (byte) 2, (int) (System.currentTimeMillis() - activity.elapsedTime), i);
						LoginMainAct.showToastMessage(activity.getString(R.string.login_error));
					}

					// After any failure the customer-service dialog is offered with code 100, using
					// the account's login type.
					activity.showLoginDialog(100, QiyuService.mapCodeToType(accountInfo.loginType.type));
				}
			});
		}
	}
}
