/*
 * Shows a footer card whose connect view sends a tap to the card listener. Only the list-adapter
 * path, createItemView, builds a view. It reuses convertView when its tag is this card's holder
 * and otherwise inflates a new layout.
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

public class PersonalInsNotBindCard extends BaseCard implements View.OnClickListener {

    @Override
    public final View createItemView(int position, View convertView, String pageKey, Context context) {
        InsNotBindTag holder;

        // A recycled view from another card type fails the instanceof test, so a new layout is
        // inflated instead of casting the wrong tag.
        if (convertView != null && convertView.getTag() instanceof InsNotBindTag) {
            holder = (InsNotBindTag)convertView.getTag();
        } else {
            holder = new InsNotBindTag();

            convertView = LayoutInflater.from(context).inflate(R.layout.layout_my_attribute_footer, null);
            holder.view = convertView.findViewById(R.id.personal_connect_ins);
            convertView.setTag(holder);
        }

        // Set on every call, so a reused view always points at this card instance.
        holder.view.setOnClickListener(this);

        // There is no range check here, so position must be a valid index into the HOME_PAGE cards
        // for pageKey.
        CardDataBO bo = (CardDataBO) HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, pageKey).get(position);
        cardData = bo;

        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.personal_connect_ins:
                // With no listener set, the tap does nothing; otherwise action code 1 is sent with
                // no payload.
                if (cardListener != null) {
                    cardListener.onCardAction((byte) 1, null);
                }
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, Context context, String pageKey) {
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position, Context context, String pageKey) {

    }

    static final class InsNotBindTag {
        View view;
    }
}
