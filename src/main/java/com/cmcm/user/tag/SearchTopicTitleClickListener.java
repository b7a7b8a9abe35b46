/*
 * Title-bar click listener that only closes the activity's popup if one is open.
 */
package com.cmcm.user.tag;

import android.view.View;

class SearchTopicTitleClickListener implements View.OnClickListener {
    final SearchTopicAct activity;

    SearchTopicTitleClickListener(SearchTopicAct activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if(null != this.activity.popupWindow) {
            this.activity.popupWindow.dismiss();
        }

    }
}
