/*
 * Sends a single short-video report request made from five caller-supplied strings, without
 * waiting for or reading any reply.
 */
package com.cmcm.dynamic.presenter;

import com.cm.common.http.HttpManager;
import com.cmcm.dynamic.model.ShortVideoReportMessage;

public class ShortVideoReporter {
    /**
     * The five values go into ShortVideoReportMessage in the order given.
     */
    public static void reportShortVideo(String sampleFollow, String sampleShare, String sampleWatchall, String sampleExposure, String sampleWatchtime) {
        ShortVideoReportMessage message = new ShortVideoReportMessage(sampleFollow, sampleShare, sampleWatchall, sampleExposure, sampleWatchtime);
        HttpManager.getInstance();
        HttpManager.send(message);
    }
}
