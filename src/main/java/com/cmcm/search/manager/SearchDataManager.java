/*
 * Collects the results of five asynchronous search-page queries and turns them into one ordered
 * card list for a SearchDataListener. Each of the five callback classes sets its own flag in
 * queryStatus. It then calls one of the static store methods to parse its payload into a numbered
 * group in cardGroups (or into interestCards), and finally calls mergeIfAllQueriesFinished. Once
 * all five flags are true, mergeResults concatenates the groups in ascending key order and appends
 * interestCards, and the listener receives mergedCards. reset must run before each new round, or
 * flags, groups and merged cards carry over.
 */
package com.cmcm.search.manager;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.CommonConflict;
import com.cmcm.search.bean.SearchCommonResult;
import com.cmcm.search.bean.SearchHeadResult;
import com.cmcm.search.impl.SearchDataListener;
import com.cmcm.user.message.FeatureTagListMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchDataManager {
    /**
     * Smallest number of video cards a list or topic needs before it is kept: 1 when
     * CommonConflict.isDebug is true, 4 otherwise. For example, a game list with 3 distinct videos
     * is dropped when the flag is false and kept when it is true.
     */
    static final int minVideoCount = CommonConflict.isDebug ? 1 : 4;
    /**
     * Receives mergedCards once all five queries have reported; with a null listener the merged
     * list is still built but nobody is told.
     */
    public SearchDataListener listener;
    /**
     * Set by parseInterestResult from the interests object's next_page field; left unchanged when
     * a response has no interests object.
     */
    public boolean hasNextPage;
    /**
     * Set by the caller when a round starts; mergeIfAllQueriesFinished stamps endTime when the
     * round completes, so the two values bracket the round.
     */
    public long startTime;
    long endTime;
    /**
     * One flag per query, set by its callback whether or not the query succeeded: 0 tag list, 1
     * video list, 2 topic interest, 3 game topic, 4 topic flow. The merge waits until all five are
     * true.
     */
    boolean[] queryStatus = new boolean[5];
    /**
     * Groups are keyed by display position, and TreeMap keys iterate in ascending order, so the
     * merged order is 1 tag list, 2 topic flow, 4 game, 5 girls, 6 hot live, 7 topic squares, 8
     * game topics. A later put for the same key replaces the earlier group.
     */
    TreeMap<Integer, ArrayList<CardDataBO>> cardGroups = new TreeMap();
    /**
     * Output of mergeResults; the listener is handed this same list object, so a later reset
     * clears what the listener received.
     */
    ArrayList<CardDataBO> mergedCards = new ArrayList();
    /**
     * Interest header card followed by the interest video cards; kept outside cardGroups so they
     * land after every numbered group.
     */
    ArrayList<CardDataBO> interestCards = new ArrayList();

    /**
     * Must run before a new round of queries. Otherwise the leftover true flags would let the
     * first callback of the next round trigger the merge, and mergedCards would still hold the
     * previous round's cards, because mergeResults only appends. hasNextPage, startTime and
     * listener are not touched.
     */
    public final void reset() {
        for (int i = 0; i < this.queryStatus.length; i++) {
            this.queryStatus[i] = false;
        }
        this.mergedCards.clear();
        this.cardGroups.clear();
        this.interestCards.clear();
    }

    /**
     * Builds a type-1 result from the game array, one CardDataBO per video, so each card holds
     * exactly one VideoDataInfo. The response's rid is copied into every video's pageTag, and
     * repeated vids are skipped: vids a, b, a give two cards. With a null object or no game array,
     * cards keeps whatever the SearchCommonResult constructor gave it.
     */
    static SearchCommonResult parseGameResult(JSONObject jSONObject) {
        SearchCommonResult searchCommonResult = new SearchCommonResult(1);
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("game");
            String optString = jSONObject.optString("rid");
            if (optJSONArray != null) {
                int i;
                VideoDataInfo videoDataInfo;
                CardDataBO cardDataBO;
                ArrayList arrayList = new ArrayList();
                List arrayList2 = new ArrayList();
                for (i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        cardDataBO = new CardDataBO();
                        cardDataBO.index = 1;
                        videoDataInfo = VideoDataInfo.fromJson(optJSONObject);
                        // An entry that fails to parse, or that repeats a vid already kept,
                        // produces no card.
                        if (videoDataInfo == null || arrayList2.contains(videoDataInfo.vid)) {
                            continue;
                        } else {
                            arrayList2.add(videoDataInfo.vid);
                            videoDataInfo.pageTag = optString;
                            cardDataBO.videos.add(videoDataInfo);
                            arrayList.add(cardDataBO);
                        }
                    }
                }
                searchCommonResult.cards = arrayList;
            }
        }
        return searchCommonResult;
    }

    /**
     * Same steps as parseGameResult, but reads the girls array and marks the result as type 2.
     */
    static SearchCommonResult parseGirlsResult(JSONObject jSONObject) {
        SearchCommonResult searchCommonResult = new SearchCommonResult(2);
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("girls");
            String optString = jSONObject.optString("rid");
            if (optJSONArray != null) {
                int i;
                VideoDataInfo videoDataInfo;
                CardDataBO cardDataBO;
                ArrayList arrayList = new ArrayList();
                List arrayList2 = new ArrayList();
                for (i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        cardDataBO = new CardDataBO();
                        cardDataBO.index = 1;
                        videoDataInfo = VideoDataInfo.fromJson(optJSONObject);
                        if (videoDataInfo == null || arrayList2.contains(videoDataInfo.vid)) {
                            continue;
                        } else {
                            arrayList2.add(videoDataInfo.vid);
                            videoDataInfo.pageTag = optString;
                            cardDataBO.videos.add(videoDataInfo);
                            arrayList.add(cardDataBO);
                        }
                    }
                }
                searchCommonResult.cards = arrayList;
            }
        }
        return searchCommonResult;
    }

    /**
     * Same steps as parseGameResult, but reads the hot_live array and marks the result as type 3.
     */
    static SearchCommonResult parseHotLiveResult(JSONObject jSONObject) {
        SearchCommonResult searchCommonResult = new SearchCommonResult(3);
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("hot_live");
            String optString = jSONObject.optString("rid");
            if (optJSONArray != null) {
                int i;
                VideoDataInfo videoDataInfo;
                CardDataBO cardDataBO;
                ArrayList arrayList = new ArrayList();
                List arrayList2 = new ArrayList();
                for (i = 0; i < optJSONArray.length(); i++) {
                    JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                    if (optJSONObject != null) {
                        cardDataBO = new CardDataBO();
                        cardDataBO.index = 1;
                        videoDataInfo = VideoDataInfo.fromJson(optJSONObject);
                        if (videoDataInfo == null || arrayList2.contains(videoDataInfo.vid)) {
                            continue;
                        } else {
                            arrayList2.add(videoDataInfo.vid);
                            videoDataInfo.pageTag = optString;
                            cardDataBO.videos.add(videoDataInfo);
                            arrayList.add(cardDataBO);
                        }
                    }
                }
                searchCommonResult.cards = arrayList;
            }
        }
        return searchCommonResult;
    }

    /**
     * Turns each object in the top_square array into its own type-4 result. keyword is "#" plus
     * topicname, total holds topicid (0 when absent), and each video in video_list becomes a
     * one-video card stamped with rid. A topic is kept only with at least minVideoCount cards, so
     * with the threshold of 4 a topic with three videos is dropped. Returns an empty list for a
     * null object or a missing array.
     */
    static ArrayList<SearchCommonResult> parseTopSquareResult(JSONObject jSONObject) {
        ArrayList<SearchCommonResult> arrayList = new ArrayList();
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("top_square");
            String optString = jSONObject.optString("rid");
            if (optJSONArray == null) {
                return arrayList;
            }
            int i;
            int i2;
            CardDataBO cardDataBO;
            VideoDataInfo videoDataInfo;
            for (i = 0; i < optJSONArray.length(); i++) {
                SearchCommonResult searchCommonResult = new SearchCommonResult(4);
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                // A null entry in top_square is skipped and adds no result.
                if (optJSONObject != null) {
                    searchCommonResult.keyword = "#" + optJSONObject.optString("topicname");
                    searchCommonResult.total = optJSONObject.optInt("topicid", 0);
                    JSONArray optJSONArray2 = optJSONObject.optJSONArray("video_list");
                    ArrayList arrayList2 = new ArrayList();
                    if (optJSONArray2 != null) {
                        for (i2 = 0; i2 < optJSONArray2.length(); i2++) {
                            cardDataBO = new CardDataBO();
                            cardDataBO.index = 1;
                            // This loop has no vid de-duplication, unlike the single-list parsers;
                            // an entry that cannot be read is skipped.
                            videoDataInfo = VideoDataInfo.fromJson(optJSONArray2.optJSONObject(i2));
                            if (videoDataInfo == null) {
                                continue;
                            }
                            videoDataInfo.pageTag = optString;
                            cardDataBO.videos.add(videoDataInfo);
                            arrayList2.add(cardDataBO);
                        }
                    }
                    searchCommonResult.cards = arrayList2;
                    // Topics below the threshold are discarded here, so callers only receive
                    // topics that meet minVideoCount.
                    if (arrayList2.size() >= minVideoCount) {
                        arrayList.add(searchCommonResult);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Parses interests.video_list into one-video cards with rid as pageTag, skipping unreadable
     * entries and repeated vids, and then updates the paging state. It is an instance method
     * because it writes hasNextPage. It also writes config version 50 through HomePageDataMgr, so
     * calling it twice for one response can raise that version twice.
     */
    final ArrayList<CardDataBO> parseInterestResult(JSONObject jSONObject) {
        int i;
        ArrayList<CardDataBO> arrayList = new ArrayList();
        boolean z = false;
        if (jSONObject != null) {
            JSONObject optJSONObject = jSONObject.optJSONObject("interests");
            String optString = jSONObject.optString("rid");
            if (optJSONObject != null) {
                JSONArray optJSONArray = optJSONObject.optJSONArray("video_list");
                if (optJSONArray != null) {
                    List arrayList2 = new ArrayList();
                    for (i = 0; i < optJSONArray.length(); i++) {
                        JSONObject optJSONObject2 = optJSONArray.optJSONObject(i);
                        if (optJSONObject2 != null) {
                            CardDataBO cardDataBO = new CardDataBO();
                            cardDataBO.index = 1;
                            VideoDataInfo fromJson = VideoDataInfo.fromJson(optJSONObject2);
                            if (fromJson == null || arrayList2.contains(fromJson.vid)) {
                                continue;
                            } else {
                                arrayList2.add(fromJson.vid);
                                fromJson.pageTag = optString;
                                cardDataBO.videos.add(fromJson);
                                arrayList.add(cardDataBO);
                            }
                        }
                    }
                }
                // Config version 50 is read and written back, raised by one only when next_page is
                // 1: version 3 with next_page 1 becomes 4, otherwise 3 is stored again. This runs
                // whenever the interests object exists, even if video_list is missing.
                i = HomePageDataMgr.getInstance().getConfigVersion("50");
                if (optJSONObject.optInt("next_page", 0) == 1) {
                    z = true;
                }
                this.hasNextPage = z;
                if (this.hasNextPage) {
                    i++;
                }
                HomePageDataMgr.getInstance().setConfigVersion("50", i);
            }
        }
        return arrayList;
    }

    /**
     * Same as parseTopSquareResult, except that the topic name and id sit in a nested topic object
     * and results are type 5. When topic is absent, keyword and total keep their constructor
     * values, while the videos are still parsed and counted against minVideoCount.
     */
    static ArrayList<SearchCommonResult> parseGameTopicResult2(JSONObject jSONObject) {
        ArrayList<SearchCommonResult> arrayList = new ArrayList();
        if (jSONObject != null) {
            JSONArray optJSONArray = jSONObject.optJSONArray("top_square");
            String optString = jSONObject.optString("rid");
            if (optJSONArray == null) {
                return arrayList;
            }
            int i;
            int i2;
            CardDataBO cardDataBO;
            VideoDataInfo videoDataInfo;
            for (i = 0; i < optJSONArray.length(); i++) {
                SearchCommonResult searchCommonResult = new SearchCommonResult(5);
                JSONObject optJSONObject = optJSONArray.optJSONObject(i);
                if (optJSONObject != null) {
                    JSONObject optJSONObject2 = optJSONObject.optJSONObject("topic");
                    if (optJSONObject2 != null) {
                        searchCommonResult.total = optJSONObject2.optInt("topicid", 0);
                        searchCommonResult.keyword = "#" + optJSONObject2.optString("topicname");
                    }
                    JSONArray optJSONArray2 = optJSONObject.optJSONArray("video_list");
                    ArrayList arrayList2 = new ArrayList();
                    if (optJSONArray2 != null) {
                        for (i2 = 0; i2 < optJSONArray2.length(); i2++) {
                            cardDataBO = new CardDataBO();
                            cardDataBO.index = 1;
                            videoDataInfo = VideoDataInfo.fromJson(optJSONArray2.optJSONObject(i2));
                            if (videoDataInfo == null) {
                                continue;
                            }
                            videoDataInfo.pageTag = optString;
                            cardDataBO.videos.add(videoDataInfo);
                            arrayList2.add(cardDataBO);
                        }
                    }
                    searchCommonResult.cards = arrayList2;
                    if (arrayList2.size() >= minVideoCount) {
                        arrayList.add(searchCommonResult);
                    }
                }
            }
        }
        return arrayList;
    }

    /**
     * Appends every non-empty group in ascending key order, then the interest cards, to
     * mergedCards. It never clears mergedCards first, so it relies on reset having run; calling it
     * twice in one round duplicates every card.
     */
    final void mergeResults() {
        // Iterating a TreeMap key set yields ascending keys, which is what fixes the group order
        // on the page.
        for (Integer intValue : this.cardGroups.keySet()) {
            ArrayList arrayList = (ArrayList) this.cardGroups.get(Integer.valueOf(intValue.intValue()));
            if (!(arrayList == null || arrayList.isEmpty())) {
                this.mergedCards.addAll(arrayList);
            }
        }
        if (!this.interestCards.isEmpty()) {
            this.mergedCards.addAll(this.interestCards);
        }
    }

    // Parses the tag list result into card group 1.
    static void storeTagListCards(SearchDataManager manager, int i, Object obj) {
        new StringBuilder("SearchDataManager :: parseTagListResult() params: result = [").append(i).append("]");
        // Only result code 1 with a FeatureTagListMessage.Result payload produces a card. Any
        // other code or payload leaves group 1 as it was, while the callback still counts the
        // query as finished.
        if (i == 1 && obj != null && (obj instanceof FeatureTagListMessage.Result)) {
            FeatureTagListMessage.Result result = (FeatureTagListMessage.Result) obj;
            CardDataBO cardDataBO = new CardDataBO();
            // The single card carries the whole tag list result as its data under index 1060.
            cardDataBO.index = 1060;
            cardDataBO.data = result;
            ArrayList<CardDataBO> arrayList = new ArrayList();
            arrayList.add(cardDataBO);
            manager.cardGroups.put(Integer.valueOf(1), arrayList);
        }
    }

    // Once every query has finished, merges the groups and hands them to the listener.
    static void mergeIfAllQueriesFinished(SearchDataManager manager) {
        // Scans the flags in order and stops at the first false one, so z stays true only when all
        // five queries have reported.
        boolean z = true;
        int i = 0;
        while (i < manager.queryStatus.length) {
            new StringBuilder("SearchDataManager :: isAllQueryFinished() mQueryStatus[").append(i).append("] = ").append(manager.queryStatus[i]);
            if (manager.queryStatus[i]) {
                i++;
            } else {
                z = false;
                break;
            }
        }
        // With one callback per query, this branch is reached by whichever query reports last;
        // earlier calls fall through without effect.
        if (z) {
            manager.endTime = System.currentTimeMillis();
            new StringBuilder().append(manager.endTime - manager.startTime);
            manager.mergeResults();
            SearchDataListener searchDataListener = manager.listener;
            if (searchDataListener != null) {
                // The listener receives mergedCards itself rather than a copy.
                searchDataListener.onDataReady(manager.mergedCards);
            }
        }
    }

    // Parses the game, girls and hot live lists into card groups 4, 5 and 6.
    static void storeVideoListCards(SearchDataManager manager, int i, Object obj) {
        new StringBuilder("SearchDataManager :: parseVideoListResult() params: result = [").append(i).append("]");
        // Needs code 1 and a non-null payload, and the payload must be a JSONObject or the cast
        // throws. A missing data object is passed to the parsers as null.
        if (i == 1 && obj != null) {
            JSONObject jSONObject = ((JSONObject) obj).optJSONObject("data");
            ArrayList arrayList = new ArrayList();
            SearchCommonResult parseGameResult = parseGameResult(jSONObject);
            // Each list becomes one wrapper card holding the whole SearchCommonResult, stored only
            // with at least minVideoCount distinct videos. With a threshold of 4, a game list of 5
            // is stored as group 4, while a girls list of 2 leaves group 5 unset.
            if (parseGameResult.cards.size() >= minVideoCount) {
                CardDataBO cardDataBO = new CardDataBO();
                cardDataBO.index = 1039;
                cardDataBO.data = parseGameResult;
                arrayList.add(cardDataBO);
                ArrayList<CardDataBO> arrayList2 = new ArrayList();
                arrayList2.add(cardDataBO);
                manager.cardGroups.put(Integer.valueOf(4), arrayList2);
            }
            SearchCommonResult parseGirlsResult = parseGirlsResult(jSONObject);
            if (parseGirlsResult.cards.size() >= minVideoCount) {
                CardDataBO cardDataBO = new CardDataBO();
                cardDataBO.index = 1040;
                cardDataBO.data = parseGirlsResult;
                arrayList.add(cardDataBO);
                ArrayList<CardDataBO> arrayList3 = new ArrayList();
                arrayList3.add(cardDataBO);
                manager.cardGroups.put(Integer.valueOf(5), arrayList3);
            }
            SearchCommonResult parseHotLiveResult = parseHotLiveResult(jSONObject);
            if (parseHotLiveResult.cards.size() >= minVideoCount) {
                CardDataBO cardDataBO = new CardDataBO();
                cardDataBO.index = 1041;
                cardDataBO.data = parseHotLiveResult;
                arrayList.add(cardDataBO);
                ArrayList<CardDataBO> arrayList4 = new ArrayList();
                arrayList4.add(cardDataBO);
                manager.cardGroups.put(Integer.valueOf(6), arrayList4);
            }
            new StringBuilder("SearchDataManager :: parseVideoListResult() params: searchGameResult.mVideoList.size() = [").append(parseGameResult.cards.size()).append("], searchHotnessResult.mVideoList.size() = [").append(parseGirlsResult.cards.size()).append("]], searchHighBroadcasterResult.mVideoList.size() = [").append(parseHotLiveResult.cards.size()).append("]");
        }
    }

    // Parses the topic squares into card group 7 and collects the interest cards behind a header.
    static void storeTopicInterestCards(SearchDataManager manager, int i, Object obj) {
        new StringBuilder("SearchDataManager :: parseTopicInterestResult() params: result = [").append(i).append("]");
        // Same success check and JSONObject cast as the video list; topic squares and interests
        // are both read from the same data object.
        if (i == 1 && obj != null) {
            JSONObject jSONObject = ((JSONObject) obj).optJSONObject("data");
            ArrayList arrayList = new ArrayList();
            ArrayList<CardDataBO> arrayList2 = new ArrayList();
            ArrayList<SearchCommonResult> parseTopSquareResult = parseTopSquareResult(jSONObject);
            // Each kept topic becomes its own card with index 1042, all kept together as group 7;
            // an empty topic list leaves group 7 unset.
            for (int i2 = 0; i2 < parseTopSquareResult.size(); i2++) {
                SearchCommonResult searchCommonResult = parseTopSquareResult.get(i2);
                CardDataBO cardDataBO = new CardDataBO();
                cardDataBO.index = 1042;
                cardDataBO.data = searchCommonResult;
                arrayList.add(cardDataBO);
                arrayList2.add(cardDataBO);
            }
            if (!arrayList2.isEmpty()) {
                manager.cardGroups.put(Integer.valueOf(7), arrayList2);
            }
            // Called even when there are no topics, and it updates hasNextPage and config version
            // 50 as a side effect.
            ArrayList<CardDataBO> parseInterestResult = manager.parseInterestResult(jSONObject);
            // A header card (headType 2, index 1043) is added only when there are interest cards,
            // so an empty interest list adds neither header nor cards.
            if (!parseInterestResult.isEmpty()) {
                SearchHeadResult searchHeadResult = new SearchHeadResult();
                searchHeadResult.headType = 2;
                CardDataBO cardDataBO2 = new CardDataBO();
                cardDataBO2.index = 1043;
                cardDataBO2.data = searchHeadResult;
                arrayList.add(cardDataBO2);
                manager.interestCards.add(cardDataBO2);
            }
            arrayList.addAll(parseInterestResult);
            // interestCards is appended to, not replaced; a second topic interest result in one
            // round would add a second header and second card set unless reset runs in between.
            manager.interestCards.addAll(parseInterestResult);
            new StringBuilder("SearchDataManager :: parseTopicInterestResult() params: topicList.size = [").append(parseTopSquareResult.size()).append("], interestList.size = [").append(parseInterestResult.size()).append("]");
        }
    }

    // Parses the game topic squares into card group 8.
    static void storeGameTopicCards(SearchDataManager manager, int i, Object obj) {
        new StringBuilder("SearchDataManager :: parseGameTopicResult() params: result = [").append(i).append("]");
        // Same success check and JSONObject cast as the other JSON results.
        if (i == 1 && obj != null) {
            JSONObject jSONObject = ((JSONObject) obj).optJSONObject("data");
            ArrayList arrayList = new ArrayList();
            ArrayList<CardDataBO> arrayList2 = new ArrayList();
            ArrayList<SearchCommonResult> parseGameTopicResult2 = parseGameTopicResult2(jSONObject);
            // Each kept game topic becomes an index-1045 card; the set is stored as group 8 only
            // when at least one topic survives the threshold.
            for (int i2 = 0; i2 < parseGameTopicResult2.size(); i2++) {
                SearchCommonResult searchCommonResult = parseGameTopicResult2.get(i2);
                CardDataBO cardDataBO = new CardDataBO();
                cardDataBO.index = 1045;
                cardDataBO.data = searchCommonResult;
                arrayList.add(cardDataBO);
                arrayList2.add(cardDataBO);
            }
            if (!arrayList2.isEmpty()) {
                manager.cardGroups.put(Integer.valueOf(8), arrayList2);
            }
            new StringBuilder("SearchDataManager :: parseGameTopicResult() params: topicList.size = [").append(parseGameTopicResult2.size()).append("]");
        }
    }

    // Keeps the topic flow card as group 2 when its data is a non-empty list.
    static void storeTopicFlowCard(SearchDataManager manager, int i, Object obj) {
        new StringBuilder("SearchDataManager :: parseTopicFlowResult() params: result = [").append(i).append("]");
        // The payload must be a CardDataBO or the cast throws; only its data field is reused,
        // placed in a new card with index 1050.
        if (i == 1 && obj != null) {
            CardDataBO cardDataBO = new CardDataBO();
            cardDataBO.index = 1050;
            cardDataBO.data = ((CardDataBO) obj).data;
            // Group 2 is stored only for a non-empty List; any other data type, or an empty list,
            // leaves group 2 unset.
            if ((cardDataBO.data instanceof List) && ((List) cardDataBO.data).size() > 0) {
                ArrayList<CardDataBO> arrayList = new ArrayList();
                arrayList.add(cardDataBO);
                manager.cardGroups.put(Integer.valueOf(2), arrayList);
            }
        }
    }
}
