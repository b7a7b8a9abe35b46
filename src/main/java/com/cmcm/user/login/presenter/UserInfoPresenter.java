/*
 * Calls the caller's onFallback only when the stored is_new_user flag is false or missing and the
 * current account has a non-empty suggested name; otherwise nothing is reported.
 */
package com.cmcm.user.login.presenter;

import android.text.TextUtils;

import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;

/**
 * User info check presenter
 */
public class UserInfoPresenter {
    public interface Callback {
        void onFallback();
    }
    
    private Callback callback = null;
    
    private AccountInfo accountInfo = null;


    /**
     * The callback is invoked synchronously on the calling thread, or not at all; a missing flag
     * counts as false.
     */
    public final void checkUserInfo(Callback callback) {
    	accountInfo = AccountManager.getInstance().getCurrentAccount().copy();
    	this.callback = callback;
    
        boolean isNewUser = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).getBoolean("is_new_user", false);
        if(!isNewUser && !TextUtils.isEmpty(accountInfo.suggestName)) {
        	this.callback.onFallback();
        }
    }
}
