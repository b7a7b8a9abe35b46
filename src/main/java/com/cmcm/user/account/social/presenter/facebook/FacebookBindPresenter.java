package com.cmcm.user.account.social.presenter.facebook;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.login.presenter.AbstractLoginRunner;
import com.cmcm.user.login.presenter.facebook.FacebookLogin;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;

/**
 * Binds a Facebook account: signs in to Facebook, then binds the account that the sign-in left in
 * AbstractLoginRunner.sSnsAccount, with the Facebook token.
 */
public class FacebookBindPresenter extends IBindPresenter {
    /**
     * The mode the connect page opens the presenter in: binding an account to the signed-in user.
     */
    public static int bindMode = 1;

    private final Activity activity;
    private final int mode;
    private FacebookLogin facebookLogin;

    public FacebookBindPresenter(Activity activity, int mode, AsyncActionCallback callback) {
        this.activity = activity;
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public void startBind() {
        if (mode != bindMode) {
            return;
        }
        // Without the app's Facebook app id the SDK is not initialised and can't sign in: the bind
        // fails as on the SDK's own errors, as the Facebook sign-in does (FacebookLoginRunner).
        if (!com.facebook.FacebookSdk.isInitialized()) {
            if (callback != null) {
                callback.onResult(2, "00001 4 the Facebook SDK is not initialized");
            }
            return;
        }
        facebookLogin = new FacebookLogin();
        facebookLogin.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(facebookLogin.callbackManager, facebookLogin.profileCallback);
        facebookLogin.callback = new AsyncActionCallback() {
            @Override
            public void onResult(int state, Object object) {
                if (state == 1 && AbstractLoginRunner.sSnsAccount != null) {
                    String token = object instanceof AccountInfo ? ((AccountInfo) object).extraInfo : "";
                    bindAccount(AbstractLoginRunner.sSnsAccount, token, null);
                } else if (callback != null) {
                    callback.onResult(2, object);
                }
            }
        };
        FacebookLogin.startLogin(activity);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (facebookLogin != null) {
            facebookLogin.handleActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBindComplete() {
        if (facebookLogin != null) {
            facebookLogin.stopProfileTracking();
        }
    }
}
