/*
 * Holds the token reply that Gson maps from JSON, where data carries token and userId. Parsing
 * also checks the status code, and any parse failure gives null.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.cm.common.runtime.ApplicationDelegate;
import com.google.gson.Gson;
import com.torrovex.db.Keepbase;

public class AccessTokenResult implements Keepbase {
    public Data data;
    public int status;
    private String msg;

    public static AccessTokenResult parse(String jsonString) {
        try {
            AccessTokenResult r = new Gson().fromJson(jsonString, AccessTokenResult.class);
            // Runs before returning, so a 402 reply opens the login screen and is still returned
            // to the caller.
            checkToken(r.status);
            return r;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Malformed JSON, or a null result from Gson that makes r.status throw, ends here.
            return null;
        }
    }

    public boolean isSuccess() {
        return status == 200;
    }

    public class Data implements Keepbase {
        public String token;
        public String userId;
    }

    /**
     * Only status 402 has an effect; other codes, including failures, return without doing
     * anything.
     */
    public static void checkToken(int status) {
        if (status == 402) {
            ApplicationDelegate.getInstance().openLogin(ApplicationDelegate.getContext(), 1, 5);
        }
    }
}
