/*
 * Image-load callback for the dialog's avatar. A usable bitmap is shrunk, blurred and shown in
 * avatarBgView. An unusable bitmap or a failed load falls back to access$5200, which loads the
 * default avatar instead.
 */
package com.cmcm.user.dialog;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.BitmapUtils;
import com.cmcm.live.utils.Blur;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

public final class PaidLiveBroadcastDialogClosure implements ImageUtils.LoadImageCallback {
    final PaidLiveBroadcastDialog dialog;

    public PaidLiveBroadcastDialogClosure(PaidLiveBroadcastDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap bitmap) {
        // A null, recycled or zero-sized bitmap counts as unusable and triggers the fallback.
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            PaidLiveBroadcastDialog.access$5200(this.dialog);
            return;
        }
        // Shrinks each side to a quarter before the radius-8 blur. For example, 400×400 becomes
        // 100×100, so the blur works on 1/16 of the pixels.
        Bitmap compressImage = BitmapUtils.scale(bitmap, 0.25f, 0.25f);
        compressImage = Blur.blur(compressImage, 8);
        this.dialog.avatarBgView.setImageBitmap(compressImage);
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {
        String tag = PaidLiveBroadcastDialog.TAG;
        new StringBuilder("onLoadingFailed, uri: ").append(imageUri).append(", failReason: ").append(failReason);
        // A failed load takes the same fallback as an unusable bitmap.
        PaidLiveBroadcastDialog.access$5200(this.dialog);
    }
}
