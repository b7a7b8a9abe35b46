/*
 * Implements the account session callback by forwarding to other helpers. The session query and
 * response handling come from SessionUtil and the token from TmxUtils. setSessionId reports the
 * given URL to HostCheckBridge rather than storing anything.
 */
package com.cmcm;

import com.alterel.sdk.cmloginsdkjar.HostCheckBridge;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.ISessionCallback;

import java.net.MalformedURLException;
import java.net.URL;
import com.cmcm.rishcontrol.tmx.TmxUtils;

/**
 * session处理类
 *
 */
public class SessionCallbackImpl implements ISessionCallback {

    /* (non-Javadoc)
     * @see com.cmcm.user.account.ISessionCallback#getSessionId()
     */
    @Override
    final public String getSessionId() {
        return SessionUtil.buildSessionQuery();
    }

    /* (non-Javadoc)
     * @see com.cmcm.user.account.ISessionCallback#onSessionResult(java.lang.String, int, java.lang.String)
     */
    @Override
    final public boolean onSessionResult(final String url, 
            final int errCode, final String rawResponse) {
        // Always false, since SessionUtil.handleLoginResponse returns false for every error code.
        return SessionUtil.handleLoginResponse(url, errCode, rawResponse);
    }

    /* (non-Javadoc)
     * @see com.cmcm.user.account.ISessionCallback#getSessionToken()
     */
    @Override
    final public String getSessionToken() {
        return TmxUtils.getSessionId();
    }

    /* (non-Javadoc)
     * @see com.cmcm.user.account.ISessionCallback#setSessionId(java.lang.String)
     */
    @Override
    final public void setSessionId(String url) {
        try {
            // The URL is marked with a false result; a malformed string only prints a stack trace
            // and marks nothing.
            HostCheckBridge.getInstance().markHttpResult(new URL(url), false);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
