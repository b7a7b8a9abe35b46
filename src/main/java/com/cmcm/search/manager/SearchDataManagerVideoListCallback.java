/*
 * Handles the video list query's asynchronous result by posting the work to the given Handler.
 * There it marks query slot 1 finished, stores groups 4 to 6 through storeVideoListCards, and lets
 * the manager merge if every query has reported.
 */
package com.cmcm.search.manager;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

public final class SearchDataManagerVideoListCallback implements AsyncActionCallback {
    final SearchDataManager manager;
    final Handler handler;

    public SearchDataManagerVideoListCallback(SearchDataManager searchDataManager, Handler handler) {
        this.manager = searchDataManager;
        this.handler = handler;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        // Posting means the manager's flags and groups are changed on the Handler's looper thread,
        // not on the thread that delivered the result.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SearchDataManagerVideoListCallback.this.manager.queryStatus[1] = true;
                    SearchDataManager.storeVideoListCards(SearchDataManagerVideoListCallback.this.manager, i, obj);
                    SearchDataManager.mergeIfAllQueriesFinished(SearchDataManagerVideoListCallback.this.manager);
                }
            });
        }
    }
}
