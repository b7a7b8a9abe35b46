/*
 * Feeds a RecyclerView from the home-page card list that HomePageDataMgr holds for page id "71",
 * and reads that list again on every count, type, id and bind call instead of keeping a copy.
 * getItemViewType picks a card type for each entry, and onCreateViewHolder asks CardFactory for
 * that card, which builds the holder. onBindViewHolder takes the card back from the view's tag,
 * gives it listeners and the mode, and lets it bind itself. The data manager calls onDataChanged
 * to trigger a full refresh, and a grid layout gets a span lookup built from the same list.
 */
package com.cmcm.user.social.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.SimpleVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.card.SocialBeamVideoCard;
import com.cmcm.user.social.card.SocialPKVideoCard;
import com.cmcm.user.social.listener.PKVideoClickListener;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;

public class SubSocialFragmentAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {

    private Context context;

    public PKVideoClickListener videoClickListener;
    /**
     * Copied into every VideoLastCard on bind as its loadState.
     */
    public int cardMode = 0;

    public SubSocialFragmentAdapter(Context context) {
        this.context = context;
        // Stable ids let the RecyclerView match rows across notifyDataSetChanged by the hash that
        // getItemId returns.
        setHasStableIds(true);
    }

    public static ArrayList<CardDataBO> getCardDataList() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "71");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is a CardType ordinal from getItemViewType, so values()[viewType] turns it
        // back into the enum the factory expects.
        BaseCard card = CardFactory.getCard(BaseCard.CardType.values()[viewType]);
        RecyclerView.ViewHolder viewHolder = card.createViewHolder(parent, context, "71");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null)
            return;
        // Each card's createViewHolder tags the item view with itself under card_id, so the card
        // bound here is the one that created this holder.
        Object obj = holder.itemView.getTag(R.id.card_id);
        if (obj == null || !(obj instanceof BaseCard))
            return;
        BaseCard card = (BaseCard)obj;
        // Per-type wiring happens before bindViewHolder, so the card already holds its listeners
        // when it sets up click handlers.
        if (card instanceof SocialBeamVideoCard) {
            ((SocialBeamVideoCard)card).videoCardListener = videoCardListener;
        } else if (card instanceof VideoLastCard) {
            ((VideoLastCard)card).loadState = cardMode;
        } else if (card instanceof SocialPKVideoCard) {
            ((SocialPKVideoCard)card).videoClickListener = videoClickListener;
        }
        card.pageShowListener = pageShowListener;
        card.handler = HandlerUtils.getHandler(context);
        card.bindViewHolder(holder, position, context, "71");
    }


    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cards = getCardDataList();
        if (cards != null && position < cards.size()) {
            CardDataBO cardDataBO = cards.get(position);
            // selected is tested first, so a selected entry shows as the last-video card whatever
            // its index; e.g. index 5 with selected true gives CARD_VIDEO_LAST, not the PK card.
            if (cardDataBO.selected)
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            else if (cardDataBO.index == 1)
                return BaseCard.CardType.CARD_SOCIAL_BEAM_VIDEO.ordinal();
            else if (cardDataBO.index == 1020)
                return BaseCard.CardType.CARD_BANNER_ITEM.ordinal();//BANNER
            else if (cardDataBO.index == 1058)
                return BaseCard.CardType.CARD_SOCIAL_TITLE_ITEM.ordinal();//TITLE
            else if (cardDataBO.index == 1059)
                return BaseCard.CardType.CARD_SOCIAL_PLAYGROUND_ITEM.ordinal();
            else if (cardDataBO.index == 5)
                return BaseCard.CardType.CARD_SOCIAL_PK_VIDEO.ordinal();
        }
        // Out-of-range positions and unmatched index values fall through to the undefined card
        // type.
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> cards = getCardDataList();
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        Object obj = getCardDataList().get(position);
        return obj.hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // Index-1 entries take one span and all others take two, so in a two-span grid beam
            // cards pair up while every other card fills its row.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    ArrayList<CardDataBO> cards = getCardDataList();
                    if (cards != null && position >= 0 && position < cards.size()) {
                        CardDataBO cardDataBO = cards.get(position);
                        if (cardDataBO.index == 1)
                            return 1;
                    }
                    return 2;
                }
            });
        }
    }

    /**
     * Forwards clicks from beam cards to the adapter's listener, passing the video, its captured
     * frame and the position.
     */
    OnVideoCardListener videoCardListener = new SimpleVideoCardListener() {
        @Override
        public final void onVideoClick(VideoDataInfo videoDataInfo, Bitmap capture, int position) {
            if (listener != null) {
                listener.onVideoSelected(videoDataInfo, capture, position);
            }
        }
    };
}
