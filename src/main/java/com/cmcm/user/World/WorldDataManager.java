/*
 * Loads the world page and turns the JSON response into an ordered list of cards for a
 * DataCallback2. fetchWorldList takes preloaded info for key "7" if there is any: a finished
 * response is used at once, a pending one gets a listener, and otherwise a QueryWorldListMsg is
 * sent. Every path reaches handleResult only through a post to the supplied handler, so with a
 * null handler the result is dropped. The caller sets callback and requestCallback and reads
 * hasNextPage, which parseAround updates along with the config version for key "72".
 */
package com.cmcm.user.World;

import android.os.Handler;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.preload.PreloadInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.World.bean.QueryWorldListMsg;
import com.cmcm.user.World.bean.WorldLeaderBean;
import com.cmcm.user.World.bean.WorldStarMsg;
import com.cmcm.user.World.bean.WorldTitleItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WorldDataManager {
    /**
     * 数据
     */
    ArrayList<CardDataBO> cardList = new ArrayList<CardDataBO>();
    /**
     * Around-section cards, staged here with their title card and then appended to the end of
     * cardList.
     */
    ArrayList<CardDataBO> extraCardList = new ArrayList<>();
    IDataRequestCallback requestCallback;
    /**
     * Changed only by parseAround when the response has an around video_info array; otherwise the
     * last value stays.
     */
    public boolean hasNextPage;
    /**
     * Receives the card list; the success path passes cardList itself rather than a new list, so
     * the caller holds this manager's live list.
     */
    DataCallback2 callback;

    final void fetchWorldList(final Handler handler) {
        PreloadInfo preloaded = HomePageDataMgr.getInstance().getPreloadDataHelper().takeInfo("7");
        if (preloaded != null) {
            // isResponded is checked before isRequested: a finished preload is replayed through
            // the handler, a pending one gets a listener, and only otherwise does a network
            // request go out.
            if (preloaded.isResponded()) {
                if (handler != null) {
                    handler.post(() -> loadPreloaded(preloaded));
                }
                return;
            }
            if (preloaded.isRequested()) {
                // The listener forwards the result through onPreloadReady; no network request is
                // sent on this path.
                preloaded.listener = info -> onPreloadReady(handler, info);
                return;
            }
        }

        // The response is re-posted to handler so parsing and the DataCallback2 run on that
        // handler's thread.
        QueryWorldListMsg msg = new QueryWorldListMsg(1, new AsyncActionCallback() {
            @Override
            public void onResult(final int code, final Object data) {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleResult(code, data, false);
                        }
                    });
                }
            }
        });
        HttpManager.getInstance().send(msg);
    }

    private void loadPreloaded(PreloadInfo info) {
        // Preloaded results are flagged fromPreload = true, which the fragment reads as
        // pullExpired.
        handleResult(info.code, info.data, true);
    }

    private void onPreloadReady(final Handler handler, final PreloadInfo info) {
        if (info == null) {
            return;
        }

        if (handler != null) {
            handler.post(() -> applyPreload(info));
        }
    }

    private void applyPreload(PreloadInfo info) {
        handleResult(info.code, info.data, true);
    }

    private void handleResult(int code, Object data, boolean fromPreload) {
        // onRequestFinished runs first for every result, success or failure.
        if (requestCallback != null) {
            requestCallback.onRequestFinished();
        }

        HomePageDataMgr.getInstance().removeConfig("72");
        CardDataBO cardDataBO;
        // Success needs code 1 and non-null data, which is cast to JSONObject. Example: 2 leaders,
        // 5 star videos and 4 around videos give title 1, two 1064 cards, title 2, the 1065
        // carousel with 3 videos, two 1066 cards, title 3 and four index-1 cards, twelve cards in
        // all.
        if (code == 1 && data != null) {
            cardList.clear();
            extraCardList.clear();
            JSONObject json = (JSONObject) data;
            // The inner "data" object may be null; each parser then returns an empty result.
            json = json.optJSONObject("data");
            ArrayList<CardDataBO> topLeaders = parseLeaderboard(json);
            // A section title is added only when its section has content, so no title heads an
            // empty section.
            if (!topLeaders.isEmpty()) {
                WorldTitleItemBean worldTitleItem = new WorldTitleItemBean(1);
                cardDataBO = new CardDataBO();
                cardDataBO.index = 1067;
                cardDataBO.data = worldTitleItem;
                cardList.add(cardDataBO);
            }
            cardList.addAll(topLeaders);
            WorldStarMsg worldStarMsg = parseStar(json);
            if (!worldStarMsg.videoList.isEmpty()) {
                WorldTitleItemBean worldTitleItem = new WorldTitleItemBean(2);
                cardDataBO = new CardDataBO();
                cardDataBO.index = 1067;
                cardDataBO.data = worldTitleItem;
                cardList.add(cardDataBO);
            }

            // The carousel card is added even when videoList is empty; VideoWorldFra skips it in
            // that case.
            cardDataBO = new CardDataBO();
            cardDataBO.index = 1065;
            cardDataBO.videos = worldStarMsg.videoList;
            cardList.add(cardDataBO);
            cardList.addAll(worldStarMsg.cardList);
            ArrayList<CardDataBO> worldAroundMsg = parseAround(json);
            if (!worldAroundMsg.isEmpty()) {
                WorldTitleItemBean worldTitleItem = new WorldTitleItemBean(3);
                cardDataBO = new CardDataBO();
                cardDataBO.index = 1067;
                cardDataBO.data = worldTitleItem;
                extraCardList.add(cardDataBO);
            }
            extraCardList.addAll(worldAroundMsg);
            if (!extraCardList.isEmpty()) {
                cardList.addAll(extraCardList);
            }
            if (callback != null) {
                callback.onDataLoaded(cardList, fromPreload);
            }
        } else {
            if (callback != null) {
                // Failure hands over a new empty list and leaves cardList untouched; the fragment
                // shows its empty view for it.
                callback.onDataLoaded(new ArrayList<>(), fromPreload);
            }
        }
    }

    /**
     * Each non-null leaderboard entry becomes one 1064 card holding a WorldLeaderBean; null
     * entries are skipped. optString yields an empty string for missing keys, and faces collects
     * the "face" of each non-null user object in order.
     */
    private static ArrayList<CardDataBO> parseLeaderboard(JSONObject data) {
        ArrayList<CardDataBO> cards = new ArrayList<>();
        if (data != null) {
            JSONArray leaders = data.optJSONArray("leaderboard");
            if (leaders != null) {
                JSONObject worldLeader;
                int i = 0;
                while (i < leaders.length()) {
                    ArrayList<String> arrayList = new ArrayList<>();
                    WorldLeaderBean worldLeaderBean = new WorldLeaderBean();
                    worldLeader = leaders.optJSONObject(i);
                    CardDataBO cardDataBO = new CardDataBO();
                    cardDataBO.index = 1064;
                    if (worldLeader != null) {
                        worldLeaderBean.title = worldLeader.optString("title");
                        worldLeaderBean.imageUrl = worldLeader.optString("image");
                        worldLeaderBean.background = worldLeader.optString("background");
                        worldLeaderBean.link = worldLeader.optString("link");
                        JSONArray array = worldLeader.optJSONArray("user");
                        if (array != null) {
                            for (int i2 = 0; i2 < array.length(); i2++) {
                                JSONObject userObj = array.optJSONObject(i2);
                                if (userObj != null) {
                                    arrayList.add(userObj.optString("face"));
                                }
                            }
                        }
                        worldLeaderBean.faces = arrayList;
                        cardDataBO.data = worldLeaderBean;
                        cards.add(cardDataBO);
                    }
                    i++;
                }
            }
        }
        return cards;
    }

    private static WorldStarMsg parseStar(JSONObject data) {
        WorldStarMsg msg = new WorldStarMsg();
        if (data != null) {
            JSONObject star = data.optJSONObject("star");
            if (star != null) {
                String rid = star.optString("rid");
                JSONArray videoArray = star.optJSONArray("video_info");
                // Needs at least four videos; with three or fewer the star message keeps its
                // defaults. Entries 0 to 2 fill the carousel with rankScore 1 to 3, entries 3 to 8
                // become up to six 1066 cards with rankScore 4 to 9, and anything past index 8 is
                // ignored. Example: 5 videos give a 3-video carousel plus two rank cards scored 4
                // and 5.
                if (videoArray != null && videoArray.length() > 3) {
                    ArrayList<VideoDataInfo> carousel = new ArrayList<>();
                    int i = 0;
                    while (i < 3) {
                        JSONObject videoJson = videoArray.optJSONObject(i);
                        if (videoJson != null) {
                            VideoDataInfo info = VideoDataInfo.fromJson(videoJson);
                            info.pageTag = rid;
                            info.rankScore = i + 1;
                            info.rankPosition = 106;
                            carousel.add(info);
                        }
                        i++;
                    }
                    ArrayList<CardDataBO> rankCards = new ArrayList<>();
                    for (i = 3; i < 9; i++) {
                        // optJSONObject returns null past the end of the array, so a short array
                        // simply yields fewer rank cards.
                        JSONObject videoJson = videoArray.optJSONObject(i);
                        if (videoJson != null) {
                            CardDataBO cardDataBO = new CardDataBO();
                            cardDataBO.index = 1066;
                            VideoDataInfo info = VideoDataInfo.fromJson(videoJson);
                            info.pageTag = rid;
                            info.rankScore = i + 1;
                            info.rankPosition = 106;
                            cardDataBO.videos.add(info);
                            rankCards.add(cardDataBO);
                        }
                    }
                    msg.videoList = carousel;
                    msg.cardList = rankCards;
                    // Every parsed star video, carousel and rank card alike, is passed to
                    // findLiveVideoPosition under key "72".
                    for (i = 0; i < carousel.size(); i++) {
                        VideoDataInfo vi = carousel.get(i);
                        HomePageDataMgr.getInstance().findLiveVideoPosition("72", vi);
                    }
                    for (i = 0; i < rankCards.size(); i++) {
                        CardDataBO cardDataBO = rankCards.get(i);
                        HomePageDataMgr.getInstance().findLiveVideoPosition("72", cardDataBO.videos.get(0));
                    }
                }
            }
        }
        return msg;
    }

    /**
     * Not static, because it writes hasNextPage. Every array slot becomes an index-1 card with one
     * video, rankScore i + 1, tagged with the section's rid.
     */
    private ArrayList<CardDataBO> parseAround(JSONObject data) {
        ArrayList<CardDataBO> cards = new ArrayList<>();
        if (data != null) {
            JSONObject around = data.optJSONObject("around");
            if (around != null) {
                String rid = around.optString("rid");
                JSONArray array = around.optJSONArray("video_info");
                if (array != null) {
                    int i = 0;
                    while (i < array.length()) {
                        CardDataBO card = new CardDataBO();
                        card.index = 1;
                        VideoDataInfo info = VideoDataInfo.fromJson(array.optJSONObject(i));
                        info.pageTag = rid;
                        info.rankScore = i + 1;
                        info.rankPosition = 107;
                        card.videos.add(info);
                        cards.add(card);
                        i++;
                    }
                    // i is reused to hold the config version for key "72". When next_page is 1 the
                    // version goes up by one, otherwise the same value is written back. Example:
                    // version 4 with next_page 1 stores 5; with next_page 0 it stays 4.
                    i = HomePageDataMgr.getInstance().getConfigVersion("72");
                    boolean isMore = around.optInt("next_page", 0) == 1 ? true : false;

                    hasNextPage = isMore;

                    if (isMore) {
                        i++;
                    }
                    HomePageDataMgr.getInstance().setConfigVersion("72", i);
                }
            }
        }
        return cards;
    }

    /**
     * Result sink set by the caller; background receives the fromPreload flag from handleResult.
     */
    interface DataCallback2 {
        void onDataLoaded(ArrayList<CardDataBO> data, boolean background);
    }
}
