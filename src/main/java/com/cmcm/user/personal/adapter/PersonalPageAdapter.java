/*
 * Renders the card list of a personal page from data held by HomePageDataMgr rather than by the
 * adapter. Every count and type lookup fetches the HOME_PAGE cards under a key built from userId
 * and pageType, so changing either field switches the list shown. getItemViewType maps each card
 * to a BaseCard.CardType ordinal. getView asks CardFactoryImpl for a card of that type, configures
 * it and lets it build the row. onDataChanged refreshes the list when the manager reports a
 * change.
 */
package com.cmcm.user.personal.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.homepage.view.card.CardFactoryImpl;
import com.cmcm.homepage.view.card.FeedReplayCard;
import com.cmcm.homepage.view.card.FeedTopItemCard;
import com.cmcm.homepage.view.card.InsImgCard;
import com.cmcm.homepage.view.card.InsVideoCard;
import com.cmcm.homepage.view.card.OnCardListener;
import com.cmcm.homepage.view.card.PersonalShortVideoCard;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountManager;
import com.live.royal.R;

import java.util.ArrayList;

public class PersonalPageAdapter extends BaseAdapter implements HomePageDataMgr.DataChanged {


    private Activity activity;
    public int pageType;
    /**
     * Starts as the signed-in user's id; together with pageType it forms the key for every data
     * lookup.
     */
    public String userId;
    public OnCardListener cardListener = null;

    private VideoListDownloadWrapper downloadWrapper;

    public PersonalPageAdapter(Activity activity, int type, VideoListDownloadWrapper downloadWrapper) {
        this.activity = activity;
        userId = AccountManager.getInstance().getUserId();
        pageType = type;
        this.downloadWrapper = downloadWrapper;
    }

    @Override
    public int getCount() {
        ArrayList<CardDataBO> cardDataBOs = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE
                , HomePageDataMgr.getAnchorPageKey(userId, pageType));
        return cardDataBOs != null ? cardDataBOs.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        // Items are not exposed through the adapter; getView hands the page key to each card
        // instead.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // One view type for each CardType value, so every ordinal returned by getItemViewType is
        // within range.
        return BaseCard.CardType.values().length;
    }

    @Override
    public int getItemViewType(int position) {
        ArrayList<CardDataBO> cardDataBOs = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE
                , HomePageDataMgr.getAnchorPageKey(userId, pageType));
        // -1 equals Adapter.IGNORE_ITEM_VIEW_TYPE, so the list view does not recycle such rows; it
        // is also returned for a position past the current data.
        if (cardDataBOs == null || position >= cardDataBOs.size()) {
            return -1;
        }
        final CardDataBO node = cardDataBOs.get(position);

        // A selected card becomes CARD_VIDEO_LAST whatever its index. Otherwise the index picks
        // the type, and an unlisted value such as 5 falls through to -1.
        if (node.selected) {
            return BaseCard.CardType.CARD_VIDEO_LAST.ordinal();
        }
        if (node.index == 1003) {
            return BaseCard.CardType.CARD_INS_IMG.ordinal();
        }
        if (node.index == 1004) {
            return BaseCard.CardType.CARD_INS_VIDEO.ordinal();
        }
        if (node.index == 3) {
            return BaseCard.CardType.CARD_FEED_REPLAY.ordinal();
        }
        if (node.index == 1009) {
            return BaseCard.CardType.CARD_FEED_TOP_ITEM.ordinal();
        }
        if (node.index == 1016) {
            return BaseCard.CardType.CARD_PERSONAL_EMPTY_ITEM.ordinal();
        }
        if (node.index == 1011) {
            return BaseCard.CardType.CARD_PERSONAL_INS_NOT_BIND.ordinal();
        }
        if (node.index == 1010) {
            return BaseCard.CardType.CARD_PERSONAL_INS_TOKEN_ERROR.ordinal();
        }
        if (node.index == 1008) {
            return BaseCard.CardType.CARD_PERSONAL_FIXED_ITEM.ordinal();
        }
        if (node.index == 4) {
            return BaseCard.CardType.CARD_PERSONAL_SHORT_VIDEO.ordinal();
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int typeIndex = getItemViewType(position);

        // For an unknown type the recycled view is returned as it is, or an empty view when there is none.
        if (typeIndex == -1) {
            return convertView != null ? convertView : new View(activity);
        }

        // The lookup by ordinal cannot go out of range here because -1 was handled above; the
        // factory also receives convertView along with the type.
        BaseCard card = CardFactoryImpl.getCard(BaseCard.CardType.values()[typeIndex], convertView);
        // Card-specific setup runs on every bind. Only FeedReplayCard and PersonalShortVideoCard
        // receive the download wrapper, and FeedTopItemCard gets layoutType2 in place of a source
        // type.
        if (card instanceof InsImgCard) {
            ((InsImgCard) card).setSourceType(2);
        } else if (card instanceof InsVideoCard) {
            ((InsVideoCard)card).setSourceType(2);
        } else if (card instanceof FeedReplayCard) {
            ((FeedReplayCard)card).setSourceType(2);
            ((FeedReplayCard)card).downloadWrapper = downloadWrapper;
        } else if (card instanceof FeedTopItemCard) {
            ((FeedTopItemCard) card).layoutType2 = 2;
        } else if (card instanceof PersonalShortVideoCard) {
            ((PersonalShortVideoCard)card).setSourceType(2);
            ((PersonalShortVideoCard)card).downloadWrapper = downloadWrapper;
        }
        card.setCardListener(cardListener);
        card.handler = Commons.getHandler(activity);
        // The card builds the row using the same page key as getCount, and is stored on the view
        // under card_id so it can be looked up from the row.
        View view = card.createItemView(position, convertView, HomePageDataMgr.getAnchorPageKey(userId, pageType), activity);
        view.setTag(R.id.card_id, card);
        return view;
    }

    @Override
    public final void onDataChanged() {
        notifyDataSetChanged();
    }

}
