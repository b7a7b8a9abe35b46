package com.cmcm.user;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.live.royal.R;
import android.view.View;

/**
 * Scroll listener that fades in the title bar, swaps the title icons, and asks for the next page
 * near the end of the list.
 */
final class AnchorActListScrollListener extends RecyclerView.OnScrollListener {
    private int totalItemCount;
    private int visibleItemCount;
    private int firstVisibleItem;
    final AnchorAct activity;
    private int previousTotal = 0;
    private boolean loading = false;

    AnchorActListScrollListener(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    @Override
    public final void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The offset is negated before being mapped to an alpha, so the alpha follows how far the
        // header has scrolled.
        final int computeScrollOffset = -AnchorAct.getListScrollOffset(this.activity);
        this.activity.titleBgImage.setVisibility(View.VISIBLE);
        this.activity.titleBgImage.setAlpha(AnchorAct.scrollOffsetToRatio(computeScrollOffset));

        // At full alpha the title bar switches to dark icons, and at 0.3 or below it switches to
        // white ones. Between the two values the icons stay as they were, so they do not flicker.
        if (AnchorAct.scrollOffsetToRatio(computeScrollOffset) >= 1.0f) {
            this.activity.shareButton.setImageResource(R.drawable.icon_share_black);
            this.activity.backButton.setImageResource(R.drawable.new_anchor_back_black);
            this.activity.menuButton.setImageResource(R.drawable.icon_menu_more_new);
            boolean b = false;
            // The first argument of setTitleStyle is true only when the account info, its
            // optionalRight and that right's validity check all pass.
            if (this.activity.accountInfo != null && this.activity.accountInfo.optionalRight != null && this.activity.accountInfo.optionalRight.isFlashNameEnabled()) {
                b = true;
            }
            this.activity.nameLayout.setAnimatorState(b, (int)(0xFFFFFFFF<<24));
        }
        else if (AnchorAct.scrollOffsetToRatio(computeScrollOffset) <= 0.3f) {
            this.activity.shareButton.setImageResource(R.drawable.share_icon_peraonal_page_share_button);
            this.activity.backButton.setImageResource(R.drawable.new_anchor_back_white);
            this.activity.menuButton.setImageResource(R.drawable.icon_detail_title_bar_menu2);
            boolean b2 = false;
            if (this.activity.accountInfo != null && this.activity.accountInfo.optionalRight != null && this.activity.accountInfo.optionalRight.isFlashNameEnabled()) {
                b2 = true;
            }
            this.activity.nameLayout.setAnimatorState(b2, -1);
        }

        //更新到底部逻辑
        visibleItemCount = recyclerView.getChildCount();
        totalItemCount =
                ((LinearLayoutManager)recyclerView.getLayoutManager()).getItemCount();
        firstVisibleItem = ((LinearLayoutManager)recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();

        new StringBuilder("firstVisibleItem: ").append(firstVisibleItem);
        new StringBuilder("totalPageCount:").append(totalItemCount);
        new StringBuilder("visibleItemCount:").append(visibleItemCount);
        // While loading, a later rise in the item count means the page has arrived. That releases
        // the latch and records the new total.
        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // The next load fires once the last visible item reaches the end. For example, with 20
        // items, 5 children and first visible 15, 20 - 5 <= 15.
        if (!loading && totalItemCount - visibleItemCount
                <= firstVisibleItem) {
            // The latch is set even when the activity is finishing or hasMore is false, so no more
            // loads start until the item count grows.
            loading = true;
            if (!this.activity.isFinishing() && !this.activity.isDestroyed() && this.activity.hasMore) {
                // refresh the last card of the list
                final Runnable runnable = new Runnable() {
                    @Override
                    public final void run() {
                        activity.onPull();
                        activity.adapter.lastCardOffset = 0;
                        activity.adapter.notifyItemChanged(activity.adapter.getItemCount() - 1);
                    }
                };
                // The adapter must not be notified during a layout pass, so in that case the
                // refresh is posted to the main handler.
                if (this.activity.recyclerView.isComputingLayout()) {
                    this.activity.mainHandler.post(runnable);
                }
                else {
                    runnable.run();
                }
            }
        }
        if (this.activity.levelRatingManager != null) {
            this.activity.levelRatingManager.onListScrolled(recyclerView, firstVisibleItem);
        }
    }
}
