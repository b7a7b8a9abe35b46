/*
 * Holds one VideoDataInfo reference, set at construction and publicly reassignable.
 */
package com.cmcm.user.shop;

import com.cmcm.cmlive.activity.VideoDataInfo;

public class TGBundle {
    public VideoDataInfo videoInfo;

    public TGBundle(VideoDataInfo videoDataInfo) {
        this.videoInfo = videoDataInfo;
    }
}
