/*
 * Handles the topic flow query's asynchronous result by posting the work to the given Handler.
 * There it marks query slot 4 finished, stores group 2 through storeTopicFlowCard, and lets the
 * manager merge if every query has reported.
 */
package com.cmcm.search.manager;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

public final class SearchDataManagerTopicFlowCallback implements AsyncActionCallback {
    final SearchDataManager manager;
    final Handler handler;

    public SearchDataManagerTopicFlowCallback(SearchDataManager searchDataManager, Handler handler) {
        this.manager = searchDataManager;
        this.handler = handler;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        // With a null handler nothing runs and slot 4 stays false, so the listener is never called
        // for that round.
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    SearchDataManagerTopicFlowCallback.this.manager.queryStatus[4] = true;
                    SearchDataManager.storeTopicFlowCard(SearchDataManagerTopicFlowCallback.this.manager, i, obj);
                    SearchDataManager.mergeIfAllQueriesFinished(SearchDataManagerTopicFlowCallback.this.manager);
                }
            });
        }
    }
}
