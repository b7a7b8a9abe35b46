package com.cmcm.dynamic.view.fragment;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class LetterNoticeGiftFra$2 implements PullToRefreshBase.OnRefreshListener2<ListView> {
	final LetterNoticeGiftFra fragment;

	LetterNoticeGiftFra$2(LetterNoticeGiftFra fragment) {
		this.fragment = fragment;
	}

	// loads the next page when pulled from the end
	@Override
	public final void b(PullToRefreshBase<ListView> refreshView) {
		this.fragment.loadGifts();
	}

	/**
	 * Pull from start is disabled by the mode, so this stays empty.
	 */
	@Override
	public final void a(PullToRefreshBase<ListView> refreshView) {
	}
}
