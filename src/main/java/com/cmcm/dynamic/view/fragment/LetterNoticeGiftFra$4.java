package com.cmcm.dynamic.view.fragment;

import android.view.KeyEvent;
import android.widget.TextView;

final class LetterNoticeGiftFra$4 implements TextView.OnEditorActionListener {
	final LetterNoticeGiftFra fragment;

	LetterNoticeGiftFra$4(LetterNoticeGiftFra fragment) {
		this.fragment = fragment;
	}

	@Override
	public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
		// Action id 4 is EditorInfo.IME_ACTION_SEND; other actions return false so the default
		// handling still applies.
		if (actionId == 4) {
			LetterNoticeGiftFra.sendThanks(this.fragment, this.fragment.mContentEdit.getText().toString().trim());
			this.fragment.onVideoPlayed();
			return true;
		} else {
			return false;
		}
	}
}
