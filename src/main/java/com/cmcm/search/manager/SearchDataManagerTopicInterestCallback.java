/*
 * Handles the topic interest query's asynchronous result by posting the work to the given Handler.
 * There it marks query slot 2 finished, stores group 7 and the interest cards through
 * storeTopicInterestCards, and lets the manager merge if every query has reported.
 */
package com.cmcm.search.manager;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

public final class SearchDataManagerTopicInterestCallback implements AsyncActionCallback {
    final SearchDataManager manager;
    final Handler handler;

    public SearchDataManagerTopicInterestCallback(SearchDataManager searchDataManager, Handler handler) {
        this.manager = searchDataManager;
        this.handler = handler;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The flag comes first so that the completion check that follows counts this
                    // query as done, even when parsing stores nothing.
                    SearchDataManagerTopicInterestCallback.this.manager.queryStatus[2] = true;
                    SearchDataManager.storeTopicInterestCards(SearchDataManagerTopicInterestCallback.this.manager, i, obj);
                    SearchDataManager.mergeIfAllQueriesFinished(SearchDataManagerTopicInterestCallback.this.manager);
                }
            });
        }
    }
}
