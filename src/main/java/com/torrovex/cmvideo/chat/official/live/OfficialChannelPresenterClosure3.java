package com.torrovex.cmvideo.chat.official.live;

import com.cm.common.common.AsyncActionCallback;

/**
 * Callback that holds a presenter and ignores every result.
 */
public final class OfficialChannelPresenterClosure3 implements AsyncActionCallback {
    final OfficialChannelPresenter presenter;

    public OfficialChannelPresenterClosure3(OfficialChannelPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onResult(int resultCode, Object data) {
    }
}
