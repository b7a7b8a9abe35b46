/*
 * RecyclerView adapter that draws a channel's cards straight from the shared HomePageDataMgr
 * store, without keeping its own copy. getItemCount, getItemViewType and getItemId each fetch the
 * current card list for channelId, so onDataChanged only has to call notifyDataSetChanged. Each
 * card's fields pick a view type, which onCreateViewHolder turns into a BaseCard from
 * CardFactoryImpl. Before binding, onBindViewHolder wires listeners, the handler and the loading
 * flag into the card stored on the item view. Video taps are forwarded through videoCardListener.
 */
package com.cmcm.letter.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.GroupBannerCard;
import com.cmcm.homepage.view.card.GroupVideoCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.view.ListAnimImageView;
import com.live.royal.R;

import java.util.ArrayList;

public class LetterGroupLiveAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    public OnCardListener cardListener;
    public String channelId;

    public LetterGroupLiveAdapter(Context mContext) {
        context = mContext;
        // Every lookup uses this key; changing it makes the adapter read a different card list and
        // needs a refresh.
        channelId = "109";
        // Ids come from getItemId below.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is a CardType ordinal and is turned back into the enum here.
        return CardFactoryImpl.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent, context, channelId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        // The BaseCard is looked up under the card_id tag; item views without one are left
        // unbound.
        Object object = holder.itemView.getTag(R.id.card_id);
        if (object != null && object instanceof BaseCard) {
            BaseCard viewHolder = (BaseCard) object;

            if (viewHolder instanceof GroupVideoCard) {
                viewHolder.videoCardListener = videoCardListener;
            } else if (viewHolder instanceof VideoLastCard) {
                ((VideoLastCard) viewHolder).loadState = lastCardFlag;
            } else if (viewHolder instanceof GroupBannerCard) {
                viewHolder.setCardListener(cardListener);
            }
            // Whatever the card type, each card gets the handler and is then bound.
            viewHolder.handler = Commons.getHandler(context);
            viewHolder.bindViewHolder(holder, position, context, channelId);
        }
    }


    @Override
    public int getItemCount() {
        ArrayList<CardDataBO> mCards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        return mCards != null ? mCards.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> mCards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId);
        if (mCards != null && position < mCards.size()) {
            CardDataBO bo = mCards.get(position);
            // selected takes priority over index, so a selected card with index 1 is still drawn
            // as the last card.
            if (bo.selected){
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }else if (bo.index == 1) {
                return BaseCard.CardType.CARD_GROUP_VIDEO.ordinal();
            } else if (bo.index == 1068) {
                return BaseCard.CardType.CARD_GROUP_BANNER.ordinal();
            } else if (bo.index == 1067) {
                return BaseCard.CardType.CARD_WORLD_TITLE.ordinal();
            }
        }
        // Any other index, a missing list or an out-of-range position yields -1.
        return -1;
    }

    @Override
    public long getItemId(int position) {
        // The id is the card object's hashCode, so two cards with equal hashes share an id.
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, channelId).get(position).hashCode();
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    /**
     * Copied into VideoLastCard.loadState only at bind time, so a change shows once that card is
     * rebound.
     */
    public int lastCardFlag = 0;

    /**
     * Only onVideoClick acts, passing the tap on to listener when it is set; the other callbacks
     * are ignored.
     */
    OnVideoCardListener videoCardListener = new OnVideoCardListener() {
        @Override
        public final void onCardVideoClick(CardDataBO cardDataBO, int position) {
        }

        @Override
        public final void onUrlDataReady(ListAnimImageView.UrlData dataList) {
        }

        @Override
        public final void onVideoClick(VideoDataInfo info, Bitmap animCover, int position) {
            if (listener != null) {
                listener.onVideoSelected(info, animCover, position);
            }
        }
    };
}
