/*
 * Dismiss listener tied to one VideoListActivity. On dismissal it first calls the activity's
 * static onDialogDismissed, then releases the activity's dialog lock.
 */
package com.cmcm.cmlive.activity;

import android.content.DialogInterface;

public final class VideoListActivity$55 implements DialogInterface.OnDismissListener {
    final VideoListActivity this$0;

    public VideoListActivity$55(VideoListActivity videoListActivity) {
        this.this$0 = videoListActivity;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        VideoListActivity.onDialogDismissed(this.this$0);
        this.this$0.releaseDialogLock();
    }
}
