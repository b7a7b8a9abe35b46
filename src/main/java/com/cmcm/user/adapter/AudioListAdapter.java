/*
 * Lists audio live cards stored in HomePageDataMgr under the fixed key "112" and places them in a
 * grid where audio items take one span and anything else takes two. getItemViewType picks
 * CARD_VIDEO_LAST, CARD_AUDIO_ITEM or CARD_UNDEFINED_TYPE_CARD from each card's selected flag and
 * index. onCreateViewHolder has CardFactory build the holder for that ordinal. onBindViewHolder
 * takes the card back from the view's R.id.card_id tag and binds it. Taps on audio cards pass
 * through videoCardListener to the adapter's listener field.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.cmlive.activity.adapter.AbsRecyclerViewAdapter;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.AudioLiveItemCard;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactory;
import com.cmcm.homepage.view.card.OnVideoCardListener;
import com.cmcm.homepage.view.card.SimpleVideoCardListener;
import com.cmcm.homepage.view.card.VideoLastCard;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

public class AudioListAdapter extends AbsRecyclerViewAdapter implements HomePageDataMgr.DataChanged {
    private Context context;
    /**
     * Copied into VideoLastCard.loadState on each bind.
     */
    public int videoLastOffset = 0;
    /**
     * One instance is shared by all audio cards; a click is forwarded only while listener is
     * non-null, otherwise it is dropped.
     */
    OnVideoCardListener videoCardListener = new SimpleVideoCardListener() {
        @Override // com.cmcm.homepage.view.card.SimpleVideoCardListener, com.cmcm.homepage.view.card.OnVideoCardListener
        public final void onVideoClick(VideoDataInfo info, Bitmap videoCoverBitmap, int position) {
            if (AudioListAdapter.this.listener != null) {
                AudioListAdapter.this.listener.onVideoSelected(info, videoCoverBitmap, position);
            }
        }
    };

    public AudioListAdapter(Context context) {
        this.context = context;
        // Ids come from getItemId, which uses each CardDataBO's hashCode.
        setHasStableIds(true);
    }

    /**
     * The list is fetched again on every call, so each method sees the manager's current cards.
     */
    public static ArrayList<CardDataBO> getHomeCards() {
        return HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, "112");
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CardFactory.getCard(BaseCard.CardType.values()[viewType]).createViewHolder(parent, this.context, "112");
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null || holder.itemView == null) {
            return;
        }
        Object obj = holder.itemView.getTag(R.id.card_id);
        if (obj instanceof BaseCard) {
            BaseCard card = (BaseCard) obj;
            if (card instanceof AudioLiveItemCard) {
                ((AudioLiveItemCard) card).videoCardListener = this.videoCardListener;
            } else if (card instanceof VideoLastCard) {
                ((VideoLastCard) card).loadState = this.videoLastOffset;
            }
            // The page-show listener and the handler are written on every bind because holders are
            // recycled.
            card.pageShowListener = this.pageShowListener;
            card.handler = HandlerUtils.getHandler(this.context);
            card.bindViewHolder(holder, position, this.context, "112");
        }
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> data = getHomeCards();
        if (data != null && position < data.size()) {
            CardDataBO cardDataBO = data.get(position);
            // Selected is checked before the index, so a selected card shows as the video-last
            // card whatever its index.
            if (cardDataBO.selected) {
                return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            }
            if (cardDataBO.index == 1) {
                return BaseCard.CardType.CARD_AUDIO_ITEM.ordinal();
            }
        }
        // An out-of-range position or any index other than 1 falls back to the undefined card
        // type.
        return BaseCard.CardType.CARD_UNDEFINED_TYPE_CARD.ordinal();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        ArrayList<CardDataBO> data = getHomeCards();
        int count = data != null ? data.size() : 0;
        return count;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int position) {
        // The list is assumed non-null and the position in range, which holds for positions below
        // getItemCount; two cards with equal hash codes get the same id.
        return getHomeCards().get(position).hashCode();
    }

    @Override // com.cmcm.homepage.presenter.HomePageDataMgr.DataChanged
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            ((GridLayoutManager) manager).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override // android.support.v7.widget.GridLayoutManager.SpanSizeLookup
                public final int getSpanSize(int position) {
                    List<CardDataBO> cards = AudioListAdapter.getHomeCards();
                    if (cards != null && position >= 0 && position < cards.size()) {
                        // Index 1 takes one span; any other card, or a position outside the list,
                        // takes 2.
                        if (cards.get(position).index == 1) {
                            return 1;
                        }
                        return 2;
                    }
                    return 2;
                }
            });
        }
    }
}
