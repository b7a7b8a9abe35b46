/*
 * Binds a YouTube account to the user. startBind checks account permissions and launches Google
 * sign-in under request code 1. The host activity must forward results to onActivityResult, which
 * stores the sign-in result and calls fetchAccessToken. That method obtains an OAuth token in an
 * AsyncTask, then reads the Plus profile, asks the YouTube channels API for the user's channel,
 * fills an SnsAccountBO and passes it to the inherited bindAccount. Failures reach the callback
 * with code 2 or notifyBindFailed. A recoverable token error opens a dialog or consent screen
 * under code 1001 or 1002, and an OK return retries with the stored sign-in result. The single
 * apiClient is shared by all these steps, and onBindComplete uses it to revoke access and sign
 * out.
 */
package com.cmcm.user.account.social.presenter.youtube;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.common.AsyncTask;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.account.social.model.network.SnsBindModel;
import com.cmcm.user.account.social.presenter.IBindPresenter;
import com.cmcm.user.account.social.presenter.util.SocialConst;
import com.cmcm.user.account.social.view.BO.SnsAccountBO;
import com.cmcm.util.PermissionUtil;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The callback field, bindAccount and notifyBindFailed are inherited from the superclass.
 * onConnectionFailed is called for the auto-managed client built in this class.
 */
public class YoutubeBindPresenter extends IBindPresenter implements GoogleApiClient.OnConnectionFailedListener {
    /**
     * Passed to both requestIdToken and requestServerAuthCode, so it must be the web client ID
     * registered for this app.
     */
    private static final String YOUTUBE_CLIENT_ID = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";

    BaseActivity activity = null;
    /**
     * Kept from the request-code-1 result, so a retry after recovery (1001/1002) can fetch the
     * token again without signing in again.
     */
    private GoogleSignInResult signInResult = null;
    /**
     * At most one client is held at a time. Each path that replaces or finishes with it calls
     * stopAutoManage and disconnect before setting it to null.
     */
    private GoogleApiClient apiClient = null;

