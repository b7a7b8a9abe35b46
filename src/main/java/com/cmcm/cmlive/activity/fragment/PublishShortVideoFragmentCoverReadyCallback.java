package com.cmcm.cmlive.activity.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.cmcm.shortvideo.ShortVideoGenerateManager;

import java.util.ArrayList;
import java.util.List;

final class PublishShortVideoFragmentCoverReadyCallback implements ShortVideoGenerateManager.CoverCallback {
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentCoverReadyCallback(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onCoverReady(List<String> coverPaths, List<Bitmap> coverBitmaps) {
        String.format("onCallback: ", new Object[0]);
        new StringBuilder("onCallback ").append(coverPaths);
        // Null bitmaps or a recycled first bitmap send the callback down the decode-from-paths
        // branch. An empty non-null list throws here, because get(0) runs before any size check.
        if (coverBitmaps == null || coverBitmaps.get(0).isRecycled()) {
            if (coverBitmaps == null) {
                coverBitmaps = new ArrayList<>();
            }
            if (coverPaths != null && !coverPaths.isEmpty()) {
                for (int i = 0; i < coverPaths.size(); i++) {
                    Bitmap decoded = BitmapFactory.decodeFile(coverPaths.get(i));
                    if (decoded != null) {
                        coverBitmaps.add(decoded);
                    }
                }
            }
            // playCoverFrames runs only when at least one path decoded. The decoded bitmaps stay in
            // this local list and are not shown anywhere. Only the paths are handed on.
            if (coverBitmaps.size() > 0) {
                PublishShortVideoFragment.playCoverFrames(this.fragment, coverPaths);
            }
        } else if (!coverBitmaps.get(0).isRecycled()) {
            String.format("onCallback: != null", new Object[0]);
            this.fragment.dismissLoadingDialog();
            ViewGroup.LayoutParams params1 = this.fragment.coverView.getLayoutParams();
            Bitmap coverBmp = coverBitmaps.get(0);
            // A landscape cover scales width up and height down by 4/3. For example, 300x300
            // becomes 400x225. The round border gets the same change so both frames keep matching.
            if (coverBmp.getWidth() > coverBmp.getHeight()) {
                // Landscape cover: stretch the frame to 4:3
                params1.width = (int) (1.3333334f * ((float) params1.width));
                params1.height = (int) (((float) params1.height) / 1.3333334f);
                this.fragment.roundBorderView.getLayoutParams().width = (int) (1.3333334f * ((float) this.fragment.roundBorderView.getLayoutParams().width));
                this.fragment.roundBorderView.getLayoutParams().height = (int) (((float) this.fragment.roundBorderView.getLayoutParams().height) / 1.3333334f);
            } else if (coverBmp.getWidth() == coverBmp.getHeight()) {
                // A square cover sets height equal to the current width on both the cover and the
                // border views. A portrait cover leaves both sizes unchanged.
                int size = params1.width;
                params1.height = size;
                this.fragment.roundBorderView.getLayoutParams().height = size;
                this.fragment.roundBorderView.getLayoutParams().width = size;
            }
            this.fragment.coverView.setLayoutParams(params1);
            // Without a cover, animation paths take priority over the callback paths only when
            // that list is non-empty. The same list goes to playCoverFrames and to the upload task, so
            // the two stay in step.
            if (!this.fragment.hasCover) {
                List<String> list = coverPaths;
                if (this.fragment.getMediaEditHelper().getCoverAnimationPaths().size() != 0) {
                    list = this.fragment.getMediaEditHelper().getCoverAnimationPaths();
                }
                PublishShortVideoFragment.playCoverFrames(this.fragment, list);
                this.fragment.generateTask.uploadBitmap.paths = list;
            } else {
                PublishShortVideoFragment.playCoverFrames(this.fragment, this.fragment.getMediaEditHelper().getCoverAnimationPaths());
                this.fragment.generateTask.uploadBitmap.paths = this.fragment.getMediaEditHelper().getCoverAnimationPaths();
            }
            PublishShortVideoFragment.showEditButton(this.fragment);
        }
    }
}
