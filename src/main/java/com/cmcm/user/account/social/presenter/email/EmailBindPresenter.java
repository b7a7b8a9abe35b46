package com.cmcm.user.account.social.presenter.email;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.view.activity.EmailBindActivity;

/**
 * Binds an e-mail address. Made with an activity, it opens the e-mail bind page (request code 3),
 * which returns result code 3 once bound; made with a callback, it is the page's own presenter
 * and reports the verified address through bindAccount.
 */
public class EmailBindPresenter extends IBindPresenter {
    private Activity activity;

    public EmailBindPresenter(Activity activity) {
        this.activity = activity;
    }

    public EmailBindPresenter(AsyncActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public void startBind() {
        EmailBindActivity.start(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 3) {
            return;
        }
        if (callback != null) {
            callback.onResult(resultCode == 3 ? 1 : 2, null);
        }
        onBindComplete();
    }

    @Override
    public void onBindComplete() {
    }
}
