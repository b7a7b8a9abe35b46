/*
 * Lists the live games, each with a string key and an int code. toString returns the key, and
 * fromKey maps a key back to its constant.
 */
package com.cmcm.game;

import android.text.TextUtils;

public enum LiveGame {

    /**
     * eat game
     */
    EAT("eat", 2),

    /**
     * pk game
     */
    GAMEPK("gamepk", 6),

    /**
     * vote
     */
    VOTE("live_vote", 7),

    /**
     * audio mode game
     */
    AUDIO_GAME("gameaudio",8);

    private LiveGame(String key, int code){
        this.key = key;
        this.code = code;
    }

    public String key;
    public int code;

    @Override
    public final String toString(){
        return key;
    }

    /**
     * Scans values() for an exact key match, so "gamepk" gives GAMEPK but "GAMEPK" gives null; a
     * null or empty key also gives null.
     */
    public static LiveGame fromKey(String key){
        if(TextUtils.isEmpty(key)) return null;
        LiveGame[] values = values();
        for(LiveGame v:values){
            if(TextUtils.equals(v.key, key)) return v;
        }
        return null;
    }
}
