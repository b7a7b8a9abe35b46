/*
 * Reacts to scroll-state changes of the fragment's feed list. When the list comes to rest with its
 * last item showing, it asks for more data, either through the fragment's data presenter or
 * through the fragment's loadMore helper, depending on hasNext. On the same idle event it scans
 * the attached children from the first visible position and starts playback in the first fully
 * visible video card. It also counts plays of some short-video cards in the fragment's reportMap.
 * Every state change ends by setting pendingReport and calling scheduleReport with whether the
 * list is idle.
 */
package com.cmcm.user;

import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cm.common.util.NetworkUtil;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.InsVideoCard;
import com.cmcm.homepage.view.card.ShortVideoCard;

/**
 * Holds the owning fragment and reads and writes its fields directly, so it shares the fragment's
 * paging flags, adapter and report map.
 */
final class VideoFollowFra$5 extends RecyclerView.OnScrollListener {
    final VideoFollowFra fragment;

    VideoFollowFra$5(VideoFollowFra fra) {
        super();
        this.fragment = fra;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int i) {
        super.onScrollStateChanged(recyclerView, i);
        // The raw scroll state is stored before any branch, so the fragment sees every change,
        // idle or not.
        this.fragment.listPosition = i;
        int findLastVisibleItemPosition;
        // State 0 is RecyclerView's idle state, so loading and autoplay run only once scrolling
        // has stopped.
        if (i == 0) {
            findLastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            int itemCount = recyclerView.getLayoutManager().getItemCount();
            // True only when the last adapter item is on screen; with 20 items,
            // findLastVisibleItemPosition must return 19.
            if (findLastVisibleItemPosition == itemCount - 1) {
                new StringBuilder("VideoFollowFra :: onScrollStateChanged() params: isLiveHasNext = [").append(this.fragment.hasNext).append("] isQuerying = [").append(this.fragment.isQuerying).append("]");
                if (this.fragment.hasNext) {
                    // The adapter's followState is reset and the list redrawn before fetching, in
                    // both branches.
                    this.fragment.adapter.followState = 0;
                    this.fragment.adapter.notifyDataSetChanged();
                    VideoFollowFra fra = this.fragment;
                    int page = HomePageDataMgr.getInstance().getConfigVersion("10");
                    // isQuerying blocks a second query while one is in flight; it is set here and
                    // never cleared in this listener.
                    if (!fra.isQuerying) {
                        fra.isQuerying = true;
                        fra.dataPresenter.queryData(fra.userId, page, 1);
                    }
                } else {
                    this.fragment.adapter.followState = 0;
                    this.fragment.adapter.notifyDataSetChanged();
                    VideoFollowFra.loadMore(this.fragment);
                }
            }
            // The variable is reused for the first visible position; on an empty list this is -1,
            // so the loop condition fails at once.
            findLastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
            Rect rect = new Rect();
            recyclerView.getGlobalVisibleRect(rect);
            int childCount = recyclerView.getChildCount();
            // Child index i2 maps to adapter position first + i2; the walk stops at the last item
            // or the last attached child.
            for (int i2 = 0; i2 + findLastVisibleItemPosition >= 0 && i2 + findLastVisibleItemPosition < itemCount && i2 < childCount; i2++) {
                int position = i2 + findLastVisibleItemPosition;
                View childAt = recyclerView.getChildAt(i2);
                if (childAt != null) {
                    int top = childAt.getTop();
                    int bottom = childAt.getBottom();
                    // only a child lying fully inside the visible area starts playback
                    if (top >= 0 && top <= rect.height() && bottom > 0 && bottom <= rect.height()) {
                        RecyclerView.ViewHolder findViewHolderForLayoutPosition = this.fragment.recyclerView.findViewHolderForLayoutPosition(position);
                        // Autoplay happens only when NetworkUtil reports network type 1; otherwise
                        // the loop moves on to the next child.
                        if (NetworkUtil.getNetworkType(this.fragment.getActivity()) == 1) {
                            if (findViewHolderForLayoutPosition instanceof InsVideoCard.InsVideoCardHolder || (findViewHolderForLayoutPosition instanceof ShortVideoCard.ShortVideoCardHolder)) {
                                // The card is read from the home-page card list by the same
                                // position, so that list must line up index for index with the
                                // adapter.
                                CardDataBO cardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "10").get(position);
                                if (findViewHolderForLayoutPosition instanceof InsVideoCard.InsVideoCardHolder) {
                                    InsVideoCard.InsVideoCardHolder insVideoCardHolder = (InsVideoCard.InsVideoCardHolder) findViewHolderForLayoutPosition;
                                    this.fragment.playVideoInto(insVideoCardHolder.insVideoParent, insVideoCardHolder.videoResumeImg, insVideoCardHolder.progressVideoLoad, ((FeedBO) cardDataBO.data).videoSource);
                                    // Each branch that plays a video breaks out, so at most one
                                    // card starts per idle event.
                                    break;
                                }
                                ShortVideoCard.ShortVideoCardHolder shortVideoCardHolder = (ShortVideoCard.ShortVideoCardHolder) findViewHolderForLayoutPosition;
                                this.fragment.playVideoInto(shortVideoCardHolder.videoParent, shortVideoCardHolder.videoResume, shortVideoCardHolder.progressBar, ((FeedBO) cardDataBO.data).videoSource);
                                // Counting applies only to short-video cards whose data is
                                // non-null and whose index is 4.
                                if (!(cardDataBO.data == null || cardDataBO.index != 4)) {
                                    String str = ((FeedBO) cardDataBO.data).replayVid;
                                    // Counts are kept per replayVid: the first play stores 1, and
                                    // a later one raises 1 to 2.
                                    if (this.fragment.reportMap.containsKey(str)) {
                                        int intValue = ((Integer) this.fragment.reportMap.get(str)).intValue();
                                        this.fragment.reportMap.put(str, intValue + 1);
                                        break;
                                    } else {
                                        this.fragment.reportMap.put(str, 1);
                                    }
                                }
                                break;
                            }
                        }
                    }
                }
            }
            // The idle state passes true to scheduleReport and any other state passes false, with
            // pendingReport set to match.
            this.fragment.pendingReport = true;
            this.fragment.scheduleReport(true);
            return;
        }
        this.fragment.pendingReport = false;
        this.fragment.scheduleReport(false);
    }

    @Override
    public final void onScrolled(RecyclerView recyclerView, int i, int i2) {
        super.onScrolled(recyclerView, i, i2);
    }
}
