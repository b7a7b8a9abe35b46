package com.cmcm.user.account.social.presenter.twitter;

import android.app.Activity;
import android.content.Intent;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.BloodEyeApplication;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.user.snsUtils.TwitterSendUtils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

/**
 * Binds a Twitter account: signs in to Twitter as TwitterLoginRunner does, then binds the account
 * of that session with the session's token, secret and uid.
 */
public class TwitterBindPresenter extends IBindPresenter {
    private final Activity activity;
    private TwitterAuthClient authClient;

    public TwitterBindPresenter(Activity activity, AsyncActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void startBind() {
        Commons.initTwitter(BloodEyeApplication.getInstance());
        authClient = new TwitterAuthClient();
        authClient.authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                TwitterSession session = result.data;
                new TwitterSendUtils().saveSession(session);
                TwitterAuthToken token = (TwitterAuthToken) session.a;
                String uid = String.valueOf(session.b);
                SnsAccountBO twitterAccountBO = new SnsAccountBO();
                twitterAccountBO.snsName = SocialConst.SnsName.Twitter.displayName;
                twitterAccountBO.snsUid = uid;
                twitterAccountBO.userName = session.c;
                twitterAccountBO.snsLink = "https://twitter.com/" + session.c;
                twitterAccountBO.snsAccessToken = token.token;
                bindAccount(twitterAccountBO, "oauth_token=" + token.token + "&oauth_token_secret=" + token.secret + "&user_id=" + uid, null);
            }

            @Override
            public void failure(TwitterException exception) {
                if (callback != null) {
                    callback.onResult(2, null);
                }
                onBindComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (authClient != null && requestCode == TwitterAuthClient.REQUEST_CODE) {
            authClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBindComplete() {
        authClient = null;
    }
}
