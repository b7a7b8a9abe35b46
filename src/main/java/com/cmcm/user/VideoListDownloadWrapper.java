/*
 * Fetches several kinds of live and video lists over HTTP and turns each response into cards held
 * by the HomePageDataMgr singleton, with each list keyed by a page tag string. Each load method
 * builds a request message carrying an AsyncActionCallback and hands it to HttpManager. The
 * callback posts a Runnable to the caller's Handler, and on that Handler's thread a parse method
 * fills a MsgResultInfo, edits the card list for the tag, moves the tag's page counter (its config
 * version) and notifies listeners registered for that tag. The result then goes either to an
 * IDataRequestCallback or to the Handler as a Message. Listener lookups run under a lock on the
 * HomePageDataMgr instance, and many empty hook methods let subclasses add their own paging.
 */
package com.cmcm.user;

import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.network.dns.LiveDnsCache;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.dynamic.model.FeedMessage;
import com.cmcm.dynamic.presenter.bo.FeedBO;
import com.cmcm.dynamic.presenter.bo.UserBO;
import com.cmcm.game.match.dao.GameBean;
import com.cmcm.game.pkgame.data.PKVideoData;
import com.cmcm.game.pkgame.message.PKVideoListMessage;
import com.cmcm.homepage.IDataRequestCallback;
import com.cmcm.homepage.bo.FeatureGameBean;
import com.cmcm.homepage.preload.PreloadInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.UTCTimeHelper;
import com.cmcm.record.game.GameType;
import com.cmcm.record.game.GameVideoListMessage;
import com.cmcm.user.World.bean.QueryWorldListMsg;
import com.cmcm.user.follow.bean.FollowData;
import com.cmcm.user.login.presenter.util.StringUtil;
import com.cmcm.user.message.QueryFollowVideoMessage;
import com.cmcm.user.message.QueryGirlVideoMessage;
import com.cmcm.user.social.bean.SocialPlaygroundResult;
import com.cmcm.user.social.bean.SocialTitleItemBean;
import com.cmcm.util.LogUtils;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.NineVideoListMessage;
import com.torrovex.tasksystem.banner.BannerData;
import com.torrovex.tasksystem.banner.BannerItemData;
import com.torrovex.tasksystem.operation.GameOperationBo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance state is limited to the id counter and the pending-feed fields; both static maps are
 * shared by every instance in the process.
 */
public class VideoListDownloadWrapper extends BaseVideoListDownloadWrapper {

    /**
     * Added to hashCode() in registerWrapper and bumped on each call, so registering the same
     * instance twice gives two different ids.
     */
    private int idCounter = 1;
    /**
     * Holds strong references from id to wrapper; an entry stays until takeWrapper removes it, and
     * nothing else in this class removes entries.
     */
    private static Map<Integer, Object> wrapperById = new HashMap<Integer, Object>();
    /**
     * Per-tag listener lists hold weak references, so a listener can be collected without being
     * unregistered; cleared entries are skipped by notifyDataChanged and pruned only by
     * removeDataListener.
     */
    private static Map<String, ArrayList<WeakReference<HomePageDataMgr.DataChanged>>> dataListeners
            = new HashMap<String, ArrayList<WeakReference<HomePageDataMgr.DataChanged>>>();
    /**
     * Carries one parsed page back to the caller, either as Message.obj or inside the Message
     * given to IDataRequestCallback. On a non-1 result code the parsers return early and leave
     * resultCode at its default 0. Otherwise resultCode is 1, or 2 when the data is null or
     * parsing threw.
     */
    public static class MsgResultInfo {
        /**
         * The raw response object on success; null when the result code was not 1, and reset to
         * null by some parsers when parsing throws.
         */
        public Object data;
        public int resultCode;
        public boolean refresh;
        /**
         * Set from the response's next_page field; each parser reads that field by its own rule.
         */
        public boolean hasMore;
        /**
         * True only when the parser found items to add for this page; parseMainPageResult and the
         * other list parsers use it to decide whether to advance the page counter.
         */
        public boolean hasData = false;
        /**
         * Set only when element 0 of the video array parses; if the first element fails, this
         * stays null even when later ones succeed.
         */
        public VideoDataInfo firstVideo;
        /**
         * An echo of the caller's position or index argument, set after parsing by the load
         * methods that have one.
         */
        public int position;
        /**
         * The tag's config version read before this page's increment, so the first page of a fresh
         * list usually reports the old counter.
         */
        public int currentPage;
        /**
         * True when deliverResult served data saved by the preload helper instead of a fresh
         * request.
         */
        public boolean fromPreload;
        public Object extra;
    }

    /**
     * Feed that history parsing must keep in the list. It is matched by feedId in parseFollowFeed,
     * and loadTabVideos hands it to loadTabVideosPage.
     */
    protected FeedBO pendingFeed;
    /**
     * This class only ever sets the flag to true, and does so when a history page contains the
     * pending feed's id; it then stops the pending feed from being appended at the end of the
     * list.
     */
    protected boolean pendingFeedReached = false;

    /**
     * Integer.valueOf(x).hashCode() is x itself, so the id is hashCode() plus the counter. With
     * hashCode 1000, the first call yields 1001 and the second 1002, and the sum wraps on int
     * overflow. The wrapper stays reachable through the static map until takeWrapper is called
     * with this id.
     */
    public final Integer registerWrapper() {
        Integer id = Integer.valueOf(this.hashCode() + (this.idCounter++)).hashCode();
        wrapperById.put(id, this);
        return id;
    }

    /**
     * @param id wrapper id
     * @return instance or null if not found
     */
    public static VideoListDownloadWrapper takeWrapper(int id) {
        // Lookup and removal together make each id resolve only once; a second takeWrapper with
        // the same id returns null, and casting that null is harmless.
        Object tail = wrapperById.get(id);
        if (tail != null) {
            wrapperById.remove(id);
        }
        return (VideoListDownloadWrapper) tail;
    }

