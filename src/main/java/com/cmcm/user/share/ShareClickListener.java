/*
 * Callback through which ShareAdapter reports the share type of a tapped icon.
 */
package com.cmcm.user.share;

public interface ShareClickListener {
    void onShareClick(int type);
}
