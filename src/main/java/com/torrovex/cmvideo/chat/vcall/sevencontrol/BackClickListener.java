/*
 * Closes the video list activity it is given when the view it is attached to is tapped.
 */
package com.torrovex.cmvideo.chat.vcall.sevencontrol;

import android.view.View;

class BackClickListener implements View.OnClickListener {

    final SevenVcallVideoListActivity activity;
    BackClickListener(SevenVcallVideoListActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
