/*
 * Shows a shop entry card on both the list-adapter and RecyclerView paths. Any tap on the item
 * view sends action code 10. The card keeps its own listener, stored by the overridden
 * setCardListener, instead of the inherited cardListener field, so taps reach only a listener
 * passed through that setter.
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

public class PersonalShopItemCard extends BaseCard implements View.OnClickListener {

    /**
     * Set only through setCardListener below, and read by onClick.
     */
    private OnCardListener cardListener2;

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        ShopItemHolder holder = null;

        if (convertView != null && convertView.getTag() instanceof ShopItemHolder) {
            holder = (ShopItemHolder)convertView.getTag();
        } else {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_anchor_shop, null);
            holder = new ShopItemHolder(convertView);
            convertView.setTag(holder);
        }

        // The holder's view is the whole inflated root, so a tap anywhere on the item triggers
        // onClick.
        holder.view.setOnClickListener(this);

        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        cardData = bo;

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // There are no specific ids, so every click goes to the default branch.
        switch (v.getId()) {
            default:
                if (cardListener2 != null) {
                    cardListener2.onCardAction((byte) 10, null);
                }
                break;
        }
    }

    @Override
    public final void setCardListener(OnCardListener listener) {
        this.cardListener2 = listener;
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String pageKey) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_anchor_shop, viewGroup, false);
        // Tags the root with this card under card_id so it can be traced back to the card that
        // created it.
        rootView.setTag(R.id.card_id, this);
        ShopItemHolder holder = new ShopItemHolder(rootView);
        return holder;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageKey) {
        if (viewHolder == null || viewHolder.itemView == null || context == null) {
            return;
        }

        int listSize = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).size();
        // Positions outside the current card list return before cardData or the click listener is
        // touched.
        if (position < 0 || position > listSize - 1) {
            return;
        }

        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        cardData = bo;
        // The listener is attached at bind time on this path, matching what createItemView does
        // for the list-adapter path.
        viewHolder.itemView.setOnClickListener(this);
    }

    static final class ShopItemHolder extends RecyclerView.ViewHolder {

        View view;

        public ShopItemHolder(View itemView) {
            super(itemView);
            // Holds the root itself, so clicks and reuse checks work on the whole item rather than
            // a child.
            view = itemView;
        }
    }
}
