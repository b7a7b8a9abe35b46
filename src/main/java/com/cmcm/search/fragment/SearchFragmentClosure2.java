package com.cmcm.search.fragment;

import android.text.TextUtils;

import com.cmcm.util.LogUtils;
import com.cmcm.view.SoftKeyBoardListener;

/**
 * Listens for the soft keyboard, and acts only while the fragment's encodedKeyword is empty.
 */
final class SearchFragmentClosure2 implements SoftKeyBoardListener.OnSoftKeyBoardChangeListener {
    final SearchFragment fragment;

    SearchFragmentClosure2(SearchFragment searchFragment) {
        this.fragment = searchFragment;
    }

    @Override
    public final void onKeyboardShown(int i) {
        LogUtils.log();
        // Each branch waits 200 ms on delayHandler before acting, so the layout can settle after
        // the keyboard changes.
        if (TextUtils.isEmpty(this.fragment.encodedKeyword)) {
            this.fragment.messageHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // The input may be gone by the time the delayed task runs, so it is checked
                    // for null and for focus it already has.
                    if (SearchFragmentClosure2.this.fragment.searchInput != null && !SearchFragmentClosure2.this.fragment.searchInput.hasFocus()) {
                        SearchFragmentClosure2.this.fragment.searchInput.requestFocus();
                    }
                }
            }, 200);
        }
    }

    @Override
    public final void onKeyboardHidden() {
        LogUtils.log();
        if (TextUtils.isEmpty(this.fragment.encodedKeyword)) {
            this.fragment.messageHandler.postDelayed(new Runnable() {
                @Override
                public final void run() {
                    // Runs the fragment's access$8500 after the keyboard hides; no keyword must be
                    // set when this is scheduled.
                    SearchFragment.access$8500(SearchFragmentClosure2.this.fragment);
                }
            }, 200);
        }
    }
}
