/*
 * Handles the tag list query's asynchronous result by posting the work to the given Handler. There
 * it marks query slot 0 finished, stores group 1 through storeTagListCards, and lets the manager
 * merge if every query has reported.
 */
package com.cmcm.search.manager;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;

public final class SearchDataManagerTagListCallback implements AsyncActionCallback {
    final SearchDataManager manager;
    final Handler handler;

    public SearchDataManagerTagListCallback(SearchDataManager searchDataManager, Handler handler) {
        this.manager = searchDataManager;
        this.handler = handler;
    }

    @Override
    public final void onResult(final int i, final Object obj) {
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    // The flag is set before parsing, so a failed or unusable result still counts
                    // as finished and cannot stall the merge.
                    SearchDataManagerTagListCallback.this.manager.queryStatus[0] = true;
                    SearchDataManager.storeTagListCards(SearchDataManagerTagListCallback.this.manager, i, obj);
                    SearchDataManager.mergeIfAllQueriesFinished(SearchDataManagerTagListCallback.this.manager);
                }
            });
        }
    }
}