    /**
     * Calls onDataChanged on every listener still alive for the tag, in insertion order. The calls
     * run while the HomePageDataMgr lock is held, so a listener that takes that lock on the same
     * thread re-enters it without blocking.
     */
    public static void notifyDataChanged(String separators) {
        synchronized (HomePageDataMgr.getInstance()) {
            ArrayList<WeakReference<HomePageDataMgr.DataChanged>> listeners = VideoListDownloadWrapper
                    .getDataListeners(separators);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<HomePageDataMgr.DataChanged> dataChanged = listeners.get(i);
                    // Entries whose referent has been collected are skipped here but stay in the
                    // list.
                    if (dataChanged != null && dataChanged.get() != null) {
                        dataChanged.get().onDataChanged();
                    }
                }
            }
        }
    }

    /**
     * Adds a weak reference for the listener unless the same object is already registered under
     * this tag.
     */
    public static void addDataListener(String separators, HomePageDataMgr.DataChanged dataChanged) {
        synchronized (HomePageDataMgr.getInstance()) {
            ArrayList<WeakReference<HomePageDataMgr.DataChanged>> listeners = VideoListDownloadWrapper
                    .getDataListeners(separators);
            if (listeners != null) {
                for (int i = 0; i < listeners.size(); i++) {
                    WeakReference<HomePageDataMgr.DataChanged> dataChanged1 = listeners.get(i);
                    // The duplicate test is identity (==) on the referent, so two equal but
                    // distinct listener objects both get registered.
                    if (dataChanged1 != null && dataChanged1.get() == dataChanged) {
                        return;
                    }
                }
                listeners.add(new WeakReference<HomePageDataMgr.DataChanged>(dataChanged));
            } else {
                ArrayList<WeakReference<HomePageDataMgr.DataChanged>> list
                        = new ArrayList<WeakReference<HomePageDataMgr.DataChanged>>();
                list.add(new WeakReference<HomePageDataMgr.DataChanged>(dataChanged));
                // The first listener for a tag creates that tag's list, so getDataListeners
                // returns null only for tags that never had one or were emptied by
                // removeDataListener.
                VideoListDownloadWrapper.dataListeners.put(separators, list);
            }
        }
    }

    /**
     * Removes the specified data listener.
     *
     * @param separators the tag.
     * @param dataChanged the listener.
     */
    public static void removeDataListener(String separators, HomePageDataMgr.DataChanged dataChanged) {
        synchronized (HomePageDataMgr.getInstance()) {
            ArrayList<WeakReference<HomePageDataMgr.DataChanged>> listeners = VideoListDownloadWrapper
                    .getDataListeners(separators);
            if (listeners != null) {
                // Walks backwards so that removing index i does not shift the entries still to be
                // visited. It stops at the first match, so cleared references at lower indices
                // than the match are not pruned on this call.
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    WeakReference<HomePageDataMgr.DataChanged> dec = listeners.get(i);
                    if (dec != null && dec.get() != null) {
                        if (dec.get() == dataChanged) {
                            listeners.remove(i);
                            break;
                        }
                    } else {
                        // drop cleared references on the way
                        listeners.remove(i);
                    }
                }
                // Drops the tag's key once its list is empty, so a later addDataListener builds a
                // new list.
                if (listeners.isEmpty()) {
                    VideoListDownloadWrapper.dataListeners.remove(separators);
                }
            }
        }
    }

    /**
     * Returns the list stored in the map rather than a copy, so additions and removals through it
     * change the registered listeners.
     */
    public static ArrayList<WeakReference<HomePageDataMgr.DataChanged>> getDataListeners(String separators) {
        ArrayList<WeakReference<HomePageDataMgr.DataChanged>> dataChangedListener = null;
        synchronized (HomePageDataMgr.getInstance()) {
            dataChangedListener = VideoListDownloadWrapper.dataListeners.get(separators);
        }
        return dataChangedListener;
    }

    //获取首页数据
    public final void loadMainPage(final Handler target, final boolean refresh, int offset
            , int limit, final int position, int headerVer, final IDataRequestCallback callback) {
        // Home list under tag "1". Offset, limit and headerVer go to the request. In the callback
        // the Handler gets what 101 unless an IDataRequestCallback is given.
        QueryMainPageMessage message = new QueryMainPageMessage(refresh, offset, limit, headerVer,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object data) {
                        if (target != null) {
                            target.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != null) {
                                        // onRequestFinished fires only for refreshes, and it fires
                                        // before parsing, so the callback hears about completion
                                        // before the card lists change.
                                        if (refresh && (callback != null)) {
                                            callback.onRequestFinished();
                                        }
                                        // Parsing runs on the Handler's thread and edits
                                        // HomePageDataMgr there, and notifyDataChanged fires on
                                        // that same thread.
                                        MsgResultInfo result = parseMainPageResult(
                                                "1"
                                                , refresh, data, resultCode);

                                        Message m = target.obtainMessage();
                                        m.what = 101;
                                        m.obj = result;
                                        // Set after parsing because parseMainPageResult builds a
                                        // new MsgResultInfo; the Message already refers to the
                                        // same object, so the position still arrives.
                                        result.position = position;
                                        // With a callback present the Message is passed to it and
                                        // not sent to the Handler, so the callback decides how to
                                        // dispatch it.
                                        if (callback != null) {
                                            callback.onRequestSucceeded(m);
                                        } else {
                                            target.sendMessage(m);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
        );
        HttpManager.getInstance();
        // The response comes back through the AsyncActionCallback given to the message's
        // constructor.
        HttpManager.send(message);
    }

    public final void loadMainPageWithCallback(final Handler target, final int position, int offset,
                                               IActivityLifeCallBack lifeCallBack) {
        // A fixed home-list request that is never a refresh: limit 30 and headerVer 1. The result
        // always goes to the Handler as what 101, because this method takes no
        // IDataRequestCallback.
        QueryMainPageMessage message = new QueryMainPageMessage(false, offset, 30, 1,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object data) {
                        if (target != null) {
                            target.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Unlike loadMainPage, the Runnable does not check target
                                    // again; target is final, so the outer check already covers
                                    // it.
                                    MsgResultInfo result = parseMainPageResult("1", false, data, resultCode);

                                    Message m = target.obtainMessage();
                                    m.what = 101;
                                    m.obj = result;
                                    result.position = position;
                                    target.sendMessage(m);
                                }
                            });
                        }
                    }
                }
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadFollowVideos(final Handler target, int offset, final int position) {
        // Asks for 30 followed-user videos starting at offset. The reply goes through postResult,
        // which parses it under tag "9" with no callback and fromPreload false.
        QueryFollowVideoMessage message = new QueryFollowVideoMessage(offset, 30,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object data) {
                        postResult(target, false, resultCode, data, position, false, null);
                    }
                }
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Fetches the user's own profile with its follow counts; once it is saved the handler gets
     * message 104.
     */
    public final void loadFollowList(Handler target, String userId) {
        // The request takes the userId and the flag 1. The callback object keeps this wrapper and
        // the Handler so it can report once the profile is saved.
        com.cmcm.user.account.AccountActionUtil.getProfile(userId, 1, new VideoListDownloadWrapperAccountRefreshCallback(this, target));
    }

    //获取美女数据
    public final void loadGirlVideos(final Handler target, final boolean refresh, int offset,int position,final String pageTag) {
        // The caller's position goes to the request constructor, not to the result.
        // result.position stays 0, and the parsed page is filed under the caller-supplied pageTag.
        QueryGirlVideoMessage message = new QueryGirlVideoMessage(offset,
                new AsyncActionCallback() {
                    @Override
                    public final void onResult(int resultCode, Object data) {
                        if (target != null) {
                            target.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != null) {
                                        // No IDataRequestCallback exists on this path, so every
                                        // reply reaches the Handler as what 101.
                                        MsgResultInfo result = parseMainPageResult(pageTag,refresh, data, resultCode);

                                        Message m = target.obtainMessage();
                                        m.what = 101;
                                        m.obj = result;
                                        target.sendMessage(m);
                                    }
                                }
                            });
                        }
                    }
                }, position
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadGameVideos(final Handler target, final boolean refresh, int offset,
                                     final int gameType, int spiType, final IDataRequestCallback callback) {
        // Requests 30 game videos for gameType, with spiType as the message's last argument. The
        // reply is parsed by parseGameVideos under the home tag for that game type.
        GameVideoListMessage message = new GameVideoListMessage(refresh, offset,
                30,
                gameType, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                if (refresh && (callback != null)) {
                                    callback.onRequestFinished();
                                }
                                // Prefixing "" turns whatever GameType.homeTagForType returns into
                                // a String tag.
                                MsgResultInfo result = parseGameVideos(""
                                        +GameType.homeTagForType(gameType), refresh, data, resultCode);

                                Message m = target.obtainMessage();
                                m.what = 101;
                                m.obj = result;
                                if (callback != null) {
                                    callback.onRequestSucceeded(m);
                                } else {
                                    target.sendMessage(m);
                                }

                            }
                        }
                    });
                }
            }
        },spiType);
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * This overload and the other empty onPageEvent variants below do nothing in this class; the
     * load methods here never call them, so any paging they stand for comes from overrides.
     */
    public void onPageEvent(Handler msgType, int adapterType, String separators
            , int gameType, int subCat, int limit) {
    }

    public void onPageEvent(Handler msgType, String category
            , int position) {
    }

    public void onPageEvent(String category, boolean refresh, Handler msgType
            , int position, int subCat, int limit) {
    }

    public void onPageEvent2(Handler msgType, boolean refresh
            , int position, int subCat) {
    }

    public void onPageEvent3(Handler msgType, boolean refresh
            , int position) {
    }

    public void onPageEvent4(Handler msgType, boolean refresh
            , int position) {
    }

    public void onPageEvent(Handler msgType, boolean refresh
            , int position, String category, String s2, int limit) {
    }

    public void onPageEvent(Handler msgType, boolean refresh
            , int position, int subCat) {
    }

    public void onPageEvent(Handler msgType, boolean refresh
            , int position, String category) {
    }

    public void onPageEvent(Handler msgType, boolean refresh
            , int position) {

    }

    public void onPageEvent(Handler msgType, boolean adapterType
            , String category, int position) {
    }

    public void onPageEvent(Handler msgType, boolean adapterType
            , String category, int position, int subCat, String msgFrom) {
    }

    /**
     * Always loads a non-refresh page and passes the current pendingFeed along, so an override of
     * loadTabVideosPage can use it as the history anchor.
     */
    public final void loadTabVideos(Handler target, int position
            , String separators, String msgFrom) {
        loadTabVideosPage(target, false, position, separators, msgFrom, pendingFeed);
    }

    /**
     * Empty here; loadTabVideos depends on an override to issue any request.
     */
    public void loadTabVideosPage(Handler msgType, boolean refresh
            , int position, String separators, String msgFrom, FeedBO queryAroundMsg) {
    }

    //获取附近数据
    public final void loadNearbyVideos(final Handler target, final boolean refresh, int position
            , final int sex, final int i, Location location
            , final IDataRequestCallback callback) {
        // Both coordinates start at 0 and are overwritten on each branch, so the request gets
        // either the device location or the fixed value 404.0 for both.
        double longitude = 0;
        double latitude = 0;
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            longitude = 404.0;
            latitude = 404.0;
        }
        new StringBuilder(" location = ").append(location).append(" longitude = ").append(longitude)
                .append(" latitude = ").append(latitude);
        LogUtils.log();
        // The position argument is the request's second constructor argument, and the list asks
        // for 30 items at a time.
        NearbyVideoMessage message = new NearbyVideoMessage(refresh, position, 30,
                longitude, latitude, sex, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                if (refresh && (callback != null)) {
                                    callback.onRequestFinished();
                                }
                                // Nearby results are filed under tag "11".
                                MsgResultInfo result = parseMainPageResult(
                                        "11", refresh, data, resultCode);

                                Message m = target.obtainMessage();
                                m.what = 101;
                                m.obj = result;
                                // The result's position is the i argument, not position, which has
                                // already been sent in the request.
                                result.position = i;
                                if (callback != null) {
                                    callback.onRequestSucceeded(m);
                                } else {
                                    target.sendMessage(m);
                                }
                            }
                        }
                    });
                }
            }
        });

        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadHotLive(final Handler target, final boolean refresh, int offset
            , final IDataRequestCallback callback){
        // Hot-live results are filed under tag "13" and reach the Handler as what 102, not 101, so
        // receivers must handle both codes.
        HotNewLiveMessage message = new HotNewLiveMessage(offset,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(final int resultCode, final Object data) {
                        if (target != null) {
                            target.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (target != null) {
                                        if (refresh && (callback != null)) {
                                            callback.onRequestFinished();
                                        }
                                        MsgResultInfo result = parseMainPageResult(
                                                "13"
                                                , refresh, data, resultCode);

                                        Message m = target.obtainMessage();
                                        m.what = 102;
                                        m.obj = result;
                                        if (callback != null) {
                                            callback.onRequestSucceeded(m);
                                        } else {
                                            target.sendMessage(m);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadNewVideos(final Handler target, final boolean refresh, int offset
            , final String sex, final int i, final IDataRequestCallback callback){
        // Looks for preloaded data under key "6" before making a network call; offset and sex are
        // used only when no usable preload exists.
        PreloadInfo preloadInfo = HomePageDataMgr.getInstance()
                .getPreloadDataHelper()
                .takeInfo("6");
        if (preloadInfo != null) {
            // The preload already has its response, so the stored code and data are posted at once
            // with fromPreload set to true.
            if (preloadInfo.isResponded()) {
                this.postResult(target, refresh, preloadInfo.code, preloadInfo.data, i, true,
                        callback);
                return;
            } else if (preloadInfo.isRequested()) {
                final boolean finalRefresh = refresh;
                preloadInfo.listener = info -> loadNewVideosFromPreload(target, finalRefresh, i, callback, info);
                return;
            }
        }
        // No usable preload was found, so a fresh request for 30 items is sent, and its reply goes
        // through the same postResult path with fromPreload false.
        NewVideoMessage message = new NewVideoMessage(refresh, offset, 30
                , sex, new AsyncActionCallback() {
            public void onResult(final int resultCode, final Object data) {
                VideoListDownloadWrapper.this.postResult(target, refresh, resultCode, data, i, false
                        , callback);
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    private void loadNewVideosFromPreload(Handler msgType, boolean refresh, int position,
                                          IDataRequestCallback callback, PreloadInfo preloadInfo) {
        // If the preload completes with a null info, nothing is posted and the Handler and
        // callback never hear about this page.
        if(preloadInfo != null) {
            this.postResult(msgType, refresh, preloadInfo.code, preloadInfo.data, position, true,
                    callback);
        }
    }

    /**
     * codemsgFrom carries the result code, attendId the response data, queryAroundMsg the position
     * and gz the preload flag. A null Handler drops the result silently, and the callback is not
     * told either.
     */
    private void postResult(final Handler msgType, final boolean refresh, final int codemsgFrom
            , final Object attendId, final int queryAroundMsg, final boolean gz, final IDataRequestCallback callback) {
        if(msgType != null) {
            msgType.post(new Runnable() {
                public void run() {
                    VideoListDownloadWrapper.this.deliverResult(refresh, callback, attendId, codemsgFrom
                            , msgType, queryAroundMsg, gz);
                }
            });
        }
    }

    /**
     * Shared delivery path for the follow, new-video and preload results; each of them is parsed
     * as the tag "9" list.
     */
    private void deliverResult(boolean refresh, IDataRequestCallback callback, Object attendId
            , int codemsgFrom, Handler msgType, int queryAroundMsg, boolean gz) {
        // As in the other load paths, a refresh tells the callback it has finished before any
        // parsing takes place.
        if(refresh) {
            if(callback != null) {
                callback.onRequestFinished();
            }
        }

        // parse result
        MsgResultInfo result = this.parseMainPageResult("9", refresh
                , attendId, codemsgFrom);

        // build and send dataMessage
        Message message = msgType.obtainMessage();
        message.what = 101;
        message.obj = result;
        result.position = queryAroundMsg;
        // Lets the receiver tell preloaded pages from fresh ones, since both otherwise arrive as
        // what 101.
        result.fromPreload = gz;
        if(callback != null) {
            callback.onRequestSucceeded(message);
        }
        else {
            msgType.sendMessage(message);
        }
    }

    public final void loadShortVideos(final Handler target, final boolean refresh, int offset
            , final IDataRequestCallback callback) {
        // Short videos are requested 20 at a time, not 30, and are parsed as feed mode 4 under tag
        // "22".
        HomeShortVideoMessage message = new HomeShortVideoMessage(refresh, offset, 20,
                new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            if (target != null) {
                                // If the Handler is a SafeHandler whose activity is gone, the
                                // result is dropped before onRequestFinished and before parsing,
                                // so no card list changes for a closed screen.
                                if (target instanceof SafeHandler) {
                                    if (!((SafeHandler) target).isActivityAlive()) {
                                        return;
                                    }
                                }
                                if (refresh && (callback != null)) {
                                    callback.onRequestFinished();
                                }

                                MsgResultInfo result = parseFeedPage(resultCode, data
                                        , "22"
                                        , refresh, 4);
                                Message m = target.obtainMessage();
                                m.what = 101;
                                m.obj = result;
                                if (callback != null) {
                                    callback.onRequestSucceeded(m);
                                } else {
                                    target.sendMessage(m);
                                }
                            }
                        }
                    });
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * Loads a later page of the followed users' feed into the follow list "10" (feed mode 1, not a
     * refresh) and hands the result to the Handler as what = 102.
     */
    public final void loadFeedPage(final Handler target, int page) {
        FeedMessage.FollowFeedMsg message = new FeedMessage.FollowFeedMsg(
                com.cmcm.user.account.AccountManager.getInstance().getUserId(), page, new AsyncActionCallback() {
            @Override
            public final void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            // Mode 1 without refresh adds no separator or follow tip card. It also
                            // leaves hasMore false, because only modes 4, 5 and 6 copy hasMore
                            // from the response.
                            MsgResultInfo result = parseFeedPage(resultCode, data, "10", false, 1);
                            Message m = target.obtainMessage();
                            m.what = 102;
                            m.obj = result;
                            target.sendMessage(m);
                        }
                    });
                }
            }
        });
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void loadFollowShortHead(final Handler target, String vids) {
        // The request takes "8" and the vids string. A vids value of exactly "0" is treated as a
        // refresh of list "36" when parsing.
        FollowShortVideoHeadMessage message = new FollowShortVideoHeadMessage("8", vids,
                new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        @Override
                        public void run() {
                            MsgResultInfo result = null;
                            result = parseUserFeed(resultCode, data, "36"
                                    , TextUtils.equals("0", vids));
                            // Whichever branch runs, the Handler gets what 103 carrying the
                            // result, and receivers tell failure apart by result.data being null.
                            if (result.data != null) {
                                Message m = target.obtainMessage();
                                m.what = 103;
                                m.obj = result;
                                target.sendMessage(m);
                            } else {
                                Message m = target.obtainMessage();
                                m.what = 103;
                                m.obj = result;
                                target.sendMessage(m);
                            }
                        }
                    });
                }
            }
        }
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    public final void updateUnreadShortVideos(String uid) {
        // Sends the update and ignores the reply; nothing reaches any Handler or callback.
        ShortVideoUpdateUnreadMessage message = new ShortVideoUpdateUnreadMessage(uid, new AsyncActionCallback() {
            @Override
            public void onResult(final int resultCode, final Object data) {

            }
        }
        );
        HttpManager.getInstance();
        HttpManager.send(message);
    }

    /**
     * History mode is always off here, so the pending-feed handling in parseFollowFeed never runs
     * through this entry point.
     */
    public final MsgResultInfo parseFeedPage(int resultCode,Object data,
                                             final String pageTag, final boolean isRefresh
                                             ,int feedMode) {
        return parseFollowFeed(resultCode,data,pageTag,
                isRefresh,feedMode,false);
    }

    /**
     * Feed parser whose card edits depend on feedMode and isRefresh. Modes 1, 3, 4 and 6 rebuild
     * the list between a stale-card removal and an end marker, and modes 3 to 6 advance the page
     * counter. In history mode a pendingFeed is kept in the list and appended at the end if no
     * page contains it.
     */
    public final MsgResultInfo parseFollowFeed(int resultCode, Object data
            , final String pageTag, final boolean isRefresh
            , int feedMode,boolean isHistory) {
        // A non-1 code returns before any card edit or notification, and resultCode is left at 0.
        if (resultCode != 1) {
            MsgResultInfo result = new MsgResultInfo();
            result.refresh = isRefresh;
            result.data = null;
            result.extra = null;
            return result;
        }

        final MsgResultInfo result = new MsgResultInfo();
        result.refresh = isRefresh;
        result.data = data;
        result.resultCode = resultCode;

        if (data != null) {
            try {
                // A refresh clears refreshable cards in every mode except 1; mode 1 keeps them.
                if (isRefresh) {
                    if (feedMode != 1) {
                        HomePageDataMgr.getInstance().clearRefreshableCards(pageTag);
                    }
                }

                // A data object of another type throws ClassCastException, caught below. That sets
                // data to null, while resultCode stays 1 and listeners are still notified.
                FeedMessage.Result feedResult = (FeedMessage.Result) data;
                // Only refreshes in mode 2 look at insExpire: 1 calls onFeedRefreshed and 3001
                // calls onFeedError. Any other value calls neither hook.
                if (feedMode == 2) {
                    if (isRefresh) {
                        if (feedResult.insExpire == 1) {
                            onFeedRefreshed(pageTag);
                        } else if (feedResult.insExpire == 3001) {
                            onFeedError(pageTag);
                        }
                    }
                }
                List<FeedBO> feeds = feedResult.feeds;
                // Runs on every history page while a pending feed is set, and before that page's
                // cards are added. The pending card may be added back below when the list ends
                // without reaching it.
                if (this.pendingFeed != null && isHistory) {
                    HomePageDataMgr.getInstance().removeLastFeedCard(pageTag,pendingFeed.feedId);
                }
                if (feeds != null && !feeds.isEmpty()) {
                    // The follow tip card goes to list "10" whatever pageTag is. It is added only
                    // on a refresh in mode 1 that returned feeds.
                    if (isRefresh && feedMode == 1) {
                        CardDataBO followTipBO = new CardDataBO();
                        followTipBO.index = 1049;
                        FollowData followData = new FollowData();
                        followData.type = "7";
                        followTipBO.data = followData;
                        HomePageDataMgr.getInstance().addLiveCard("10", followTipBO);
                    }

                    // 添加分隔卡片
                    if (isRefresh && feedMode != 4
                            && feedMode != 5
                            && feedMode != 1
                            && feedMode != 6) {
                        HomePageDataMgr.getInstance().addSeparatorCard(pageTag, feedMode);
                    }

                    // Modes 1, 3, 4 and 6 clear stale cards before adding this page and append an
                    // end marker after it, so the end marker keeps to the tail of the list.
                    if (feedMode == 1 ||
                            feedMode == 4 ||
                            feedMode == 3 ||
                            feedMode == 6) {
                        HomePageDataMgr.getInstance().removeStaleCards(pageTag);
                    }

                    for (int i = 0; i < feeds.size(); ++i) {
                        FeedBO feedBO = feeds.get(i);
                        if (feedBO != null) {
                            // A feed counts as the pending one only in history mode and only when
                            // feedIds are equal. After the match pendingFeed is null, so later
                            // items on the page skip this test.
                            final boolean pendingLast = this.pendingFeed != null && (this.pendingFeed.feedId != null) && pendingFeed.feedId.equals(feedBO.feedId) && isHistory;
                            if (pendingLast) {
                                pendingFeedReached = true;
                                pendingFeed = null;
                            }
                            HomePageDataMgr.getInstance().addLiveCard(pageTag, feedBO);
                        }
                    }
                    // Once the last page (hasMore false) has been read without meeting the pending
                    // feed, it is appended after that page's cards.
                    if (this.pendingFeed != null && !pendingFeedReached && isHistory && !feedResult.hasMore) {
                        HomePageDataMgr.getInstance().addFeedCard(pageTag, pendingFeed);
                    }

                    if (feedMode == 1 ||
                            feedMode == 4 ||
                            feedMode == 3 ||
                            feedMode == 6) {
                        HomePageDataMgr.getInstance().appendEndMarkerCard(pageTag);
                    }
                    result.hasData = true;
                    // hasMore is copied only for modes 4, 5 and 6; in modes 1, 2 and 3 it stays
                    // false even when the server has more.
                    if (feedMode == 4
                            || feedMode == 5
                            || feedMode == 6) {
                        result.hasMore = feedResult.hasMore;
                    }
                    int configVersion = HomePageDataMgr.getInstance().getConfigVersion(pageTag);
                    // Modes 3 to 6 advance the tag's page counter, for example from 2 to 3. Modes
                    // 1 and 2 leave it unchanged.
                    if (feedMode == 4 ||
                            feedMode == 3 ||
                            feedMode == 5 ||
                            feedMode == 6) {
                        configVersion++;
                        HomePageDataMgr.getInstance().setConfigVersion(pageTag, configVersion);
                    }
                } else {
                    // An empty last page in history mode still puts the unreached pending feed
                    // into the list, between a stale-card removal and an end marker.
                    if (this.pendingFeed != null && !pendingFeedReached && isHistory && !feedResult.hasMore) {
                        HomePageDataMgr.getInstance().removeStaleCards(pageTag);
                        HomePageDataMgr.getInstance().addFeedCard(pageTag, pendingFeed);
                        HomePageDataMgr.getInstance().appendEndMarkerCard(pageTag);
                    }
                }

                if (isRefresh) {
                    // onFeedEmpty fires only for a refresh that returned no feeds, and only in
                    // modes other than 1, 4, 5 and 6, such as 2 or 3.
                    if ((feeds == null || feeds.isEmpty()) &&
                            feedMode != 1 &&
                            feedMode != 4 &&
                            feedMode != 5 &&
                            feedMode != 6) {
                        onFeedEmpty(pageTag);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.data = null;
            }
        } else {
            // A null payload with code 1 is reported as resultCode 2, and listeners are still
            // notified.
            result.resultCode = 2;
        }

        // Unlike parseMainPageResult, this notifies on every path past the early return, whether
        // or not anything was added.
        VideoListDownloadWrapper.notifyDataChanged(pageTag);
        return result;
    }

    /**
     * A refresh drops the tag's stored config first. lastPageId on the data manager is then
     * replaced by this page's extraText.
     */
    private static MsgResultInfo parseUserFeed(int messageType, Object data, String pageTag, boolean isRefresh) {
        if (messageType != 1) {
            MsgResultInfo result2 = new MsgResultInfo();
            result2.data = null;
            return result2;
        }

        final MsgResultInfo result = new MsgResultInfo();
        result.data = data;
        result.resultCode = messageType;
        if (data != null) {
            if (isRefresh) {
                HomePageDataMgr.getInstance().removeConfig(pageTag);
            }
            try {
                FeedMessage.Result feedResult = (FeedMessage.Result) data;
                List<FeedBO> feeds = feedResult.feeds;
                final List<UserBO> users = feedResult.users;
                // hasMore is set before the lists are read, so it survives when reading a list
                // later throws.
                result.hasMore = feedResult.hasMore;
                HomePageDataMgr.getInstance().lastPageId = feedResult.extraText;
                // A null feeds or users list throws NullPointerException, which the catch below
                // turns into data null while resultCode stays 1.
                if (!feeds.isEmpty()) {
                    for (FeedBO feedBO : feeds) {
                        HomePageDataMgr.getInstance().addShortVideoData(pageTag, feedBO, false, -1);
                    }
                }
                if (!users.isEmpty()) {
                    for (UserBO userBO : users) {
                        HomePageDataMgr.getInstance().addUserCard(pageTag, userBO);
                    }
                    // hasData depends only on users: a page with feeds but no users reports
                    // hasData false even though its short videos were added.
                    result.hasData = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
                result.data = null;
            }
        } else {
            result.resultCode = 2;
        }
        VideoListDownloadWrapper.notifyDataChanged(pageTag);
        return result;
    }

    /**
     * parse main page data.
     *
     * @param separators the tag.
     * @param isRefresh whether the list is refreshed.
     * @param data the response data.
     * @param err the result code.
     */
    protected final MsgResultInfo parseMainPageResult(final String separators, final boolean isRefresh
            , Object data, int err) {
        // A non-1 code returns with refresh set, data null and resultCode 0. No card changes,
        // counter update or notification take place.
        if (err != 1) {
            MsgResultInfo result = new MsgResultInfo();
            result.refresh = isRefresh;
            result.data = null;
            return result;
        }

        final MsgResultInfo result = new MsgResultInfo();
        result.data = data;
        result.resultCode = err;
        result.refresh = isRefresh;
        // Read before parsing, so it reports the counter value this page started from.
        result.currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);
        if (data != null) {
            try {
                JSONObject jsonObj = (JSONObject) data;
                // A missing "data" key throws JSONException and a value of another type throws
                // ClassCastException; both are caught at the end and set resultCode to 2.
                jsonObj = (JSONObject) jsonObj.get("data");
                long time = jsonObj.optLong("time");
                // The response's rid is copied onto each parsed video as its pageTag; it is
                // distinct from the separators tag used for the card list.
                final String pageTag = jsonObj.optString("rid");

                UTCTimeHelper.setServerTime(time);

                JSONArray videos = null;
                // A missing or non-array video_info leaves videos null, and no video is added for
                // this page.
                try {
                    videos = (JSONArray) jsonObj.get("video_info");
                } catch (Exception ignored) {
                }

                String refresh = jsonObj.optString("next_page");
                // A missing or empty next_page means no more pages. Otherwise only "0" means no
                // more, so "2" gives hasMore true.
                if (!TextUtils.isEmpty(refresh)) {
                    result.hasMore = !TextUtils.equals("0", jsonObj.optString("next_page"));
                } else {
                    result.hasMore = false;
                }

                ArrayList<CardDataBO> cards = new ArrayList<CardDataBO>();

                // parse banner info.
                if (StringUtil.isTag(separators, 1) && isRefresh) {
                    try {
                        JSONArray bannerInfo = (JSONArray) jsonObj.opt("banner_info");
                        if (bannerInfo != null) {
                            int bannerCount = bannerInfo.length();
                            if (bannerCount > 0) {
                                BannerItemData data2;
                                for (int i = 0; i < bannerCount; i++) {
                                    // Each banner_info entry that BannerItemData parses becomes
                                    // its own card with index 1061, ordered by its order field.
                                    data2 = BannerItemData.fromJson(bannerInfo.optJSONObject(i));
                                    if (data2 != null) {
                                        CardDataBO card = new CardDataBO();
                                        card.index = 1061;
                                        card.sortKey = data2.order;
                                        card.data = data2;
                                        cards.add(card);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject bannerInfo = (JSONObject) jsonObj.opt("second_banner_info");
                        if (bannerInfo != null) {
                            // All parsed entries of second_banner_info share one 1062 card; its
                            // location string serves as both the banner's order and the sort key.
                            String piece = bannerInfo.optString("location");
                            JSONArray banners = bannerInfo.optJSONArray("banner");
                            if (banners != null) {
                                int bannerCount = banners.length();
                                if (bannerCount > 0) {
                                    ArrayList<BannerItemData> items = new ArrayList<BannerItemData>();
                                    BannerItemData data3;
                                    for (int i = 0; i < bannerCount; i++) {
                                        data3 = BannerItemData.fromJson(banners.optJSONObject(i));
                                        if (data3 != null) {
                                            items.add(data3);
                                        }
                                    }

                                    if (items.size() > 0) {
                                        BannerData banner = new BannerData();
                                        banner.order = piece;
                                        banner.data = items;
                                        CardDataBO card = new CardDataBO();
                                        card.index = 1062;
                                        card.sortKey = piece;
                                        card.data = banner;
                                        cards.add(card);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        JSONObject gameVideoInfo = (JSONObject) jsonObj.opt("games_video_info");
                        if (gameVideoInfo != null) {
                            // location becomes gameId, which is later used as the card's insert
                            // position, not as an identifier.
                            int location = gameVideoInfo.optInt("location");
                            String name = gameVideoInfo.optString("bgpic1");
                            String icon = gameVideoInfo.optString("bgpic2");
                            String cover = gameVideoInfo.optString("game_keywords");
                            String desc = gameVideoInfo.optString("portrait_color");
                            String jumpUrl = gameVideoInfo.optString("game_keywords_bgcolor");

                            JSONArray videoList = gameVideoInfo.optJSONArray("video_info");

                            FeatureGameBean gameBean = new FeatureGameBean();
                            gameBean.gameId = location;
                            gameBean.name = name;
                            gameBean.iconUrl = icon;
                            gameBean.coverUrl = cover;
                            gameBean.description = desc;
                            gameBean.jumpUrl = jumpUrl;
                            List<VideoDataInfo> dataInfos = new ArrayList<VideoDataInfo>();
                            if (videoList != null && videoList.length() > 0) {
                                for(int i = 0; i < videoList.length(); i++) {
                                    VideoDataInfo videoDataInfo = VideoDataInfo.fromJson(videoList.optJSONObject(i));
                                    if (videoDataInfo != null) {
                                        videoDataInfo.pageTag = pageTag;
                                        dataInfos.add(videoDataInfo);
                                    }
                                }
                            }
                            gameBean.videos = dataInfos;

                            // The feature game card is kept only when at least one of its videos
                            // parsed. List "74" is then reset and refilled with those same videos.
                            if (!dataInfos.isEmpty()) {
                                CardDataBO card = new CardDataBO();
                                card.index = 1069;
                                card.sortKey = location + "";
                                card.data = gameBean;
                                cards.add(card);

                                HomePageDataMgr.getInstance().clearHomeAndLiveData("74");
                                for (int i = 0; i < dataInfos.size(); i++) {
                                    HomePageDataMgr.getInstance().findLiveVideoPosition("74", dataInfos.get(i));
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A refresh clears the list by tag family. Tags 13, 11, 9 and 16 clear home and
                // live data. Tags 1, 25, 26, 108 and 27 and the game type 0 tags keep banners. Tag
                // 42 also clears banners, end markers and type 1057 cards, and any other tag drops
                // its stored config.
                if (isRefresh) {
                    if (StringUtil.isTag(separators, 13) ||
                            StringUtil.isTag(separators, 11) ||
                            StringUtil.isTag(separators, 9) ||
                            StringUtil.isTag(separators, 16)) {
                        HomePageDataMgr.getInstance().clearHomeAndLiveData(separators);
                    } else if (StringUtil.isTag(separators, 1) ||
                            StringUtil.isTag(separators, 25) ||
                            StringUtil.isTag(separators, 26) ||
                            StringUtil.isTag(separators, 108) ||
                            StringUtil.isTag(separators, 27) ||
                            TextUtils.equals(separators, GameType.tagForType(0))
                            || TextUtils.equals(separators, GameType.homeTagForType(0))) {
                        HomePageDataMgr.getInstance().clearCardsKeepBanner(separators);
                    } else if (StringUtil.isTag(separators, 42)) {
                        HomePageDataMgr.getInstance().clearHomeAndLiveData(separators);
                        HomePageDataMgr.getInstance().clearBannerCards(separators);
                        HomePageDataMgr.getInstance().removeEndMarkerCards(separators);
                        HomePageDataMgr.getInstance().removeType1057Cards(separators);
                    } else {
                        HomePageDataMgr.getInstance().removeConfig(separators);
                    }
                }

                // Only tag 10 removes duplicate videos, and it does so before any of them are
                // parsed into cards.
                if (StringUtil.isTag(separators, 10) && videos != null) {
                    videos = VideoListDownloadWrapper.dedupeVideos(videos);
                }

                // parse video_info.
                if (videos != null && videos.length() > 0) {
                    // onVideosLoaded runs only on tag 42 refreshes that returned videos, after the
                    // list was cleared above.
                    if (StringUtil.isTag(separators, 42) && isRefresh) {
                        onVideosLoaded(separators);
                    }
                    for (int i = 0; i < videos.length(); i++) {
                        // getJSONObject throws JSONException for a non-object element. That aborts
                        // the loop with resultCode 2, after the earlier videos have already been
                        // added.
                        VideoDataInfo video = (VideoDataInfo) VideoDataInfo.fromJson(videos.getJSONObject(i));
                        if (i == 0 && video != null) {
                            result.firstVideo = video;
                        }

                        if (video != null) {
                            video.pageTag = pageTag;
                            // Videos in tag 66 get rank position 101 and those in tag 70 get 102;
                            // other tags keep the value VideoDataInfo gave them.
                            if (StringUtil.isTag(separators, 66)) {
                                video.rankPosition = 101;
                            } else if (StringUtil.isTag(separators, 70)) {
                                video.rankPosition = 102;
                            }
                            if (refresh == null) {
                                result.hasMore = true;
                            }


                            if (video.isStatusIdle()) {
                                if (!isRefresh) {
                                    // On later pages the end marker the previous page appended
                                    // is dropped before its videos are added.
                                    HomePageDataMgr.getInstance().removeEndMarkerCard(separators);
                                }
                                HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, separators
                                        , video);

                                if (!TextUtils.isEmpty(video.videoSource)) {
                                    // 提前refresh dns
                                    LiveDnsCache.getInstance().refresh(Uri.parse(video.videoSource), false);
                                }
                            } else {
                                HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, separators
                                        , video);
                            }
                        }
                    }
                    // Set whenever the array was non-empty, even if every element failed to parse.
                    result.hasData = true;
                    try {
                        // Collected cards are inserted only on pages that have videos; a refresh
                        // that returns banners without videos discards them.
                        if (!cards.isEmpty()) {
                            HomePageDataMgr.getInstance().removeStaleCards(separators);
                            int offset = 0;
                            int errorCardCount = cards.size();
                            // If a card of type 1020 is already in the list, every insert position
                            // moves down by one. A banner with order "3" then lands at index 4.
                            if (HomePageDataMgr.getInstance().findHomeCardIndex(separators, 1020) >= 0) {
                                offset = 1;
                            }
                            for (int i = 0; i < errorCardCount; i++) {
                                CardDataBO cardDataBO = cards.get(i);
                                if (cardDataBO != null) {
                                    switch(cardDataBO.index) {
                                        case 1062:
                                            if (cardDataBO.data != null && cardDataBO.data instanceof BannerData) {
                                                BannerData banner = (BannerData) cardDataBO.data;
                                                // A non-numeric order throws NumberFormatException,
                                                // caught at the end of this block. That skips the
                                                // rest of the cards and the end marker.
                                                int index = Integer.parseInt(banner.order);
                                                HomePageDataMgr.getInstance().insertBannerCard(
                                                        separators, banner, index + offset);
                                            }
                                            break;
                                        case 1061:
                                            if (cardDataBO.data != null && cardDataBO.data instanceof BannerItemData) {
                                                BannerItemData itemData = (BannerItemData) cardDataBO.data;
                                                int index = Integer.parseInt(itemData.order);
                                                HomePageDataMgr.getInstance().insertBannerItemCard(
                                                        separators, itemData,  index + offset);
                                            }
                                            break;
                                        case 1069:
                                            Object o = cardDataBO.data;
                                            if (o instanceof FeatureGameBean) {
                                                FeatureGameBean gameBean = (FeatureGameBean) o;
                                                HomePageDataMgr.getInstance().insertFeatureGameCard(separators
                                                        ,gameBean, gameBean.gameId + offset);
                                            }
                                            break;
                                    }
                                }


                            }
                            // The end marker is appended only after cards were inserted, so pages
                            // without extra cards get no end marker here.
                            HomePageDataMgr.getInstance().appendEndMarkerCard(separators);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The counter goes up by one only when this page had data, for example from 0 to 1
                // on the first filled page, so a later request can tell which page comes next.
                int currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);
                if (result.hasData) {
                    currentPage++;
                }

                HomePageDataMgr.getInstance().setConfigVersion(separators, currentPage);
            } catch (JSONException e) {
                e.printStackTrace();
                result.resultCode = 2;
            } catch (ClassCastException e) {
                e.printStackTrace();
                result.resultCode = 2;
            }
        } else {
            result.resultCode = 2;
        }

        // Listeners hear nothing for failed or empty pages.
        if (result.hasData) {
            notifyDataChanged(separators);
        }

        return result;
    }

    /**
     * Empty hook called after a tag 42 refresh has been cleared and before its videos are added.
     */
    public void onVideosLoaded(String separators) {
    }


    /**
     * Empty hooks for the mode 2 insExpire outcomes and for empty refreshed feeds; subclasses
     * override them to react.
     */
    public void onFeedRefreshed(String pageTag) {
    }
    public void onFeedError(String pageTag) {
    }
    public void onFeedEmpty(String pageTag) {
    }

    /**
     * clear duplicated videoinfo in data.
     */
    public static JSONArray dedupeVideos(JSONArray data) {
        JSONArray newArray = new JSONArray();
        Map<VideoDataInfo, Integer> indexMap = new HashMap<VideoDataInfo, Integer>();
        for (int i = 0; i < data.length(); ++i) {
            VideoDataInfo current = (VideoDataInfo)VideoDataInfo.fromJson(data.optJSONObject(i));
            // Entries that fail to parse give null, which skips the duplicate test, so every
            // unparseable entry is kept.
            if (current != null && indexMap.containsKey(current)) {
                if (TextUtils.isEmpty(current.guestUname)) {
                    int index = indexMap.get(current);

                    indexMap.remove(current);
                    // Removing the earlier copy shifts everything after it one place left. The
                    // loop lowers the stored indices above the removed one to match, so B at 1
                    // becomes 0.
                    newArray.remove(index);
                    for (Map.Entry<VideoDataInfo, Integer> entry : indexMap.entrySet()) {
                        if (entry.getValue() > index) {
                            entry.setValue(entry.getValue() - 1);
                        }
                    }

                    // The replacement is appended, so its index is the array length before the
                    // put.
                    indexMap.put(current, newArray.length());
                    newArray.put(data.optJSONObject(i));
                }

            } else {
                indexMap.put(current, newArray.length());
                newArray.put(data.optJSONObject(i));
            }
        }
        return newArray;
    }
    /**
     * The remaining empty overloads, like those above, are left for subclasses to fill in.
     */
    public void onPageEvent2(Handler msgType, boolean refresh, int position) {
    }

    public void onPageEvent(Handler msgType, int position, boolean refresh, int limit) {
    }

    public void onPageEvent(Handler msgType, boolean refresh, int position,
                            int subCat, int limit) {
    }

    public void onPageEvent(Handler msgType, boolean refresh, int position,
                            int subCat, int limit, int type) {
    }

    public void onPageEvent(Handler msgType, boolean refresh, String category,
                            int position, String msgFrom) {
    }

    public void onPageEvent(Handler msgType, int type, String separators,
                            int subType, String key) {
    }

    public void loadLiveMembers(Handler handler, boolean refresh, String familyId, int page, String action) {
    }

    /**
     * Loads the PK videos.
     *
     * @param separators the tag.
     * @param offset item offset.
     * @param callback the data callback.
     * @param msgType the msg type.
     */
    public final void loadPkVideos(int position, Handler msgType, final boolean refresh,
                                   int offset, String separators, final IDataRequestCallback callback) {
        // position and offset go to the PK list request. The reply is parsed by parseBannerVideos
        // under the caller's tag and handed on as what 101.
        PKVideoListMessage httpMessage = new PKVideoListMessage(position, offset, new AsyncActionCallback() {
            public void onResult(final int statusCode, final Object data) {
                // msgType is used without a null check, unlike the Handlers in the other load
                // methods.
                msgType.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh && callback != null)
                            callback.onRequestFinished();
                        MsgResultInfo msgResultInfo = parseBannerVideos(separators, refresh, data, statusCode);

                        Message msg = msgType.obtainMessage();
                        msg.what = 101;
                        msg.obj = msgResultInfo;
                        if (callback != null) {
                            callback.onRequestSucceeded(msg);
                        } else {
                            msgType.sendMessage(msg);
                        }

                    }
                });

            }
        }
        );

        HttpManager.getInstance();
        HttpManager.send(httpMessage);
    }

    /**
     * Loads the Nine video lists.
     *
     * @param separators the tag.
     * @param offset item offset.
     * @param callback the data callback.
     * @param msgType the msg type.
     */
    public final void loadNineVideos(int position, Handler msgType, final boolean refresh,
                             int offset, String separators, final IDataRequestCallback callback) {
        // Same flow as loadPkVideos, with a different request type but the same parser, so the
        // response is read as a pklist.
        NineVideoListMessage httpMessage = new NineVideoListMessage(position, offset, new AsyncActionCallback() {
            public void onResult(final int statusCode, final Object data) {
                msgType.post(new Runnable() {
                    @Override
                    public void run() {
                        if (refresh && callback != null)
                            callback.onRequestFinished();
                        MsgResultInfo msgResultInfo = parseBannerVideos(separators, refresh, data, statusCode);

                        Message msg = msgType.obtainMessage();
                        msg.what = 101;
                        msg.obj = msgResultInfo;
                        if (callback != null) {
                            callback.onRequestSucceeded(msg);
                        } else {
                            msgType.sendMessage(msg);
                        }

                    }
                });

            }
        }
        );

        HttpManager.getInstance();
        HttpManager.send(httpMessage);
    }

    /**
     * Parses the PK video list.
     *
     * @param separators the tag.
     * @param refresh whether the list is refreshed.
     * @param data the response data.
     * @param statusCode the result code.
     */
    private static MsgResultInfo parseBannerVideos(final String separators, final boolean refresh, Object data, int statusCode) {
        final MsgResultInfo msgResultInfo;
        // A non-1 code or a payload that is not a JSONObject returns early with data null and
        // resultCode 0.
        if (statusCode != 1 || !(data instanceof JSONObject)) {
            msgResultInfo = new MsgResultInfo();
            msgResultInfo.refresh = refresh;
            msgResultInfo.data = null;
            return msgResultInfo;
        }


        // set data
        JSONObject rspJson = ((JSONObject) data);
        msgResultInfo = new MsgResultInfo();
        msgResultInfo.data = rspJson;
        msgResultInfo.resultCode = statusCode;
        msgResultInfo.refresh = refresh;
        msgResultInfo.currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);

        if (rspJson != null) {
            try {

                // A missing "data" object throws JSONException, which sets resultCode 2.
                JSONObject jsonDataObj = ((JSONObject) data).getJSONObject("data");
                // parse time
                long time = jsonDataObj.optLong("time");
                UTCTimeHelper.setServerTime(time);

                // parse next page info
                msgResultInfo.hasMore = jsonDataObj.optString(
                        "next_page").equals("1");

                // parse pk videos
                JSONArray videos = null;
                videos = jsonDataObj.optJSONArray("pklist");
                // A refresh drops the tag's stored config even when pklist turns out to be empty,
                // leaving an empty list.
                if(refresh) {
                    HomePageDataMgr.getInstance().removeConfig(separators);
                }
                if (videos != null && videos.length() > 0) {
                    for(int i = 0; i < videos.length(); i++) {
                        // create pk data.
                        JSONObject imageInfo = null;
                        JSONObject json = videos.getJSONObject(i);
                        VideoDataInfo left = null;
                        if (json.optJSONObject("a_live") != null) {
                            left = (VideoDataInfo) VideoDataInfo
                                    .fromJson(json.optJSONObject("a_live"));
                        }
                        VideoDataInfo right = null;
                        if (json.optJSONObject("b_live") != null) {
                            right = (VideoDataInfo) VideoDataInfo
                                    .fromJson(json.optJSONObject("b_live"));
                        }

                        // Entries lacking either side's live info are skipped, and no card is
                        // added for them.
                        if (left != null && right != null) {
                            PKVideoData pkVideoData = new PKVideoData();
                            pkVideoData.leftScore = json.optInt("a_score");
                            pkVideoData.rightScore = json.optInt("b_score");
                            pkVideoData.status = json.optInt("is_pk");
                            // is_pk 0 marks a finished PK: extra holds the winner's userId,
                            // or "" on a tie.
                            if (pkVideoData.status == 0) {
                                // pk is end.
                                if (pkVideoData.leftScore > pkVideoData.rightScore) {
                                    pkVideoData.extra = left.userId;
                                } else if (pkVideoData.leftScore < pkVideoData.rightScore){
                                    pkVideoData.extra = right.userId;
                                } else {
                                    pkVideoData.extra = "";
                                }
                            }


                            JSONArray shouhuArray = null;

                            shouhuArray = json.optJSONArray("a_support");
                            if (shouhuArray != null){
                                for (int j = 0; j < shouhuArray.length(); j++) {
                                    imageInfo = shouhuArray.optJSONObject(j);
                                    pkVideoData.leftList.add(imageInfo.optString("face"));
                                }
                            }

                            shouhuArray = json.optJSONArray("b_support");
                            if (shouhuArray != null){
                                for (int j = 0; j < shouhuArray.length(); j++) {
                                    imageInfo = shouhuArray.optJSONObject(j);
                                    pkVideoData.rightList.add(imageInfo.optString("face"));
                                }
                            }

                            VideoDataInfo leftLiveInfo = null;
                            VideoDataInfo rightLiveInfo = null;
                            // When the right side leads, the PK data is flipped and the two
                            // VideoDataInfo objects are swapped so the leader sits on the left.
                            // For example, scores 3 and 7 put the b_live side on the left.
                            if (pkVideoData.leftScore < pkVideoData.rightScore) {
                                pkVideoData.swapSides();

                                leftLiveInfo = right;
                                rightLiveInfo = left;
                            } else {
                                leftLiveInfo = left;
                                rightLiveInfo = right;
                            }

                            int pos = 0;
                            // Tag 69 gets rank position 105, tag 61 gets 104 and any other tag
                            // gets 0, and both sides of a pair share the value.
                            if (StringUtil.isTag(separators, 69)) {
                                pos = 105;
                            } else if (StringUtil.isTag(separators, 61)) {
                                pos = 104;
                            }

                            leftLiveInfo.rankPosition = pos;
                            rightLiveInfo.rankPosition = pos;

                            // The same pair is added to both the home page and the live room data,
                            // so both views list this PK.
                            HomePageDataMgr.getInstance().addPkCard(HomePageDataMgr.DataType.HOME_PAGE,
                                    separators, leftLiveInfo, rightLiveInfo, pkVideoData);

                            HomePageDataMgr.getInstance().addPkCard(HomePageDataMgr.DataType.LIVE_ROOM,
                                    separators, leftLiveInfo, rightLiveInfo, pkVideoData);
                        }

                    }
                    // End markers are removed and the live index rebuilt once, after every pair of
                    // the page has been added.
                    HomePageDataMgr.getInstance().removeEndMarkers(separators);
                    HomePageDataMgr.getInstance().rebuildLiveIndex(separators);
                    msgResultInfo.hasData = true;
                } else {
                    msgResultInfo.hasData = false;
                }

                // As in the main parser, the counter goes up only when pklist had entries.
                int currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);
                if (msgResultInfo.hasData) {
                    currentPage++;
                }
                HomePageDataMgr.getInstance().setConfigVersion(separators, currentPage);

            } catch (JSONException e) {
                e.printStackTrace();
                msgResultInfo.resultCode = 2;

            } catch (ClassCastException e) {

                msgResultInfo.resultCode = 2;
                e.printStackTrace();
            }

        } else {
            msgResultInfo.resultCode = 2;
        }
        // Notification follows hasData, so an empty or failed page leaves listeners untouched.
        if (msgResultInfo.hasData) {
            notifyDataChanged(separators);
        }
        return msgResultInfo;
    }

    /**
     * Parses game videos together with the game operation banners.
     *
     * @param separators the tag.
     * @param isRefresh whether the list is refreshed.
     * @param data the response data.
     * @param err the result code.
     */
    private static MsgResultInfo parseGameVideos(final String separators, final boolean isRefresh
            , Object data, int err) {
        if (err != 1) {
            MsgResultInfo result = new MsgResultInfo();
            result.refresh = isRefresh;
            result.data = null;
            return result;
        }

        final MsgResultInfo result = new MsgResultInfo();
        result.data = data;
        result.resultCode = err;
        result.refresh = isRefresh;
        // Same early return and counter snapshot as parseMainPageResult, but a single catch-all at
        // the end turns any exception into resultCode 2.
        result.currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);
        if (data != null) {
            try {
                JSONObject jsonObj = (JSONObject) ((JSONObject) data).get("data");
                long time = jsonObj.optLong("time");
                final String pageTag = jsonObj.optString("rid");
                UTCTimeHelper.setServerTime(time);

                String nextPage = jsonObj.optString("next_page");
                // optString returns "" for a missing key, which is not "0", so a missing next_page
                // leaves hasMore true here.
                if (nextPage != null) {
                    result.hasMore = !TextUtils.equals("0", jsonObj.optString("next_page"));
                } else {
                    result.hasMore = false;
                }

                ArrayList<GameOperationBo> operations = new ArrayList<GameOperationBo>();

                // parse banner info.
                if (isRefresh) {
                    try {
                        JSONArray bannerInfo = (JSONArray) jsonObj.opt("banner_info");
                        if (bannerInfo != null && bannerInfo.length() > 0) {
                            for (int i = 0; i < bannerInfo.length(); i++) {
                                GameOperationBo operation = GameOperationBo.fromJson(bannerInfo.optJSONObject(i));
                                if (operation != null) {
                                    operations.add(operation);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (isRefresh) {
                    HomePageDataMgr.getInstance().removeConfig(separators);
                }

                // parse video_info.
                JSONArray videos = (JSONArray) jsonObj.opt("video_info");
                if (videos != null && videos.length() > 0) {
                    for (int i = 0; i < videos.length(); i++) {
                        VideoDataInfo video = VideoDataInfo.fromJson(videos.getJSONObject(i));
                        if (i == 0 && video != null) {
                            result.firstVideo = video;
                        }

                        if (video != null) {
                            video.pageTag = pageTag;
                            if (nextPage == null) {
                                result.hasMore = true;
                            }

                            if (video.isStatusIdle()) {
                                if (!isRefresh) {
                                    HomePageDataMgr.getInstance().removeEndMarkerCard(separators);
                                }
                                HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, separators
                                        , video);

                                if (!TextUtils.isEmpty(video.videoSource)) {
                                    // 提前refresh dns
                                    LiveDnsCache.getInstance().refresh(Uri.parse(video.videoSource), false);
                                }
                            } else {
                                HomePageDataMgr.getInstance().findVideoPosition(HomePageDataMgr.DataType.HOME_PAGE, separators
                                        , video);
                            }
                        }
                    }
                    result.hasData = true;
                    if (!operations.isEmpty()) {
                        // every inserted card shifts the following positions by one
                        int inserted = 0;
                        for (int i = 0; i < operations.size(); i++) {
                            // order counts from 1, so order "2" lands at index 1. Each successful
                            // insert pushes later positions down by one: orders "2" and "5" land
                            // at 1 and then 5. A failed insert adds no shift.
                            int index = Integer.parseInt(operations.get(i).bannerItemData.order) - 1 + inserted;
                            GameOperationBo operation = operations.get(i);
                            if (operation != null && HomePageDataMgr.getInstance()
                                    .insertGameOperation(separators, operation, index)) {
                                inserted++;
                            }
                        }
                    }
                }

                // The counter goes up only when the page had videos.
                int currentPage = HomePageDataMgr.getInstance().getConfigVersion(separators);
                if (result.hasData) {
                    currentPage++;
                }

                HomePageDataMgr.getInstance().setConfigVersion(separators, currentPage);
            } catch (Exception e) {
                e.printStackTrace();
                result.resultCode = 2;
            }
        } else {
            result.resultCode = 2;
        }

        if (result.hasData) {
            notifyDataChanged(separators);
        }

        return result;
    }


    public final void loadWorldList(final Handler target,int offset) {
        // World list results are filed under tag "72". They are never refreshes and always reach
        // the Handler as what 101.
        QueryWorldListMsg httpMessage = new QueryWorldListMsg(offset, new AsyncActionCallback() {
            public void onResult(final int resultCode, final Object data) {
                if (target != null) {
                    target.post(new Runnable() {
                        public void run() {
                            if (target != null) {
                                MsgResultInfo result = VideoListDownloadWrapper.parseAroundVideos(
                                        "72", data,
                                        resultCode);

                                Message msg = target.obtainMessage();
                                msg.what = 101;
                                msg.obj = result;
                                target.sendMessage(msg);

                            }
                        }
                    });
                }
            }
        }
        );

        HttpManager.getInstance();
        HttpManager.send(httpMessage);
    }

    /**
     * Reads the "around" block. Each video is ranked by its position across pages, assuming 30 per
     * page, and the counter moves only when that block is present. The list is never cleared here,
     * so each page appends to it.
     */
    private static MsgResultInfo parseAroundVideos(final String adapterType, Object data
            , int messageType) {
        final MsgResultInfo result;
        if (messageType != 1) {
            result = new MsgResultInfo();
            result.data = null;
            return result;
        }

        result = new MsgResultInfo();
        result.data = data;
        result.resultCode = messageType;
        if (data != null) {
            try {
                JSONObject jsonDataObj = ((JSONObject) data).optJSONObject("data");
                if (jsonDataObj!=null) {
                    JSONObject around = jsonDataObj.optJSONObject("around");
                    if (around!=null) {
                        final String pageTag = around.optString("rid");
                        JSONArray videos = around.optJSONArray("video_info");
                        int offset = 0;
                        int configVersion = HomePageDataMgr.getInstance().getConfigVersion(adapterType);
                        if (configVersion >1) {
                            // The offset skips the pages already loaded, counting the counter from
                            // 1. A counter of 3 gives 60, so the first video here is ranked 61; a
                            // counter of 0 or 1 gives 0.
                            offset = (configVersion -1)*30;
                        }
                        if (videos != null && videos.length() > 0) {

                            for (int i = 0; i < videos.length(); ++i) {
                                VideoDataInfo video = (VideoDataInfo) VideoDataInfo.
                                        fromJson(videos.getJSONObject(i));
                                if (video != null) {
                                    video.pageTag = pageTag;
                                    video.rankScore = i +1 +offset;
                                    video.rankPosition = 107;
                                    HomePageDataMgr.getInstance().findVideoPosition(
                                            HomePageDataMgr.DataType.HOME_PAGE, adapterType,video);

                                }
                            }
                            result.hasData = true;
                        }

                        // hasMore is true only when next_page is the integer 1.
                        result.hasMore = around.optInt("next_page") == 1;

                        int pageIndex = configVersion;
                        if (result.hasData) {
                            pageIndex++;
                        }

                        HomePageDataMgr.getInstance().setConfigVersion(adapterType, pageIndex);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, including a non-JSONObject payload, sets resultCode 2; videos
                // added before the failure stay in the list.
                result.resultCode = 2;
            }
        } else {
            result.resultCode = 2;
        }

        if (result.hasData) {
            notifyDataChanged(adapterType);
        }

        return result;
    }

    /**
     * Builds list "71" from up to three sections, each headed by its own title card: game hub (1),
     * multi-beam videos (3) and PK pairs (2). The list is cleared, keeping banners, on each call
     * that has a JSONObject payload.
     */
    static MsgResultInfo parsePlaygroundResult(Object data, int messageType) {
        if (messageType != 1) {
            MsgResultInfo result = new MsgResultInfo();
            result.data = null;
            return result;
        }

        final MsgResultInfo result = new MsgResultInfo();
        result.data = data;
        result.resultCode = messageType;

        final String adapterType = "71";
        if (data != null && data instanceof JSONObject) {
            try {
                HomePageDataMgr.getInstance().clearCardsKeepBanner(adapterType);

                JSONObject jsonDataObj = ((JSONObject) data).optJSONObject("data");
                if (jsonDataObj != null) {
                    //game
                    JSONArray array = jsonDataObj.optJSONArray("gamehub");
                    if (array != null) {
                        // GameBean.fromJson results are added unchecked, so the count behind the
                        // title card includes entries that failed to parse.
                        ArrayList<GameBean> games = new ArrayList<GameBean>();
                        for (int i = 0; i < array.length(); i++) {
                            games.add(GameBean.fromJson(array.optJSONObject(i)));
                        }
                        if (games.size() > 0) {

                            HomePageDataMgr.getInstance().addSocialTitleCard(adapterType, new SocialTitleItemBean(1));

                            SocialPlaygroundResult gameResult = new SocialPlaygroundResult();
                            gameResult.games.addAll(games);

                            HomePageDataMgr.getInstance().addPlaygroundCard(adapterType, gameResult);
                        }
                    }

                    //multi beam
                    JSONObject multiBeam = jsonDataObj.optJSONObject("multi_beam");
                    if (multiBeam != null) {
                        JSONArray videos = multiBeam.optJSONArray("video_info");
                        if (videos != null && videos.length() > 0) {
                            HomePageDataMgr.getInstance().addSocialTitleCard(adapterType, new SocialTitleItemBean(3));

                            for (int i = 0; i < videos.length(); i++) {
                                JSONObject json = videos.optJSONObject(i);
                                VideoDataInfo video = (VideoDataInfo) VideoDataInfo.fromJson(json);
                                if (video != null) {
                                    // Multi-beam videos are ranked 1, 2, 3 in response order with
                                    // rank position 100, but do not set hasData.
                                    video.rankScore = i + 1;
                                    video.rankPosition = 100;
                                    HomePageDataMgr.getInstance().findVideoPosition(
                                            HomePageDataMgr.DataType.HOME_PAGE, adapterType, video);
                                }
                            }
                        }
                    }


                    //PK
                    JSONObject h2h = jsonDataObj.optJSONObject("h2h");
                    if (h2h != null) {
                        array = h2h.optJSONArray("pklist");
                        if (array != null && array.length() > 0) {
                            HomePageDataMgr.getInstance().addSocialTitleCard(adapterType, new SocialTitleItemBean(2));

                            for (int i = 0; i < array.length(); i++) {

                                JSONObject json = array.optJSONObject(i);

                                // create pk data.
                                JSONObject imageInfo = null;

                                JSONObject leftJson = json.optJSONObject("a_live");
                                VideoDataInfo left = null;
                                if (leftJson != null) {
                                    left = VideoDataInfo.fromJson(leftJson);
                                }


                                VideoDataInfo right = null;
                                JSONObject rightJson = json.optJSONObject("b_live");
                                if (rightJson != null) {
                                    right = VideoDataInfo.fromJson(rightJson);
                                }

                                if (left != null && right != null) {
                                    PKVideoData pkVideoData = new PKVideoData();
                                    pkVideoData.leftScore = json.optInt("a_score");
                                    pkVideoData.rightScore = json.optInt("b_score");
                                    pkVideoData.status = json.optInt("is_pk");
                                    if (pkVideoData.status == 0) {
                                        // pk is end.
                                        if (pkVideoData.leftScore > pkVideoData.rightScore) {
                                            pkVideoData.extra = left.userId;
                                        } else if (pkVideoData.leftScore < pkVideoData.rightScore) {
                                            pkVideoData.extra = right.userId;
                                        } else {
                                            pkVideoData.extra = "";
                                        }
                                    }


                                    JSONArray shouhuArray = null;

                                    shouhuArray = json.optJSONArray("a_support");
                                    if (shouhuArray != null) {
                                        for (int j = 0; j < shouhuArray.length(); j++) {
                                            imageInfo = shouhuArray.optJSONObject(j);
                                            pkVideoData.leftList.add(imageInfo.optString("face"));
                                        }
                                    }

                                    shouhuArray = json.optJSONArray("b_support");
                                    if (shouhuArray != null) {
                                        for (int j = 0; j < shouhuArray.length(); j++) {
                                            imageInfo = shouhuArray.optJSONObject(j);
                                            pkVideoData.rightList.add(imageInfo.optString("face"));
                                        }
                                    }

                                    VideoDataInfo leftLiveInfo = null;
                                    VideoDataInfo rightLiveInfo = null;
                                    if (pkVideoData.leftScore < pkVideoData.rightScore) {
                                        pkVideoData.swapSides();

                                        leftLiveInfo = right;
                                        rightLiveInfo = left;
                                    } else {
                                        leftLiveInfo = left;
                                        rightLiveInfo = right;
                                    }

                                    // Ranks use the index into pklist, so a skipped entry leaves a
                                    // gap in the numbering.
                                    int pos = i + 1;
                                    leftLiveInfo.rankScore = pos;
                                    rightLiveInfo.rankScore = pos;

                                    int rankPos = 103;
                                    leftLiveInfo.rankPosition = rankPos;
                                    rightLiveInfo.rankPosition = rankPos;

                                    HomePageDataMgr.getInstance().addPkCardType5(HomePageDataMgr.DataType.HOME_PAGE,
                                            adapterType, leftLiveInfo, rightLiveInfo, pkVideoData);

                                    HomePageDataMgr.getInstance().addPkCardType5(HomePageDataMgr.DataType.LIVE_ROOM,
                                            adapterType, leftLiveInfo, rightLiveInfo, pkVideoData);
                                }
                            }
                            HomePageDataMgr.getInstance().removeEndMarkers(adapterType);
                            HomePageDataMgr.getInstance().rebuildLiveIndex(adapterType);
                            // Only the PK section sets hasData; a response with only games or
                            // multi-beam videos reports hasData false.
                            result.hasData = true;
                        }
                    }
                }

            } catch (Exception e) {
                // Exceptions here keep resultCode at 1; only a null or non-JSONObject payload is
                // reported as 2.
                e.printStackTrace();
            }
        } else {
            result.resultCode = 2;
        }

        // Listeners are notified on every path past the early return, even when nothing was added.
        notifyDataChanged(adapterType);
        return result;
    }

    public final void loadAudioList(final String adapterType, final boolean refresh,
                              int offset, final Handler msgType,
                              final IDataRequestCallback callback) {
        // Requests 30 audio items from offset. The reply goes through the main-page parser under
        // the caller's adapterType, so the tag decides how a refresh clears the list.
        AudioListMessage httpMessage = new AudioListMessage(offset, 30
                , new AsyncActionCallback() {
            public void onResult(final int resultCode, final Object data) {
                if (msgType != null) {
                    msgType.post(new Runnable() {
                        public void run() {
                            if (msgType != null) {
                                if (refresh && (callback != null)) {
                                    callback.onRequestFinished();
                                }
                                MsgResultInfo result = VideoListDownloadWrapper.
                                        this.parseMainPageResult(adapterType, refresh, data, resultCode);

                                Message msg = msgType.obtainMessage();
                                msg.what = 101;
                                msg.obj = result;
                                if (callback != null) {
                                    callback.onRequestSucceeded(msg);
                                } else {
                                    msgType.sendMessage(msg);
                                }

                            }
                        }
                    });
                }
            }
        }
        );

        HttpManager.getInstance();
        HttpManager.send(httpMessage);
    }
}
