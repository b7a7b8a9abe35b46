package com.cmcm.user;

import android.graphics.Bitmap;

import com.cm.util.PostALGDataUtil;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;

final class VideoShortFraVideoSelectListener implements AbsRecyclerViewAdapter.VideoAdapterListener {
    final /* synthetic */ VideoShortFra fragment;

    VideoShortFraVideoSelectListener(VideoShortFra videoShortFra) {
        this.fragment = videoShortFra;
    }

    @Override
    public final void onVideoSelected(VideoDataInfo videoDataInfo, Bitmap bitmap, int i) {
        // A null item is ignored; otherwise the clicked video becomes the fragment's current video
        // and the click is recorded.
        if (videoDataInfo != null) {
            this.fragment.videoId = videoDataInfo.vid;
            // The item is flagged before the swipe record is built from it.
            videoDataInfo.hasFlagAd = true;
            byte sourceType = PostALGDataUtil.resolveItemType(videoDataInfo, (byte) 0);
            this.fragment.dataUtil.addSwipeData("VideoShortFra", 7, videoDataInfo.vid, videoDataInfo.userId, PostALGDataUtil.computeCardPosition("22", i), (byte) 2, (short) 0, "", sourceType, (byte) 2);
        }
    }
}
