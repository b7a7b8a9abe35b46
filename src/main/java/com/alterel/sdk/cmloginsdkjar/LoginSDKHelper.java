package com.alterel.sdk.cmloginsdkjar;

/**
 * Holds what the login client asks of the application: the device key and whether the debug
 * server is in use.
 */
public class LoginSDKHelper {

    public interface LoginSDKCallback {
        String getXD();

        boolean isDebugServer();
    }

    private static final LoginSDKHelper instance = new LoginSDKHelper();

    private LoginSDKCallback callback;

    public static LoginSDKHelper getInstance() {
        return instance;
    }

    public void setLoginSDKCallback(LoginSDKCallback callback) {
        this.callback = callback;
    }

    public LoginSDKCallback getLoginSDKCallback() {
        return callback;
    }
}
