/*
 * Click handler for a guide's close button. It notifies the manager's listener, hides the guide
 * view, detaches it from its parent group and reports the close.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.view.View;
import android.view.ViewGroup;

/**
 * 关闭引导
 */
public class FirstRechargeManagerClosure6 implements View.OnClickListener {
    final FirstRechargeManager manager;
    final View guideView;
    final ViewGroup group;

    public FirstRechargeManagerClosure6(FirstRechargeManager manager, View guideView, ViewGroup group) {
        this.manager = manager;
        this.guideView = guideView;
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        // The listener is optional; the view is still removed and the report still sent without
        // it.
        if (manager.operationListener != null) {
            manager.operationListener.onBannerClose();
        }
        guideView.setVisibility(View.GONE);
        group.removeView(guideView);
        // X 点击
        FirstRechargeReport.reportBubbleAction(manager.liveId, 2);
    }
}
