/*
 * Maps a room lookup reply with Gson into a status, a message and room id, name and time. The
 * status goes to the shared checkToken before the result is returned, and a parse failure gives
 * null.
 */
package com.torrovex.cmvideo.chat.request.result;

import com.google.gson.Gson;
import com.torrovex.db.Keepbase;

public class GetChatroomResultResult implements Keepbase {
    private int status;
    private String msg;
    public Data data;

    public class Data implements Keepbase {
        public String roomId;
        public String roomName;
        public String time;
    }

    public static GetChatroomResultResult parse(String jsonString) {
        try {
            GetChatroomResultResult r = new Gson().fromJson(jsonString, GetChatroomResultResult.class);
            AccessTokenResult.checkToken(r.status);
            return r;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Only status 200 counts as success; a 402 has already triggered login during parse.
     */
    public boolean isSuccess() {
        return status == 200;
    }
}
