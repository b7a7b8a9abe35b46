package com.cmcm.cmlive.activity.fragment;

import android.net.Uri;

import com.cm.common.util.StringUtil;
import com.cmcm.shortvideo.ShortCutVideoManager;
import com.live.royal.R;

/**
 * Shows a preview on the choose button: the title parsed as a URI wins over the thumbnail, and
 * with neither it falls back to the plain upload icon.
 */
final class ShortVidFraChooseButtonPreviewCallback implements ShortCutVideoManager.ShortCutactionCall {
    final ShortVidFra fragment;

    ShortVidFraChooseButtonPreviewCallback(ShortVidFra shortVidFra) {
        this.fragment = shortVidFra;
    }

    @Override
    public final void onDataReady(Object data) {
        ViewNewSelectBean viewNewSelectBean = (ViewNewSelectBean) data;
        // A null bean and an empty title both fall through to the thumbnail check, so a null bean
        // ends in the plain icon branch.
        if (viewNewSelectBean == null || StringUtil.isEmpty(viewNewSelectBean.title)) {
            if (viewNewSelectBean == null || viewNewSelectBean.thumbnail == null) {
                this.fragment.chooseFromFsButton.setImageResource(R.drawable.live_shootvideo_recording_upload);
                this.fragment.chooseBgLayout.setBackgroundResource(0);
                return;
            }
            this.fragment.chooseFromFsButton.setImageBitmap(viewNewSelectBean.thumbnail);
            this.fragment.chooseBgLayout.setBackgroundResource(R.drawable.bg_short_video_cutvideo);
            return;
        }
        this.fragment.chooseFromFsButton.setImageURI(Uri.parse(viewNewSelectBean.title));
        this.fragment.chooseBgLayout.setBackgroundResource(R.drawable.bg_short_video_cutvideo);
    }

    /**
     * Posted through the fragment handler so the reset runs later on that handler's thread, after
     * any preview set by onDataReady.
     */
    @Override
    public final void onFinish(boolean result) {
        this.fragment.handler.post(new ResetChooseButtonTask(this));
    }
}
