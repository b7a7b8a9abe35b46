package com.cmcm.user.account.social.presenter.phone;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.login.view.activity.bindphone.BindPhoneAct;

/**
 * Binds a phone number: the bind-phone page (request code 1) verifies the number and reports the
 * binding itself; its result comes back here as 1 bound or 2 not bound.
 */
public class PhoneBindPresenter extends IBindPresenter {
    private final Activity activity;

    public PhoneBindPresenter(Activity activity, AsyncActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void startBind() {
        BindPhoneAct.startForResult(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 1) {
            return;
        }
        if (callback != null) {
            callback.onResult(resultCode == Activity.RESULT_OK ? 1 : 2, null);
        }
        onBindComplete();
    }

    @Override
    public void onBindComplete() {
    }
}