    public YoutubeBindPresenter(BaseActivity activity, AsyncActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public final void startBind() {
        // check permission.
        if (PermissionUtil.hasAnyPermissionMissing(PermissionUtil.accountPermissions)) {
            PermissionUtil.requestPermissions(activity, PermissionUtil.accountPermissions, 0);
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(YOUTUBE_CLIENT_ID)
                    .requestServerAuthCode(YOUTUBE_CLIENT_ID)
                    .requestEmail()
                    .build();

            // release a client left from an earlier attempt
            if (null != activity && null != apiClient) {
                // enableAutoManage registers the client with the activity, and registering a
                // second managed client there throws IllegalStateException, so the old one must be
                // released first.
                apiClient.stopAutoManage(activity);
                apiClient.disconnect();
                apiClient = null;
            }

            if (null != activity && null != callback) {
                try {
                    apiClient = new GoogleApiClient.Builder(activity)
                            .enableAutoManage(activity, this)
                            .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                            .addApi(Plus.API)
                            .build();
                } catch (IllegalStateException ile) {
                    ile.printStackTrace();
                    // The builder's IllegalStateException is reported once with code 2, and
                    // sign-in is not launched.
                    callback.onResult(2, ile);
                    return;
                }
            }
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            // Request code 1 routes the outcome to the first branch of onActivityResult.
            activity.startActivityForResult(signInIntent, 1);
        }
    }

    @Override
    public final void onBindComplete() {
        if (null == activity) {
            return;
        }
        activity.mainHandler.post(new Runnable() {
            @Override
            public final void run() {
                if (null == apiClient || (!apiClient.isConnected() && !apiClient.isConnecting())) {
                    try {
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                .requestIdToken(YOUTUBE_CLIENT_ID)
                                .requestServerAuthCode(YOUTUBE_CLIENT_ID)
                                .requestEmail()
                                .build();

                        apiClient = new GoogleApiClient.Builder(activity)
                                .enableAutoManage(activity, YoutubeBindPresenter.this)
                                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                                .addApi(Plus.API)
                                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                                    @Override
                                    public final void onConnected(Bundle bundle) {
                                        // apiClient may have been replaced or cleared between
                                        // connect() and this callback, so it is checked again
                                        // before use.
                                        if (null == apiClient || (!apiClient.isConnected() && !apiClient.isConnecting())) {
                                            return;
                                        }
                                        try {
                                            Auth.GoogleSignInApi.revokeAccess(apiClient);
                                            Auth.GoogleSignInApi.signOut(apiClient);
                                            apiClient.stopAutoManage(activity);
                                            apiClient.disconnect();
                                            apiClient = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public final void onConnectionSuspended(int i) {

                                    }
                                })
                                .build();
                        // connect() starts the connection whose onConnected performs the revoke
                        // and sign-out.
                        apiClient.connect();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        Auth.GoogleSignInApi.revokeAccess(apiClient);
                        Auth.GoogleSignInApi.signOut(apiClient);
                        if (null != apiClient) {
                            apiClient.stopAutoManage(activity);
                            apiClient.disconnect();
                            apiClient = null;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 1 is the sign-in screen, 1001 the Play Services error dialog and 1002 the consent
        // intent from UserRecoverableAuthException.
        if (requestCode == 1) {
            signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            fetchAccessToken(signInResult);
        } else if (requestCode == 1002 || requestCode == 1001) {
            // A retry needs both RESULT_OK and a stored sign-in result. Any other outcome is
            // reported once as failure with a null payload.
            if (resultCode == Activity.RESULT_OK) {
                if (null != signInResult) {
                    fetchAccessToken(signInResult);
                    return;
                }
            }
            // failed
            if (null != callback) {
                callback.onResult(2, null);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (connectionResult.hasResolution()) {
            try {
                // The resolution result returns under request code 1, the same code as sign-in, so
                // onActivityResult reads it as a sign-in result.
                connectionResult.startResolutionForResult(activity, 1);
            } catch (IntentSender.SendIntentException e) {
                apiClient.connect();
            }
        } else {
            if (null != callback) {
                // The integer error code from ConnectionResult becomes the response object.
                callback.onResult(2, connectionResult.getErrorCode());
            }
        }
    }

    /**
     * Token retrieval runs in doInBackground2, and onPostExecute continues the chain. Each failure
     * is reported at most once, either inside fetchToken or in onPostExecute.
     */
    private void fetchAccessToken(final GoogleSignInResult result) {
        new AsyncTask() {

            @Override
            public final Object doInBackground2(Object[] params) {
                // An unsuccessful sign-in skips the token request and yields null here.
                return (null != result && result.isSuccess()) ? fetchToken() : null;
            }

            @Override
            public final void onPostExecute(Object o) {
                // A null token means fetchToken either already reported failure or started a
                // recovery screen, so the success branch below does nothing more.
                final String token = (String) o;
                super.onPostExecute(token);
                if (null == callback) {
                    return;
                }
                // An unsuccessful sign-in is reported here; a null token was already reported, or
                // the recovery flow reports the outcome later through onActivityResult.
                if (null != result && result.isSuccess()) {
                    if (null != token) {
                        Person currentPerson = null;
                        try {
                            // Needs apiClient connected with Plus.API, the same client that served
                            // sign-in.
                            currentPerson = Plus.PeopleApi.getCurrentPerson(apiClient);
                        } catch (Exception e) {
                            // On an exception the failure is reported once and the flow stops.
                            callback.onResult(2, e);
                            return;
                        }
                        if (null == currentPerson) {
                            callback.onResult(2, null);
                            return;
                        }
                        // Only name, sns uid, user name, token and link are set; uid, bindStatus
                        // and isPublic keep the defaults of a new SnsAccountBO.
                        final SnsAccountBO bo = new SnsAccountBO();
                        bo.snsName = SocialConst.SnsName.YouTube.displayName;
                        bo.snsUid = currentPerson.getId();
                        bo.userName = currentPerson.getDisplayName();
                        bo.snsAccessToken = token;

                        // With mine=true the API answers with a channelListResponse for the
                        // token's owner, and parseChannelId takes its first item.
                        String modelUrl = "https://www.googleapis.com/youtube/v3/channels?part=contentDetails&mine=true&access_token=" + token;
                        SnsBindModel.YoutubeChannelMsg requestModel = new SnsBindModel.YoutubeChannelMsg(modelUrl, new AsyncActionCallback() {
                            @Override
                            public final void onResult(int err, Object response) {
                                // An error, empty or unparseable response gives an empty channel
                                // id, which is reported as failure.
                                String channelId = parseChannelId((String) response);
                                if (TextUtils.isEmpty(channelId)) {
                                    notifyBindFailed(response);
                                    return;
                                }
                                bo.snsLink = "https://www.youtube.com/channel/" + channelId;
                                bindAccount(bo, token, null);
                            }
                        });

                        HttpManager.getInstance();
                        HttpManager.send(requestModel);
                    }
                } else {
                    callback.onResult(2, null);
                }
            }

            // Returns the token, or null after any handled failure. Each failure path here has
            // either reported the error or launched recovery UI.
            private String fetchToken() {
                String token = null;
                String accountName;
                try {
                    // Either exception is reported with code 2, and no token is requested.
                    accountName = Plus.AccountApi.getAccountName(apiClient);
                } catch (IllegalStateException ise) {
                    callback.onResult(2, ise);
                    return null;
                } catch (IllegalArgumentException iarg) {
                    callback.onResult(2, iarg);
                    return null;
                }
                try {
                    // The scope string is "oauth2:" followed by space-separated scope URLs,
                    // requesting profile, email and YouTube read, manage and upload access.
                    token = GoogleAuthUtil.getToken(activity,
                            accountName,
                            "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/plus.profile.emails.read https://www.googleapis.com/auth/youtube https://www.googleapis.com/auth/youtube.force-ssl https://www.googleapis.com/auth/youtube.upload");
                } catch (final UserRecoverableAuthException e) {
                    e.printStackTrace();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                // GooglePlayServicesAvailabilityException extends
                                // UserRecoverableAuthException, so it must be tested first or it
                                // would take the consent-intent branch.
                                if (e instanceof GooglePlayServicesAvailabilityException) {
                                    GooglePlayServicesUtil.getErrorDialog(((GooglePlayServicesAvailabilityException) e)
                                                    .getConnectionStatusCode(), activity, 1001)
                                            .show();
                                } else if (e instanceof UserRecoverableAuthException) {
                                    Intent intent = ((UserRecoverableAuthException) e).getIntent();
                                    activity.startActivityForResult(intent, 1002);
                                }
                            }
                        });
                    }
                } catch (GoogleAuthException authEx) {
                    authEx.printStackTrace();
                    // Non-recoverable auth errors and network IOExceptions go to notifyBindFailed
                    // instead of the callback, and the token stays null.
                    notifyBindFailed(authEx);
                } catch (IOException e) {
                    e.printStackTrace();
                    notifyBindFailed(e);
                }
                return token;
            }
        }.execute2((Object[]) (new Void[0]));
    }

    /**
     * 解析频道id
     */
    public static String parseChannelId(String response) {
        String ret = "";
        if (TextUtils.isEmpty(response)) {
            return ret;
        }

        try {
            JSONObject obj = new JSONObject(response);
            // A missing "kind", "id" or "items" key throws JSONException, which is caught below
            // and leaves the result as "".
            String kind = obj.getString("kind");
            if (!TextUtils.isEmpty(kind)) {
                // Any other kind value leaves the result as "".
                if (kind.equals("youtube#channel")) {//单个channel信息，直接取id
                    ret = obj.getString("id");
                } else if (kind.equals("youtube#channelListResponse")) {//如果是一批channelId，返回的是一个channel的列表，取第一个
                    JSONArray items = obj.getJSONArray("items");
                    if (items.length() != 0) {
                        ret = items.getJSONObject(0).getString("id");
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
