/*
 * Handles the game topic query's asynchronous result by posting the work to the given Handler.
 * There it marks query slot 3 finished, stores group 8 through storeGameTopicCards, and lets the
 * manager merge if no query is still outstanding.
 */
package com.cmcm.search.manager;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

public final class SearchDataManagerGameTopicCallback implements AsyncActionCallback {
    final SearchDataManager manager;
    final Handler handler;

    public SearchDataManagerGameTopicCallback(SearchDataManager searchDataManager, Handler handler) {
        this.manager = searchDataManager;
        this.handler = handler;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        // With a null handler the result is dropped and slot 3 stays false, so the manager never
        // merges that round.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SearchDataManagerGameTopicCallback.this.manager.queryStatus[3] = true;
                    SearchDataManager.storeGameTopicCards(SearchDataManagerGameTopicCallback.this.manager, i, obj);
                    SearchDataManager.mergeIfAllQueriesFinished(SearchDataManagerGameTopicCallback.this.manager);
                }
            });
        }
    }
}
