/*
 * Reports the user's resolved country to the server once per account and stores a locally chosen
 * country code. Accounts already reported are kept in a comma-separated id list in
 * ServiceConfigManager, which isNotRegionIdentifyUser checks for the current user. identifyRegion
 * skips accounts found in that list and adds the id only after the server call succeeds.
 * setLocalCountryCode saves the chosen code under country_code_local and passes it to the push
 * notification helper.
 */
package com.cmcm;

import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.notification.NotificationCommon;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.LogHelper;

public class GlobalEnvUtil {
	public static boolean isNotRegionIdentifyUser() {
		return !isRegionIdentifyUser(AccountManager.getInstance().getUserId());
	}
	private static boolean isRegionIdentifyUser(String userId) {
		String[] u;
		String users = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
				.getRegionIdentifyUserList();
		if (TextUtils.isEmpty(users)) {
			return false;
		}
		// Ids are matched case-insensitively against each comma-separated entry; an empty list
		// means no account has been reported.
		u = users.split(",");
		for (String user : u) {
			if (user.equalsIgnoreCase(userId)) {
				return true;
			}
		}
		return false;
	}
	public static void identifyRegion() {
		String countryCode = GlobalEnv.getIsoCountryCode();
		final String accountId = AccountManager.getInstance().getUserId();
		// Without a logged-in account nothing is sent.
		if (TextUtils.isEmpty(accountId)) {
			return;
		}
		if (isRegionIdentifyUser(accountId)) {
			return;
		}
		// Status 1 counts as success and appends the id, so the list grows from "a" to "a,b"; on
		// any other status nothing is saved and the next call tries again.
		AccountActionUtil.setCountryCode((status, msg) -> {
            if (status == 1) {
                ServiceConfigManager cm = ServiceConfigManager
                        .getInstance(BloodEyeApplication.getInstance());
                String users = cm.getRegionIdentifyUserList();
                if (TextUtils.isEmpty(users)) {
                    cm.saveString("region_identify_user_list", accountId);
                } else {
                    users += ",";
                    cm.saveString("region_identify_user_list", users + accountId);
                }
            }
        }, accountId, countryCode);
	}

	public static void setLocalCountryCode(String countryCode) {
		String msg = "setCountryCode countryCode = " + countryCode;
		try {
			LogHelper.d("GlobalEnvUtil", msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The code is saved before NotificationCommon.notifyPushHelper is called with the same
		// value.
		ServiceConfigManager.getInstance(ApplicationDelegate.getContext())
				.saveString("country_code_local", countryCode);
		NotificationCommon.notifyPushHelper(countryCode);
	}
}
