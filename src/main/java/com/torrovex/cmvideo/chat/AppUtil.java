/*
 * Exposes the CommonsSDK parameter maps: three getters return the same common parameters, and the
 * watermark getter returns the stat parameters.
 */
package com.torrovex.cmvideo.chat;

import com.cmcm.live.utils.CommonsSDK;

import java.util.HashMap;

public class AppUtil {

    public static HashMap<String, String> getCommonParams() {
        // The cast requires CommonsSDK to return a HashMap; any other Map type fails with
        // ClassCastException.
        return (HashMap<String, String>) CommonsSDK.getCommonParams();
    }

    /**
     * The client's common parameters (language, versions, model, channel ...), as getCommonParams.
     */
    public static HashMap<String, String> getBaseParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getClientParams() {
        return getCommonParams();
    }

    public static HashMap<String, String> getWaterMaskParams() {
        return CommonsSDK.getStatParams();
    }
}
