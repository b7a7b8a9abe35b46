/*
 * Loads paged lists of videos, feeds, countries, topics and group members for many screens, and
 * turns each server reply into cards that HomePageDataMgr keeps under a string action key. Each
 * loader builds an AsyncActionCallback and hands a request to HttpManager, FeedPresenter or
 * TopicDataController. When the reply arrives, the callback posts a Runnable to the caller's
 * Handler, so parsing and the card updates run on that handler's thread. A parse step typically
 * clears the key's cards on refresh, adds the new ones, bumps the key's config version and calls
 * notifyDataChanged. The result then goes back as a Message whose what value tells the receiver
 * which list it belongs to. A separate group of methods appends marker cards straight into
 * HomePageDataWrapper.configMap while holding that map's lock.
 */
package com.cmcm.user;

import android.os.Handler;
import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.util.UIUtils;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.FeedPresenter;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.game.playground.LiveGameVideoListMessage;
import com.cmcm.homepage.HomePageDataWrapper;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.BaseDataConfig;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.letter.message.GroupGetLiveMembersMessage;
import com.cmcm.record.game.GameType;
import com.cmcm.record.game.GameVideoListMessage;
import com.cmcm.search.message.QueryHotLiveVideoMessage;
import com.cmcm.search.message.QuerySearchTopicInterestMsg;
import com.cmcm.user.World.bean.WorldTitleItemBean;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.global.model.GlobalCountry3Message;
import com.cmcm.user.global.model.GlobalVideoMessage;
import com.cmcm.user.global.presenter.bo.GlobalCountry3BO;
import com.cmcm.user.message.QueryBoyVideoMessage;
import com.cmcm.user.message.QueryTalentVideoMessage;
import com.cmcm.user.tag.SearchMessage;
import com.cmcm.user.tag.SearchTopicMessage;
import com.cmcm.user.topic.bean.TopicVideoInfo;
import com.cmcm.user.topic.controller.TopicDataController;
import com.torrovex.cmvideo.chat.request.result.VideoTopicInfo;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the pendingFeed and pendingFeedReached fields that
 * loadTabVideosPage writes. Every overload follows the same request, post, parse, send sequence,
 * so a new list type can be added by copying one and changing the message class, action key and
 * what code.
 */
public class VideoListDownloadWrapperImpl extends VideoListDownloadWrapper {


