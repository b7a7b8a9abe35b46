/*
 * Keeps the fragment's goldAmount in step with an edited text field, recomputing it after every
 * text change; the other two callbacks do nothing.
 */
package com.cmcm.cmlive.activity.fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.cmcm.util.UIUtil;

final class UpLivePrepareFragmentClosure2 implements TextWatcher {
    final UpLivePrepareFragment fragment;

    UpLivePrepareFragmentClosure2(UpLivePrepareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Empty text or any non-digit character, for example "1a" or "-5", resets the amount to 0
        // instead of parsing.
        if (TextUtils.isEmpty(s.toString()) || !TextUtils.isDigitsOnly(s.toString())) {
            this.fragment.goldAmount = 0L;
        } else {
            // Only all-digit text reaches this parse.
            this.fragment.goldAmount = UIUtil.Digital.parseLong(s.toString());
        }
    }
}
