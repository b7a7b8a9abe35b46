package com.cmcm.vcall;

import android.text.TextUtils;
import android.util.SparseArray;

/**
 * Holds the call token of each token type (1, 2, 3); logout
 * clears them all. A call starts only while its type holds a token.
 */
public class TencentTokenManager {

    public interface IRequestTokenCallback {
        void onSuccess();

        void onFailure();
    }

    private static final SparseArray<TencentTokenManager> instances = new SparseArray<>();

    private String token;

    private TencentTokenManager() {
    }

    public static synchronized TencentTokenManager getInstance(int type) {
        TencentTokenManager manager = instances.get(type);
        if (manager == null) {
            manager = new TencentTokenManager();
            instances.put(type, manager);
        }
        return manager;
    }

    public synchronized void setToken(String token) {
        this.token = token;
    }

    private synchronized String getToken() {
        return token;
    }

    /** Succeeds while this type holds a token; no token, no call. */
    public void requestToken(IRequestTokenCallback callback) {
        if (!TextUtils.isEmpty(getToken())) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
