/*
 * Gathers follow-page data from a queue of request commands and turns it into one ordered card
 * list. loadAll drains the commands inside a message session and sets pendingCount to their
 * number. The shared resultListener counts each result down and keeps successful ones in dataMap
 * by type string; at zero it notifies callback and calls handleCombinedData. That method expands
 * the type "11" payload into more entries and hands off to assembleCards, which appends to
 * cardList and passes it to listener. The static query methods only send standalone HTTP messages
 * to the caller's callback.
 */
package com.cmcm.user.follow.manager;

import android.os.Handler;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.FollowShortVideoHeadMessage;
import com.cmcm.user.MsgSessionHelper;
import com.cmcm.user.VideoListDownloadWrapper;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.follow.impl.FollowHeadRequestCommand;
import com.cmcm.user.follow.listener.DataRequestListener;
import com.cmcm.user.follow.listener.RequestCommand;
import com.cmcm.user.follow.listener.RequestResultListener;
import com.cmcm.user.message.QueryFollowHasUnReadMessage;
import com.cmcm.user.message.QueryFollowHotMessage;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.message.TopicFollowVideoListMessage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowDataManager {
    /**
     * Keyed by FollowData type; a later put for the same key replaces the earlier entry, and
     * assembleCards reads only the keys "0", "1", "4", "5" and "8".
     */
    public LinkedHashMap<String, FollowData> dataMap = new LinkedHashMap<>();
    /**
     * Only appended to by assembleCards; the same list instance is what listener receives.
     */
    public ArrayList<CardDataBO> cardList = new ArrayList<>();
    public IDataRequestCallback callback;
    private Handler handler;
    public int pendingCount;
    public boolean hasMore;
    public DataRequestListener listener;
    private boolean hasMoreTopics;
    private long requestStartTime;
    private long loadEndTime;
    public List<RequestCommand> commands = new ArrayList<>();
    /**
     * Set when any result reports a change and never cleared in this class; passed on with the
     * card list.
     */
    public boolean dataChanged;

    public FollowDataManager(Handler handler) {
        this.handler = handler;
    }

    private RequestResultListener resultListener = new RequestResultListener() {
        @Override
        public final void onResult(boolean success, FollowData data, boolean changed) {
            // A null result returns before the count-down, so it does not count toward finishing
            // the batch.
            if (data == null) {
                return;
            }
            if (changed) {
                dataChanged = true;
            }
            // Failures are counted down too, so a failed request still lets the batch finish; it
            // only leaves dataMap without a new entry for its type.
            pendingCount--;
            if (success) {
                dataMap.put(data.type, data);
            }
            // With three commands the count goes 3, 2, 1, 0, so only the last result to arrive
            // triggers the callback and assembly.
            if (pendingCount == 0) {
                if (callback != null) {
                    callback.onRequestFinished();
                }
                handleCombinedData();
            }
        }
    };

    public static void queryHotFollow(AsyncActionCallback callback) {
        QueryFollowHotMessage msg = new QueryFollowHotMessage(callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    public static void queryUnreadFollow(AsyncActionCallback callback) {
        QueryFollowHasUnReadMessage msg = new QueryFollowHasUnReadMessage(callback);
        HttpManager.getInstance();
        HttpManager.send(msg);
    }

    /**
     * Does nothing on a null or empty command list, leaving pendingCount as it was.
     */
    public final void loadAll() {
        if (commands == null || commands.isEmpty()) {
            return;
        }

        // The counter is set before any command runs, so a result arriving while the loop is still
        // executing counts down from the full batch size.
        pendingCount = commands.size();
        requestStartTime = System.currentTimeMillis();
        // The session tag comes from this manager's identity hash code and is passed as sessionId
        // to every command run between openSession and closeSession.
        String tag = hashCode() + "";
        MsgSessionHelper.getInstance().openSession(tag);

        // Walking from the end and removing each entry runs the commands in reverse order and
        // leaves the list empty; for [A, B, C] the order is C, B, A, so commands must be re-added
        // before the next loadAll.
        for (int i = commands.size() - 1; i >= 0; i--) {
            RequestCommand command = commands.remove(i);
            if (command != null) {
                command.execute(tag, handler, resultListener);
            }
        }
        MsgSessionHelper.getInstance().closeSession(tag);
    }

    /**
     * Builds a type "1" entry from a status-200 response: each parsed video becomes its own card
     * with index 1 and the response's rid as pageTag, and hasMore is false only when next_page is
     * "0".
     */
    private void parseVideoFeed(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            if (json.optInt("status") == 200) {
                JSONObject dataObj = json.optJSONObject("data");
                if (dataObj != null) {
                    FollowData chunk = new FollowData();
                    chunk.type = "1";
                    chunk.status = 1;
                    String rid = dataObj.optString("rid");
                    String page = dataObj.optString("next_page");
                    if (page != null) {
                        chunk.hasMore = !TextUtils.equals("0", dataObj.optString("next_page"));
                    } else {
                        chunk.hasMore = false;
                    }
                    JSONArray array = dataObj.optJSONArray("video_info");
                    if (array != null && array.length() > 0) {
                        // Only the deduplicated array from VideoListDownloadWrapper is parsed, so
                        // dropped entries never become cards.
                        JSONArray deduped = VideoListDownloadWrapper.dedupeVideos(array);
                        for (int i = 0; i < deduped.length(); i++) {
                            JSONObject item = deduped.getJSONObject(i);
                            VideoDataInfo video = VideoDataInfo.fromJson(item);
                            if (video != null) {
                                video.pageTag = rid;
                                CardDataBO wrapper = new CardDataBO();
                                wrapper.index = 1;
                                wrapper.videos.add(video);
                                chunk.cards.add(wrapper);
                                if (page == null) {
                                    chunk.hasMore = true;
                                }
                            }
                        }
                        // Stored whenever video_info is non-empty, even if no entry parsed, so an
                        // empty card list can replace an earlier type "1" entry.
                        dataMap.put(chunk.type, chunk);
                    }
                }
            }
        } catch (Exception exc) {
            // A non-object element makes getJSONObject throw; the entry being built is then
            // discarded and any earlier type "1" entry stays.
            exc.printStackTrace();
        }
    }

    /**
     * Builds a type "8" entry the same way but without deduplication or paging; each video is
     * marked isPinned and its card gets type 1.
     */
    private void parseRecommendFeed(JSONObject json) {
        if (json == null) {
            return;
        }

        try {
            if (json.optInt("status") == 200) {
                JSONObject dataObj = json.optJSONObject("data");
                if (dataObj != null) {
                    FollowData block = new FollowData();
                    block.type = "8";
                    block.status = 1;
                    String rid = dataObj.optString("rid");
                    JSONArray array = dataObj.optJSONArray("video_info");
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = array.optJSONObject(i);
                            VideoDataInfo video = VideoDataInfo.fromJson(item);
                            if (video != null) {
                                video.pageTag = rid;
                                video.isPinned = true;
                                CardDataBO wrapper = new CardDataBO();
                                wrapper.index = 1;
                                wrapper.type = 1;
                                wrapper.videos.add(video);
                                block.cards.add(wrapper);
                            }
                        }
                        dataMap.put(block.type, block);
                    }
                }
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Appends to cardList in a fixed order: the "0" cards or an empty marker, then topic cards
     * from "4", then headed sections for "1", "8" and "5", and finally hands the list and
     * dataChanged to listener.
     */
    private void assembleCards() {
        loadEndTime = System.currentTimeMillis();
        new StringBuilder().append(loadEndTime - requestStartTime);
        // topicCount is the size of the list held by the first card of the "4" entry, the shape
        // handleCombinedData stores; it stays 0 when that entry is missing or empty.
        FollowData topicFeed = dataMap.get("4");
        int topicCount = 0;
        if (topicFeed != null) {
            List<CardDataBO> cards = topicFeed.cards;
            if (cards.size() > 0) {
                CardDataBO item = cards.get(0);
                if (item != null && item.data != null) {
                    topicCount = ((ArrayList) item.data).size();
                }
            }
        }
        FollowData girlFeed = dataMap.get("0");
        // The "0" cards are added only for an account with a positive followingCount whose first
        // card holds a FeedMessage.Result with at least one user.
        if (girlFeed != null && AccountManager.getInstance().getCurrentAccount().followingCount > 0) {
            List<CardDataBO> cards = girlFeed.cards;
            if (cards.size() > 0) {
                CardDataBO item = cards.get(0);
                if (item != null && item.data != null && item.data instanceof FeedMessage.Result) {
                    FeedMessage.Result result = (FeedMessage.Result) item.data;
                    if (result.users != null && result.users.size() > 0) {
                        cardList.addAll(cards);
                    }
                }
            }
        } else if (AccountManager.getInstance().getCurrentAccount().followingCount == 0 && topicCount == 0) {
            CardDataBO wrapper = new CardDataBO();
            wrapper.index = 1063;
            FollowData empty = new FollowData();
            empty.type = "10";
            wrapper.data = empty;
            cardList.add(wrapper);
        }

        if (topicCount > 0) {
            List<CardDataBO> topicCards = topicFeed.cards;
            if (topicCards.size() > 0) {
                CardDataBO item = topicCards.get(0);
                if (item != null && item.data != null) {
                    List topics = (ArrayList) item.data;
                    List cardsWithList = new ArrayList();
                    List standalone = new ArrayList();
                    // With more than three topics at most two get their own card, the first two
                    // having three or more cards; e.g. card counts 4, 1, 3, 5, 2 give own cards to
                    // the first and third, and the other three, including the one with 5, are
                    // grouped.
                    if (topicCount > 3) {
                        int count = 0;
                        for (int i = 0; i < topicCount; i++) {
                            TopicVideoInfo topic = (TopicVideoInfo) topics.get(i);
                            CardDataBO wrapper = new CardDataBO();
                            wrapper.index = 1048;
                            wrapper.data = topic;
                            if (topic.cardList.size() >= 3 && count < 2) {
                                cardsWithList.add(wrapper);
                                count++;
                            } else {
                                standalone.add(topic);
                            }
                        }
                    } else {
                        for (int i = 0; i < topicCount; i++) {
                            TopicVideoInfo topic = (TopicVideoInfo) topics.get(i);
                            CardDataBO wrapper = new CardDataBO();
                            wrapper.index = 1048;
                            wrapper.data = topic;
                            if (topic.cardList.size() >= 3) {
                                cardsWithList.add(wrapper);
                            } else {
                                standalone.add(topic);
                            }
                        }
                    }
                    if (cardsWithList.size() > 0) {
                        cardList.addAll(cardsWithList);
                    }
                    // Grouped topics go into one card with index 1051 whose data is the raw
                    // TopicVideoInfo list, not wrapper cards.
                    if (standalone.size() > 0) {
                        CardDataBO wrapper = new CardDataBO();
                        wrapper.index = 1051;
                        wrapper.data = standalone;
                        cardList.add(wrapper);
                    }
                }
            }
        }

        // The "1" videos follow a type "6" header card; hasMore is only updated here, so it keeps
        // its old value when "1" is absent or has no cards.
        FollowData videoFeed = dataMap.get("1");
        if (videoFeed != null) {
            List<CardDataBO> videoCards = videoFeed.cards;
            if (videoCards.size() > 0) {
                CardDataBO wrapper = new CardDataBO();
                wrapper.index = 1049;
                FollowData tag = new FollowData();
                tag.type = "6";
                wrapper.data = tag;
                cardList.add(wrapper);
                cardList.addAll(videoCards);
                hasMore = videoFeed.hasMore;
            }
        }

        FollowData girlFeedData = dataMap.get("8");
        // The "8" section appears only when "1" is absent or has fewer than five cards: four video
        // cards still show it, five hide it.
        if ((videoFeed == null || videoFeed.cards.size() < 5) && girlFeedData != null) {
            List<CardDataBO> girlCards = girlFeedData.cards;
            if (girlCards.size() > 0) {
                CardDataBO wrapper = new CardDataBO();
                wrapper.index = 1049;
                FollowData tag = new FollowData();
                tag.type = "9";
                wrapper.data = tag;
                cardList.add(wrapper);
                cardList.addAll(girlCards);
            }
        }

        FollowData topicTempFeed = dataMap.get("5");
        if (topicTempFeed != null) {
            hasMoreTopics = topicTempFeed.hasMore;
        }
        // hasMoreTopics is taken from "5" first; the section itself shows only when "1" is absent,
        // empty or cannot page further, and otherwise, or when "5" is absent, the key is removed
        // from dataMap.
        if (topicTempFeed == null
                || (videoFeed != null && videoFeed.hasMore && !videoFeed.cards.isEmpty())) {
            dataMap.remove("5");
        } else {
            List<CardDataBO> cards = topicTempFeed.cards;
            if (cards.size() > 0) {
                CardDataBO wrapper = new CardDataBO();
                wrapper.index = 1049;
                FollowData tag = new FollowData();
                tag.type = "7";
                wrapper.data = tag;
                cardList.add(wrapper);
                cardList.addAll(cards);
            }
        }

        DataRequestListener dataListener = listener;
        if (dataListener != null) {
            dataListener.onDataLoaded(cardList, dataChanged);
        }
    }

    /**
     * Type "11" is removed and, when successful with a String payload, expanded into types "0", "1",
     * "8" and "4" before assembly; assembly runs even when parsing fails.
     */
    private void handleCombinedData() {
        FollowData combined = dataMap.remove("11");
        if (combined != null && combined.status == 1) {
            Object data = combined.payload;
            if (data instanceof String) {
                try {
                    JSONObject root = new JSONObject((String) data);
                    if (root.optInt("status") == 200) {
                        JSONObject dataObj = root.optJSONObject("data");
                        if (dataObj != null) {
                            // The followed users' short videos, as the head's own request reads them.
                            JSONObject shortVideos = dataObj.optJSONObject("shortVideos");
                            FollowShortVideoHeadMessage head = new FollowShortVideoHeadMessage("8", "0", null);
                            // The "0" entry is built only when the head message's raw parse
                            // returns 1, through FollowHeadRequestCommand.createData so it has
                            // that command's result shape.
                            if (shortVideos != null && head.onRawResultContent(shortVideos.toString()) == 1) {
                                dataMap.put("0", new FollowHeadRequestCommand().createData(1, head.getResultObj()));
                            }
                            // Both helpers write into dataMap directly and replace any "1" or "8"
                            // entry a separate command stored.
                            parseVideoFeed(dataObj.optJSONObject("myfollowedvideos"));
                            parseRecommendFeed(dataObj.optJSONObject("recommend"));
                            JSONObject topicsObj = dataObj.optJSONObject("myfollowedTopics");
                            if (topicsObj != null) {
                                List<TopicVideoInfo> topics = TopicFollowVideoListMessage
                                        .parseFollowVideos(topicsObj);
                                // A non-empty topic list becomes a "4" entry with one card
                                // carrying the whole list, which is the layout assembleCards reads
                                // for topicCount.
                                if (!topics.isEmpty()) {
                                    FollowData topicFeed = new FollowData();
                                    topicFeed.type = "4";
                                    CardDataBO wrapper = new CardDataBO();
                                    wrapper.index = 1048;
                                    wrapper.data = topics;
                                    topicFeed.status = 1;
                                    topicFeed.cards.add(wrapper);
                                    dataMap.put(topicFeed.type, topicFeed);
                                }
                            }
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                }
            }
        }

        assembleCards();
    }
}