    /**
     * Loads one page of the game video list, 30 items per page, and stores it under the action key
     * "42". The caller's position is copied onto the result so the receiver of what 106 can tell
     * which slot issued the load.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, final int page, final int position) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(int resultCode, Object data) {
                // If the caller passed no handler, the reply is dropped before parsing, so the
                // data manager is not updated either.
                if (resultHandler != null) {
                    // Posting moves parsing and every HomePageDataMgr write onto the thread of the
                    // handler's looper, away from whatever thread delivered the network callback.
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("42", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 106;
                                message.obj = msg;
                                // position is set after the result is attached to message.obj,
                                // which still works because it is the same object and the message
                                // is not sent until the next line.
                                msg.position = position;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new LiveGameVideoListMessage(refresh, page, 30, asyncActionCallback));
    }

    /**
     * Same flow as the game list loader, but the action key is derived from the game type and the
     * request also carries spiMode. Results arrive as what 105, so a receiver can tell them apart
     * from the what 106 list.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, final int page, final int position, final int gameType, int spiMode) {

        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                // Copies the captured game type so the Runnable below can build the action key
                // from it.
                final int recording = gameType;
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("" + GameType.tagForType(recording),
                                                refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 105;
                                message.obj = msg;
                                msg.position = position;
                                resultHandler.sendMessage(message);

                            }
                        }
                    });
                }
            }
        };
        // Page size is fixed at 30, matching the other main-page list loaders.
        HttpManager.getInstance().send(new GameVideoListMessage(refresh, page, 30, gameType, asyncActionCallback, spiMode));
    }

	

    /**
     * Loads the global video list filtered by country and gender and stores it under the action
     * key "16". Unlike the game loaders it sets no position and reports with what 1.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, 
            final int page, String country, String gender, int spi) {
    	final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("16", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 1;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
    	// The spi argument is passed through to GlobalVideoMessage unchanged; country and gender
    	// go to the request and play no part in the cache key.
    	HttpManager.getInstance().send(new GlobalVideoMessage(refresh,
        		page, 30, country, gender, asyncActionCallback, spi));
    }


    /**
     * Searches videos for a topic using the caller's page size and parses the reply under the
     * action key "7". It sends what 202 with arg1 holding the raw resultCode, because obj is null
     * whenever resultCode is not 1.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh,
                            final int topicId, final int page, final int pageSize) {
        SearchTopicMessage message = new SearchTopicMessage(topicId, page, pageSize, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                AccountActionUtil.SearchResult msg =
                                        parsePkVideos("7", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 202;
                                // arg1 lets the receiver tell a failed request (resultCode other
                                // than 1, obj null) apart from an empty result.
                                message.arg1 = resultCode;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        });

        HttpManager.getInstance().send(message);
    }

    /**
     * Returns null when resultCode is not 1 or data is null. Otherwise it returns a SearchResult
     * filled from data.data: total from isnext, topic from topicInfo and the videos list. A JSON
     * or cast error is only printed, so the caller may get a partly filled result.
     * notifyDataChanged runs on every path past the resultCode check, and parseVideoList notifies
     * as well, so a normal reply notifies twice.
     */
    public final AccountActionUtil.SearchResult parsePkVideos(String action, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            return null;
        }
        // The old cards for the key are dropped only when a reply body exists, so a refresh that
        // returns no body leaves the previous list in place.
        if (refresh && data != null) {
            HomePageDataMgr.getInstance().removeConfig(action);
        }
        AccountActionUtil.SearchResult msg = new AccountActionUtil.SearchResult();
        if (data != null) {
            try {
                // A reply that is not a JSONObject throws ClassCastException, and a missing data
                // member makes get throw JSONException; both are caught below.
                JSONObject mainContent = (JSONObject) data;
                JSONObject obj = (JSONObject) mainContent.get("data");
                msg.total = obj.optInt("isnext"); // 是否还有下一页
                msg.topic = parseTopicInfo(obj.optJSONObject("topicInfo"));
                msg.videos = parseVideoList(action, refresh, obj.optJSONArray("videos"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            // A successful result code with no body is reported as null, the same as a failure.
            msg = null;
        }
        notifyDataChanged(action);
        return msg;
    }

	/**
	 * Returns null when the reply has no topicInfo object. Missing keys fall back to the org.json
	 * defaults, 0 for topicId and an empty string for name and desc.
	 */
	private static VideoTopicInfo parseTopicInfo(JSONObject topicInfoObj) {
		if (topicInfoObj == null) {
			return null;
		}
		VideoTopicInfo topic = new VideoTopicInfo();
		try {
			topic.topicId = topicInfoObj.optInt("topicId"); // ID
			topic.topicName = topicInfoObj.optString("name"); // 话题名
			topic.topicDesc = topicInfoObj.optString("desc"); // 描述
		} catch (Exception e) {
			e.printStackTrace();
		}
		return topic;
	}

    /**
     * Returns null for a missing array. Otherwise it returns one entry per element that is a JSON
     * object, in array order; an element that is not an object is skipped with a printed stack
     * trace. Entries can be null where VideoDataInfo.fromJson returns null, since the add comes
     * before the null check. Each non-null video is also placed into the home-page card list for
     * the action key.
     */
    private static List<VideoDataInfo> parseVideoList(String action, boolean refresh, JSONArray video_list) {
        if (null == video_list) {
            return null;
        }
        List<VideoDataInfo> result = new ArrayList<>();
        for (int i = 0; i < video_list.length(); i++) {
            try {
                JSONObject element = video_list.getJSONObject(i);
                VideoDataInfo vi = VideoDataInfo.fromJson(element);
                // Adding before the null check keeps the returned list aligned with the array, so
                // consumers must allow null entries.
                result.add(vi);
                if (vi != null) {
                    // Both branches end in the same findVideoPosition call; the idle case differs
                    // only in clearing stale cards first.
                    if (vi.isStatusIdle()) {
                        // Only paging loads clear stale cards here, since a refresh already
                        // dropped the whole key in the caller before parsing.
                        if(!refresh){
                            HomePageDataMgr.getInstance().removeStaleCards(action);
                        }
                        HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, action, vi);
                    } else {
                        HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, action, vi);
                    }
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The version is bumped once per non-empty array, even if every element failed to parse,
        // so version 3 becomes 4 after any page with at least one element.
        if (video_list.length() > 0) {
            int version = HomePageDataMgr.getInstance().getConfigVersion(action);
            version++;
            HomePageDataMgr.getInstance().setConfigVersion(action, version);
        }
        notifyDataChanged(action);
        return result;
    }


    /**
     * Runs a keyword search of type 2 with 10 results per page. The keyword itself serves as the
     * action key, so each keyword keeps its own cards in HomePageDataMgr. Results go back as what
     * 201, with the raw resultCode in arg1.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, final String keyword, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                AccountActionUtil.SearchResult msg =
                                        parseBannerVideos(keyword, refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 201;
                                message.arg1 = resultCode;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }

            }
        };
        // The leading 2 is the search type passed to SearchMessage; parseBannerVideos later reads
        // the type the server echoes back, not this argument.
        SearchMessage sm = new SearchMessage(2, keyword, page, 10, asyncActionCallback);
        HttpManager.getInstance().send(sm);
    }

    /**
     * Same shape as parsePkVideos but reads a flat reply. type, keyword and the location array are
     * required, and a missing one throws before the video list is read. next_page defaults to 1
     * and description to an empty string. Returns null on failure or a missing body, and notifies
     * listeners for the key on every other path.
     */
    private AccountActionUtil.SearchResult parseBannerVideos(String action, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            return null;
        }
        if (refresh && data != null) {
            HomePageDataMgr.getInstance().removeConfig(action);
        }
        AccountActionUtil.SearchResult msg = new AccountActionUtil.SearchResult();
        if (data != null) {
            try {
                JSONObject mainContent = (JSONObject) data;
                // getInt and getString throw JSONException when a key is absent, which skips every
                // field after this one and leaves the result at its defaults.
                msg.type = mainContent.getInt("type");
                msg.keyword = mainContent.getString("keyword");

                // 搜索结果当前页的描述
                msg.total = mainContent.optInt("next_page" , 1);
                msg.nextKey = mainContent.optString("description" , "");

                // getJSONArray makes location mandatory, so a reply without it also leaves videos
                // unset and no cards are added.
                msg.tags = parseTagDescriptions(mainContent.getJSONArray("location"));
                msg.videos = parseVideoList(action, refresh, mainContent.optJSONArray("data_info"));
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        } else {
            msg = null;
        }
        notifyDataChanged(action);
        return msg;
    }



    /**
     * Always returns a list, empty when the array is null or empty. Each entry that is a JSON
     * object becomes one TagSpecialDescription. type defaults to -1, and tagUrl, tagName, tagId
     * and tagIcon are read from the keyword, uid, vid and url keys respectively. An element that
     * is not an object is skipped and the loop continues.
     */
    private static List<AccountActionUtil.TagSpecialDescription> parseTagDescriptions(JSONArray array) {
        List<AccountActionUtil.TagSpecialDescription> result = new ArrayList<>();
        if (null != array) {
            JSONObject obj = new JSONObject();
            for (int i = 0; i < array.length(); i++) {
                try {
                    AccountActionUtil.TagSpecialDescription desc = new AccountActionUtil.TagSpecialDescription();
                    obj = array.getJSONObject(i);
                    desc.type = obj.optInt("type", -1);
                    desc.tagUrl = obj.optString("keyword");
                    desc.tagName = obj.optString("uid");
                    desc.tagId = obj.optString("vid");
                    desc.tagIcon = obj.optString("url");
                    result.add(desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Loads a user's profile feed through FeedPresenter instead of HttpManager. The cache key
     * comes from the user id and anchor style, and page 1 counts as a refresh. The caller's extra
     * value goes to parseFeedPage as its last argument, and the caller chooses the what code so
     * one handler can host several profile lists.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final int page, final String userId, final int what, final int extra, final int anchorStyle) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {

                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                // The key is computed on the handler thread for each reply, so two
                                // anchor styles for the same user are cached separately.
                                String action = HomePageDataMgr.getAnchorPageKey(userId, anchorStyle);
                                MsgResultInfo msg =
                                        parseFeedPage(resultCode, data, action, page == 1, extra);
                                Message message = resultHandler.obtainMessage();
                                message.what = what;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        FeedPresenter fp = FeedPresenter.getInstance();
        fp.loadProfileFeed(userId, page, asyncActionCallback);
    }

    /**
     * Same profile feed request as the overload above, but the caller supplies the cache key
     * directly and authorSpi becomes parseFeedPage's last argument. Results always arrive as what
     * 101.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final int page, final String userId, final int authorSpi, final String cacheKey) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseFeedPage(resultCode, data, cacheKey, page == 1, authorSpi);
                                Message message = resultHandler.obtainMessage();
                                message.what = 101;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        FeedPresenter fp = FeedPresenter.getInstance();
        fp.loadProfileFeed(userId, page, asyncActionCallback);
    }



    /**
     * Appends a card with index 1010 to the key's item list, creating an empty config if the key
     * has none. The check looks only at position 1: for [A, 1010-card] it returns without adding,
     * while [A] or [A, B] gets a new card at the end. The whole read-check-append runs under the
     * configMap lock so concurrent marker writes on the same map cannot interleave.
     */
    @Override
    public final void onFeedRefreshed(String action) {
        HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
        CardDataBO bo = null;
        synchronized (wrapper.configMap) {
            BaseDataConfig config = wrapper.configMap.get(action);
            if (config == null) {
                config = new BaseDataConfig(action);
                wrapper.configMap.put(action, config);
            }
            // The cast assumes config.items is an ArrayList of CardDataBO; any other list type
            // would throw ClassCastException while the lock is held.
            ArrayList<CardDataBO> dldata = (ArrayList<CardDataBO>) config.items;
            if (1 < dldata.size()) {
                CardDataBO old = dldata.get(1);
                if (old.index == 1010) {
                    return;
                }
            }
            bo = new CardDataBO();
            bo.index = 1010;
            dldata.add(bo);
        }
    }

    /**
     * Appends a title card with index 1057 carrying the localized playground video title. It makes
     * no duplicate check, so each call adds another title card to the end of the key's list.
     */
    @Override
    public final void onVideosLoaded(String action) {
        HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
        // The string is resolved before taking the lock so resource lookup does not lengthen the
        // time configMap is held.
        String report = UIUtils.getString2(R.string.playground_item_video_title);
        CardDataBO bo = null;
        synchronized (wrapper.configMap) {
            BaseDataConfig config = wrapper.configMap.get(action);
            if (config == null) {
                config = new BaseDataConfig(action);
                wrapper.configMap.put(action, config);
            }
            ArrayList<CardDataBO> dldata = (ArrayList<CardDataBO>) config.items;

            bo = new CardDataBO();
            bo.index = 1057;
            bo.data = report;
            dldata.add(bo);
        }
    }

    /**
     * Appends an error card with index 1011, using the same position-1 check as onFeedRefreshed. A
     * list whose second item is already an error card is left unchanged, and a missing config is
     * created first.
     */
    @Override
    public final void onFeedError(final String action) {
        HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
        CardDataBO bo = null;
        synchronized (wrapper.configMap) {
            BaseDataConfig config = wrapper.configMap.get(action);
            if (config == null) {
                config = new BaseDataConfig(action);
                wrapper.configMap.put(action, config);
            }
            ArrayList<CardDataBO> dldata = (ArrayList<CardDataBO>) config.items;
            if (1 < dldata.size()) {
                CardDataBO old = dldata.get(1);
                if (old.index == 1011) {
                    return;
                }
            }
            bo = new CardDataBO();
            bo.index = 1011;
            dldata.add(bo);
        }
    }

    /**
     * Appends an empty-feed card with index 1016, but unlike the refreshed and error markers it
     * checks the last item. [A, 1016-card] returns unchanged, while [1016-card, A] gets a second
     * empty card at the end.
     */
    @Override
    public final void onFeedEmpty(final String action) {
        HomePageDataWrapper wrapper = HomePageDataWrapper.getInstance();
        CardDataBO bo = null;
        synchronized (wrapper.configMap) {
            BaseDataConfig config = wrapper.configMap.get(action);
            if (config == null) {
                config = new BaseDataConfig(action);
                wrapper.configMap.put(action, config);
            }
            ArrayList<CardDataBO> dldata = (ArrayList<CardDataBO>) config.items;
            // 已经是最后一个了。不加了
            if (0 < dldata.size()) {
                CardDataBO old = dldata.get(dldata.size() - 1);
                if (old.index == 1016) {
                    return;
                }
            }
            bo = new CardDataBO();
            bo.index = 1016;
            dldata.add(bo);
        }
    }

    /**
     * Loads recommended short videos, 20 per page, into the action key "35" and reports with what
     * 16.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(final int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseUserFeed(resultCode, data, "35", refresh);
                                Message message = resultHandler.obtainMessage();
                                message.what = 16;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new RecommendShortVideoMessage(refresh, page, 20, asyncActionCallback));
    }

    /**
     * Loads the short videos of one activity, 20 per page, into the action key "37" and reports
     * with what 17. On refresh, parseUserFeed also stores the reply's extra data as header data
     * for "37".
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, final int page, final String activityId) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(final int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseUserFeed(resultCode, data, "37", refresh);
                                Message message = resultHandler.obtainMessage();
                                message.what = 17;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new ShortVideoActivityMessage(refresh, page, activityId, 20, asyncActionCallback));
    }

    /**
     * Failure returns a result with data null and resultCode left at its default. Success returns
     * the raw reply as data, the reply's extraData as extra and its hasMore flag. Each non-null
     * FeedBO is added as a live card, and the version is bumped only when feeds is non-empty. Any
     * exception sets data to null while resultCode stays 1, and a null body sets resultCode to 2.
     * notifyDataChanged runs on every success path.
     */
    private static MsgResultInfo parseUserFeed(int resultCode, Object data, String action, boolean refresh) {
        MsgResultInfo msg;
        if (resultCode != 1) {
            msg = new MsgResultInfo();
            // refresh is kept on the failure result so the receiver knows whether a first load or
            // a paging load failed.
            msg.refresh = refresh;
            msg.data = null;
            return msg;
        }
        msg = new MsgResultInfo();
        msg.refresh = refresh;
        msg.data = data;
        msg.resultCode = resultCode;
        if (data != null) {
            try {
                // The cards are cleared before the cast below, so a reply of the wrong type still
                // wipes the key's cards and then comes back with data null.
                if (refresh) {
                    HomePageDataMgr.getInstance().removeConfig(action);
                }
                FeedMessage.Result result = (FeedMessage.Result) data;
                List<FeedBO> feedBOs = result.feeds;

                // Only the activity list keeps header data, and only a refresh replaces it, so
                // paging keeps the header from the first page.
                if (refresh && action.equals("37")) {
                    HomePageDataMgr.getInstance().setHeaderData(action, result.extraData);
                }

                msg.extra = result.extraData;

                if (feedBOs != null && !feedBOs.isEmpty()) {
                    for (int i = 0; i < feedBOs.size(); i++) {
                        FeedBO bo = feedBOs.get(i);
                        if (bo != null) {
                            HomePageDataMgr.getInstance().addLiveCard(action, bo);
                        }
                    }
                    // hasMore is read only when feeds is non-empty, so an empty page reports the
                    // MsgResultInfo default.
                    msg.hasMore = result.hasMore;

                    int version = HomePageDataMgr.getInstance().getConfigVersion(action);
                    version++;
                    HomePageDataMgr.getInstance().setConfigVersion(action, version);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.data = null;
            }
        } else {
            // A successful code with no body is reported as code 2, so the receiver can tell it
            // apart from a parsed success.
            msg.resultCode = 2;
        }
        notifyDataChanged(action);
        return msg;
    }


    /**
     * Loads short videos for a tag, 20 per page, and parses them under the caller's action key
     * with 0 as parseFeedPage's last argument, reporting as what 337. pendingFeed is stored on
     * this instance before the request goes out, and each call replaces the previous one. A
     * refresh clears pendingFeedReached, while a paging load keeps its current value.
     */
    @Override
    public final void loadTabVideosPage(final Handler resultHandler, final boolean refresh, int page, String tagname, String action, FeedBO pendingFeed) {
        this.pendingFeed = pendingFeed;
        if (refresh) {
            pendingFeedReached = false;
        }
        TagShortVideoMessage msg = new TagShortVideoMessage(refresh, page, 20, tagname,
                new AsyncActionCallback() {

                    @Override
                    public void onResult(final int resultCode, final Object data) {
                        if (resultHandler != null) {
                            resultHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != resultHandler) {
                                        MsgResultInfo msg =
                                                parseFeedPage(resultCode, data, action, refresh, 0);
                                        Message message = resultHandler.obtainMessage();
                                        message.what = 337;
                                        message.obj = msg;
                                        resultHandler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    }
                });
        HttpManager.getInstance().send(msg);
    }

    /**
     * Loads a page of the list queried by QueryBoyVideoMessage into the action key "25" as what
     * 101. refresh is not sent with the request; it only tells parseMainPageResult whether to
     * start the key over.
     */
    @Override
    public final void onPageEvent2(final Handler resultHandler, final boolean refresh, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("25", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 101;
                                message.obj = msg;
                                resultHandler.sendMessage(message);

                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new QueryBoyVideoMessage(page, asyncActionCallback));
    }

    /**
     * Loads a page of the list queried by QueryTalentVideoMessage into the action key "27", also
     * reporting as what 101, so a handler serving both this list and the one above cannot tell
     * them apart by what alone.
     */
    @Override
    public final void onPageEvent3(final Handler resultHandler, final boolean refresh, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("27", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 101;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new QueryTalentVideoMessage(page, asyncActionCallback));
    }

    /**
     * Loads a user's short videos into that user's anchor page key, with page 1 counting as a
     * refresh and 4 as parseFeedPage's last argument. No message is sent unless the reply is a
     * FeedMessage.Result with at least one feed, so failures and empty pages reach the handler as
     * silence. Each user with a non-empty page is tracked as a key in HomePageDataMgr.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final String userId, int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(final int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg = parseFeedPage(resultCode, data,
                                        HomePageDataMgr.getAnchorPageKey(userId), page == 1, 4);
                                // This assumes parseFeedPage never returns null; a null data field
                                // means the parse failed or the reply was empty.
                                if (msg.data != null) {
                                    // Once 20 or more user keys are tracked, the key returned by
                                    // pollFirstKey loses its refreshable cards before any new key
                                    // is added. For example, with 20 keys tracked, one is removed
                                    // and its cards cleared, then this user may be added. This
                                    // happens even if the page turns out to be empty.
                                    if (HomePageDataMgr.getInstance().getKeyCount() >= 20) {
                                        HomePageDataMgr.getInstance().clearRefreshableCards(HomePageDataMgr.getAnchorPageKey(HomePageDataMgr.getInstance().pollFirstKey()));
                                    }
                                    if (data instanceof FeedMessage.Result) {
                                        List<FeedBO> feeds = ((FeedMessage.Result) data).feeds;
                                        if (feeds.size() > 0) {
                                            // The containsKey check keeps a user from being
                                            // counted twice when several pages of the same user
                                            // load.
                                            if (!HomePageDataMgr.getInstance().containsKey(userId)) {
                                                HomePageDataMgr.getInstance().addKey(userId);
                                            }
                                            Message message = resultHandler.obtainMessage();
                                            message.what = 1;
                                            message.obj = msg;
                                            resultHandler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        };

        UserShortVideoMessage msg = new UserShortVideoMessage(userId, page, asyncActionCallback);
        HttpManager.getInstance().send(msg);
    }

    /**
     * Loads the country list for the action key "31" from GlobalCountry3Message with the caller's
     * page and spiMode, and reports as what 0x863. refresh only affects how parseCountryResult
     * treats existing cards.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler,
                            int curPage, final boolean refresh, int spiMode) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseCountryResult("31", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 0x863;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };

        HttpManager.getInstance().send(new GlobalCountry3Message(
        		curPage, asyncActionCallback, spiMode));
    }

    /**
     * currentPage is the key's config version read before this page is added: if the version is 5,
     * the result says 5 and the key then moves to 6 when countries arrive. A refresh clears only
     * static cards rather than the whole config. A non-empty country list removes the end marker,
     * adds one card per non-null country, sets hasData and hasMore (nextPage equal to 1) and bumps
     * the version. An exception sets data to null, and a null body sets resultCode to 2.
     */
    static MsgResultInfo parseCountryResult(String page, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            MsgResultInfo msg = new MsgResultInfo();
            // Failure results keep resultCode at its default and carry no currentPage.
            msg.refresh = refresh;
            msg.data = null;
            return msg;
        }
        MsgResultInfo msg;
        msg = new MsgResultInfo();
        msg.data = data;
        msg.resultCode = resultCode;
        msg.refresh = refresh;
        msg.currentPage = HomePageDataMgr.getInstance().getConfigVersion(page);
        if (data != null) {
            try {
                if (refresh) {
                    HomePageDataMgr.getInstance().clearStaticCards(page);
                }
                GlobalCountry3Message.Result result = (GlobalCountry3Message.Result) data;
                List<GlobalCountry3BO> countries = result.countries;
                if (countries != null && !countries.isEmpty()) {
                    HomePageDataMgr.getInstance().removeEndMarkerCard(page);
                    for (int i = 0; i < countries.size(); i++) {
                        GlobalCountry3BO bo = countries.get(i);
                        if (bo != null) {
                            HomePageDataMgr.getInstance().addCountryCard(page, bo);
                        }
                    }
                    msg.hasData = true;
                    msg.hasMore = (result.nextPage == 1);

                    int version = HomePageDataMgr.getInstance().getConfigVersion(page);
                    version++;
                    HomePageDataMgr.getInstance().setConfigVersion(page, version);
                }
                else if (result.nextPage == 0) {
                	HomePageDataMgr.getInstance().removeEndMarkerCard(page);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.data = null;
            }
        } else {
            msg.resultCode = 2;
        }
        notifyDataChanged(page);
        return msg;
    }


    /**
     * Loads interest videos for a topic, using the page string as the action key rather than as a
     * page number. The caller chooses the what code. Message.obtain takes a message from the
     * global pool, and sendMessage sets the handler as its target, so the result reaches the same
     * handler as the other loaders.
     */
    @Override
    public final void onPageEvent(final String page, final boolean refresh, final Handler resultHandler, final int what, final int topic, int spi) {
        final AsyncActionCallback callback = new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {

                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseInterestResult(page, refresh, data, resultCode);
                                Message message = Message.obtain();
                                message.what = what;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };

        // The literal 1 is passed in the second position whatever refresh or the caller's page is,
        // and spi is passed through unchanged.
        QuerySearchTopicInterestMsg msg = new QuerySearchTopicInterestMsg(topic, 1, callback, spi);
        HttpManager.getInstance().send(msg);
    }

    /**
     * Reads data.interests.video_list and stamps each video with the reply's rid as pageTag before
     * placing it. If data or interests is missing, a NullPointerException is caught before
     * removeConfig runs, so the cached cards survive with resultCode 2. hasData is set whenever
     * the list is non-empty, even if fromJson returned null for every entry. The version and the
     * notification change only when hasData is set.
     */
    static MsgResultInfo parseInterestResult(String page, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            MsgResultInfo msg = new MsgResultInfo();
            msg.refresh = refresh;
            msg.data = null;
            return msg;
        }
        MsgResultInfo msg;
        msg = new MsgResultInfo();
        msg.data = data;
        msg.resultCode = resultCode;
        msg.refresh = refresh;
        if (data != null) {
            try {
                JSONObject obj = (JSONObject) data;
                obj = obj.optJSONObject("data");
                JSONObject interests = obj.optJSONObject("interests");
                String rid = obj.optString("rid");
                JSONArray videoList = interests.optJSONArray("video_list");
                // Clearing happens after the reply's shape is checked but before any video is
                // placed, so a refresh with an empty list leaves the key with no cards.
                if (refresh) {
                    HomePageDataMgr.getInstance().removeConfig(page);
                }
                if (videoList != null && videoList.length() > 0) {
                    for (int i = 0; i < videoList.length(); i++) {
                        // getJSONObject throws for a non-object entry, which aborts the loop with
                        // resultCode 2. Videos placed before that entry stay in the manager, but
                        // hasData is still false, so no notification is sent.
                        VideoDataInfo vi = VideoDataInfo.fromJson(videoList.getJSONObject(i));
                        if (vi != null) {
                            vi.pageTag = rid;
                            HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, page, vi);
                        }
                    }
                    msg.hasData = true;
                }
                msg.hasMore = (interests.optInt("next_page") == 1);

                int version = HomePageDataMgr.getInstance().getConfigVersion(page);
                if (msg.hasData) {
                    version++;
                }
                // The version is written back even when it did not change, which records the key
                // in the manager's version table without altering its value.
                HomePageDataMgr.getInstance().setConfigVersion(page, version);
            } catch (Exception e) {
                e.printStackTrace();
                msg.resultCode = 2;
            }

        } else {
            msg.resultCode = 2;
        }
        if (msg.hasData) {
            notifyDataChanged(page);
        }
        return msg;
    }

    /**
     * Loads the hot live video list into the action key "51" and reports as what 502. Like the
     * other main-page lists, refresh only steers the parse and is not sent with the request.
     */
    @Override
    public final void onPageEvent4(final Handler resultHandler, final boolean refresh, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseMainPageResult("51", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 502;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };
        HttpManager.getInstance().send(new QueryHotLiveVideoMessage(page, asyncActionCallback));
    }


    /**
     * Loads topic videos, 30 per page, into the fixed action key "58" and reports as what 202 with
     * resultCode in arg1. The topic search overload above also uses what 202 but puts a
     * SearchResult in obj, whereas this one puts a MsgResultInfo there, so a receiver must know
     * which request it made.
     */
    @Override
    public final void onPageEvent2(final Handler resultHandler, final boolean refresh, final int topicId, final int page) {
        final AsyncActionCallback asyncActionCallback = new AsyncActionCallback() {

            @Override
            public void onResult(int resultCode, Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseTopicVideosResult("58", refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 202;
                                message.arg1 = resultCode;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        };

        SearchTopicMessage message = new SearchTopicMessage(topicId, page, 30, asyncActionCallback);
        HttpManager.getInstance().send(message);


    }


    /**
     * The failure result has refresh set to true whatever the argument was, and data null. On
     * success, data is the raw JSON reply and hasMore comes from isnext equal to 1. The video list
     * from parseVideoList is discarded here; only its side effect of placing cards and bumping the
     * version matters. Errors are printed and leave resultCode at 1.
     */
    private MsgResultInfo parseTopicVideosResult(String action, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            MsgResultInfo msg = new MsgResultInfo();
            msg.refresh = true;
            msg.data = null;
            return msg;
        }
        if (refresh && data != null) {
            HomePageDataMgr.getInstance().removeConfig(action);
        }
        MsgResultInfo msg = new MsgResultInfo();
        msg.resultCode = resultCode;
        msg.refresh = refresh;
        msg.data = data;
        if (data != null) {
            try {
                JSONObject mainContent = (JSONObject) data;
                JSONObject obj = (JSONObject) mainContent.get("data");
                msg.hasMore = (obj.optInt("isnext") == 1); // 是否还有下一页

                // parseVideoList calls notifyDataChanged itself, so together with the call below
                // listeners for "58" are notified twice on a normal reply.
                parseVideoList(action, refresh, obj.optJSONArray("videos"));

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
        notifyDataChanged(action);
        return msg;
    }


    /**
     * Fetches a topic's detail video list through TopicDataController using the caller's type,
     * topic id and page, stores it under the caller's action key, and reports as what 111.
     */
    @Override
    public final void onPageEvent(final Handler resultHandler, final boolean refresh, String topicId, int page, int type, final String action) {
        TopicDataController.fetchDetailVideoList(type, topicId, page, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, final Object data) {
                if (resultHandler != null) {
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (null != resultHandler) {
                                MsgResultInfo msg =
                                        parseTopicDetailResult(action, refresh, data, resultCode);
                                Message message = resultHandler.obtainMessage();
                                message.what = 111;
                                message.obj = msg;
                                resultHandler.sendMessage(message);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a TopicVideoInfo from data.topicInfo and returns it as data in place of the raw
     * reply. It adds the uinfo small covers and places each video stamped with rid as its pageTag.
     * hasMore comes from next_page equal to 1, and the version and the notification change only
     * when at least one video element was present. A missing topicInfo or uinfo throws
     * NullPointerException, which the catch turns into resultCode 2.
     */
    private static MsgResultInfo parseTopicDetailResult(String action, boolean refresh, Object data, int resultCode) {
        if (resultCode != 1) {
            MsgResultInfo msg = new MsgResultInfo();
            msg.refresh = refresh;
            msg.data = null;
            return msg;
        }
        MsgResultInfo msg = new MsgResultInfo();
        msg.data = data;
        msg.resultCode = resultCode;
        msg.refresh = refresh;
        // On refresh the key is cleared here, before parsing, so even a malformed reply leaves the
        // topic list empty.
        if (refresh) {
            HomePageDataMgr.getInstance().removeConfig(action);
        }
        if (data != null) {
            try {
                JSONObject obj = (JSONObject) data;


                JSONObject videoTopicObj = obj.optJSONObject("data");
                JSONObject topicInfo = videoTopicObj.optJSONObject("topicInfo");
                String rid = videoTopicObj.optString("rid");
                JSONArray videoList = videoTopicObj.optJSONArray("videos");

                TopicVideoInfo info = new TopicVideoInfo();
                info.topicId = topicInfo.optString("topicid");
                info.topicName = topicInfo.optString("topicname");
                info.img = topicInfo.optString("img");
                info.num = topicInfo.optInt("num");
                info.desc = topicInfo.optString("desc");
                info.isFollow = topicInfo.optInt("isfollow", 0);
                info.shareUrl = topicInfo.optString("shareurl");
                // data is replaced before the covers and videos are read, so a later failure still
                // returns the topic header with resultCode 2.
                msg.data = info;

                JSONArray users = videoTopicObj.optJSONArray("uinfo");
                for (int i = 0; i < users.length(); i++) {
                    JSONObject userObj = users.optJSONObject(i);
                    if (null != userObj) {
                        info.smallCovers.add(userObj.optString("smallcover"));
                    }
                }


                if (refresh) {
                    HomePageDataMgr.getInstance().removeConfig(action);
                }

                if (videoList != null && videoList.length() > 0) {
                    for (int i = 0; i < videoList.length(); i++) {
                        VideoDataInfo vi = VideoDataInfo.fromJson(videoList.getJSONObject(i));
                        if (vi != null) {
                            vi.pageTag = rid;
                            HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, action, vi);
                        }
                    }
                    msg.hasData = true;
                }
                // hasMore is read outside the non-empty branch, so an empty page can still report
                // that more pages exist.
                msg.hasMore = (videoTopicObj.optInt("next_page") == 1);

                int version = HomePageDataMgr.getInstance().getConfigVersion(action);
                if (msg.hasData) {
                    version++;
                }
                HomePageDataMgr.getInstance().setConfigVersion(action, version);
            } catch (Exception e) {
                e.printStackTrace();
                msg.resultCode = 2;
            }

        } else {
            msg.resultCode = 2;
        }
        if (msg.hasData) {
            notifyDataChanged(action);
        }
        return msg;
    }


    /**
     * Loads the live members of a family group, 10 per page, into the caller's action key and
     * reports as what 112.
     */
    @Override
    public final void loadLiveMembers(final Handler handler, final boolean refresh, final String familyId, final int page, final String action) {
        HttpManager.getInstance().send(new GroupGetLiveMembersMessage(familyId, page, 10,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(final int resultCode, final Object result) {
                        if (handler != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != handler) {
                                        MsgResultInfo msg =
                                                parseLiveMembersResult(refresh, action, result, resultCode);
                                        Message message = handler.obtainMessage();
                                        message.what = 112;
                                        message.obj = msg;
                                        handler.sendMessage(message);
                                    }
                                }
                            });
                        }
                    }
                }));
    }

    /**
     * Failure results keep both refresh and resultCode at their defaults. A reply of any type
     * other than GroupGetLiveMembersMessage.Result is accepted, but nothing is added and
     * resultCode stays 1. On refresh a non-empty banner list adds a title card of type 4 followed
     * by one promo card per banner. Living members add a title card of type 5 on refresh and are
     * then placed as videos. Only living members set hasData, so a banner-only page changes
     * neither the version nor the listeners.
     */
    static MsgResultInfo parseLiveMembersResult(boolean refresh, String action, Object result, int resultCode) {
        if (resultCode != 1) {
            MsgResultInfo msg = new MsgResultInfo();
            msg.data = null;
            return msg;
        }
        MsgResultInfo msg = new MsgResultInfo();
        msg.data = result;
        msg.resultCode = resultCode;
        if (result != null) {
            try {
                if (result instanceof GroupGetLiveMembersMessage.Result) {
                    GroupGetLiveMembersMessage.Result groupResult = (GroupGetLiveMembersMessage.Result) result;
                    // The version is read before removeConfig, so the new value is computed from
                    // the value held before clearing. If it was 7, a page with members sets it to
                    // 8 after the refresh.
                    int mark = HomePageDataMgr.getInstance().getConfigVersion(action);
                    if (refresh) {
                        HomePageDataMgr.getInstance().removeConfig(action);
                    }
                    // Banners are shown only on the first page; paging loads ignore any banners in
                    // the reply.
                    if (refresh && groupResult.banners != null && groupResult.banners.size() > 0) {
                        WorldTitleItemBean bean = new WorldTitleItemBean(4);
                        HomePageDataMgr.getInstance().addRecommendCard(action, bean);
                        for (int i = 0; i < groupResult.banners.size(); i++) {
                            GroupGetLiveMembersMessage.BannerInfo liveUserInfo = groupResult.banners.get(i);
                            if (liveUserInfo != null) {
                                HomePageDataMgr.getInstance().addPromoCard(action, liveUserInfo);
                            }
                        }
                    }
                    if (groupResult.livingMembers != null && groupResult.livingMembers.size() > 0) {
                        if (refresh) {
                            WorldTitleItemBean bean = new WorldTitleItemBean(5);
                            HomePageDataMgr.getInstance().addRecommendCard(action, bean);
                        }
                        for (int i = 0; i < groupResult.livingMembers.size(); i++) {
                            VideoDataInfo liveUserInfo = groupResult.livingMembers.get(i);
                            if (liveUserInfo != null) {
                                HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, action, liveUserInfo);
                            }
                        }
                        msg.hasData = true;
                    }

                    if (msg.hasData) {
                        mark++;
                    }
                    // Written back even without data, which restores the pre-clear version after a
                    // refresh that cleared the key but found no members.
                    HomePageDataMgr.getInstance().setConfigVersion(action, mark);
                }
            } catch (Exception e) {
                e.printStackTrace();
                msg.resultCode = 2;
            }
        } else {
            msg.resultCode = 2;
        }
        if (msg.hasData) {
            notifyDataChanged(action);
        }
        return msg;
    }
}
