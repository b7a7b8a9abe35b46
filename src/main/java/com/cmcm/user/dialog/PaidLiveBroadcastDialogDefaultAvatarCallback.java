/*
 * Blurs the default avatar into the dialog's avatarBgView with the same quarter-scale, radius-8
 * steps as the main avatar callback. It ignores failures and unusable bitmaps, so the fallback
 * ends here and never loops.
 */
package com.cmcm.user.dialog;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

final class PaidLiveBroadcastDialogDefaultAvatarCallback implements ImageUtils.LoadImageCallback {
    final PaidLiveBroadcastDialog dialog;

    PaidLiveBroadcastDialogDefaultAvatarCallback(PaidLiveBroadcastDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap bitmap) {
        // Only a non-null, unrecycled bitmap with positive size is drawn. Otherwise the background
        // is left as it was.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            Bitmap compressImage = BitmapUtils.scale(bitmap, 0.25f, 0.25f);
            compressImage = Blur.blur(compressImage, 8);
            this.dialog.avatarBgView.setImageBitmap(compressImage);
        }
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
    }
}
