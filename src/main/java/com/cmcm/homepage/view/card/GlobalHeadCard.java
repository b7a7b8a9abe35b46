/*
 * Renders the header of a country section: the flag, the country name and a "more" control.
 * bindViewHolder looks up the CardDataBO by position, takes the holder from the item view's tag
 * and the CountryBo from the card data, and wires the more control to itemClickListener.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.global.presenter.bo.CountryBo;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

public class GlobalHeadCard extends BaseCard {

    /**
     * Read when "more" is clicked, not at bind time, so it can be set or replaced after binding. A
     * null value makes the click do nothing.
     */
    public OnCountryItemClickListener itemClickListener;

    /**
     * Receives the CountryBo of the header whose more control was clicked.
     */
    public interface OnCountryItemClickListener {
        void onCountryItemClick(CountryBo countryBo);
    }


    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup par, Context ctx, String type) {
        View v = LayoutInflater.from(ctx).inflate(R.layout.global_head_item, par, false);
        v.setTag(R.id.card_id, this);
        return new GlobalHeadCardHolder(v);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, final int position, Context ctx, String type) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return;
        }

        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.
                HOME_PAGE, type).size();
        // Rejects positions outside 0 to size - 1 before the list is indexed.
        if (position < 0 || position > size - 1) {
            return;
        }
        CardDataBO bo =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, type)
                        .get(position);
        View itemView = holder.itemView;
        // Updated before the checks, so it changes even if binding returns early.
        cardData = bo;
        Object item = itemView.getTag();
        if (item == null || !(item instanceof GlobalHeadCardHolder)) {
            return;
        }

        // A header whose data is not a CountryBo keeps whatever it showed before.
        if (bo.data == null || !(bo.data instanceof CountryBo)) {
            return;
        }

        final GlobalHeadCardHolder cardHolder = (GlobalHeadCardHolder) item;

        final CountryBo country = (CountryBo) bo.data;
        cardHolder.flagImage.displayImage(country.flagUrl, 0, null);
        cardHolder.nameView.setText(country.name);
        // The listener captures the country from this bind, so a recycled holder reports the
        // country it was last bound to.
        cardHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onCountryItemClick(country);
                }
            }
        });
    }

    @Override
    public final View createItemView(int position, View convertView, String tabType, Context ctx) {
        return null;
    }

    public static class GlobalHeadCardHolder extends RecyclerView.ViewHolder {
        FrescoImageWarpper flagImage;
        TextView nameView;
        View moreView;

        public GlobalHeadCardHolder(View itemView) {
            super(itemView);
            flagImage = (FrescoImageWarpper) itemView.findViewById(R.id.iv_country_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_country_name);
            moreView = itemView.findViewById(R.id.ll_more);
            // bindViewHolder recovers the holder through this tag.
            itemView.setTag(this);
        }
    }
}
