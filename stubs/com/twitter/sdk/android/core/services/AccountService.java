// Stand-in for Twitter Kit (com.twitter.sdk.android.core): the account API. The API server can't be reached, so each call fails when it is run.
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.models.User;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountService {

    public Call<User> verifyCredentials(Boolean includeEntities, Boolean skipStatus, Boolean includeEmail) {
        return new UnreachableCall(new Request.Builder().url("https://api.twitter.com/1.1/account/verify_credentials.json"
                + "?include_entities=" + includeEntities + "&skip_status=" + skipStatus + "&include_email=" + includeEmail).build());
    }

    /** A call whose server can't be reached: running it fails with an IOException. */
    private static final class UnreachableCall implements Call<User> {
        private final Request request;
        private boolean executed;
        private boolean canceled;

        UnreachableCall(Request request) {
            this.request = request;
        }

        @Override
        public synchronized Response<User> execute() throws IOException {
            if (executed) {
                throw new IllegalStateException("Already executed.");
            }
            executed = true;
            throw new IOException("Unable to reach " + request.url().host());
        }

        @Override
        public void enqueue(Callback<User> callback) {
            try {
                execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return executed;
        }

        @Override
        public synchronized void cancel() {
            canceled = true;
        }

        @Override
        public synchronized boolean isCanceled() {
            return canceled;
        }

        @Override
        public Call<User> clone() {
            return new UnreachableCall(request);
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public Timeout timeout() {
            return Timeout.NONE;
        }
    }
}
