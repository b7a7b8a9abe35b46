/*
 * First stop for turning a CardType into a BaseCard. It covers the personal, search, global,
 * playground, PK and group card types and passes every other type to CardFactory.getCard. As in
 * CardFactory, a BaseCard already tagged on convertView under R.id.card_id is returned before the
 * type is looked at. Otherwise each call builds a new instance.
 */
package com.cmcm.homepage.view.card;

import android.view.View;

import com.live.royal.R;

/**
 * 卡片实例工厂，未处理的类型交给 {@link CardFactory}
 */
public class CardFactoryImpl {

    public static BaseCard getCard(BaseCard.CardType cardType, View convertView) {
        BaseCard baseCard = null;
        if (convertView != null) {
            // Cast straight to BaseCard, so the tag under this id must be a card or null.
            baseCard = (BaseCard) convertView.getTag(R.id.card_id);
        }

        // Reuse ignores cardType; the view keeps the card that created it.
        if (baseCard != null) {
            return baseCard;
        }

        // Only the types listed here are built in this class. The default returns early, so the
        // final return only sees cards made by a case.
        switch (cardType) {
            case CARD_PERSONAL_FIXED_ITEM:
                baseCard = new PersonalFixedItemCard();
                break;
            case CARD_PERSONAL_INS_TOKEN_ERROR:
                baseCard = new PersonalInsTokenErrorCard();
                break;
            case CARD_PERSONAL_INS_NOT_BIND:
                baseCard = new PersonalInsNotBindCard();
                break;
            case CARD_PERSONAL_INS_EMPTY:
                baseCard = new PersonalInsEmptyCard();
                break;
            case CARD_PERSONAL_LIVING_ITEM:
                baseCard = new PersonalLivingItemCard();
                break;
            case CARD_PERSONAL_FOOTPRINT_ITEM:
                baseCard = new PersonalFootprintItemCard();
                break;
            case CARD_PERSONAL_EMPTY_ITEM:
                baseCard = new PersonalEmptyItemCard();
                break;
            case CARD_PERSONAL_GROUP_ITEM:
                baseCard = new PersonalGroupItemCard();
                break;
            case CARD_ANCHOR_SHORT_VIDEO:
                baseCard = new AnchorShortVideoCard();
                break;
            case CARD_PERSONAL_SHORT_VIDEO:
                baseCard = new PersonalShortVideoCard();
                break;
            case CARD_PERSONAL_INFORMATION_ITEM:
                baseCard = new PersonalInformationCard();
                break;
            case CARD_FEATURE_SUB_TAG_ITEM:
                baseCard = new FeatureTagCard();
                break;
            case CARD_PROFILE_FEED_ITEM:
                baseCard = new AnchorFeedCard();
                break;
            case CARD_PERSONAL_TOP_FANS_ITEM:
                baseCard = new PersonalTopFansCard();
                break;
            case CARD_GLOBAL_ITEM:
                baseCard = new VideoGlobalCard();
                break;
            case CARD_VIDEO_GLOBAL_COUNTRY:
                baseCard = new GlobalCountryCard();
                break;
            case CARD_SHORT_ACTIVITY_HEADER:
                baseCard = new VideoActivityHeaderCard();
                break;
            case CARD_GLOBAL_HEAD:
                baseCard = new GlobalHeadCard();
                break;
            case CARD_SEARCH_GLOBAL:
                baseCard = new SearchGlobalCard();
                break;
            case CARD_SEARCH_GAME:
                baseCard = new SearchGameCard();
                break;
            case CARD_SEARCH_COMMON:
                baseCard = new SearchCommonCard();
                break;
            case CARD_SEARCH_INTEREST:
                baseCard = new SearchInterestCard();
                break;
            case CARD_SEARCH_TITLE_ITEM:
                baseCard = new SearchHeadCard();
                break;
            case CARD_PLAYGROUND_VIDEO:
                baseCard = new VideoPlaygroundCard();
                break;
            case CARD_PLAYGROUND_GAME_NORMAL_CARD:
                baseCard = new PlaygroundGameNormalCard();
                break;
            case CARD_PLAYGROUND_GAME_HEIGHT_CARD:
                baseCard = new PlaygroundGameHeightCard();
                break;
            case CARD_PLAYGROUND_GAME_TITLE_CARD:
                baseCard = new PlaygroundGameTitleCard();
                break;
            // Built here as PKVideoCard; CardFactory has no case for this type.
            case CARD_PK:
                baseCard = new PKVideoCard();
                break;
            case CARD_GROUP_VIDEO:
                baseCard = new GroupVideoCard();
                break;
            case CARD_GROUP_BANNER:
                baseCard = new GroupBannerCard();
                break;
            default:
                // Passes the same convertView on, so CardFactory repeats the tag lookup before its
                // own switch. The result can be null when the type reaches CardFactory's default
                // branch with the conflict flag set.
                return CardFactory.getCard(cardType, convertView);
        }

        // Never null here, since every case above assigns a new card.
        return baseCard;
    }

    /**
     * With no view to reuse, this always builds a card or delegates to CardFactory.
     */
    public static BaseCard getCard(BaseCard.CardType cardType) {
        return getCard(cardType, null);
    }
}
