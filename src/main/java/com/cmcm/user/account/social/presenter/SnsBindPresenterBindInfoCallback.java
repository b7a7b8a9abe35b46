/*
 * Adapts a network result for the bind-list parser. Code 1 sends the reply string to
 * SnsBindPresenter.parseBindInfoReply, which parses without writing the database; any other code
 * reports 2 to the wrapped callback.
 */
package com.cmcm.user.account.social.presenter;

import com.cm.common.common.AsyncActionCallback;

public final class SnsBindPresenterBindInfoCallback implements AsyncActionCallback {
    final SnsBindPresenter presenter;
    final AsyncActionCallback callback;

    public SnsBindPresenterBindInfoCallback(SnsBindPresenter snsBindPresenter, AsyncActionCallback asyncActionCallback) {
        presenter = snsBindPresenter;
        callback = asyncActionCallback;
    }

    @Override
    public final void onResult(int code, Object obj) {
        switch (code) {
            case 1:
                SnsBindPresenter.parseBindInfoReply((String) obj, callback);
                return;
            default:
                callback.onResult(2, null);
                return;
        }
    }
}
