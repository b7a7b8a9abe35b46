/*
 * Shows one anchor page's cards in a list view. The cards live in the HomePageDataMgr singleton
 * under a key built from channelId and channelType. getCount, getItemViewType and getView look
 * that list up again on every call and never keep a copy. getItemViewType turns each card's index
 * code into a BaseCard.CardType ordinal. getView hands that ordinal to CardFactoryImpl, sets up
 * the card according to its class, and lets the card build the row. When the data manager calls
 * onDataChanged, the list is asked to redraw.
 */
package com.cmcm.user.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.AnchorShortVideoCard;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.FeedReplayCard;
import com.cmcm.homepage.view.card.FeedTopItemCard;
import com.cmcm.homepage.view.card.InsImgCard;
import com.cmcm.homepage.view.card.InsVideoCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.PersonalGroupItemCard;
import com.cmcm.homepage.view.card.PersonalInformationCard;
import com.cmcm.homepage.view.card.PersonalLivingItemCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountInfo;
import com.live.royal.R;

import java.util.ArrayList;

public class AnchorAdapter extends BaseAdapter implements HomePageDataMgr.DataChanged {
    private String channelId;
    private Context context;
    private int channelType = 0;
    private OnCardListener cardListener = null;
    private AccountInfo accountInfo = null;
    /**
     * This wrapper is passed on in getView to FeedReplayCard and to AnchorShortVideoCard only.
     */
    private VideoListDownloadWrapper downloadWrapper = null;

    public AnchorAdapter(Context context, String channelId, int channelType, VideoListDownloadWrapper downloadWrapper, OnCardListener cardListener, AccountInfo accountInfo) {
        this.context = context;
        this.channelId = channelId;
        this.channelType = channelType;
        this.downloadWrapper = downloadWrapper;
        this.cardListener = cardListener;
        this.accountInfo = accountInfo;
    }

    @Override // com.cmcm.homepage.presenter.HomePageDataMgr.DataChanged
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

    @Override // android.widget.Adapter
    public int getCount() {
        // A null list from the data manager counts as zero rows instead of failing.
        ArrayList<CardDataBO> cards = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(this.channelId, this.channelType));
        if (cards != null) {
            return cards.size();
        }
        return 0;
    }

    @Override // android.widget.Adapter
    public Object getItem(int position) {
        // Rows never go through getItem; getView and getItemViewType read the cards straight from
        // the data manager.
        return null;
    }

    @Override // android.widget.Adapter
    public long getItemId(int position) {
        // The id is the position itself, so it tracks the slot in the list and not the card in
        // that slot.
        return position;
    }

    @Override // android.widget.Adapter
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        // -1 comes back when the position is past the list or the index code is not matched; the
        // given convertView is then returned unchanged.
        if (type == -1) {
            return convertView;
        }
        // The ordinal indexes CardType.values(), so it relies on getItemViewType and
        // getViewTypeCount following the same enum order; convertView goes to the factory so a
        // recycled row can be reused.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[type], convertView);
        // Only the branch for the card's own class runs; several cards get the value 3 in a source
        // or layout field, and only the feed replay and short video cards get the download
        // wrapper.
        if (card instanceof InsImgCard) {
            ((InsImgCard) card).setSourceType(3);
        } else if (card instanceof InsVideoCard) {
            ((InsVideoCard) card).setSourceType(3);
        } else if (card instanceof FeedReplayCard) {
            ((FeedReplayCard) card).setSourceType(3);
            ((FeedReplayCard) card).downloadWrapper = this.downloadWrapper;
        } else if (card instanceof PersonalLivingItemCard) {
            ((PersonalLivingItemCard) card).accountInfo = this.accountInfo;
        } else if (card instanceof FeedTopItemCard) {
            ((FeedTopItemCard) card).layoutType2 = 3;
        } else if (card instanceof PersonalGroupItemCard) {
            ((PersonalGroupItemCard) card).type = 3;
        } else if (card instanceof AnchorShortVideoCard) {
            ((AnchorShortVideoCard) card).setSourceType(3);
            ((AnchorShortVideoCard) card).videoListWrapper = this.downloadWrapper;
        } else if (card instanceof PersonalInformationCard) {
            ((PersonalInformationCard) card).cardType = 3;
        }
        card.setCardListener(this.cardListener);
        card.handler = Commons.getHandler(this.context);
        // The card builds or reuses the row using the same page key as getCount, so it reads the
        // same card list.
        View view = card.createItemView(position, convertView, HomePageDataMgr.getAnchorPageKey(this.channelId, this.channelType), this.context);
        // Tagging the row with its card under R.id.card_id lets code holding only the View get the
        // card back.
        view.setTag(R.id.card_id, card);
        return view;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getViewTypeCount() {
        // One view type per CardType constant covers every ordinal getItemViewType can return
        // other than -1.
        return BaseCard.CardType.values().length;
    }

    @Override // android.widget.BaseAdapter, android.widget.Adapter
    public int getItemViewType(int position) {
        int type = -1;
        ArrayList<CardDataBO> data = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, HomePageDataMgr.getAnchorPageKey(this.channelId, this.channelType));
        if (data != null && position < data.size()) {
            CardDataBO cardDataBO = data.get(position);
            // The selected flag is checked before the index, so a selected card shows as
            // CARD_VIDEO_LAST whatever its index; an unselected card with index 1003 becomes
            // CARD_INS_IMG.
            if (cardDataBO.selected) {
                type = BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
            } else if (cardDataBO.index == 1003) {
                type = BaseCard.CardType.CARD_INS_IMG.ordinal();
            } else if (cardDataBO.index == 1004) {
                type = BaseCard.CardType.CARD_INS_VIDEO.ordinal();
            } else if (cardDataBO.index == 3) {
                type = BaseCard.CardType.CARD_FEED_REPLAY.ordinal();
            } else if (cardDataBO.index == 1009) {
                type = BaseCard.CardType.CARD_FEED_TOP_ITEM.ordinal();
            } else if (cardDataBO.index == 1013) {
                type = BaseCard.CardType.CARD_PERSONAL_LIVING_ITEM.ordinal();
            } else if (cardDataBO.index == 1015) {
                type = BaseCard.CardType.CARD_PERSONAL_FOOTPRINT_ITEM.ordinal();
            } else if (cardDataBO.index == 1016) {
                type = BaseCard.CardType.CARD_PERSONAL_EMPTY_ITEM.ordinal();
            } else if (cardDataBO.index == 1022) {
                type = BaseCard.CardType.CARD_PERSONAL_GROUP_ITEM.ordinal();
            } else if (cardDataBO.index == 4) {
                type = BaseCard.CardType.CARD_ANCHOR_SHORT_VIDEO.ordinal();
            } else if (cardDataBO.index == 1025) {
                type = BaseCard.CardType.CARD_PERSONAL_INFORMATION_ITEM.ordinal();
            }
        }
        return type;
    }
}
