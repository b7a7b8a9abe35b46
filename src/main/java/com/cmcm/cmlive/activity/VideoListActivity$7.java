/*
 * Callback for the user optional-info request. Only result code 1 with a non-null
 * UserOptionalMessage.Result is handled; it is posted to the activity's handler, so AccountManager
 * is updated on that handler's thread. Other results are ignored.
 */
package com.cmcm.cmlive.activity;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.UserOptionalMessage;

final class VideoListActivity$7 implements AsyncActionCallback {
    final VideoListActivity this$0;

    VideoListActivity$7(VideoListActivity videoListActivity) {
        this.this$0 = videoListActivity;
    }

    @Override
    public final void onResult(int i, Object obj) {
        if (i == 1 && obj != null && (obj instanceof UserOptionalMessage.Result)) {
            this.this$0.handler.post(new VideoListActivity$7$1(this, obj));
        }
    }
}
