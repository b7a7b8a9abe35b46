/*
 * Callback for a tap on a PK video, carrying its data, bitmap and position.
 */
package com.cmcm.user.social.listener;

import android.graphics.Bitmap;

import com.cmcm.cmlive.activity.VideoDataInfo;

public interface PKVideoClickListener {
    void onPKVideoClick(VideoDataInfo video, Bitmap bmp, int videoIndex);
}
