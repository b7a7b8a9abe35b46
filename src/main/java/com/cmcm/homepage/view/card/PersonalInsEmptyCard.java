/*
 * Placeholder card for an empty personal section. Only the list path createItemView does work: it
 * inflates or reuses the empty layout and records the card data. The RecyclerView methods return
 * null and do nothing.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.live.royal.R;

public class PersonalInsEmptyCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, final Context context, String parameters) {
        return null;
    }


    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, final int position, final Context context, String parameters) {

    }

    @Override
    public final View createItemView(int position, View convertView, String parameters, final Context context) {
        EmptyHolder mViewHolder;
        View view;
        // Reuses convertView only if its tag is this card's EmptyHolder; otherwise it inflates a
        // new view.
        if (convertView != null && convertView.getTag() instanceof  EmptyHolder){
            mViewHolder = (EmptyHolder) convertView.getTag();
            view = convertView;
        }else {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.item_personal_ins_empty, null);
            mViewHolder = new EmptyHolder();
            mViewHolder.emptyView = view.findViewById(R.id.ins_img_empty_txt);
            view.setTag(mViewHolder);
        }


        // There is no bounds check, so position must index the HOME_PAGE card list for these
        // parameters.
        cardData = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, parameters).get(position);
        return view;
    }

    /**
     * Keeps the empty view found on inflation so a reused convertView need not look it up again.
     */
    final static class EmptyHolder {
        View emptyView;
    }

}
