// Stand-in for the Google+ API (com.google.android.gms.plus), which no longer exists: its client never connects and no one is signed in.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.plus.model.people.Person;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.Set;

public final class Plus {

    /** A client of a service that can't be reached: connecting reports SERVICE_INVALID. */
    private static final class UnavailableClient implements Api.Client {
        private boolean connected;

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks callbacks) {
            callbacks.onReportServiceBinding(new ConnectionResult(ConnectionResult.SERVICE_INVALID));
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return true;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
            writer.println(prefix + "Plus: unavailable");
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return "com.google.android.gms";
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }

    private static final Api.ClientKey<UnavailableClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("Plus.API",
            new Api.AbstractClientBuilder<UnavailableClient, Api.ApiOptions.NoOptions>() {
                @Override
                public UnavailableClient buildClient(Context context, Looper looper, ClientSettings settings, Api.ApiOptions.NoOptions options,
                                                     GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                                                     GoogleApiClient.OnConnectionFailedListener failedListener) {
                    return new UnavailableClient();
                }
            }, CLIENT_KEY);

    public interface People {
        Person getCurrentPerson(GoogleApiClient client);
    }

    public interface Account {
        String getAccountName(GoogleApiClient client);
    }

    /** No one is signed in to Google+, so there is no current person. */
    public static final People PeopleApi = new People() {
        @Override
        public Person getCurrentPerson(GoogleApiClient client) {
            if (client == null) {
                throw new IllegalArgumentException("GoogleApiClient parameter is required.");
            }
            return null;
        }
    };

    /** The account's name needs a connected client, which never is. */
    public static final Account AccountApi = new Account() {
        @Override
        public String getAccountName(GoogleApiClient client) {
            if (client == null) {
                throw new IllegalArgumentException("GoogleApiClient parameter is required.");
            }
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient must be connected.");
            }
            return null;
        }
    };

    private Plus() {
    }
}
