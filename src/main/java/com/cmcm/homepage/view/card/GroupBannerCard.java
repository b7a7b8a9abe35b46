/*
 * Renders a group banner: an image that opens a web page when tapped. createViewHolder stores its
 * Context for later clicks. bindViewHolder fetches the card by position from HomePageDataMgr under
 * the fixed id in cardTypeId and reads a BannerInfo for the image and the target URL. On click it
 * launches the URL and notifies cardListener with the card.
 */
package com.cmcm.homepage.view.card;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.letter.message.GroupGetLiveMembersMessage;
import com.cmcm.notification.ActivityAct;
import com.cmcm.view.FrescoImageWarpper;
import com.live.royal.R;

public class GroupBannerCard extends BaseCard {

    /**
     * Used as the card type for every lookup; the type passed to bindViewHolder is not used.
     */
    private String cardTypeId = "109";
    /**
     * Set in createViewHolder rather than in bindViewHolder, so clicks launch from the context the
     * holder was created with.
     */
    Context context;

    @Override
    public final RecyclerView.ViewHolder createViewHolder(ViewGroup par, Context ctx, String type) {
        this.context = ctx;
        View v = LayoutInflater.from(ctx).inflate(R.layout.item_view_group_banner, par, false);
        v.setTag(R.id.card_id, this);
        return new GroupBannerHolder(v);
    }

    @Override
    public final void bindViewHolder(RecyclerView.ViewHolder holder, int position, Context ctx, String type) {
        if (holder == null || holder.itemView == null || ctx == null) {
            return ;
        }

        int size = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.
                HOME_PAGE, cardTypeId).size();
        // Rejects positions outside 0 to size - 1 of the list stored under cardTypeId.
        if (position < 0 || position > size - 1) {
            return ;
        }
        final CardDataBO bo =
                HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE,
                        cardTypeId).get(position);
        View itemView = holder.itemView;
        // cardData is updated before the holder and data checks, even if binding then returns
        // early.
        cardData = bo;
        Object item = itemView.getTag();
        if (item == null || !(item instanceof GroupBannerHolder)) {
            return ;
        }
        if (bo.data == null || !(bo.data instanceof GroupGetLiveMembersMessage.BannerInfo)) {
            return ;
        }
        final String url = ((GroupGetLiveMembersMessage.BannerInfo)bo.data).url;
        String imgUrl = ((GroupGetLiveMembersMessage.BannerInfo)bo.data).image;
        GroupBannerHolder cardHolder = (GroupBannerHolder) item;
        cardHolder.bannerImage.setIsVisibleToUser(true);
        cardHolder.bannerImage.displayImage(imgUrl, 0, null);
        cardHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the banner URL first, then reports action -1 with this card's CardDataBO
                // to cardListener if one is set.
                ActivityAct.launchWithUrl(context, url, true);

                if (cardListener != null) {
                    cardListener.onCardAction((byte) -1, (Object) bo);
                }
            }
        });
    }

    @Override
    public final View createItemView(int position, View convertView, String tabType, Context ctx) {
        return null;
    }

    static final class GroupBannerHolder extends RecyclerView.ViewHolder {
        FrescoImageWarpper bannerImage;

        public GroupBannerHolder(View itemView) {
            super(itemView);
            bannerImage = (FrescoImageWarpper) itemView.findViewById(R.id.banner_img);
            itemView.setTag(this);
        }
    }
}
