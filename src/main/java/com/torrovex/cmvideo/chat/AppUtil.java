package com.torrovex.cmvideo.chat;

import com.cmcm.live.utils.CommonsSDK;

import java.util.HashMap;

public class AppUtil {

    /**
     * Passes through whatever map CommonsSDK returns; nothing is copied or checked here.
     */
    public static HashMap<String, String> getCommonParams() {
        return CommonsSDK.getCommonParams();
    }
}
