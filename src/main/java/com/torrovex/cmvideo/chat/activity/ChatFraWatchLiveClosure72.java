/*
 * Scroll listener that reacts when the user starts dragging the list. It inflates a tip bubble in
 * the fragment's root layout, placed from the first-recharge entry view. The tip gets a click
 * listener and a task delayed by 5 seconds, both built from FirstRechargeManager closures given
 * the tip and the root. tipsEnabled is then cleared both in memory and in saved config.
 */
package com.torrovex.cmvideo.chat.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManager;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManagerClosure6;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeManagerClosure7;
import com.torrovex.cmvideo.chat.gift_v2.FirstRechargeReport;

final class ChatFraWatchLiveClosure72 extends RecyclerView.OnScrollListener
{
    final ChatFraWatchLive fragment;

    ChatFraWatchLiveClosure72(final ChatFraWatchLive fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int n) {
        super.onScrollStateChanged(recyclerView, n);
        // State 1 is RecyclerView.SCROLL_STATE_DRAGGING, so idle and settling changes are ignored.
        if (n == 1 && fragment.firstRechargeManager != null) {
            final FirstRechargeManager gs = fragment.firstRechargeManager;
            final ViewGroup viewGroup = (ViewGroup)fragment.rootView;
            // The tip points at the first-recharge entry (type 113).
            final View anchor = gs.entryManager != null && gs.entryManager.findEntry(113) != null ? gs.entryManager.findEntry(113).view : null;
            if (gs.tipsEnabled && anchor != null) {
                final ViewStub viewStub = (ViewStub)viewGroup.findViewById(R.id.viewstub_firstcharge_tip);
                // ViewStub.inflate removes the stub from the hierarchy. A later lookup therefore
                // returns null, and this block can run at most once per layout.
                if (viewStub != null) {
                    final View inflate = viewStub.inflate();
                    FrameLayout.LayoutParams layoutParams;
                    // Missing layout params fall back to new wrap-content (-2, -2) params.
                    if ((layoutParams = (FrameLayout.LayoutParams)inflate.getLayoutParams()) == null) {
                        layoutParams = new FrameLayout.LayoutParams(-2, -2);
                    }
                    // The left margin matches the anchor's left edge, with a top margin of 50dp
                    // and a right margin of 14dp.
                    layoutParams.setMargins(anchor.getLeft(), DimenUtils.dpToPx(50.0f), DimenUtils.dpToPx(14.0f), 0);
                    ((TextView)inflate.findViewById(R.id.tv_tips)).setMaxWidth(DimenUtils.getScreenWidth() - DimenUtils.dpToPx(64.0f));
                    inflate.setVisibility(View.VISIBLE);
                    inflate.setOnClickListener(new FirstRechargeManagerClosure6(gs, inflate, viewGroup));
                    gs.handler.postDelayed(new FirstRechargeManagerClosure7(gs, inflate, viewGroup), 5000L);
                    gs.tipsEnabled = false;
                    ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveBoolean("firstcharge_tips_show", false);
                    FirstRechargeReport.reportBubbleAction(gs.liveId, 1);
                }
            }
        }
    }
}
