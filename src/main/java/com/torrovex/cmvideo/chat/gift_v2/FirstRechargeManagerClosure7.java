/*
 * Runnable that hides the guide view and removes it from the given group. Unlike the close
 * handler, it neither notifies the listener nor reports anything.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.view.View;
import android.view.ViewGroup;

/**
 * 删除引导送礼
 */
public final class FirstRechargeManagerClosure7 implements Runnable {
    final FirstRechargeManager manager;
    final View guideView;
    final ViewGroup group;

    public FirstRechargeManagerClosure7(FirstRechargeManager manager, View guideView, ViewGroup group) {
        this.manager = manager;
        this.guideView = guideView;
        this.group = group;
    }

    @Override
    public void run() {
        guideView.setVisibility(View.GONE);
        group.removeView(guideView);
    }
}
