/*
 * Holds one process-wide, in-memory cache of card lists for the home feed and the live-room video
 * stream, reached through getInstance. Each category key maps to a BaseDataConfig whose items list
 * holds CardDataBO cards. A card's index field works as its kind (1 for video cards, 1020 for the
 * banner, 1026 for a short-video feed card, and so on). A card with selected set acts as an
 * end-of-list marker. appendVideo adds video cards and stores each video id's flat position with
 * setCount, which lookups such as findVideoPosition read back through getIndex. Short-video feeds
 * are mirrored into live-room lists under a "type_short_video_data_" prefixed key. Methods lock
 * either the manager itself or the homePageConfigs map, and some take both.
 */
package com.cmcm.homepage.presenter;

import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.game.pkgame.data.PKVideoData;
import com.cmcm.homepage.bo.FeatureGameBean;
import com.cmcm.homepage.preload.PreloadDataHelper;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.global.presenter.bo.GlobalCountry3BO;
import com.cmcm.user.social.bean.SocialPlaygroundResult;
import com.cmcm.user.social.bean.SocialTitleItemBean;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.operation.GameOperationBo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class HomePageDataMgr {
    /**
     * Category key to home-feed config; besides holding data, the map object is the monitor most
     * card-editing methods synchronize on, including those that only touch liveRoomConfigs.
     */
    public final HashMap<String, BaseDataConfig> homePageConfigs = new HashMap<>(); // 记录首页所有数据
    /**
     * Category key to live-room stream config; short-video mirrors live here too, under keys built
     * by toShortVideoKey, so one category can own two entries in this map.
     */
    public final HashMap<String, BaseDataConfig> liveRoomConfigs = new HashMap<>(); // 记录视频流所有视频Info
    public boolean refreshing;
    public boolean loadingMore;
    /**
     * Created lazily by getPreloadDataHelper and then reused for the life of the singleton.
     */
    private PreloadDataHelper preloadHelper;
    /**
     * Ordered group keys kept in insertion order, so pollFirstKey hands them back oldest first; 20
     * is only the starting capacity, not a limit, and every access goes through the manager's own
     * monitor.
     */
    private List<String> recentKeys = new ArrayList<>(20);
    public String lastPageId = "0";
    /**
     * Set once a short video is published: the short-video list "22" then reloads from its first
     * page.
     */
    public boolean subShortVideo;

    /**
     * Private so that SingletonHolder is the only place an instance is created.
     */
    private HomePageDataMgr() {
    }

    /**
     * Holder idiom: the JVM builds INSTANCE when SingletonHolder is first initialized, which
     * happens on the first call here, and class initialization runs once.
     */
    public static HomePageDataMgr getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 获取预加载数据辅助类
     *
     * @return 加载预加载数据辅助类
     */
    public final PreloadDataHelper getPreloadDataHelper() {
        // The first call creates the helper; later calls return the same object.
        if (preloadHelper == null) {
            preloadHelper = new PreloadDataHelper();
        }
        return preloadHelper;
    }

    /**
     * 获取分组数量
     *
     * @return 分组数量
     */
    public final synchronized int getKeyCount() {
        return recentKeys.size();
    }

    /**
     * 添加新的分组KEY
     *
     * @param newKey 新的分组KEY
     */
    public final synchronized void addKey(String newKey) {
        // Duplicates are accepted; the key is appended at the end and becomes the last one
        // pollFirstKey returns.
        recentKeys.add(newKey);
    }

    /**
     * 去除一个分组
     *
     * @return 移除的分组Key
     */
    public final synchronized String pollFirstKey() {
        // Takes the oldest key; ArrayList.remove(0) throws IndexOutOfBoundsException on an empty
        // list, so callers check getKeyCount first.
        return recentKeys.remove(0);
    }

    /**
     * 是否包含key的缓存
     *
     * @param key key值
     * @return 是否包含key的缓存
     */
    public final boolean containsKey(String key) {
        // A null or empty key returns false without scanning; otherwise a linear equals scan over
        // recentKeys, so the cost grows with the number of stored keys.
        synchronized (this) {
            if (!TextUtils.isEmpty(key)) {
                for (String string : recentKeys) {
                    if (key.equals(string)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * 删除key值为cateGoryKey的关联数据
     *
     * @param cateGoryKey 分类key
     */
    public final synchronized void removeConfig(String cateGoryKey) {
        // Drops the category from both maps, then clearLiveRoomData also drops its short-video
        // mirror stored under the prefixed key, so nothing keyed by this category is left behind.
        homePageConfigs.remove(cateGoryKey);
        liveRoomConfigs.remove(cateGoryKey);
        clearLiveRoomData(cateGoryKey);
        clearConfigLists(cateGoryKey);
    }

    /**
     * 删除所有分组Key对应的数据
     */
    public final void clearAllKeyedData() {
        // recentKeys holds bare keys while the maps hold them with the "28_" prefix, so each key
        // is prefixed before removal; key "abc" removes config "28_abc". The key list is emptied
        // only after every config is gone.
        synchronized (this) {
            for (String key : recentKeys) {
                removeConfig("28_" + key);
            }
            recentKeys.clear();
        }
    }

    /**
     * Builds the map key for a bare group key: "abc" becomes "28_abc", the same form
     * clearAllKeyedData removes.
     */
    public static String toCacheKey(String key) {
        return "28_" + key;
    }

    /**
     * Removes only cards of kind 1 from the home list and the live list, then clears both configs'
     * stored positions; banners, feeds and markers stay in place.
     */
    public final void clearHomeAndLiveData(String cateGoryKey) {
        removeTypeOneCards(DataType.HOME_PAGE, cateGoryKey);
        removeTypeOneCards(DataType.LIVE_ROOM, cateGoryKey);
        clearConfigLists(cateGoryKey);
    }

    /**
     * Strips every non-1020 card from both lists, leaving only banners (end markers go too), and
     * clears stored positions so stale video ids no longer resolve.
     */
    public final void clearCardsKeepBanner(String cateGoryKey) {
        removeCardsExceptBanner(DataType.HOME_PAGE, cateGoryKey);
        removeCardsExceptBanner(DataType.LIVE_ROOM, cateGoryKey);
        clearConfigLists(cateGoryKey);
    }

    /**
     * Deletes 1020 cards from both lists; unlike the other clears it leaves stored video positions
     * untouched.
     */
    public final void clearBannerCards(String cateGoryKey) {
        removeBannerCardsOfType(DataType.HOME_PAGE, cateGoryKey);
        removeBannerCardsOfType(DataType.LIVE_ROOM, cateGoryKey);
    }

    /**
     * Acts on the home list only; live-room markers are not touched.
     */
    public final void removeEndMarkerCards(String cateGoryKey) {
        removeEndMarkerCardOfType(DataType.HOME_PAGE, cateGoryKey);
    }

    /**
     * Only the home list is scanned for 1057 cards.
     */
    public final void removeType1057Cards(String cateGoryKey) {
        removeType1057CardsOfType(DataType.HOME_PAGE, cateGoryKey);
    }

    /**
     * 删除首页或 视频流的视频data
     *
     * @param type        数据类型
     * @param cateGoryKey 分类key
     */
    private void removeTypeOneCards(DataType type, String cateGoryKey) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(cateGoryKey);
            if (null == config) {
                return;
            }
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(cateGoryKey);
            if (null == config) {
                return;
            }
        }

        // Reached with a null config only when type is null, because both enum branches already
        // return on a missing config.
        if (null == config) {
            return;
        }
        ArrayList<CardDataBO> values = config.items;
        if (values == null || values.isEmpty()) {
            return;
        }
        // Walking from the end means a removal shifts only entries already visited; for [1, 1020,
        // 1] the loop removes index 2, then index 0, leaving [1020]. Null entries are kept.
        for (int index = values.size() - 1; index >= 0; index--) {
            CardDataBO data = values.get(index);
            if (data != null) {
                if (data.index == 1) {
                    values.remove(index);
                }
            }
        }
    }

    /**
     * 除了 Banner 外的卡片（卡片类型 ！=1020 ）都删除
     *
     * @param type        移除的数据类型
     * @param cateGoryKey 分类key
     */
    private void removeCardsExceptBanner(DataType type, String cateGoryKey) {
        // Takes the homePageConfigs monitor even when the LIVE_ROOM map is edited, so this clear
        // cannot interleave with other methods that lock the same map.
        synchronized (homePageConfigs) {
            BaseDataConfig config = null;
            if (type == DataType.HOME_PAGE) {
                config = homePageConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            } else if (type == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            }

            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> values = config.items;
            if (values == null || values.isEmpty()) {
                return;
            }
            for (int index = values.size() - 1; index >= 0; index--) {
                CardDataBO data = values.get(index);
                if (data != null) {
                    // Null entries survive; every non-null card whose kind is not 1020 is removed,
                    // end markers included.
                    if (data.index != 1020) {
                        values.remove(index);
                    }
                }
            }
        }
    }

    /**
     * 删除 Banner 卡片（卡片类型 =1020 ）都删除
     *
     * @param type        数据type
     * @param cateGoryKey 分类key
     */
    private void removeBannerCardsOfType(DataType type, String cateGoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = null;
            if (type == DataType.HOME_PAGE) {
                config = homePageConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            } else if (type == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            }

            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> values = config.items;
            if (values == null || values.isEmpty()) {
                return;
            }
            for (int index = values.size() - 1; index >= 0; index--) {
                CardDataBO data = values.get(index);
                if (data != null) {
                    // Scans from the end and removes every 1020 card, not just the first one
                    // found.
                    if (data.index == 1020) {
                        values.remove(index);
                    }
                }
            }
        }
    }

    /**
     * 删除 备注终止位置
     *
     * @param type        数据Type
     * @param cateGoryKey 分类key
     */
    private void removeEndMarkerCardOfType(DataType type, String cateGoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = null;
            if (type == DataType.HOME_PAGE) {
                config = homePageConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            } else if (type == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            }

            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> values = config.items;
            if (values == null || values.isEmpty()) {
                return;
            }
            for (int i = values.size() - 1; i >= 0; i--) {
                CardDataBO cardDataBO = values.get(i);
                if (cardDataBO != null) {
                    // Every card with selected set is an end marker, as appendMarkerIfNeeded
                    // creates it; all of them are removed, not only the trailing one.
                    if (cardDataBO.selected) {
                        values.remove(i);
                    }
                }
            }
        }
    }

    /**
     * 删除类型 为1057 的卡片
     *
     * @param type        数据type
     * @param cateGoryKey 分组key
     */
    private void removeType1057CardsOfType(DataType type, String cateGoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = null;
            if (type == DataType.HOME_PAGE) {
                config = homePageConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            } else if (type == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(cateGoryKey);
                if (null == config) {
                    return;
                }
            }

            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> values = config.items;
            if (values == null || values.isEmpty()) {
                return;
            }
            for (int i = values.size() - 1; i >= 0; i--) {
                CardDataBO cardDataBO = values.get(i);
                // Every 1057 card is removed; null entries are skipped.
                if (cardDataBO != null && cardDataBO.index == 1057) {
                    values.remove(i);
                }
            }
        }
    }

    /**
     * index is a card position, not a flat video position; the result is the card's first video,
     * or null when the config is missing, items is null, the index is past the end or the card has
     * no videos.
     */
    public final synchronized VideoDataInfo getVideoInfo(DataType type, String categoryKey,
                                                         int index) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
        }

        if (null == config) {
            return null;
        }
        ArrayList<CardDataBO> dataBOs = config.items;
        if (dataBOs != null) {
            if (index < dataBOs.size()) {
                if (!dataBOs.get(index).videos.isEmpty()) {
                    return dataBOs.get(index).videos.get(0);
                }
            }
        }
        return null;
    }

    /**
     * x selects a card and y a video inside it; when y is past that card's videos the first video
     * is returned, so for a two-video card y = 2 gives videos.get(0).
     */
    public final synchronized VideoDataInfo getVideoInfoAt(DataType type, String categoryKey,
                                                           int x, int y) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
        }
        if (null == config) {
            return null;
        }
        ArrayList<CardDataBO> cards = config.items;
        if (cards == null) {
            return null;
        }
        if (y < cards.get(x).videos.size()) {
            return cards.get(x).videos.get(y);
        }
        return cards.get(x).videos.get(0);
    }

    /** Number of cards in the live-room list under categoryKey; 0 when there is none. */
    public final synchronized int getDataCount(String categoryKey) {
        BaseDataConfig config = liveRoomConfigs.get(categoryKey);
        return config == null || config.items == null ? 0 : config.items.size();
    }

    /**
     * Returns size - 1 only when the first card holds at least one video; a missing config, an
     * empty list or a first card with no videos gives 0. After one appendVideo the list is [video,
     * marker], which gives 1.
     */
    public final synchronized int getLastCardIndex(String categoryKey) {
        BaseDataConfig configs = liveRoomConfigs.get(categoryKey);
        if (configs == null) {
            return 0;
        } else {
            ArrayList<CardDataBO> cards = configs.items;
            if (cards != null && !cards.isEmpty()) {
                CardDataBO cardData = cards.get(0);
                if (!cardData.videos.isEmpty()) {
                    return cards.size() - 1;
                }
            }
            return 0;
        }
    }

    /**
     * Flattens every card's videos, in card order and then in video order, into a new list; cards
     * without videos add nothing. A missing config or empty items list returns null rather than an
     * empty list.
     */
    public final List<VideoDataInfo> getAllVideos(DataType type, String categoryKey) {
        synchronized (this) {
            BaseDataConfig config = null;
            if (type == DataType.HOME_PAGE) {
                config = homePageConfigs.get(categoryKey);
            } else if (type == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(categoryKey);
            }
            if (config == null) {
                return null;
            }
            ArrayList<CardDataBO> dataCards = config.items;
            if (dataCards.isEmpty()) {
                return null;
            }
            List<VideoDataInfo> dataInfos = new ArrayList<>();
            for (int x = 0; x < dataCards.size(); x++) {
                for (int y = 0; y < dataCards.get(x).videos.size(); y++) {
                    dataInfos.add(dataCards.get(x).videos.get(y));

                }
            }
            return dataInfos;
        }
    }

    /**
     * Removes every home card whose data is a FeedBO with a feedId equal to id ignoring case;
     * stored positions are left as they are.
     */
    public final void removeFeedById(String categoryKey, String id) {
        BaseDataConfig config = homePageConfigs.get(categoryKey);
        if (null == config) {
            return;
        }
        ArrayList<CardDataBO> cards = config.items;

        if (cards.isEmpty()) {
            return;
        }
        synchronized (homePageConfigs) {
            Iterator<CardDataBO> iterator = cards.iterator();
            while (iterator.hasNext()) {
                CardDataBO dataBO = iterator.next();
                if (dataBO.data != null && dataBO.data instanceof FeedBO) {
                    FeedBO bo = (FeedBO) dataBO.data;
                    if (bo.feedId.equalsIgnoreCase(id)) {
                        iterator.remove();
                    }
                }
            }
        }

    }

    /**
     * Searches the live-room list; a card holding the id anywhere among its videos is removed
     * whole, and removeAndShift is called on the config for that id. The break leaves the inner
     * loop so the iterator is not removed from twice.
     */
    public final void removeVideoById(String categoryKey, String id) {
        BaseDataConfig config = liveRoomConfigs.get(categoryKey);
        if (null == config) {
            return;
        }
        ArrayList<CardDataBO> cards = config.items;
        if (cards.isEmpty()) {
            return;
        }
        synchronized (homePageConfigs) {

            Iterator<CardDataBO> iterator = cards.iterator();
            while (iterator.hasNext()) {
                CardDataBO dataBO = iterator.next();
                if (dataBO.videos != null && dataBO.videos.size() > 0) {
                    for (int i = 0; i < dataBO.videos.size(); i++) {
                        if (dataBO.videos.get(i).vid.equalsIgnoreCase(id)) {
                            iterator.remove();
                            config.removeAndShift(id);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns -1 for a null video, and also for an idle video whose userId equals the signed-in
     * user's id from AccountManager. A non-negative getIndex result is returned as the known
     * position. Otherwise the video is appended to both the home and live-room lists, so one
     * lookup can grow both, and the position from the requested list is returned.
     */
    public final synchronized int findVideoPosition(DataType type, String categoryKey,
                                                    VideoDataInfo videoinfo) {

        if (videoinfo == null || (videoinfo.isStatusIdle() && TextUtils.equals(videoinfo.userId,
                AccountManager.getInstance().getUserId()))) {
            return -1;
        }

        int position = -1;
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
        }

        if (config != null) {
            // A non-negative result means setCount stored a position for this vid earlier, so no
            // card is added.
            position = config.getIndex(videoinfo.vid);
            if (position >= 0) {
                return position;
            }
        }

        // not existed, and append

        position =
                appendVideo(DataType.HOME_PAGE, categoryKey, videoinfo); //视频id不存在加入视频数组

        // The live-room append runs even when the caller asked for the home position, keeping both
        // lists holding the same videos.
        int livePosition = appendVideo(DataType.LIVE_ROOM, categoryKey, videoinfo);

        if (type == DataType.HOME_PAGE) {
            return position;
        } else if (type == DataType.LIVE_ROOM) {
            return livePosition;
        }

        // Reached only when type is null; the video has still been appended to both lists.
        return -1;
    }

    /**
     * Same filter and lookup as findVideoPosition, but an unknown video is appended to the
     * live-room list alone.
     */
    public final synchronized int findLiveVideoPosition(String categoryKey,
                                                        VideoDataInfo videoInfo) {
        if (videoInfo == null || (videoInfo.isStatusIdle() && TextUtils.equals(
                videoInfo.userId, AccountManager.getInstance().getUserId()))) {
            return -1;
        }

        int position = -1;

        BaseDataConfig config = liveRoomConfigs.get(categoryKey);

        if (config != null) {
            position = config.getIndex(videoInfo.vid);
            if (position >= 0) {
                return position;
            }
        }

        return appendVideo(DataType.LIVE_ROOM, categoryKey, videoInfo);

    }

    /**
     * In the home and live lists, every non-marker card whose first video is not idle is removed,
     * and that video's stored position is dropped with removeKey. Removals are gathered first and
     * applied with removeAll, since removing inside the for-each would throw
     * ConcurrentModificationException.
     */
    public final void removeStaleCards(String cateGoryKey) {
        synchronized (this) {

            ArrayList<CardDataBO> cardDataBOArrayList = null;
            List<BaseDataConfig> baseDataConfigs = new ArrayList<>();
            // HashMap.get returns null for a missing category; the null entries are skipped inside
            // the loop.
            baseDataConfigs.add(homePageConfigs.get(cateGoryKey));
            baseDataConfigs.add(liveRoomConfigs.get(cateGoryKey));

            for (BaseDataConfig config : baseDataConfigs) {
                if (config != null) {
                    cardDataBOArrayList = config.items;
                    if (cardDataBOArrayList != null) {
                        ArrayList<CardDataBO> staleList = new ArrayList<>();
                        for (CardDataBO card : cardDataBOArrayList) {
                            if (!card.selected) {
                                if (card.videos.size() > 0
                                        && card.videos.get(0) != null
                                        && !(card.videos.get(0).isStatusIdle())) {
                                    staleList.add(card);
                                    config.removeKey(card.videos.get(0).vid);
                                }
                            }
                        }
                        cardDataBOArrayList.removeAll(staleList);
                    }
                }
            }
        }
    }

    /**
     * Pure lookup: it never appends, and returns -1 when the category has no config.
     */
    public final synchronized int indexOfVideoInConfig(DataType type, String categoryKey,
                                                       VideoDataInfo videoinfo) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
        }
        if (config == null) {
            return -1;
        }
        return config.getIndex(videoinfo.vid);
    }

    /**
     * Same lookup as indexOfVideoInConfig, taking the id directly instead of a VideoDataInfo.
     */
    public final synchronized int indexOfVideoId(DataType type, String categoryKey,
                                                 String videoId) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
        }
        if (config == null) {
            return -1;
        }
        return config.getIndex(videoId);
    }

    /**
     * In each list, scans from the end and removes only the first kind-1 card found whose first
     * video's vid equals videoId. removeAndShift runs on that config whether or not a card was
     * found.
     */
    public final void removeVideoEverywhere(String categoryKey, String videoId) {
        synchronized (this) {
            BaseDataConfig homeConfig = homePageConfigs.get(categoryKey);
            if (homeConfig != null) {
                ArrayList<CardDataBO> homeCards = homeConfig.items;
                for (int x = homeCards.size() - 1; x >= 0; x--) {
                    CardDataBO cardDataBO = homeCards.get(x);

                    if (cardDataBO != null && cardDataBO.index == 1) {
                        if (cardDataBO.videos.size() > 0) {
                            VideoDataInfo info = cardDataBO.videos.get(0);
                            if (info != null && TextUtils.equals(info.vid, videoId)) {
                                homeCards.remove(x);
                                break;
                            }
                        }
                    }
                }
                homeConfig.removeAndShift(videoId);
            }

            BaseDataConfig liveConfig = liveRoomConfigs.get(categoryKey);
            if (liveConfig != null) {
                ArrayList<CardDataBO> liveCards = liveConfig.items;
                for (int x = liveCards.size() - 1; x >= 0; x--) {
                    CardDataBO cardDataBO = liveCards.get(x);

                    if (cardDataBO != null && cardDataBO.index == 1) {
                        if (cardDataBO.videos.size() > 0) {
                            VideoDataInfo info = cardDataBO.videos.get(0);
                            if (info != null && TextUtils.equals(info.vid, videoId)) {
                                liveCards.remove(x);
                                break;
                            }
                        }
                    }
                }
                liveConfig.removeAndShift(videoId);
            }
        }
    }

    /**
     * A missing config is created and registered first, so this never returns null for either enum
     * value. The returned list is the config's own items list, and changes made through it change
     * the cache.
     */
    public final synchronized ArrayList<CardDataBO> getCards(DataType type, String categoryKey) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                liveRoomConfigs.put(categoryKey, config);
            }
        }
        if (null == config) {
            return null;
        }
        return config.items;
    }

    /**
     * Not synchronized itself; findVideoPosition and findLiveVideoPosition call it while holding
     * the manager's monitor. The returned position is also stored with setCount. Trace on an empty
     * list: A goes to card 0 and a marker follows, giving [A, M]. B then reuses the marker slot as
     * position 1, giving [A, B, M].
     */
    public final int appendVideo(DataType type, String categoryKey,
                                 VideoDataInfo videoinfo) {
        BaseDataConfig config = null;
        if (type == DataType.HOME_PAGE) {
            config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
        } else if (type == DataType.LIVE_ROOM) {
            config = liveRoomConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                liveRoomConfigs.put(categoryKey, config);
            }
        }
        if (null == config) {
            return -1;
        }
        ArrayList<CardDataBO> dataBOs;
        int cardPosition = -1;
        dataBOs = config.items;
        if (dataBOs == null) {
            return -1;
        }
        CardDataBO card;
        // First video of the category: a new kind-1 card at position 0.
        if (dataBOs.size() == 0) { // no cards
            cardPosition = 0;
            card = new CardDataBO();
            card.index = 1;
            setCardFlagFromInfo(videoinfo, card);
            card.selected = false;
            card.videos.add(videoinfo);
            dataBOs.add(cardPosition, card);
        } else { // has cards
            cardPosition = dataBOs.size() - 1;
            card = dataBOs.get(cardPosition);
            // The trailing marker is turned into the video card in place, so the list never holds
            // a marker before a video; appendMarkerIfNeeded then adds a fresh marker after it.
            if (card.selected) { // end of a group
                card.index = 1;
                setCardFlagFromInfo(videoinfo, card);
                card.selected = false;
                card.videos.add(videoinfo);
            } else { // create a new card
                // The last card is not a marker, for example after addPkCard appended a card
                // without one, so a new card is appended instead.
                CardDataBO newCard = new CardDataBO();
                newCard.selected = false;
                newCard.index = 1;
                setCardFlagFromInfo(videoinfo, newCard);
                newCard.videos.add(videoinfo);
                dataBOs.add(newCard);
                // Set to size - 1, the index of the card just added. With one card present, the
                // new card sits at index 1 and with one video the recorded position is 1 + 0 = 1.
                cardPosition = dataBOs.size() - 1;
            }
        }

        // Ensures the list ends with a marker after each append.
        appendMarkerIfNeeded(dataBOs);

        if (cardPosition >= 0) {
            // Flat position is the card position plus the new video's slot inside the card; for a
            // fresh one-video card at card 2 this gives 2 + 0 = 2.
            int position = cardPosition + (card.videos.size() - 1);
            config.setCount(videoinfo.vid, position);
            return position;
        }

        return -1;
    }

    /**
     * An empty list is left empty, and a list already ending in a marker is unchanged, so calling
     * this repeatedly adds at most one marker.
     */
    private static void appendMarkerIfNeeded(ArrayList<CardDataBO> dataBOs) {
        // add end marker if needed
        if (dataBOs.size() > 0) {
            final CardDataBO lastCard = dataBOs.get(dataBOs.size() - 1);
            if (!lastCard.selected) {
                CardDataBO end = new CardDataBO();
                end.selected = true;
                dataBOs.add(end);
            }
        }
    }

    /**
     * Pinned videos mark the card with type 1, all others with 0; a null info or card leaves
     * things untouched.
     */
    private static void setCardFlagFromInfo(VideoDataInfo info, CardDataBO card) {
        if (info != null && card != null) {
            if (info.isPinned) {
                card.type = 1;
            } else {
                card.type = 0;
            }
        }
    }

    /**
     * Reading the level creates and registers an empty home config when the category has none, so
     * this getter can add a map entry.
     */
    public final int getConfigVersion(String categoryKey) {
        BaseDataConfig config = homePageConfigs.get(categoryKey);
        if (null == config) {
            config = new BaseDataConfig(categoryKey);
            homePageConfigs.put(categoryKey, config);

        }
        return config.level;
    }

    /**
     * Creates the config when missing, then stores level on it; refreshShortVideo uses this to set
     * category "22" to 1.
     */
    public final void setConfigVersion(String categoryKey, int level) {
        BaseDataConfig config = homePageConfigs.get(categoryKey);
        if (null == config) {
            config = new BaseDataConfig(categoryKey);
            homePageConfigs.put(categoryKey, config);
        }
        config.level = level;
    }

    /**
     * Keeps at most one trailing 1026 card: if the last home card is already 1026, it is removed
     * and its feed id's stored position dropped before the new card is appended. The feed is then
     * mirrored into the short-video list as a 1026 card added at the end.
     */
    public final void addFeedCard(String categoryKey, FeedBO data) {
        synchronized (homePageConfigs) {

            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }

            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1026;
            bo.data = data;

            if (!dataBOs.isEmpty()) {
                CardDataBO last = dataBOs.get(dataBOs.size() - 1);
                // Only a 1026 card in the very last slot is replaced; 1026 cards elsewhere stay.
                if (last.index == 1026) {
                    last = dataBOs.remove(dataBOs.size() - 1);
                    if (last != null
                            && last.data != null
                            && last.data instanceof FeedBO) {
                        FeedBO feedBO = (FeedBO) last.data;
                        config.removeKey(feedBO.feedId);
                    }
                }
            }

            dataBOs.add(bo);
        }

        // Called after the homePageConfigs block ends; addShortVideoData takes that monitor again
        // on its own.
        addShortVideoData(categoryKey, data, false, 1026);
    }

    /**
     * Removes the last home card only when it is a 1026 card whose FeedBO feedId equals feedId,
     * and drops that id's stored position. A missing config is created first, so the call can
     * leave an empty entry behind.
     */
    public final void removeLastFeedCard(String categoryKey, String feedId) {
        synchronized (homePageConfigs) {

            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }

            ArrayList<CardDataBO> dataBOs = config.items;

            if (!dataBOs.isEmpty()) {
                CardDataBO last = dataBOs.get(dataBOs.size() - 1);
                if (last != null && last.data instanceof FeedBO) {
                    // The cast runs only when the last card's data is a FeedBO.
                    FeedBO lastFeed = (FeedBO) last.data;
                    if (lastFeed != null && feedId.equals(lastFeed.feedId)) {
                        if (last.index == 1026) {
                            dataBOs.remove(dataBOs.size() - 1);
                            config.removeKey(feedId);
                        }
                    }
                }
            }
        }
    }

    /**
     * Puts the new 1026 card at the head of the home list after removing the first existing 1026
     * card anywhere in it, then mirrors the feed at the head of the short-video list.
     */
    public final void addTopicCard(String categoryKey, FeedBO data) {
        synchronized (homePageConfigs) {
            String.format("addFirstShortVideo: ");
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1026;
            bo.data = data;

            if (!dataBOs.isEmpty()) {
                // findHomeCardIndex locks homePageConfigs again; Java monitors are reentrant, so
                // the nested lock does not block this thread.
                int oldShortVideoPos = findHomeCardIndex(categoryKey, 1026);
                if (oldShortVideoPos >= 0 && oldShortVideoPos < dataBOs.size()) {
                    CardDataBO old = dataBOs.remove(oldShortVideoPos);
                    if (old != null
                            && old.data != null
                            && old.data instanceof FeedBO) {
                        FeedBO feedBO = (FeedBO) old.data;
                        config.removeKey(feedBO.feedId);
                    }
                }
            }

            // A leading banner keeps the top slot: [1020, video] becomes [1020, new, video], while
            // [video] becomes [new, video].
            if (!dataBOs.isEmpty() && dataBOs.get(0).index == 1020) {
                dataBOs.add(1, bo);
            } else {
                dataBOs.add(0, bo);
            }
        }
        // top = true makes addShortVideoData replace the existing 1026 mirror card and insert at
        // index 0.
        addShortVideoFeed(categoryKey, data, true);
    }

    /**
     * Marks a published short video and sets the short-video list "22" back to its first page, so
     * that its next load brings the new video.
     */
    public final void refreshShortVideo() {
        subShortVideo = true;
        setConfigVersion("22", 1);
    }

    /**
     * Works on category "22" only: the first 1026 home card is removed and its feed id's stored
     * position dropped. The short-video mirror under the prefixed key is not touched. An absent
     * config is created and stays empty.
     */
    public final void removeFirstShortVideo() {
        synchronized (homePageConfigs) {
            String.format("deleteFirstShortVideo: ");
            BaseDataConfig config = homePageConfigs.get("22");
            if (null == config) {
                config = new BaseDataConfig("22");
                homePageConfigs.put("22", config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            if (!dataBOs.isEmpty()) {
                int oldShortVideoPos = findHomeCardIndex("22", 1026);
                if (oldShortVideoPos >= 0 && oldShortVideoPos < dataBOs.size()) {
                    CardDataBO old = dataBOs.remove(oldShortVideoPos);
                    if (old != null
                            && old.data != null
                            && old.data instanceof FeedBO) {
                        FeedBO feedBO = (FeedBO) old.data;
                        config.removeKey(feedBO.feedId);
                    }
                }
            }

        }
    }

    /**
     * Keeps a single 1033 card: a null data is ignored, an existing 1033 card gets the new data in
     * whatever slot it occupies, and otherwise a new one is inserted at the top.
     */
    public final void setHeaderData(String categoryKey, Object data) {

        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {

            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }

            ArrayList<CardDataBO> dataBOs = config.items;
            if (findHomeCardIndex(categoryKey, 1033) == -1) {
                CardDataBO bo = new CardDataBO();
                bo.index = 1033;
                bo.data = data;
                dataBOs.add(0, bo);
            } else {
                dataBOs.get(findHomeCardIndex(categoryKey, 1033)).data = data;
            }
        }
    }

    /**
     * Ignores null data and feeds whose feedId already appears on a home card. The card kind comes
     * from the feed type: INS_IMAGE 1003, INS_VIDEO 1004, REPLAY 3, SHORT_VIDEO 4. Any other type
     * adds nothing.
     */
    public final void addLiveCard(String categoryKey, FeedBO data) {

        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            // 插入之前判断是否已有这条动态，如果有则不再插入
            int feedNewsPosition = -1;
            for (int i = dataBOs.size() - 1; i >= 0; i--) {
                Object obj = dataBOs.get(i).data;
                if (obj != null && obj instanceof FeedBO) {
                    FeedBO feedBO = (FeedBO) obj;
                    if (TextUtils.equals(data.feedId, feedBO.feedId)) {
                        feedNewsPosition = i;
                        break;
                    }
                }
            }
            if (feedNewsPosition >= 0) {
                return;
            }
            CardDataBO bo = new CardDataBO();

            FeedBO.FeedType type = data.type;

            if (type == FeedBO.FeedType.INS_IMAGE) {
                bo.index = 1003;
            } else if (type == FeedBO.FeedType.INS_VIDEO) {
                bo.index = 1004;
                // INS_VIDEO feeds are also mirrored at the end of the short-video list.
                addShortVideoFeed(categoryKey, data, false);
            } else if (type == FeedBO.FeedType.REPLAY) {
                bo.index = 3;
            } else if (type == FeedBO.FeedType.SHORT_VIDEO) {
                bo.index = 4;
                // Short-video feeds whose musicUrl is exactly "image" get a home card but no
                // short-video mirror entry.
                if (!TextUtils.equals(data.musicUrl, "image")) {
                    addShortVideoFeed(categoryKey, data, false);
                }
            } else {
                return;
            }
            bo.data = data;
            dataBOs.add(bo);
        }
    }

    /**
     * Holds both the manager and map monitors. One end marker is removed, then a 1034 card
     * carrying data.country is appended. Each non-null video goes through findVideoPosition, which
     * appends unknown ones to both the home and live lists after that card and ends each list with
     * a marker.
     */
    public final synchronized void addCountryCard(String categoryKey, GlobalCountry3BO data) {
        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            removeEndMarkerCard(categoryKey);
            CardDataBO bo = new CardDataBO();
            bo.index = 1034;
            bo.data = data.country;
            dataBOs.add(bo);
            ArrayList<VideoDataInfo> infos = data.videos;
            if (infos != null && !infos.isEmpty()) {
                for (int i = 0; i < infos.size(); i++) {
                    VideoDataInfo info = infos.get(i);
                    if (info != null) {
                        findVideoPosition(DataType.LIVE_ROOM, categoryKey, info);
                    }
                }
            }
        }
    }

    /**
     * 清除历史缓存里面的热门国家卡片、视频卡片及结束标记
     *
     * @param categoryKey 分类
     */
    public final synchronized void clearStaticCards(String categoryKey) {
        // Drops the category's live-room config entirely, clears stored positions, then removes
        // 1034 cards, kind-1 video cards and end markers from the home list. The live entry is
        // removed before clearConfigLists runs, so only the home config's positions are cleared
        // there.
        synchronized (homePageConfigs) {
            liveRoomConfigs.remove(categoryKey);
            clearConfigLists(categoryKey);
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (dataBOs.isEmpty()) {
                return;
            }
            for (int index = dataBOs.size() - 1; index >= 0; index--) {
                CardDataBO data = dataBOs.get(index);
                if (data != null) {
                    if ((data.index == 1034)
                            || (data.index == 1) || data.selected) {
                        dataBOs.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Appends a 1031 card as is; it neither checks for null data nor touches end markers.
     */
    public final void addUserCard(String categoryKey, UserBO data) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1031;
            bo.data = data;
            dataBOs.add(bo);
        }
    }

    /**
     * Passes -1 as the type so addShortVideoData derives the card kind from top and the feed type.
     */
    private void addShortVideoFeed(String categoryKey, FeedBO data, boolean top) {
        addShortVideoData(categoryKey, data, top, -1);
    }

    /**
     * Feeds are stored in the live-room map under the prefixed key from toShortVideoKey. The
     * trailing marker is removed first, so a card appended at the end never sits behind it. The
     * card's single video is built from the feed by FeedBO.fillVideoInfo, with pageTag taken from
     * replayUrl.
     */
    public final void addShortVideoData(String categoryKey, FeedBO data, boolean top,
                                        int defaultType) {
        synchronized (homePageConfigs) {
            final String shortVideoType = toShortVideoKey(categoryKey);
            BaseDataConfig shortVideoConfig = liveRoomConfigs.get(shortVideoType);
            if (null == shortVideoConfig) {
                shortVideoConfig = new BaseDataConfig(shortVideoType);
                liveRoomConfigs.put(shortVideoType, shortVideoConfig);
            }
            ArrayList<CardDataBO> dataBOs = shortVideoConfig.items;
            if (dataBOs != null && dataBOs.size() > 0) {
                CardDataBO cardDataBO = dataBOs.get(dataBOs.size() - 1);
                if (cardDataBO != null) {
                    if (cardDataBO.selected) {
                        dataBOs.remove(cardDataBO);
                    }
                }
            }

            CardDataBO bo = new CardDataBO();

            VideoDataInfo info = FeedBO.fillVideoInfo(null, data);
            info.infoProxy.access_status(1, 2);
            info.refreshFromProxy();
            info.pageTag = data.replayUrl;
            info.hasFlagAd = true;
            // defaultType wins unless it is -1; with -1, a top insert becomes 1026, an INS_VIDEO
            // feed 1004 and anything else 4.
            if (defaultType == -1) {
                if (top) {
                    bo.index = 1026;
                } else {
                    if (data.type == FeedBO.FeedType.INS_VIDEO) {
                        bo.index = 1004;
                    } else {
                        bo.index = 4;
                    }
                }
            } else {
                bo.index = defaultType;
            }
            bo.videos.add(info);
            int insertPos;
            // Top insert: a 1026 card already in the list is removed and both its feed id and its
            // first video id are dropped from stored positions, so the new card takes its place at
            // index 0.
            if (top) {
                boolean inserted = false;
                if (!dataBOs.isEmpty()) {
                    int oldShortVideoPos = findCardIndex(DataType.LIVE_ROOM, shortVideoType, 1026);
                    new StringBuilder("HomePageDataMgr :: addLiveRoomShortVideoData() params: type = [")
                            .append(shortVideoType).append("], cardPosition = [").append(oldShortVideoPos)
                            .append("], upload = [").append(top).append("], dataType = [")
                            .append(defaultType).append("]");
                    if (oldShortVideoPos >= 0 && oldShortVideoPos < dataBOs.size()) {
                        inserted = true;
                        CardDataBO old = dataBOs.remove(oldShortVideoPos);
                        if (old != null && old.data != null && old.data instanceof FeedBO) {
                            FeedBO feedBO = (FeedBO) old.data;
                            shortVideoConfig.removeKey(feedBO.feedId);
                        }
                        if (old != null && !old.videos.isEmpty() && old.videos.get(0) != null) {
                            shortVideoConfig.removeKey(old.videos.get(0).vid);
                        }
                    }
                }
                dataBOs.add(0, bo);
                // Without a replaced card the list grew by one at the front, so incrementAll is
                // called on the config; with a replacement the length is unchanged and the call is
                // skipped.
                if (!inserted) {
                    shortVideoConfig.incrementAll();
                }
                // The new video is stored at position 0, matching its slot at the head.
                shortVideoConfig.setCount(info.vid, 0);
            } else {
                // Append case: [c0, c1, M] loses its marker, becomes [c0, c1, new], stores the new
                // vid at 2, and then gets a new marker.
                dataBOs.add(bo);
                insertPos = dataBOs.size() - 1;
                shortVideoConfig.setCount(info.vid, insertPos);
            }

            appendMarkerIfNeeded(dataBOs);
        }
    }

    /**
     * Drops the first 22 characters, the length of "type_short_video_data_", so
     * "type_short_video_data_22" becomes "22"; a key shorter than 22 characters makes substring
     * throw StringIndexOutOfBoundsException.
     */
    public static String stripShortVideoPrefix(String key) {
        return key.substring(22, key.length());
    }

    /**
     * "22" becomes "type_short_video_data_22", the key addShortVideoData and clearLiveRoomData use
     * in liveRoomConfigs.
     */
    public static String toShortVideoKey(String categoryKey) {
        return "type_short_video_data_" + categoryKey;
    }

    /**
     * null or empty input is returned unchanged; String.replace removes every occurrence of the
     * prefix, not just a leading one.
     */
    public static String fromShortVideoKey(String shortVideoKey) {
        if (TextUtils.isEmpty(shortVideoKey)) {
            return shortVideoKey;
        }
        return shortVideoKey.replace("type_short_video_data_", "");
    }

    /**
     * Removes the category's short-video mirror from the live-room map; clearConfigLists then
     * finds no config under that key.
     */
    private void clearLiveRoomData(String categoryKey) {
        synchronized (homePageConfigs) {
            final String shortVideoType = toShortVideoKey(categoryKey);
            liveRoomConfigs.remove(shortVideoType);
            clearConfigLists(shortVideoType);
        }
    }

    /**
     * Adds a 1009 card, with two exceptions. For type 2, when the last card is 1010 or 1011, the
     * separator goes in at index 1 rather than the end. When the last card is already 1009, 1003,
     * 1004 or 3, nothing is added. An empty list just gets the separator.
     */
    public final void addSeparatorCard(String categoryKey, int type) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (dataBOs.size() > 0) {
                CardDataBO cardDataBO = dataBOs.get(dataBOs.size() - 1);
                if (type == 2 && (cardDataBO.index == 1010 || cardDataBO.index == 1011)) {
                    CardDataBO separator = new CardDataBO();
                    separator.index = 1009;
                    // List.add(1, ...) needs at least one element, which the size check above
                    // guarantees.
                    dataBOs.add(1, separator);
                    return;
                } else if (cardDataBO.index == 1009 || cardDataBO.index == 1003 || 1004
                        == cardDataBO.index || 3 == cardDataBO.index) {
                    return;
                }
            }
            CardDataBO separator = new CardDataBO();
            separator.index = 1009;
            dataBOs.add(separator);
        }
    }

    /**
     * Drops the short-video mirror and clears stored positions, then removes kinds 1009, 1003,
     * 1004, 3, 4, 1010, 1011, 1012 and 1016 plus end markers. Other kinds, such as 1020 and 1033,
     * stay.
     */
    public final synchronized void clearRefreshableCards(String categoryKey) {
        synchronized (homePageConfigs) {
            clearLiveRoomData(categoryKey);
            clearConfigLists(categoryKey);
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (dataBOs.isEmpty()) {
                return;
            }
            for (int index = dataBOs.size() - 1; index >= 0; index--) {
                CardDataBO data = dataBOs.get(index);
                if (data != null) {
                    if ((data.index == 1009) || (data.index == 1003)
                            || (data.index == 1004) || (data.index == 3)
                            || (data.index == 4)) {
                        dataBOs.remove(index);
                    } else if ((data.index == 1010)
                            || (data.index == 1011)
                            || (data.index == 1012)
                            || (data.index == 1016)
                            || data.selected) {
                        dataBOs.remove(index);
                    }
                }
            }
        }
    }

    /**
     * Home-list shortcut for findCardIndex.
     */
    public final int findHomeCardIndex(String categoryKey, int type) {
        return findCardIndex(DataType.HOME_PAGE, categoryKey, type);
    }

    /**
     * Returns the first slot from the front whose kind equals type, or -1 for a missing config, an
     * empty list or no match.
     */
    private int findCardIndex(DataType dataType, String categoryKey, int type) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = null;

            if (dataType == DataType.HOME_PAGE) {
                config = homePageConfigs.get(categoryKey);
            } else if (dataType == DataType.LIVE_ROOM) {
                config = liveRoomConfigs.get(categoryKey);
            }
            if (null == config) {
                return -1;
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (dataBOs == null || dataBOs.isEmpty()) {
                return -1;
            }
            for (int i = 0; i < dataBOs.size(); i++) {
                CardDataBO cardBo = dataBOs.get(i);
                if (cardBo != null && cardBo.index == type) {
                    return i;
                }
            }
            return -1;
        }
    }

    /**
     * A null banner or one with no items is ignored. Only the first slot is checked: a 1020 card
     * there gets the new data, otherwise a new 1020 card is inserted at the top.
     */
    public final void setBannerCard(String categoryKey, BannerData data) {
        if (data == null || data.data == null || data.data.isEmpty()) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            if (dataBOs.size() > 0) {
                CardDataBO cardDataBO = dataBOs.get(0);
                if (cardDataBO.index == 1020) {
                    cardDataBO.data = data;
                    return;
                }
            }
            CardDataBO bo = new CardDataBO();
            bo.index = 1020;
            bo.data = data;
            dataBOs.add(0, bo);
        }
    }

    /**
     * Scans from the end and removes only the last 1020 card found; earlier banners stay.
     */
    public final void removeBannerCard(String categoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            for (int i = dataBOs.size() - 1; i >= 0; i--) {
                CardDataBO cardDataBO = dataBOs.get(i);
                if (cardDataBO != null) {
                    if (cardDataBO.index == 1020) {
                        dataBOs.remove(cardDataBO);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Appends a marker without checking the last card, so two calls in a row leave two markers;
     * appendMarkerIfNeeded is the variant that avoids duplicates.
     */
    public final void appendEndMarkerCard(String categoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (dataBOs == null) {
                dataBOs = new ArrayList<>();
            }
            CardDataBO end = new CardDataBO();
            end.selected = true;
            dataBOs.add(end);
        }
    }

    /**
     * Removes just the last marker found scanning from the end.
     */
    public final void removeEndMarkerCard(String categoryKey) {
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                return;
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            for (int i = dataBOs.size() - 1; i >= 0; i--) {
                CardDataBO cardDataBO = dataBOs.get(i);
                if (cardDataBO != null) {
                    if (cardDataBO.selected) {
                        dataBOs.remove(cardDataBO);
                        break;
                    }
                }
            }
        }
    }

    /**
     * pos may range from 0 to size, with size meaning append; a larger pos returns false and adds
     * nothing, and a negative pos makes ArrayList.add throw IndexOutOfBoundsException.
     */
    public final boolean insertGameOperation(String categoryKey, GameOperationBo data, int pos) {
        if (data == null) {
            return false;
        }

        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (pos <= dataBOs.size()) {
                CardDataBO bo = new CardDataBO();
                bo.index = 1046;
                bo.data = data;
                dataBOs.add(pos, bo);
                return true;
            }
            return false;
        }
    }

    /**
     * ("42", 3) gives "type_anchor_page_data_42_3".
     */
    public static String getAnchorPageKey(String anchorId, int pageIndex) {
        return "type_anchor_page_data_" + anchorId + "_" + pageIndex;

    }

    /**
     * "42" gives "type_anchor_page_data_42", the page-less form of the key above.
     */
    public static String getAnchorPageKey(String anchorId) {
        return "type_anchor_page_data_" + anchorId;
    }

    /**
     * get the card index of a feed
     *
     * @param categoryKey String
     * @param feedId      String
     * @return the card position of the feed, or -1
     */
    public final int findFeedPosition(String categoryKey, String feedId) {
        // An empty feedId returns -1 at once. getCards creates an empty home config for an unknown
        // category, so a lookup can add a map entry. The result is the first card whose FeedBO has
        // an equal feedId.
        synchronized (this) {
            if (TextUtils.isEmpty(feedId)) {
                return -1;
            }

            ArrayList<CardDataBO> dataBOs = getCards(DataType.HOME_PAGE, categoryKey);
            if (dataBOs == null) {
                return -1;
            }
            for (int i = 0; i < dataBOs.size(); i++) {
                CardDataBO card = dataBOs.get(i);
                if (card != null
                        && card.data != null
                        && (card.data instanceof FeedBO)) {
                    if (TextUtils.equals(feedId, ((FeedBO) card.data).feedId)) {
                        return i;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * get first short video card index
     *
     * @return the position first short video card indexed
     */
    public final int findFirstShortVideoPosition(String categoryKey) {
        // Same search as findHomeCardIndex for kind 1026, but done through getCards, which creates
        // a missing config instead of returning early.
        synchronized (this) {
            int shortVideoIndx = -1;
            ArrayList<CardDataBO> dataBOs = HomePageDataMgr.getInstance()
                    .getCards(DataType.HOME_PAGE, categoryKey);
            if (dataBOs != null && dataBOs.size() > 0) {
                for (int i = 0; i < dataBOs.size(); i++) {
                    CardDataBO card = dataBOs.get(i);
                    if (card != null && card.index == 1026) {
                        shortVideoIndx = i;
                        break;
                    }
                }
            }
            return shortVideoIndx;
        }
    }

    /**
     * Clears the counts of the home and live configs for this key while leaving their cards in
     * place.
     */
    private synchronized void clearConfigLists(String categoryKey) {
        {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (config != null) {
                config.counts.clear();
            }
        }
        {
            BaseDataConfig config = liveRoomConfigs.get(categoryKey);
            if (config != null) {
                config.counts.clear();
            }
        }
    }

    /**
     * Fix video info position
     *
     * @param category Live category
     * @param videoId  Video id
     * @param apos     video position
     */
    public final synchronized void setVideoPosition(String category, String videoId, int apos) {
        // Overwrites the stored position for videoId in the home config only, creating the config
        // if needed; cards are not moved.
        BaseDataConfig config = homePageConfigs.get(category);
        if (null == config) {
            config = new BaseDataConfig(category);
            homePageConfigs.put(category, config);
        }
        config.setCount(videoId, apos);
    }

    /**
     * The two videos are kept together as one kind-1 card with the PK data attached. The call is
     * skipped only when both ids already have stored positions, so a pair with one new video is
     * still added. No positions are stored and markers are not touched; rebuildLiveIndex stores
     * them for the live list.
     */
    public final void addPkCard(DataType type, String order, VideoDataInfo info1,
                                VideoDataInfo info2,
                                PKVideoData p) {
        HashMap<String, BaseDataConfig> map =
                type == DataType.HOME_PAGE ? homePageConfigs : liveRoomConfigs;
        BaseDataConfig config = map.get(order);
        if (null == config) {
            config = new BaseDataConfig(order);
            if (type == DataType.HOME_PAGE) {
                homePageConfigs.put(order, config);
            } else {
                liveRoomConfigs.put(order, config);
            }
        }
        if (config.getIndex(info1.vid) >= 0) {
            if (config.getIndex(info2.vid) >= 0) {
                return;
            }
        }

        ArrayList<CardDataBO> dataBOs = config.items;
        CardDataBO card = new CardDataBO();

        card.index = 1;
        card.data = p;
        card.videos.add(info1);
        card.videos.add(info2);
        dataBOs.add(card);
    }

    /**
     * Runs without any lock. Every marker is removed from the home and live lists, then a single
     * one is put back at the end of each non-empty list.
     */
    public final void removeEndMarkers(String order) {
        BaseDataConfig config = homePageConfigs.get(order);
        BaseDataConfig configLive = liveRoomConfigs.get(order);
        if (config != null) {
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO card;
            // The index steps back after each removal so the entry that follows a removed marker
            // is still checked.
            for (int i = 0; i < dataBOs.size(); i++) {
                card = dataBOs.get(i);
                if (card.selected) {
                    dataBOs.remove(i--);
                }
            }
            appendMarkerIfNeeded(dataBOs); // add one at the end
        }

        if (configLive != null) {
            ArrayList<CardDataBO> liveDataBOs = configLive.items;

            CardDataBO card;
            for (int i = 0; i < liveDataBOs.size(); i++) {
                card = liveDataBOs.get(i);
                if (card.selected) {
                    liveDataBOs.remove(i--);
                }
            }

            appendMarkerIfNeeded(liveDataBOs); // add one at the end
        }
    }

    /**
     * rebuild live config index
     *
     * @param category category list
     */
    public final void rebuildLiveIndex(String category) {
        // Stores positions only for cards with exactly two videos, and both ids get the card's
        // slot: a two-video card at 4 maps both vids to 4. Cards with one video keep whatever was
        // stored before.
        BaseDataConfig configLive = liveRoomConfigs.get(category);
        if (configLive == null) {
            return;
        }

        ArrayList<CardDataBO> liveDataBOs = configLive.items;
        CardDataBO card;
        for (int i = 0; i < liveDataBOs.size(); i++) {
            card = liveDataBOs.get(i);
            if (card.videos != null && card.videos.size() == 2) { // PK
                configLive.setCount(card.videos.get(0).vid, i);
                configLive.setCount(card.videos.get(1).vid, i);
            }
        }

    }

    /**
     * Single-method listener type declared for callers.
     */
    public interface DataChanged {
        void onDataChanged();
    }

    /**
     * Chooses between homePageConfigs (HOME_PAGE) and liveRoomConfigs (LIVE_ROOM) in the methods
     * that take it.
     */
    public enum DataType {
        HOME_PAGE, LIVE_ROOM
    }
    /**
     * Same flow as addPkCard, including the skip when both ids are known, but the appended card
     * has kind 5 instead of 1.
     */
    public final void addPkCardType5(DataType type, String order, VideoDataInfo info1,
                                VideoDataInfo info2,
                                PKVideoData p) {
        HashMap<String, BaseDataConfig> map =
                type == DataType.HOME_PAGE ? homePageConfigs : liveRoomConfigs;
        BaseDataConfig config = map.get(order);
        if (null == config) {
            config = new BaseDataConfig(order);
            if (type == DataType.HOME_PAGE) {
                homePageConfigs.put(order, config);
            } else {
                liveRoomConfigs.put(order, config);
            }
        }
        if (config.getIndex(info1.vid) >= 0) {
            if (config.getIndex(info2.vid) >= 0) {
                return;
            }
        }

        ArrayList<CardDataBO> dataBOs = config.items;
        CardDataBO card = new CardDataBO();

        card.index = 5;
        card.data = p;
        card.videos.add(info1);
        card.videos.add(info2);
        dataBOs.add(card);
    }
    /**
     * 添加广场title卡片
     * @param categoryKey
     * @param data
     */
    public final void addSocialTitleCard(String categoryKey, SocialTitleItemBean data) {
        // Appends a 1058 card carrying the bean; null data is not filtered.
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1058;
            bo.data = data;
            dataBOs.add(bo);
        }
    }

    /**
     * @param categoryKey String
     * @param data        SocialPlaygroundResult
     */
    public final void addPlaygroundCard(String categoryKey, SocialPlaygroundResult data) {
        // Appends a 1059 card with the result object; no null check and no marker handling.
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1059;
            bo.data = data;
            dataBOs.add(bo);
        }
    }

    /**
     * 直播Banner
     *
     * @param cateGoryKey String
     * @param data        BannerItemData
     * @param position    int
     */
    public final void insertBannerItemCard(String cateGoryKey, BannerItemData data, int position) {
        // Null data is ignored; a position past size drops the card silently, with no return value
        // to report it, unlike insertGameOperation.
        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(cateGoryKey);
            if (null == config) {
                config = new BaseDataConfig(cateGoryKey);
                homePageConfigs.put(cateGoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (position <= dataBOs.size()) {
                CardDataBO bo = new CardDataBO();
                bo.index = 1061;
                bo.data = data;
                dataBOs.add(position, bo);
            }
        }
    }

    /**
     * 插入Banner卡片
     *
     * @param cateGoryKey String
     * @param data        BannerData
     * @param position    int
     */
    public final void insertBannerCard(String cateGoryKey, BannerData data, int position) {
        // Needs a non-empty banner list. It inserts a 1062 card at the given slot, separate from
        // the single 1020 top banner that setBannerCard keeps.
        if (data == null || data.data == null || data.data.isEmpty()) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(cateGoryKey);
            if (null == config) {
                config = new BaseDataConfig(cateGoryKey);
                homePageConfigs.put(cateGoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (position <= dataBOs.size()) {
                CardDataBO bo = new CardDataBO();
                bo.index = 1062;
                bo.data = data;
                dataBOs.add(position, bo);
            }
        }
    }

    /**
     * 添加首页推荐语
     *
     * @param categoryKey String
     * @param data        Object
     */
    public final void addRecommendCard(String categoryKey, Object data) {
        // Appends a 1067 card; null data is ignored.
        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1067;
            bo.data = data;
            dataBOs.add(bo);
        }
    }

    /**
     * Appends a 1068 card; null data is ignored.
     */
    public final void addPromoCard(String categoryKey, Object data) {
        if (data == null) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(categoryKey);
            if (null == config) {
                config = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;

            CardDataBO bo = new CardDataBO();
            bo.index = 1068;
            bo.data = data;
            dataBOs.add(bo);
        }
    }


    /**
     * Removes one end marker, adds a FeedBO payload through addLiveCard, with its de-duplication
     * and kind mapping, then appends a marker. A non-feed payload adds no card, and the list just
     * gets its marker back at the end. The card object passed in is never stored itself.
     */
    public final void addCardWithMarker(String categoryKey, CardDataBO card) {
        if (card == null) {
            return;
        }

        synchronized (homePageConfigs) {

            BaseDataConfig dataConfig = homePageConfigs.get(categoryKey);
            if (null == dataConfig) {
                dataConfig = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, dataConfig);
            }

            removeEndMarkerCard(categoryKey);

            Object o = card.data;
            if (o != null && o instanceof FeedBO) {
                // The cast makes Java pick the FeedBO overload of addLiveCard, not the CardDataBO
                // one.
                addLiveCard(categoryKey, (FeedBO) o);
            }

            appendEndMarkerCard(categoryKey);
        }
    }

    /**
     * 添加主题视频卡片，并把其中的视频加入视频流数据
     *
     * @param categoryKey String
     * @param card        CardDataBO
     */
    public final synchronized void addTopicCard(String categoryKey, CardDataBO card) {
        // Takes only 1048 cards with data; the data is cast to TopicVideoInfo, and the card is
        // appended to the home list as is.
        if (card == null || card.data == null) {
            return;
        }
        if (card.index != 1048) {
            return;
        }

        synchronized (homePageConfigs) {

            BaseDataConfig dataConfig = homePageConfigs.get(categoryKey);
            if (null == dataConfig) {
                dataConfig = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, dataConfig);
            }

            ArrayList<CardDataBO> dataBOs = dataConfig.items;
            dataBOs.add(card);

            TopicVideoInfo topicVideoInfo = (TopicVideoInfo) card.data;
            ArrayList<CardDataBO> cardData = topicVideoInfo.cardList;
            // The first video of each inner card goes to the live-room list under the fixed key
            // "59", whatever categoryKey is, through appendVideo, so it gets a stored position and
            // a trailing marker.
            for (int i = 0; i < cardData.size(); i++) {
                CardDataBO bo = cardData.get(i);
                if (bo != null && bo.videos != null) {
                    if (bo.videos.size() > 0) {
                        VideoDataInfo v = bo.videos.get(0);
                        if (v != null) {
                            appendVideo(DataType.LIVE_ROOM, "59", v);
                        }
                    }
                }

            }
        }
    }

    /**
     * 添加类型为1049的卡片
     *
     * @param categoryKey String
     * @param card        CardDataBO
     */
    public final void addLiveCard(String categoryKey, CardDataBO card) {
        // Takes only 1049 cards with data and appends the card object itself to the home list.
        if (card == null || card.data == null) {
            return;
        }
        if (card.index != 1049) {
            return;
        }
        synchronized (homePageConfigs) {

            BaseDataConfig dataConfig = homePageConfigs.get(categoryKey);
            if (null == dataConfig) {
                dataConfig = new BaseDataConfig(categoryKey);
                homePageConfigs.put(categoryKey, dataConfig);
            }

            ArrayList<CardDataBO> dataBOs = dataConfig.items;
            dataBOs.add(card);
        }
    }

    /**
     * Replaces the video cards only while the live list holds at most one card. Once
     * getLastCardIndex reports a later card (for example [video, marker]), the call returns.
     * Otherwise kind-1 cards and stored positions are cleared, and each video goes through
     * findVideoPosition. Three videos on an empty category thus land at positions 0, 1, 2 in both
     * lists.
     */
    public final void replaceVideos(String category, ArrayList<VideoDataInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        int cardPos = getLastCardIndex(category);
        if (cardPos > 0) {
            return;
        }
        // clear the old ones
        clearHomeAndLiveData(category);

        VideoDataInfo info;
        final int size = list.size();
        for (int index = 0; index < size; index++) {
            info = list.get(index);
            findVideoPosition(DataType.HOME_PAGE, category, info);
        }
    }

    /**
     * 插入精选游戏卡片
     *
     * @param cateGoryKey String
     * @param data        FeatureGameBean
     * @param position    int
     */
    public final void insertFeatureGameCard(String cateGoryKey, FeatureGameBean data, int position) {
        // Needs a bean with at least one video; inserts a 1069 card at position when it is within
        // 0..size and drops it otherwise.
        if (data == null || data.videos == null || data.videos.isEmpty()) {
            return;
        }
        synchronized (homePageConfigs) {
            BaseDataConfig config = homePageConfigs.get(cateGoryKey);
            if (null == config) {
                config = new BaseDataConfig(cateGoryKey);
                homePageConfigs.put(cateGoryKey, config);
            }
            ArrayList<CardDataBO> dataBOs = config.items;
            if (position <= dataBOs.size()) {
                CardDataBO bo = new CardDataBO();
                bo.index = 1069;
                bo.data = data;
                dataBOs.add(position, bo);
            }
        }
    }

    /**
     * Its static field is initialized on first use of the holder, which gives getInstance lazy,
     * one-time creation.
     */
    static final class SingletonHolder {
        private static final HomePageDataMgr INSTANCE = new HomePageDataMgr();
    }
}
