/*
 * Forwards each Firebase token refresh to FcmManager so it forces a token refresh.
 */
package com.torrovex.push.fcmpush.service;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.torrovex.push.fcmpush.manager.FcmManager;

public class FcmInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        FcmManager.getInstance().forceRefreshToken();
    }
}
