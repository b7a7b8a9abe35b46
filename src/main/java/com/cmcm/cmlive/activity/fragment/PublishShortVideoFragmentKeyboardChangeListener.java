package com.cmcm.cmlive.activity.fragment;

import android.view.View;

import com.cmcm.view.SoftKeyBoardListener;

final class PublishShortVideoFragmentKeyboardChangeListener implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    final PublishShortVideoFragment fragment;

    PublishShortVideoFragmentKeyboardChangeListener(PublishShortVideoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onKeyboardShown(int height) {
        // The tag input layout follows the keyboard. It shows when the keyboard opens. On hide it
        // becomes INVISIBLE, which keeps its layout space, and the tag panel closes.
        this.fragment.tagInputLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onKeyboardHidden() {
        this.fragment.tagInputLayout.setVisibility(View.INVISIBLE);
        this.fragment.hideTagPanel();
    }
}
