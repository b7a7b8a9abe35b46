/*
 * Receives screenshot generation callbacks for the edit activity. Each new shot is loaded from its
 * file URI with no load callback. If the current fragment is the sound editor, a refresh task is
 * posted so the editor can pick up the shot. Progress and completion callbacks are ignored.
 */
package com.cmcm.cmlive.activity;

import com.cmcm.cmlive.activity.fragment.SoundEditFra;
import com.cmcm.cmlive.activity.fragment.SoundEditFraRefreshTask;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.ImageUtils;
import com.ralviria.recordlib.service.model.processor.GenerateScreenShots;

final class ScreenShotProgressHandler implements GenerateScreenShots.GenerateScreenShotsProgressCallback {
    final VideoEditActivity activity;

    ScreenShotProgressHandler(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void onOneShortCutGen(String s1) {
        Commons.loadImage((new StringBuilder("file://")).append(s1).toString(), (ImageUtils.LoadImageCallback) null);
        if (activity.currentFragment != null && (activity.currentFragment instanceof SoundEditFra)) {
            SoundEditFra soundeditfra = (SoundEditFra) activity.currentFragment;
            // Posting to mainHandler runs the refresh on that handler's thread instead of inside
            // this callback.
            soundeditfra.mainHandler.post(new SoundEditFraRefreshTask(soundeditfra));
        }
    }

    @Override
    public final void onProgress(long l1, long l2) {
    }
    @Override
    public final void generateShortCutOver(boolean flag) {
    }
}
