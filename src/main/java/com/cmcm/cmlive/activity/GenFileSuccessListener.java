/*
 * Handles a finished generation task for the publish screen. It stores the output path, reads the
 * video size through a media parser, asks the system media scanner to index the file, and attaches
 * a new video data record to the publish fragment. All of this happens only while a publish
 * fragment exists and the task is the activity's current one.
 */
package com.cmcm.cmlive.activity;

import android.content.Intent;
import android.net.Uri;

import com.cm.common.util.ToastUtils;
import com.cmcm.shortvideo.ShortVideoGenerateManager;
import com.ralviria.recordlib.service.util.MediaInfoParser;
import com.live.royal.R;

final class GenFileSuccessListener implements ShortVideoGenerateManager.OnGenFileListener {

    final VideoEditActivity activity;

     GenFileSuccessListener(VideoEditActivity videoEditActivity) {
        activity = videoEditActivity;
    }

    /**
     * Failures are ignored here, with no progress or toast handling.
     */
    @Override
    public final void onFileGenerateFailed(
            ShortVideoGenerateManager.GenerateTask generatetask, int i, String s1) {
    }

    @Override
    public final void onFileGenerated(ShortVideoGenerateManager.GenerateTask task) {
        if (activity.publishFragment != null && activity.generateTask == task) {
            activity.mediaEditHelper.setOutputPath(task.client.getMediaRecHelper()
                    .getOutputPath());
            String s = task.client.getMediaRecHelper()
                    .getOutputPath();
            String.format("onSuccess: path =%s", new Object[]{s});
            // A null or empty output path skips parsing, the scan broadcast and the publish
            // update.
            if (s != null && !s.isEmpty()) {
                try {

                    MediaInfoParser mediainfoparser = new MediaInfoParser();
                    mediainfoparser.initDataSource(task.client.getMediaRecHelper()
                            .getOutputPath());
                    String.format("onSuccess: hasVideo?", new Object[0]);
                    if (mediainfoparser.hasVideo()) {
                        // Index 0 of the returned pair is stored as the width and index 1 as the
                        // height.
                        int ai[] = mediainfoparser.getVideoSize(mediainfoparser.getVideoFormat());
                        activity.mediaEditHelper.setWidth(ai[0]);
                        activity.mediaEditHelper.setHeight(ai[1]);
                        String.format("onSuccess: width %d  ,heigh %d", new Object[] {
                                Integer.valueOf(ai[0]), Integer.valueOf(ai[1])
                        });
                    }
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.parse((new StringBuilder("file://")).append(activity.editVideoInfo.mOutputPath)
                            .toString()));
                    activity.sendBroadcast(intent);
                    // The record is created with an empty id, filled through its proxy with the
                    // output path and 2, and refreshed. Its shopUrl is then set to the cover path.
                    VideoDataInfo videodatainfo = new VideoDataInfo("");
                    videodatainfo.infoProxy.access_shareurl(
                            activity.editVideoInfo.mOutputPath, 2);
                    videodatainfo.refreshFromProxy();
                    videodatainfo.shopUrl = activity.editVideoInfo.mCoverPath;
                    activity.publishFragment.videoInfo = videodatainfo;
                    // Returning here skips the error toast; reaching the catch leaves
                    // videoInfo unchanged.
                    return;
                } catch (Exception e1) {
                    // An exception from parsing, broadcasting or building the record ends up here
                    // and shows the generation error toast.
                    ToastUtils.show(activity, activity.getString(R.string.gen_file_error), 0);
                    e1.printStackTrace();
                }
            }
        }
    }
}
