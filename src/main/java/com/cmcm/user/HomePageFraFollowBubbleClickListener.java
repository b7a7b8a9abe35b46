/*
 * Click handler for the follow bubble: it runs the host's follow navigation, dismisses the popup,
 * then posts a click count.
 */
package com.cmcm.user;

import android.view.View;

import com.cm.util.PostALGDataUtil;

public class HomePageFraFollowBubbleClickListener implements View.OnClickListener {
    final HomePageFra homePage;
    public HomePageFraFollowBubbleClickListener(HomePageFra homePage) {
        this.homePage = homePage;
    }

    @Override
    public void onClick(View view) {
        homePage.onClickFollowPop();

        homePage.dismissFollowPopup();
        PostALGDataUtil.postFunctionActive(20); //点击关注气泡后，上报一次点击次数
    }
}
