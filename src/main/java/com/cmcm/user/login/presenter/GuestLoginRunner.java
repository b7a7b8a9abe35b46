/*
 * Guest-login runner that overrides three AbstractLoginRunner hooks with empty bodies, so activity
 * results, start-time recording and doLogin do nothing for this runner.
 */
package com.cmcm.user.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;

public class GuestLoginRunner extends AbstractLoginRunner {

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public final void recordStartTime(Activity activity, AccountInfo info, AsyncActionCallback callback, boolean canSkipLogin) {
    }

    @Override
    protected final void doLogin(AccountInfo info) {
    }
}
