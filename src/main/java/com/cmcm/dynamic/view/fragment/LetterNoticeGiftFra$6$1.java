package com.cmcm.dynamic.view.fragment;

import com.cm.common.common.AsyncActionCallback;

/**
 * Captures sender name and uid at creation time, because the fragment fields change when another
 * gift is chosen.
 */
final class LetterNoticeGiftFra$6$1 implements AsyncActionCallback {
	final LetterNoticeGiftFra$6 outer;
    String senderUid;
    String senderName;

	LetterNoticeGiftFra$6$1(LetterNoticeGiftFra$6 outer) {
		this.outer = outer;
		this.senderName = this.outer.fragment.senderName;
        this.senderUid = this.outer.fragment.senderUid;
	}

	@Override
	public final void onResult(int code, Object result) {
		// Moves the result to the UI thread before touching views.
		this.outer.fragment.mainHandler.post(new LetterNoticeGiftFra$6$1$1(this, code));
	}
}
