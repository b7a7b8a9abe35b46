/*
 * Callback that receives a clicked video's data along with an int value.
 */
package com.cmcm.search.impl;

import com.cmcm.cmlive.activity.VideoDataInfo;

public interface OnVideoClickListener {
    void onVideoClick(VideoDataInfo videoDataInfo, int i);
}
