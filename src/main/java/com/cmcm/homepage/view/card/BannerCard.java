/*
 * Builds and binds a full-width, auto-playing banner row in a home page card list, and reports
 * banner switches and clicks. createViewHolder has to run before bindViewHolder. It turns the tab
 * type string into the numeric bannerType kept on the card, inflates the banner layout and tags
 * the view with this card. bindViewHolder finds the CardDataBO at the given position in
 * HomePageDataMgr's HOME_PAGE list for the tab and adjusts span and visibility. It then gives the
 * BannerData to the RecyclerViewBanner and attaches listeners that read bannerType when they fire.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.livesdk.R;
import com.cmcm.report.AppActivityReport;
import com.cmcm.widget.banner.RecyclerViewBanner;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;

public class BannerCard extends BaseCard {

    /**
     * Given to the banner on every bind, so whatever is set here before bindViewHolder runs is
     * what the banner gets, null included.
     */
    public RecyclerViewBanner.BannerShowListener bannerShowListener;
    private Context context;
    /**
     * banner的类型，record report使用
     */
    private int bannerType;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(
            ViewGroup parent, Context context, String tabType) {

        // Maps the tab type to the bannerType code used in reports. Tabs "26" and "108" share code
        // 4, and "1", null and any unlisted tab all fall to 1. For example, "game_video0" gives 7
        // and "71" gives 12. Each createViewHolder call on this instance overwrites the field.
        if (TextUtils.equals(tabType, "1")) {
            bannerType = 1;
        } else if (TextUtils.equals(tabType, "25")) {
            bannerType = 3;
        } else if (TextUtils.equals(tabType, "26") || TextUtils.equals(tabType, "108")) {
            bannerType = 4;
        } else if (TextUtils.equals(tabType, "27")) {
            bannerType = 5;
        } else if (TextUtils.equals(tabType, "31")) {
            bannerType = 6;
        } else if (TextUtils.equals(tabType, "game_video0")) {
            bannerType = 7;
        } else if (TextUtils.equals(tabType, "22")) {
            bannerType = 8;
        } else if (TextUtils.equals(tabType, "42")) {
            bannerType = 9;
        } else if (TextUtils.equals(tabType, "9")) {
            bannerType = 10;
        } else if (TextUtils.equals(tabType, "71")) {
            bannerType = 12;
        } else {
            bannerType = 1;
        }

        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.layout_banner_view, parent, false);
        // Stores this card on the view under R.id.card_id, where CardFactory.getCard and
        // CardFactoryImpl.getCard find it and return it instead of making a new card.
        itemView.setTag(R.id.card_id, this);
        return new BannerCardHolder(itemView);
    }

    @Override
    public final View createItemView(int position, View convertView, String tabType, final Context context) {
        // Always returns null, so this card's view has to come from createViewHolder.
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position,
                                     Context context, final String tabType) {
        if (holder == null || holder.itemView == null || context == null) {
            return;
        }
        int dataSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabType).size();
        // Only positions 0 to size-1 of the tab's HOME_PAGE list are bound. With 3 cards, position
        // 3 returns, and an empty list rejects every position because 0 > -1.
        if (position < 0 || position > dataSize - 1) {
            return;
        }
        // Under a StaggeredGridLayoutManager the banner spans all columns. For bannerType 8 with
        // no network it collapses to height 0 and GONE. A later bind with network finds height 0
        // and restores WRAP_CONTENT and VISIBLE, which is why the restore checks for height 0.
        if (holder.itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) holder.itemView.getLayoutParams();
            layoutParams.setFullSpan(true);

            if (ApplicationDelegate.getInstance().isNoNetwork(context) && bannerType == 8) {
                layoutParams.height = 0;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.GONE);
            } else if (layoutParams.height == 0) {
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                holder.itemView.setLayoutParams(layoutParams);
                holder.itemView.setVisibility(View.VISIBLE);
            }
        } else if (holder.itemView.getLayoutParams() == null) {
            if (TextUtils.equals(tabType, "22")) {
                StaggeredGridLayoutManager.LayoutParams params =
                        new StaggeredGridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setFullSpan(true);
                if (ApplicationDelegate.getInstance().isNoNetwork(context) && bannerType == 8) {
                    params.height = 0;
                    holder.itemView.setVisibility(View.GONE);
                }
                holder.itemView.setLayoutParams(params);
            }
        }

        RecyclerViewBanner banner = ((BannerCardHolder) holder).banner;
        banner.setBannerShowListener(bannerShowListener);
        // The element is cast to CardDataBO, so any other element type in this list would throw.
        final CardDataBO cardDataBO = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tabType).get(position);
        // Non-banner data ends the bind here and skips the index-1062 report below, though the
        // show listener is already set.
        if (cardDataBO == null || cardDataBO.data == null || !(cardDataBO.data instanceof BannerData)) {
            return;
        }

        final BannerData bannerData = (BannerData) cardDataBO.data;
        // A null or empty item list skips setBannerData and the listeners, leaving whatever the
        // banner held before, and goes straight to the report below.
        if (bannerData.data != null && bannerData.data.size() > 0) {
            banner.setAutoPlaying(true);
            banner.setBannerData(bannerData);
            // Fires when the banner moves to another item. It stamps the item with the current
            // bannerType and reports it with 1, where a click reports with 2.
            banner.setBannerSwitchListener(new RecyclerViewBanner.BannerSwitchListener() {
                @Override
                public void onBannerSwitch(int index) {
                    BannerItemData data = bannerData.data.get(index);
                    if (data == null) {
                        return;
                    }

                    data.bannertype = bannerType;
                    AppActivityReport.reportBanner(data, 1);
                }
            });

            banner.setBannerClickListener(new RecyclerViewBanner.BannerClickListener() {
                @Override
                public void onBannerClick(int index) {
                    // Read when the click happens, so it reflects the card's index at that moment
                    // rather than at bind.
                    int scenes = cardDataBO.index;
                    BannerItemData data = bannerData.data.get(index);
                    if (data == null) {
                        return;
                    }

                    if (data != null) {
                        data.bannertype = bannerType;
                        AppActivityReport.reportBanner(data, 2);
                    }

                    // Turns bannerType into an event code, and the first match wins. The scenes
                    // test runs only when bannerType is none of 10, 1, 8, 6, 7, 5, 3, 4 or 11. For
                    // example, bannerType 12 on a card with index 1062 reports 101, not 11, and
                    // bannerType 9 reports no event.
                    if (bannerType == 10) {
                        RecyclerViewBanner.reportBannerEvent(104, 2, data.id);
                    } else if (bannerType == 1) {
                        RecyclerViewBanner.reportBannerEvent(100, 2, data.id);
                    } else if (bannerType == 8) {
                        RecyclerViewBanner.reportBannerEvent(1, 2, data.id);
                    } else if (bannerType == 6) {
                        RecyclerViewBanner.reportBannerEvent(2, 2, data.id);
                    } else if (bannerType == 7) {
                        RecyclerViewBanner.reportBannerEvent(3, 2, data.id);
                    } else if (bannerType == 5) {
                        RecyclerViewBanner.reportBannerEvent(4, 2, data.id);
                    } else if (bannerType == 3) {
                        RecyclerViewBanner.reportBannerEvent(5, 2, data.id);
                    } else if (bannerType == 4) {
                        RecyclerViewBanner.reportBannerEvent(6, 2, data.id);
                    } else if (bannerType == 11) {
                        RecyclerViewBanner.reportBannerEvent(8, 2, data.id);
                    } else if (scenes == 1062) {
                        RecyclerViewBanner.reportBannerEvent(101, 2, data.id);
                    } else if (bannerType == 12) {
                        RecyclerViewBanner.reportBannerEvent(11, 2, data.id);
                    }
                }
            });
        }

        // Runs on every bind of a card with index 1062, even when the banner list is empty,
        // reporting code 101 with 1 and an empty id.
        if (cardDataBO.index == 1062) {
            RecyclerViewBanner.reportBannerEvent(101, 1, "");
        }
    }

    /**
     * Holds the RecyclerViewBanner found under R.id.rv_banner so each bind avoids a view lookup.
     * setPlaying passes straight to it.
     */
    public static class BannerCardHolder extends RecyclerView.ViewHolder {
        public RecyclerViewBanner banner;

        public BannerCardHolder(View v) {
            super(v);
            banner = (RecyclerViewBanner) v.findViewById(R.id.rv_banner);
        }

        public final void setPlaying(boolean playing) {
            this.banner.setPlaying(playing);
        }
    }
}
