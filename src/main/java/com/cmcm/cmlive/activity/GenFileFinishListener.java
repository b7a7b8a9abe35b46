/*
 * Reacts to the end of a short video generation task started by the edit activity. On failure it
 * hides the progress UI and shows a short toast. On success for the activity's current task, it
 * hides progress, posts the video info and a finish event on the default EventBus, closes the
 * activity, and records the output path in the media edit helper.
 */
package com.cmcm.cmlive.activity;

import android.widget.Toast;

import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.fragment.ShortVidFra;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.cmcm.shortvideo.presenter.VidInfo;
import com.live.royal.R;

import de.greenrobot.event.EventBus;

final class GenFileFinishListener implements ShortVideoGenerateManager.OnGenFileListener {
    final VideoEditActivity activity;

    GenFileFinishListener(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    @Override
    public final void onFileGenerateFailed(ShortVideoGenerateManager.GenerateTask generatetask, int i, String s1) {
        // This path does not check which task failed, so a failure from any task hides progress.
        activity.hideProgress();
        ToastUtils.showResId(activity, R.string.short_video_progress_failed, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onFileGenerated(ShortVideoGenerateManager.GenerateTask generatetask) {
        (new StringBuilder("mGenerateTask ")).append(activity.generateTask.hashCode()).append(" task ").append(generatetask.hashCode());
        // Results are compared by identity, and a task other than the activity's current
        // generateTask is ignored.
        if (activity.generateTask == generatetask) {
            activity.hideProgress();
            VidInfo vidinfo = generatetask.createVidInfo();
            // Events and finish fire only when a VidInfo is produced; the output path is
            // set either way.
            if (vidinfo != null) {
                EventBus.getDefault().post(vidinfo);
                EventBus.getDefault().post(new ShortVidFra.FinishSelfEvent());
                activity.finish();
            }
            activity.mediaEditHelper.setOutputPath(generatetask.client.getMediaRecHelper().getOutputPath());
        }
    }
}
