/*
 * Maps a room-creation reply with Gson into a status, a message and room id and name, and passes
 * the status to AccessTokenResult.checkToken. Any parse failure yields null.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.google.gson.Gson;
import com.torrovex.db.Keepbase;

public class CreateChatroomResult implements Keepbase {
    private int status;
    private String msg;
    public Data data;

    public class Data implements Keepbase {
        public String roomId;
        public String roomName;
    }

    public static CreateChatroomResult parse(String jsonString) {
        try {
            CreateChatroomResult r = new Gson().fromJson(jsonString, CreateChatroomResult.class);
            // A 402 status opens login here, but the result is still returned.
            AccessTokenResult.checkToken(r.status);
            return r;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isSuccess() {
        return status == 200;
    }

    /**
     * Sets status to 1, so isSuccess reports failure afterwards.
     */
    public void setError() {
        status = 1;
    }
}
