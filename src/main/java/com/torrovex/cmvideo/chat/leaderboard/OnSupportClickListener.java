/*
 * A single no-argument callback for a listener to receive support clicks.
 */
package com.torrovex.cmvideo.chat.leaderboard;

public interface OnSupportClickListener {
    void onSupportClick();
}
