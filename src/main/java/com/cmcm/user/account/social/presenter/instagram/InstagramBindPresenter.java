package com.cmcm.user.account.social.presenter.instagram;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.social.presenter.IBindPresenter;

/**
 * Binds an Instagram account. Stand-in for the Instagram sign-in, a service that is not rebuilt
 * here (the tree holds no client id or sign-in flow for it): the sign-in ends as not available,
 * and the bind reports failure (2) as a failed Twitter sign-in does.
 */
public class InstagramBindPresenter extends IBindPresenter {

    public InstagramBindPresenter(Activity activity, AsyncActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startBind() {
        if (callback != null) {
            callback.onResult(2, null);
        }
        onBindComplete();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBindComplete() {
    }
}
