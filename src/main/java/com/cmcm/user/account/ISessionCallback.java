package com.cmcm.user.account;

/**
 * Contract through which a session holder supplies its token, gets and sets its session id, and
 * receives each request's code and result text.
 */
public interface ISessionCallback {
    String getSessionToken();

    void setSessionId(String sessionId);

    boolean onSessionResult(String request, int code, String result);

    String getSessionId();
}
