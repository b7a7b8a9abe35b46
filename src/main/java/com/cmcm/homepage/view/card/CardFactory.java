/*
 * Turns a CardType into a BaseCard, reusing the card already tagged on a recycled view when there
 * is one. Without such a tag, every call builds a new instance of the class mapped to the type.
 * CardFactoryImpl.getCard sends the types it does not handle here, along with the same
 * convertView. A type with no case gets DefaultCardDemo unless CommonConflict.isConflict is set,
 * in which case the result is null.
 */
package com.cmcm.homepage.view.card;

import android.view.View;

import com.cmcm.live.utils.CommonConflict;
import com.cmcm.livesdk.R;
import com.cmcm.user.social.card.SocialBeamVideoCard;
import com.cmcm.user.social.card.SocialPKVideoCard;
import com.cmcm.user.social.card.SocialPlaygroundCard;
import com.cmcm.user.social.card.SocialTitleItemCard;

import java.util.HashMap;

/**
 * 卡片实例工厂
 */
public class CardFactory {
    /**
     * 卡片实例缓存
     */
    static HashMap<BaseCard.CardType, BaseCard> cardCache = new HashMap<>();

    /**
     * convertView 上已绑定卡片时直接复用，否则按类型新建
     */
    public static BaseCard getCard(BaseCard.CardType cardType, View convertView) {
        BaseCard baseCard = null;
        // The tag under R.id.card_id is set by createViewHolder in cards such as BannerCard. It is
        // cast straight to BaseCard, so any other object stored under that id would throw
        // ClassCastException.
        if (convertView != null) {
            baseCard = (BaseCard) convertView.getTag(R.id.card_id);
        }

        // A tagged card is returned whatever cardType asks for, so a view keeps the card that
        // created it.
        if (baseCard != null) {
            return baseCard;
        }

        // Each case makes a fresh instance, so cards with per-instance state, like BannerCard's
        // bannerType, are not shared between views made by separate calls.
        switch (cardType) {
            case CARD_VIDEO_FEATURE:
                baseCard = new VideoFeatureCard();
                break;
            case CARD_VIDEO_LAST:
                baseCard = new VideoLastCard();
                break;
            case CARD_VIDEO_FOLLOW:
                baseCard = new VideoFollowCard();
                break;
            case CARD_VIDEO_NEARBY:
                baseCard = new VideoNearbyCard();
                break;
            case CARD_VIDEO_NEW:
                baseCard = new VideoNewCard();
                break;
            case CARD_INS_IMG:
                baseCard = new InsImgCard();
                break;
            case CARD_INS_VIDEO:
                baseCard = new InsVideoCard();
                break;
            case CARD_FEED_REPLAY:
                baseCard = new FeedReplayCard();
                break;
            case CARD_FEED_TOP_ITEM:
                baseCard = new FeedTopItemCard();
                break;
            // BannerCard's createViewHolder tags its view, so later calls with that view return
            // this same instance.
            case CARD_BANNER_ITEM:
                baseCard = new BannerCard();
                break;
            case CARD_NEARBY_LOCATION_ITEM:
                baseCard = new VideoNearbyHeaderCard();
                break;
            case CARD_VIDEO_GAME:
                baseCard = new VideoGameCard();
                break;
            case CARD_FOLLOW_SHORT_VIDEO:
                baseCard = new ShortVideoCard();
                break;
            case CARD_HEADER_SELECT_ITEM:
                baseCard = new VideoSelectGenderCard();
                break;
            case CARD_VIDEO_SHORT:
                baseCard = new HomeVideoShortCard();
                break;
            case CARD_UPLOAD_SHORT_VIDEO:
                baseCard = new VideoShortCard();
                break;
            case CARD_FOLLOW_HEAD_SUB_ITEM:
                baseCard = new HomeFollowHeadCard();
                break;
            case CARD_VIDEO_GENDER_OR_TALENT:
                baseCard = new VideoGenderTalentCard();
                break;
            case CARD_FEATURE_OPERATION:
                baseCard = new VideoFeatureOperationCard();
                break;
            case CARD_GAME_OPERATION_ITEM:
                baseCard = new GameOperationCard();
                break;
            case CARD_FOLLOW_HEAD_ITEM:
                baseCard = new FollowHeadCard();
                break;
            case CARD_FOLLOW_TOPIC_FLOW_ITEM:
                baseCard = new TopicFlowCard();
                break;
            case CARD_FOLLOW_TOPIC_VIDEO_ITEM:
                baseCard = new TopicVideoHorizontalScrollCard();
                break;
            case CARD_FOLLOW_TITLE_ITEM:
                baseCard = new FollowTitleItemCard();
                break;
            case CARD_HEADER_SELECT_DIMENSION_ITEM:
                baseCard = new VideoNearBySelectCard();
                break;
            case CARD_UNDEFINED_TYPE_CARD:
                baseCard = new UndefinedTypeCard();
                break;
            case CARD_SEVEN_VCALL:
                baseCard = new VideoSevenVcallCard();
                break;
            case CARD_REPLAY_END_VIDEO_ITEM:
                baseCard = new ReplayEndVideoCard();
                break;
            case CARD_SOCIAL_PK_VIDEO:
                baseCard = new SocialPKVideoCard();
                break;
            case CARD_SOCIAL_BEAM_VIDEO:
                baseCard = new SocialBeamVideoCard();
                break;
            case CARD_SOCIAL_TITLE_ITEM:
                baseCard = new SocialTitleItemCard();
                break;
            case CARD_SOCIAL_PLAYGROUND_ITEM:
                baseCard = new SocialPlaygroundCard();
                break;
            case CARD_SEARCH_TOPIC_FLOW_ITEM:
                baseCard = new SearchTopicCard();
                break;
            case CARD_RECOMMEND_LIVE:
                baseCard = new VideoFollowRecommendCard();
                break;
            case CARD_FOLLOW_EMPTY_LIVE:
                baseCard = new VideoFollowEmptyCard();
                break;
            case CARD_WORLD_LEADERBOARD:
                baseCard = new WorldLeaderBoardCard();
                break;
            case CARD_WORLD_TWS_HEAD:
                baseCard = new WorldTwsHeadCard();
                break;
            case CARD_WORLD_TWS_BOTTOM:
                baseCard = new WorldTwsBottomCard();
                break;
            case CARD_WORLD_AROUND:
                baseCard = new WorldAroundCard();
                break;
            case CARD_WORLD_TITLE:
                baseCard = new WorldTitleCard();
                break;
            case CARD_FEATURE_GAME_BANNER:
                baseCard = new GameBannerCard();
                break;
            case CARD_AUDIO_ITEM:
                baseCard = new AudioLiveItemCard();
                break;
            default:
                // Falls back to DefaultCardDemo only when CommonConflict.isConflict is false;
                // otherwise baseCard stays null.
                if (!CommonConflict.isConflict) {
                    baseCard = new DefaultCardDemo();
                }

                break;
        }

        if (baseCard == null) {
            new NullPointerException(" Type not Supported");
        }

        // Can be null after the default branch, so callers have to check before use.
        return baseCard;
    }

    /**
     * With no view there is nothing to reuse, so this always goes to the switch.
     */
    public static BaseCard getCard(BaseCard.CardType cardType) {
        return getCard(cardType, null);
    }

    public static void clearCache() {
        // Empties the static map while holding the CardFactory class lock.
        synchronized (CardFactory.class) {
            cardCache.clear();
        }
    }
}
