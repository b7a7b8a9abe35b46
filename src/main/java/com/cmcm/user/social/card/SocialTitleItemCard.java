/*
 * Builds and binds section header rows for the social home-page list. createViewHolder inflates
 * the title layout, and TitleViewHolder stores itself as the root view's plain tag, which
 * bindViewHolder reads back after fetching the row's CardDataBO from HomePageDataMgr by tab and
 * position. The bean's titleId chooses the heading text, whether the "more" view shows, and what a
 * tap on it opens. createItemView returns null, so views come only from the holder path.
 */
package com.cmcm.user.social.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.util.PostALGDataUtil;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.livesdk.CalvaTraClient;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.bean.SocialTitleItemBean;
import com.cmcm.user.social.util.SocialUtil;

import java.util.List;

public class SocialTitleItemCard extends BaseCard {

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup parent, Context context, String tabId) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_social_title, parent, false);
        // Keyed tag, so it does not collide with the plain tag that TitleViewHolder sets and
        // bindViewHolder reads.
        view.setTag(R.id.card_id, this);
        return new TitleViewHolder(view);
    }

    @Override
    public final View createItemView(int viewType, View convertView, String tabId,Context context) {
        return null;
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, final Context context, String tabId) {
        if (holder == null || holder.itemView == null || context == null){
            return;
        }
        List<CardDataBO> list = HomePageDataMgr.getInstance()
                .getCards(HomePageDataMgr.DataType.HOME_PAGE,tabId);
        int maxSize = list.size();
        // Valid positions are 0 to size - 1; with 3 cards, position 3 returns without binding.
        if (position < 0 || position > maxSize - 1){
            return;
        }
        CardDataBO cardDataBO = list.get(position);
        View view = holder.itemView;
        // Assigned before the holder and bean checks, so cardData tracks this row even when
        // binding stops below.
        this.cardData = cardDataBO;
        Object obj = view.getTag();
        if (obj == null || !(obj instanceof TitleViewHolder)){
            return;
        }
        Object socialObject = cardDataBO.data;
        if (socialObject == null || !(socialObject instanceof SocialTitleItemBean)){
            return;
        }

        TitleViewHolder imageViewHolder = (TitleViewHolder) obj;
        final SocialTitleItemBean bean = (SocialTitleItemBean) socialObject;
        // Ids other than 1, 2 and 3 change neither the text nor the visibility, so a recycled
        // holder keeps what its previous row set. For 2 and 3, the more view hides when SocialUtil
        // reports tab "32" or "33" respectively.
        switch (bean.titleId) {
            case 1:
                imageViewHolder.titleView.setText(ApplicationDelegate.getContext().getString(R.string.social_title_item_playground));
                imageViewHolder.moreView.setVisibility(View.GONE);
                break;
            case 2:
                imageViewHolder.titleView.setText(ApplicationDelegate.getContext().getString(R.string.social_title_item_pk));
                imageViewHolder.moreView.setVisibility(SocialUtil.containsTab("32") ? View.GONE : View.VISIBLE);
                break;
            case 3:
                imageViewHolder.titleView.setText(ApplicationDelegate.getContext().getString(R.string.social_title_item_beam));
                imageViewHolder.moreView.setVisibility(SocialUtil.containsTab("33") ? View.GONE : View.VISIBLE);
                break;
        }

        // A new listener replaces the previous one on every bind and captures this row's bean; id
        // 1 does nothing on tap.
        imageViewHolder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (3 == bean.titleId) {
                    CalvaTraClient.getInstance().socialDelegate.openBeamList(context);
                    PostALGDataUtil.postFunctionActive(4);
                } else if (2 == bean.titleId) {
                    CalvaTraClient.getInstance().socialDelegate.openPkList(context);
                    PostALGDataUtil.postFunctionActive(6);
                }
            }
        });
    }

    /**
     * Caches the two text views once per inflated row.
     */
    final static class TitleViewHolder extends RecyclerView.ViewHolder{
        final private TextView titleView;
        final private TextView moreView;
        public TitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.social_title_tv);
            moreView = (TextView) itemView.findViewById(R.id.social_more_tv);
            itemView.setTag(this);
        }
    }
}
