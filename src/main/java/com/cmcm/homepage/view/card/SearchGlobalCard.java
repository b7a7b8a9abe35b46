/*
 * Binds a country list for global search. createViewHolder builds a SearchGlobalView from
 * layoutType and layoutStyle, and bindViewHolder takes the card at the position from
 * HomePageDataMgr. When that card's data is a SearchGlobalResult, it replaces the view's adapter
 * countries with the result's countries and refreshes the adapter. No click listener is set here,
 * and the holder carries no fields.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.search.adapter.SearchGlobalAdapter;
import com.cmcm.search.bean.SearchGlobalResult;
import com.cmcm.search.view.SearchGlobalView;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.live.royal.R;

import java.util.ArrayList;

public class SearchGlobalCard extends BaseCard {
    SearchGlobalCard() {}

    @Override
    public final View createItemView(int position, View convertView, String pageType, Context context) {
        return null;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String pageType) {
        View view = new SearchGlobalView(context, layoutType, layoutStyle);
        view.setTag(R.id.card_id, SearchGlobalCard.this);
        SearchGlobalCardHolder holder = new SearchGlobalCardHolder(view);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageType) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int dataRange = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).size();
        // Positions outside 0 to size-1 return; with 2 cards only 0 and 1 bind.
        if (position < 0 || position > dataRange -1) {
            return;
        }

        CardDataBO data = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageType).get(position);
        SearchGlobalView  holder = (SearchGlobalView) viewHolder.itemView;
        // Any other data type leaves the adapter's countries from the previous bind.
        if (data != null && data.data != null && data.data instanceof SearchGlobalResult) {
            SearchGlobalResult currentCard = (SearchGlobalResult) data.data;
            if (holder.adapter != null) {
                SearchGlobalAdapter adapter = holder.adapter;
                if (currentCard != null) {
                    ArrayList<CountryBo> list = currentCard.countries;
                    // Clearing first means an empty or null country list leaves the adapter with
                    // nothing to show.
                    if (adapter.countries != null) {
                        adapter.countries.clear();
                    }

                    if (list != null && list.size() > 0) {
                        adapter.countries.addAll(list);
                    }
                }
                // Runs whether or not a result was found, as long as the adapter exists.
                holder.adapter.notifyDataSetChanged();
            }
        }
    }

    public static class SearchGlobalCardHolder extends RecyclerView.ViewHolder {

        public SearchGlobalCardHolder(View view) {
            super(view);
        }
    }
}
