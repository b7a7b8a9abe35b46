// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the API client of a session.
package com.twitter.sdk.android.core;

import com.twitter.sdk.android.core.services.AccountService;

public class TwitterApiClient {

    private final TwitterSession session;

    TwitterApiClient(TwitterSession session) {
        this.session = session;
    }

    public AccountService getAccountService() {
        return new AccountService();
    }
}
