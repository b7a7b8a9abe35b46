/*
 * Handles a check-in status reply by chaining a second request for the exp list, then reports both
 * to the listener in one call. On code 1 with a StatusBO it sends CheckInMessage.ExpMsg. The reply
 * text goes through CheckInPresenter's parser, and the listener gets the summary together with the
 * seven-entry list. Any failure along the chain reports two nulls. Result codes other than 1 and 2
 * produce no listener call.
 */
package com.cmcm.user.checkin.presenter;

import android.util.SparseArray;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.user.checkin.model.CheckInMessage;
import com.cmcm.user.checkin.presenter.bo.StatusBO;
import com.ralviria.recordlib.service.util.LogHelper;

public final class CheckInPresenterStatusCallback implements AsyncActionCallback {
    final CheckInPresenter presenter;
    final CheckInPresenter.OnCheckInListener listener;

    public CheckInPresenterStatusCallback(CheckInPresenter presenter, CheckInPresenter.OnCheckInListener listener) {
        this.presenter = presenter;
        this.listener = listener;
    }

    @Override
    public final void onResult(int resultCode, Object resultObj) {
        if (resultCode == 1) {
            if (resultObj != null && (resultObj instanceof StatusBO)) {
                final StatusBO summary = (StatusBO) resultObj;

                // Keeps the summary from the status reply so it can be reported together with the
                // exp list once that list arrives.
                AsyncActionCallback expCallback = new AsyncActionCallback() {
                    @Override
                    public void onResult(int resultCode, Object resultObj) {

                        if (resultCode == 1) {
                            // parseExpValueArray returns null for malformed lists, so a bad list
                            // fails this check and the listener gets two nulls.
                            if (resultObj != null && (resultObj instanceof SparseArray)) {
                                SparseArray<String> values = (SparseArray<String>) resultObj;
                                listener.onCheckInData(summary,values);
                            } else {
                                listener.onCheckInData(null, null);
                            }
                        } else if (resultCode == 2) {
                            listener.onCheckInData(null, null);
                        }

                    }
                };

                // On success, the reply object is treated as the raw response text and parsed into
                // the day-to-exp map before being passed on.
                AsyncActionCallback processedCallback = new AsyncActionCallback() {
                    @Override
                    public void onResult(int resultCode, Object resultObj) {
                        if (resultCode == 1) {
                            expCallback.onResult(1, CheckInPresenter.parseExpValueArray((String) resultObj));
                        } else if (resultCode == 2) {
                            expCallback.onResult(2, null);
                            LogHelper.d("CheckInPresenter", "getExpValues result = " + resultCode + ", objParam = " + resultObj);

                        }
                    }
                };

                CheckInMessage.ExpMsg expMsg = new CheckInMessage.ExpMsg(processedCallback);
                HttpManager.getInstance();
                HttpManager.send(expMsg);
                // Code 3 matches neither branch in expCallback, so this call reaches no listener.
                // The listener is only called when the exp request finishes.
                expCallback.onResult(3, null);

                return;
            }

            // Code 1 without a StatusBO is reported the same way as a failure.
            listener.onCheckInData(null, null);
            return;
        }
        if (resultCode == 2) {
            listener.onCheckInData(null, null);
        }
    }

}
