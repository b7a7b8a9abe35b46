/*
 * Back-area click listener that finishes the given SearchTopicAct.
 */
package com.cmcm.user.tag;

import android.view.View;

class SearchTopicBackClickListener implements View.OnClickListener {
    final SearchTopicAct activity;

    SearchTopicBackClickListener(SearchTopicAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.finish();
    }
}
