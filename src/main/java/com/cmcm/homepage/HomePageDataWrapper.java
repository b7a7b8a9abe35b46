/*
 * Edits the card lists kept in HomePageDataMgr's homePageConfigs map, where each key (a user id,
 * or "42" for the playground list) maps to a BaseDataConfig whose items are CardDataBO entries
 * told apart by their numeric index. Each method finds or creates the config for its key, then
 * replaces, inserts or appends cards while holding the configMap lock. The head-of-list methods
 * keep the order 1013, 1030, 1025 at the front, the search-card methods append at the end and also
 * pass subcard videos to the manager, and the "42" methods swap out cards from an earlier load.
 */
package com.cmcm.homepage;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.game.playground.PlaygroundGameBo;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.homepage.view.card.PersonalInformationCard;
import com.cmcm.homepage.view.card.PersonalTopFansCard;
import com.cmcm.search.bean.SearchCommonResult;

import java.util.ArrayList;
import java.util.HashMap;

public class HomePageDataWrapper {
    /**
     * Created on the first call to getInstance and never reset by this class.
     */
    private static HomePageDataWrapper instance;

    /**
     * The same map object as HomePageDataMgr's homePageConfigs, so edits made here show up in the
     * manager; every method in this class locks on it before reading or changing a list.
     */
    public final HashMap<String, BaseDataConfig> configMap;
    private final HashMap<String, BaseDataConfig> defaultConfigMap;

    public HomePageDataWrapper() {
        // Both maps are read once here, so the wrapper keeps whichever map objects the manager
        // held when the singleton was first built.
        configMap = HomePageDataMgr.getInstance().homePageConfigs;

        defaultConfigMap = HomePageDataMgr.getInstance().liveRoomConfigs;
    }

    public static HomePageDataWrapper getInstance() {
        // Double-checked: the unlocked test skips the lock once the instance exists, and the
        // second test inside the lock stops two threads that both saw null from each building one.
        if(instance == null) {
            synchronized(HomePageDataWrapper.class) {
                if(instance == null) {
                    instance = new HomePageDataWrapper();
                }
            }
        }
        return instance;
    }

    /**
     * Sets the 1025 card's data in a user's list, adding the card right after any leading 1013 and
     * 1030 cards when the list has none.
     */
    public final void updatePersonalInfo(String userId, PersonalInformationCard.Information info) {
        synchronized(configMap) {
            // A missing config is created and stored under the key so the card has a list to go
            // into; every method here starts this way.
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            // The cast requires the config's items to be an ArrayList; any other list type fails
            // here with ClassCastException.
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;
            // The returned position is used directly on items below, so it has to refer to this
            // same list; -1 means no 1025 card was found.
            int personalInfoIndex = HomePageDataMgr.getInstance().findHomeCardIndex(userId, 1025);
            if(personalInfoIndex == -1) {
                if (items.size() > 0) {
                    // Insert after the leading 1013/1030 cards
                    int index = 0;
                    // Counts the leading run of 1013/1030 cards: for [1013, 1030, 1002] the loop
                    // stops at 2 and the new card lands between 1030 and 1002; for [1002] it stays
                    // 0 and the card goes first; if every card is 1013 or 1030, the index equals
                    // the size and the card is appended.
                    for (CardDataBO card : items) {
                        if (card.index == 1013
                                || card.index == 1030) {
                            index++;
                        } else {
                            break;
                        }
                    }
                    CardDataBO cardDataBO = new CardDataBO();
                    cardDataBO.index = 1025;
                    cardDataBO.data = info;
                    items.add(index, cardDataBO);
                    return;
                } else {
                    // An empty list needs no position search; the card becomes the only item.
                    CardDataBO cardDataBO = new CardDataBO();
                    cardDataBO.index = 1025;
                    cardDataBO.data = info;
                    items.add(cardDataBO);
                }
            }else {
                // The existing card keeps its place; only its data is replaced.
                items.get(personalInfoIndex).data = info;
            }
        }
    }

