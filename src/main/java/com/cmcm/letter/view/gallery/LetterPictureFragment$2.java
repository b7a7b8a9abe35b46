package com.cmcm.letter.view.gallery;

import android.graphics.Bitmap;
import android.view.View;

import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;

/**
 * Puts the loaded bitmap into the page's photo view.
 */
final class LetterPictureFragment$2 implements ImageUtils.LoadImageCallback {
    final LetterPictureFragment fragment;

    LetterPictureFragment$2(LetterPictureFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaded(String imageUri, View view, Bitmap bitmap) {
        // This assumes photoView is already bound. That holds because loading starts only after
        // onViewCreated binds it.
        fragment.photoView.setImageBitmap(bitmap);
    }

    @Override
    public final void onLoadFailed(String imageUri, View view, FailReason failReason) {

    }
}
