/*
 * Single-method callback receiving a VideoDataInfo through onBannerScroll.
 */
package com.cmcm.user;

import com.cmcm.cmlive.activity.VideoDataInfo;

public interface GameBannerScrollCallback {

    void onBannerScroll(VideoDataInfo videoDataInfo);
}