    /**
     * Sets or adds a user's 1030 card; a new one goes right after a leading 1013 card, or first
     * otherwise: [1013, 1025] becomes [1013, 1030, 1025], and [1025] becomes [1030, 1025].
     */
    public final void updateTopFans(String userId, PersonalTopFansCard.TopFansData data) {
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;
            int topFansIndex = HomePageDataMgr.getInstance().findHomeCardIndex(userId, 1030);
            if(topFansIndex == -1) {
                if(items.size() > 0) {
                    // Only the first card is checked, because updateVideoCard places 1013 at
                    // position 0.
                    CardDataBO firstData = items.get(0);
                    if (firstData.index == 1013) {
                        CardDataBO cardDataBO = new CardDataBO();
                        cardDataBO.index = 1030;
                        cardDataBO.data = data;
                        items.add(1, cardDataBO);
                    } else {
                        CardDataBO cardDataBO = new CardDataBO();
                        cardDataBO.index = 1030;
                        cardDataBO.data = data;
                        items.add(0, cardDataBO);
                    }
                }else {
                    CardDataBO cardDataBO = new CardDataBO();
                    cardDataBO.index = 1030;
                    cardDataBO.data = data;
                    items.add(cardDataBO);
                }
            }else {
                // An existing 1030 card is updated in place without moving.
                items.get(topFansIndex).data = data;
            }
        }
    }

    /**
     * Appends a 1039 card holding the search result to the user's list and hands its subcards'
     * videos to the manager under key "45".
     */
    public final void addSearchCard1039(String userId, SearchCommonResult result) {
        // A null result returns before the lock, so no config is created.
        if (null == result) return;
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;

            CardDataBO liveRoomCard = new CardDataBO();
            liveRoomCard.index = 1039;
            liveRoomCard.data = result;
            // Appended with no check for an earlier 1039 card, so each call adds another one.
            items.add(liveRoomCard);

            ArrayList<CardDataBO> subCards = result.cards;
            // Only the first video of each subcard is passed on; null subcards and subcards with a
            // null or empty video list are skipped, and the calls run while the configMap lock is
            // still held.
            if (null != subCards && !subCards.isEmpty()) {
                for (int i = 0; i < subCards.size(); i++) {
                    CardDataBO card = subCards.get(i);
                    if (null != card && null != card.videos && card.videos.size() > 0) {
                        HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.LIVE_ROOM,
                                "45", card.videos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Same steps as addSearchCard1039, with card index 1040 and video key "46".
     */
    public final void addSearchCard1040(String userId, SearchCommonResult result) {
        if (null == result) return;
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;

            CardDataBO fansCard = new CardDataBO();
            fansCard.index = 1040;
            fansCard.data = result;
            items.add(fansCard);

            ArrayList<CardDataBO> subCards = result.cards;
            if (null != subCards && !subCards.isEmpty()) {
                for (int i = 0; i < subCards.size(); i++) {
                    CardDataBO card = subCards.get(i);
                    if (null != card && null != card.videos && card.videos.size() > 0) {
                        HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.LIVE_ROOM,
                                "46", card.videos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Same steps as addSearchCard1039, with card index 1041 and video key "47".
     */
    public final void addSearchCard1041(String userId, SearchCommonResult result) {
        if (null == result) return;
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;

            CardDataBO personalCard = new CardDataBO();
            personalCard.index = 1041;
            personalCard.data = result;
            items.add(personalCard);

            ArrayList<CardDataBO> subCards = result.cards;
            if (null != subCards && !subCards.isEmpty()) {
                for (int i = 0; i < subCards.size(); i++) {
                    CardDataBO card = subCards.get(i);
                    if (null != card && null != card.videos && card.videos.size() > 0) {
                        HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.LIVE_ROOM,
                                "47", card.videos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Same steps as addSearchCard1039, with card index 1042 and video key "48".
     */
    public final void addSearchCard1042(String userId, SearchCommonResult result) {
        if (null == result) return;
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;

            CardDataBO mountCard = new CardDataBO();
            mountCard.index = 1042;
            mountCard.data = result;
            items.add(mountCard);

            ArrayList<CardDataBO> subCards = result.cards;
            if (null != subCards && !subCards.isEmpty()) {
                for (int i = 0; i < subCards.size(); i++) {
                    CardDataBO card = subCards.get(i);
                    if (null != card && null != card.videos && card.videos.size() > 0) {
                        HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.LIVE_ROOM,
                                "48", card.videos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Same steps as addSearchCard1039, with card index 1045 and video key "57".
     */
    public final void addSearchCard1045(String userId, SearchCommonResult result) {
        if (null == result) return;

        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;

            CardDataBO giftWallCard = new CardDataBO();
            giftWallCard.index = 1045;
            giftWallCard.data = result;
            items.add(giftWallCard);

            ArrayList<CardDataBO> subCards = result.cards;
            if (null != subCards && !subCards.isEmpty()) {
                for (int i = 0; i < subCards.size(); i++) {
                    CardDataBO card = subCards.get(i);
                    if (null != card && null != card.videos && card.videos.size() > 0) {
                        HomePageDataMgr.getInstance().appendVideo(HomePageDataMgr.DataType.LIVE_ROOM,
                                "57", card.videos.get(0));
                    }
                }
            }
        }
    }

    /**
     * Appends a 1008 card with no data to the user's list.
     */
    public final void addCard1008(String userId) {
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;
            // Returns early only when the first card is already 1008; a 1008 card at any later
            // position does not stop another from being appended.
            if(items.size() > 0) {
                CardDataBO cardDataBO = items.get(0);
                if(cardDataBO != null && cardDataBO.index == 1008) return;
            }
            CardDataBO cardDataBO = new CardDataBO();
            cardDataBO.index = 1008;
            items.add(cardDataBO);
        }
    }

    /**
     * Keeps a 1013 card carrying the video at the front of the user's list, updating that card
     * when it is already first.
     */
    public final void updateVideoCard(String userId, VideoDataInfo video) {
        synchronized(configMap) {
            BaseDataConfig config = configMap.get(userId);
            if(config == null) {
                config = new BaseDataConfig(userId);
                configMap.put(userId, config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;
            // The i<=0 bound limits the loop to one pass over position 0, so only the first card
            // counts: [1013, 1025] has its data replaced, while [1030, 1013] gets a new 1013 card
            // inserted ahead of both.
            for(int i=0; i<items.size() && i<=0;i++) {
                CardDataBO cardDataBO = items.get(0);
                if(cardDataBO.index == 1013) {
                    cardDataBO.data = video;
                    return;
                }
            }
            CardDataBO cardDataBO = new CardDataBO();
            cardDataBO.index = 1013;
            cardDataBO.data = video;
            if(items.size() > 0)
                items.add(0, cardDataBO);
            else
                items.add(cardDataBO);
        }
    }

    /**
     * Puts the playground games at the head of the "42" list in their given order, replacing the
     * game cards of an earlier load: a game with small images gets the tall card 1056 that shows
     * them, any other game the normal card 1055.
     */
    public final void addPlaygroundGameData(ArrayList<PlaygroundGameBo> games) {
        synchronized(configMap) {
            // This list lives under the fixed key "42", not a user id.
            BaseDataConfig config = configMap.get("42");
            if(config == null) {
                config = new BaseDataConfig("42");
                configMap.put("42", config);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) config.items;
            // Walking from the end keeps each removal from shifting the positions still to be
            // visited.
            for(int i = items.size() - 1; i >= 0; i--) {
                CardDataBO item = items.get(i);
                if(item != null && (item.index == 1055 || item.index == 1056)) {
                    items.remove(i);
                }
            }
            // Inserting at i keeps the games in their given order ahead of the remaining cards:
            // games A and B with items [X] give [A card, B card, X].
            for(int i = 0; i < games.size(); i++) {
                PlaygroundGameBo game = games.get(i);
                CardDataBO cardDataBO = new CardDataBO();
                // A null or empty smallImages list gives 1055.
                cardDataBO.index = game.smallImages != null && !game.smallImages.isEmpty() ? 1056 : 1055;
                cardDataBO.data = game;
                items.add(i, cardDataBO);
            }
        }
    }

    /**
     * Puts the trivia config at the head of the "42" list, replacing the one of an earlier load.
     */
    public final void addTriviaData(TriviaConfigureBo config) {
        synchronized(configMap) {
            // Shares the "42" list with addPlaygroundGameData.
            BaseDataConfig data = configMap.get("42");
            if(data == null) {
                data = new BaseDataConfig("42");
                configMap.put("42", data);
            }
            ArrayList<CardDataBO> items = (ArrayList<CardDataBO>) data.items;
            // Earlier trivia cards are found by their data type rather than by an index, since the
            // card added below sets no index.
            for(int i = items.size() - 1; i >= 0; i--) {
                CardDataBO item = items.get(i);
                if(item != null && item.data instanceof TriviaConfigureBo) {
                    items.remove(i);
                }
            }
            CardDataBO cardDataBO = new CardDataBO();
            cardDataBO.data = config;
            // Position 0 puts the trivia card ahead of any game cards already there; a later
            // addPlaygroundGameData call inserts its game cards ahead of it, so trivia and then
            // games [A] give [A card, trivia, ...].
            items.add(0, cardDataBO);
        }
    }
}
