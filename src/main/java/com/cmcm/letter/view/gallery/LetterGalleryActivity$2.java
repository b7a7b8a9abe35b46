package com.cmcm.letter.view.gallery;

import com.cmcm.letter.view.gallery.view.LetterGestureView;

/**
 * Holds the activity but declares no methods of its own.
 */
final class LetterGalleryActivity$2 implements LetterGestureView.OnCanSwipeListener {
    final LetterGalleryActivity activity;

    LetterGalleryActivity$2(LetterGalleryActivity activity) {
        this.activity = activity;
    }
}
