package com.cmcm.user.login.presenter.google;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.ILoginRunner;

/**
 * Signs in with a Google account (login type 102). Stand-in for the Google sign-in, a service that
 * is not rebuilt here (the tree holds no Google sign-in flow or client id for it): the sign-in ends
 * as not available, and the caller gets failure (2) with the third-party code "00001", as a failed
 * Twitter sign-in does.
 */
public class GoogleLoginRunner extends AbstractLoginRunner {

    public GoogleLoginRunner() {
        mLoginType = new ILoginRunner.LOGIN_TYPE(102);
    }

    @Override
    public void recordStartTime(Activity activity, AccountInfo info, AsyncActionCallback callback, boolean showDialog) {
        super.recordStartTime(activity, info, callback, showDialog);
        mCallback = callback;
        mCallback.onResult(2, "00001");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void doLogin(AccountInfo info) {
    }
}
