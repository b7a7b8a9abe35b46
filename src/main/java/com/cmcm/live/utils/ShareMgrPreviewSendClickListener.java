/*
 * Click handler for a share preview's send button. It reads the caption text and builds a
 * BaseShareModule.DirectShareData from it, the video's share URL and the preview image's bitmap.
 * It passes that data to a ShareMgr send method and then dismisses the preview dialog. Both
 * branches require ShareMgr.hasPublishPermission(); without it they only log a line. The dialog is
 * dismissed on every click, whether or not anything was sent.
 */
package com.cmcm.live.utils;

import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.cm.imageloader.AsyncImageView;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.fragment.BaseShareModule;
import com.ralviria.recordlib.service.util.LogHelper;

class ShareMgrPreviewSendClickListener implements View.OnClickListener {
    final ShareMgr shareMgr;
    final boolean isFacebook;
    final EditText captionInput;
    final VideoDataInfo videoInfo;
    final AsyncImageView imageView;

    ShareMgrPreviewSendClickListener(ShareMgr shareMgr1, boolean isFacebook1, EditText captionInput1,
            VideoDataInfo videoInfo1,
            AsyncImageView imageView1) {
        shareMgr = shareMgr1;
        // the passed flag is ignored, so the Twitter path is always taken
        isFacebook = false;
        captionInput = captionInput1;
        videoInfo = videoInfo1;
        imageView = imageView1;
    }

    @Override
    public void onClick(View v) {
        if (isFacebook) {
            if (shareMgr.hasPublishPermission()) {
                String text = captionInput.getText().toString();

                BaseShareModule.DirectShareData shareData = new BaseShareModule.DirectShareData();
                shareData.url = text;
                shareData.title = videoInfo.shareUrl;
                shareData.imagePath = videoInfo.videoCapture;
                // A null or empty capture path is replaced by a fixed image URL, so imagePath is
                // never empty when the Facebook share is sent.
                if (TextUtils.isEmpty(shareData.imagePath)) {
                    shareData.imagePath =
                        "http://cdn.example/share/images/share.jpg";
                }

                // instanceof is false for a null drawable, so without a BitmapDrawable the share
                // data simply carries no bitmap.
                if (imageView.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    shareData.image = drawable.getBitmap();
                }

                ShareMgr.sendFacebookShare(shareMgr, shareData);
            } else {
                LogHelper.d("share", "setupPreViewDialog isFaceBookPublishPermValid = false");
            }
        } else {
            if (shareMgr.hasPublishPermission()) {
                String text = captionInput.getText().toString();

                BaseShareModule.DirectShareData shareData = new BaseShareModule.DirectShareData();
                shareData.url = text;
                shareData.title = videoInfo.shareUrl;
                // Only a BitmapDrawable can supply a Bitmap; any other drawable, or none, leaves
                // shareData.image unset.
                if (imageView.getDrawable() != null
                    && imageView.getDrawable() instanceof BitmapDrawable) {
                    BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
                    shareData.image = drawable.getBitmap();
                }

                // The callback is told of success with code 101, the id ShareSourceConfig pairs
                // with the twitter title. This happens before sendDirectShare runs, so it fires
                // however the send later ends.
                if (shareMgr.shareResultCallback != null) {
                    shareMgr.shareResultCallback.onShareResult(true, 101);
                }

                ShareMgr.sendDirectShare(shareMgr, shareData);
            } else {
                LogHelper.d("share",
                        "setupPreViewDialog isTwitterPublishPermValid = false");
            }
        }

        shareMgr.dismissPreviewDialog();
    }
}
