// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the kit's entry: the API client of each session.
package com.twitter.sdk.android.core;

import java.util.HashMap;
import java.util.Map;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final Map<Long, TwitterApiClient> clients = new HashMap<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public synchronized TwitterApiClient getApiClient(TwitterSession session) {
        TwitterApiClient client = clients.get(session.b);
        if (client == null) {
            client = new TwitterApiClient(session);
            clients.put(session.b, client);
        }
        return client;
    }
}
