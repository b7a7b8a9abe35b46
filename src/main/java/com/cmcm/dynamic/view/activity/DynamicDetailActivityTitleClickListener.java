/*
 * Handles clicks on the custom title bar by component id. Id 2 collapses the input panel and then
 * goes back. Id 3 closes the screen, but only for an INS_IMAGE feed.
 */
package com.cmcm.dynamic.view.activity;

import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.user.login.view.ui.ActCustomTitleLayout;

final class DynamicDetailActivityTitleClickListener implements ActCustomTitleLayout.OnComponentClicked {
    final DynamicDetailActivity activity;

    DynamicDetailActivityTitleClickListener(DynamicDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onComponentClick(byte componentId) {
        switch (componentId) {
            case (byte) 2:
                // The input panel is collapsed before onBackPressed, so it is already reset when
                // back handling runs.
                activity.bottomLayout.setInputState(0);
                activity.onBackPressed();
                return;
            // For any other feed type nothing happens, and the case falls through into an empty
            // default.
            case (byte) 3:
                if (activity.feedType == FeedBO.FeedType.INS_IMAGE) {
                    activity.onClose();
                }
            default:
        }
    }
}
