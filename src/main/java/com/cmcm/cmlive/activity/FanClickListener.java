/*
 * Callback invoked with the HeadIcon of a tapped fan entry.
 */
package com.cmcm.cmlive.activity;

import com.torrovex.cmvideo.chat.recycler.HeadIcon;

public interface FanClickListener {
    void onFanClick(HeadIcon headIcon);
}
