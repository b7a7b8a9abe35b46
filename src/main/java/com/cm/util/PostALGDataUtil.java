/*
 * Collects user-behaviour events from feeds and content pages and sends them as gzip-compressed
 * JSON through HTTP POST, with some events also reported through tracers. Impressions and swipes
 * are buffered in shared static queues, with key sets that drop repeats. Impressions flush at 20
 * entries and swipes at 40, and postAllData drains every queue; the self-rescheduling periodic
 * task calls postAllData. Likes, comments, follows, dwell, shares and bad-content reports skip the
 * queues and go out as one-entry payloads. Payload type 1 is a bare JSON array, type 2 wraps the
 * array under "data" in PublicWordsUtil's common object, and upload resolves an address only for
 * type 1.
 */
package com.cm.util;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerCacheImpl;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.HomePageDataMgr;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.live.utils.ServerAddressUtils;
import com.cmcm.user.RecyclerViewHelper;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.BugReportUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报user action的数据到服务器。
 *
 */
@SuppressWarnings("all")
public class PostALGDataUtil {

    /**
     * Shared by every instance and created on first use. postImpressions sends and empties it once
     * it holds 20 entries, and postAllData drains it along with the other queues.
     */
    public static LinkedBlockingQueue<Map<String, Object>> impressionQueue; //曝光队列
    /**
     * Drained by postAllData as a type-1 payload and emptied through clearQueue(QueueType.ACTION).
     */
    public static LinkedBlockingQueue<Map<String, Object>> actionQueue;     //动作队列
    /**
     * Holds swipe entries. It is sent as a type-2 payload and emptied once it reaches 40 entries,
     * or when postAllData runs.
     */
    public static LinkedBlockingQueue<Map<String, Object>> swipeQueue;      //点击滑动队列
    static String TAG = PostALGDataUtil.class.getName();
    /**
     * Holds keys as built in addImpression. Nothing in this class removes a key, so a later
     * impression with the same key is dropped for as long as the set lives.
     */
    static Set<String> postedImpressionKeys = Collections.synchronizedSet(new HashSet<String>());        //已经上报过的key的set集合。
    /**
     * Holds keys built in addAndPostSwipeData. Entries with act 2 neither check nor add a key
     * here.
     */
    private static Set<String> postedSwipeKeys = Collections.synchronizedSet(new HashSet<String>());
    /**
     * Event name for the first of the two reports sent by postFunctionActive.
     */
    private static String functionTracerName = "lm_fuction";          // android的功能定位用的

    ;

    /**
     * Runs postAllData on a fresh instance and then re-posts itself through
     * schedulePeriodicReport, so a single start keeps it repeating. postAllData only posts its
     * drain work, so the next run is scheduled before this batch is built.
     */
    private static Runnable periodicReportTask = new Runnable() {
        @Override
        public void run() {
            PostALGDataUtil postALGDataUtil = new PostALGDataUtil();
            postALGDataUtil.postAllData("每隔十分钟上报全部");
            schedulePeriodicReport();
        }
    };

    /**
     * 添加曝光数据，会根据两个key看是否能否曝光。一个为vid,一个是page内按连续添加的位移。
     */
    public void addImpression(final String pageId, final String vid, final String contentId, final String contentDetail
            , final String tagInfo) {

        // Validation, dedup and queuing all happen on the background thread. The call returns at
        // once, and invalid input is dropped there without any signal to the caller.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                // vid is not checked here; a null vid becomes the text "null" inside the key.
                if (TextUtils.isEmpty(contentId) || TextUtils.isEmpty(contentDetail) || TextUtils.isEmpty(pageId)) {
                    return;
                }

                // The key joins pageId, vid and the digit 1 as text. For example, pageId "12" and
                // vid "ab" give "12ab1", so the same video on the same page is queued only the
                // first time.
                String key_str = pageId + vid + 1;
                // Re-creates the set if the field has been set to null, because the field is
                // package-visible and not final.
                if (postedImpressionKeys == null) {
                    postedImpressionKeys = Collections.synchronizedSet(new HashSet<String>());
                }
                if (postedImpressionKeys.contains(key_str)) {
                    return;
                }
                else {
                    postedImpressionKeys.add(key_str);
                }

                // The entry fields are c (content id), et (event time in whole seconds as a
                // string, e.g. 12,345 ms gives "12"), v 1, act 1 for an impression, and d (content
                // detail).
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 1);
                map.put("d", contentDetail);
                // The switch value is the constant QueueType.IMPRESSION, so only the impression
                // branch runs, creating impressionQueue if needed before adding.
                switch (QueueType.IMPRESSION) {
                    case QueueType.ACTION:
                        if (actionQueue == null) {
                            actionQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        actionQueue.add(map);
                        break;
                    case QueueType.IMPRESSION:
                        if (impressionQueue == null) {
                            impressionQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        impressionQueue.add(map);
                        break;
                    case QueueType.SWIPE:
                        if (swipeQueue == null) {
                            swipeQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        swipeQueue.add(map);
                        break;
                }
                // At 20 or more queued impressions, the whole queue goes out as one type-1 payload
                // and is cleared. tagInfo reaches the payload builder only on this flush.
                if (impressionQueue.size() >= 20) {
                    postImpressions(tagInfo);
                }
            }
        });


    }

    /**
     * Same as addAndPostSwipeData, with -1 passed for both levelvb and verifyvb.
     */
    public final void addSwipeData(String tagInfo, int page, String vid, String userId, short sn, byte showType,
            short labelId, String labelName, byte liveType, byte act) {
        addAndPostSwipeData(tagInfo, page, vid, userId, sn, showType, labelId, labelName, liveType, act, -1, -1);
    }

    /**
     * 添加上报数据，会在队列达到一定的限制条数后才上报到服务器
     */
    public final void addAndPostSwipeData(final String tagInfo, final int page, final String vid, final String uidb,
            final short sn, final byte showtype, final short labelid,
            final String labelname, final byte livetype, final byte act, final long levelvb, final int verifyvb) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                // Both the key set and the queue are re-created if they are null before use, so
                // the steps below never see a null collection.
                if (postedSwipeKeys == null) {
                    postedSwipeKeys = Collections.synchronizedSet(new HashSet());
                }

                if (swipeQueue == null) {
                    swipeQueue = new LinkedBlockingQueue<Map<String, Object>>();
                }

                // The key joins the prefix, the length of uidb, uidb, vid and page, with the page
                // after the last colon, so different field splits give different keys.
                String key_str = "im_stream" + (uidb == null ? -1 : uidb.length()) + ":" + uidb + vid + ":" + page;
                // Entries with act 2 are queued every time and never stored as keys, so they
                // cannot block a later act-1 entry that has the same key.
                if (act != 2) {                   // act为2时不做重复过滤
                    if (postedSwipeKeys.contains(key_str)) {
                        return;
                    }
                    else {
                        postedSwipeKeys.add(key_str);
                    }
                }

                // A swipe entry uses named fields and data_type "lm_stream" rather than the c/et/v
                // layout of the other entries. It carries no timestamp, and levelvb and verifyvb
                // stay out of the queued entry.
                Map<String, Object> map = new HashMap<>();
                map.put("page", page);
                map.put("vid", vid);
                map.put("uidb", uidb);
                map.put("sn", sn);
                map.put("showtype", showtype);
                map.put("labelid", labelid);
                map.put("labelname", labelname);
                map.put("livetype", livetype);
                map.put("act", act);
                map.put("data_type", "lm_stream");

                // The switch value is the constant QueueType.SWIPE, so the entry always lands in
                // swipeQueue.
                switch (QueueType.SWIPE) {
                    case QueueType.ACTION:
                        if (actionQueue == null) {
                            actionQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        actionQueue.add(map);
                        break;
                    case QueueType.IMPRESSION:
                        if (impressionQueue == null) {
                            impressionQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        impressionQueue.add(map);
                        break;
                    case QueueType.SWIPE:
                        if (swipeQueue == null) {
                            swipeQueue = new LinkedBlockingQueue<Map<String, Object>>();
                        }
                        swipeQueue.add(map);
                        break;
                }
                // Besides being queued, each swipe is reported at once through a "kewl_lm_stream"
                // tracer. The tracer also carries levelvb, verifyvb, an empty vidtag and the
                // current user id, with the byte fields widened to short.
                BaseTracer passiveTracer = DualTracerImpl.create("kewl_lm_stream");
                passiveTracer.put("page", page);
                passiveTracer = passiveTracer
                        .putString("vid", vid)
                        .putString("uidb", uidb)
                        .putShort("sn", sn)
                        .putShort("showtype", (short)showtype)
                        .putShort("labelid", labelid)
                        .putString("labelname", labelname)
                        .putShort("livetype", (short)livetype)
                        .putLong("levelvb", levelvb);
                passiveTracer.put("verifyvb", verifyvb);
                passiveTracer
                        .putShort("act", (short)act)
                        .putString("vidtag", "")
                        .putString("uid", AccountManager.getInstance().getUserId())
                        .report();
                // The host is notified after the entry is queued and the tracer report is sent,
                // with the same fields minus levelvb and verifyvb.
                ApplicationDelegate.getHost().onSwipeDataAdded(page, vid, uidb, sn, showtype, labelid, labelname, livetype, act);
                // At 40 or more entries, the queue is serialised as type 2 with an empty tag,
                // passed to upload, and cleared whatever upload did.
                if (swipeQueue != null) {
                    if (swipeQueue.size() >= 40) {
                        String str = buildPayload(swipeQueue, 2,"");
                        upload(str, 2);
                        clearQueue(QueueType.SWIPE);
                    }
                }
            }
        });

    }

    /**
     * 上报活跃数据
     */
    public static void postActive(int act, int scene, int time) {
        // Sends one activity event. act, scene and length pass through as given, and acttime is
        // the current time in whole seconds.
        BaseTracer tracer = new DualTracerImpl("lm_active").setForceReport(false);
        tracer.put("act", act);
        tracer.put("scene", scene);
        tracer.put("length", time);
        tracer.putLong("acttime", System.currentTimeMillis() / 1000L).report();
    }

    /**
     * 上报点赞
     * <p/>
     * act=1表示曝光，act=3表示点赞，act=4表示发评论，act=6表示关注，act=8表示停留时长
     */
    public void postLike(final String contentId, final int likeCount, final boolean force) {
        // Like the other single-action reports below, this sends at once as a one-entry type-1
        // payload ("[{...}]") instead of queuing, and it drops no repeats.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(contentId)) {
                    return;
                }
                // A zero count is skipped unless force is true. Negative counts are still sent.
                if (force == false && likeCount == 0) {
                    return;
                }
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 3);
                map.put("cnt", likeCount);
                upload(buildPayloadFromMap(map, 1), 1);
            }
        });

    }

    /**
     * 上报评论的接口
     */
    public void postCommit(final String contentId, final String commitId) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(contentId))
                    return;
                // Only a null comment id stops the report; an empty one is sent.
                if (commitId == null) {
                    return;
                }
                else {
                    Map<String, Object> map = new HashMap<>();
                    map.put("c", contentId);
                    map.put("et", System.currentTimeMillis() / 1000 + "");
                    map.put("v", 1);
                    map.put("act", 4);
                    map.put("cmtid", commitId);
                    upload(buildPayloadFromMap(map, 1), 1);
                }
            }
        });

    }

    /**
     * 上报关注
     */
    public void postFollow(final String contentId, final String followuid) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(contentId)) {
                    return;
                }
                // Follow entry with act 6. fuid carries followuid without any check.
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 6);
                map.put("fuid", followuid);
                upload(buildPayloadFromMap(map, 1), 1);
            }
        });
    }

    /**
     * 上报停留时长
     */
    public void postDwell(final String contentId, final int dwell) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(contentId)) {
                    return;
                }
                // Dwell entry with act 8. The dwell value is sent as given, in whatever unit the
                // caller uses.
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 8);
                map.put("dwell", dwell);
                upload(buildPayloadFromMap(map, 1), 1);
            }
        });
    }

    /**
     * Reports a share of the content to a channel (act=5).
     */
    public void postShare(final String contentId, final int channel) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(contentId)) {
                    return;
                }
                // Share entry with act 5. The channel number is sent as the caller passed it.
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 5);
                map.put("channel", channel);
                upload(buildPayloadFromMap(map, 1), 1);
            }
        });
    }

    /**
     * 上报坏内容
     */
    public void postBadBroadcast(final String contentId, final int badCode) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (TextUtils.isEmpty(contentId)) {
                    return;
                }
                // Bad-content entry with act 9. badc carries the caller's code unchanged.
                Map<String, Object> map = new HashMap<>();
                map.put("c", contentId);
                map.put("et", System.currentTimeMillis() / 1000 + "");
                map.put("v", 1);
                map.put("act", 9);
                map.put("badc", badCode);
                upload(buildPayloadFromMap(map, 1), 1);
            }
        });
    }



    /**
     * 用于android的功能定位的上报
     */
    @SuppressWarnings("deprecation")
    public static void postFunctionActive(int act) {
        // One act produces two reports. The first goes under functionTracerName without common
        // fields and marked sampled. The second goes through the cached "kewl_lm_function" tracer,
        // with the current user id as userid2.
        BaseTracer tracer = new DualTracerImpl(functionTracerName)
                .setForceReport(false)
                .setNeedCommon(false).setSampled(true);
        tracer.put("act", act);
        tracer.report();
        BaseTracer baseTracer = new BaseTracerCacheImpl("kewl_lm_function")
                .putString("userid2", AccountManager.getInstance().getUserId());
        baseTracer.put("act", act);
        baseTracer.report();
    }

    /**
     * 上报所有队列
     */
    public void postAllData(final String tagInfo) {
        // The null check runs on the caller's thread, so it throws there before any work is
        // posted. An empty string is accepted.
        if (tagInfo == null) {
            throw new AndroidRuntimeException("taginfo can not be null");
        }
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                // Queues are drained in the order action, impression, swipe. The first two go out
                // as type 1 with tagInfo and the swipe queue as type 2. Each queue is cleared
                // right after its upload call, since upload reports no outcome back.
                if (actionQueue != null && actionQueue.size() > 0) {
                    //上报server
                    String str = buildPayload(actionQueue, 1,tagInfo);
                    upload(str, 1);
                    //清空
                    clearQueue(QueueType.ACTION);
                }
                if (impressionQueue != null && impressionQueue.size() > 0) {
                    //上报server
                    String str = buildPayload(impressionQueue, 1,tagInfo);
                    upload(str, 1);
                    //清空
                    clearQueue(QueueType.IMPRESSION);
                }
                if (swipeQueue != null && swipeQueue.size() > 0) {
                    //上报server
                    String str = buildPayload(swipeQueue, 2,tagInfo);
                    upload(str, 2);
                    //清空
                    clearQueue(QueueType.SWIPE);
                }
            }
        });
    }

    /**
     * 只上报曝光队列
     */
    private static void postImpressions(String tagInfo) {
        // Called from addImpression's background task. An empty queue is left alone, and a null
        // tagInfo is treated as "".
        if (impressionQueue != null && impressionQueue.size() != 0) {
            upload(buildPayload(impressionQueue, 1, tagInfo == null ? "" : tagInfo), 1);
            clearQueue(QueueType.IMPRESSION);
        }
    }

    /**
     * Compresses str and sends it as a POST body. It returns without a request when str is empty,
     * when POST_TYPE is not 1, or when getLdcUrl gives an empty address. The outcome goes to the
     * host through the listener. Exceptions while building or sending are caught and printed, so
     * callers never see a failure.
     */
    @SuppressWarnings("deprecation")
    public static void upload(final String str, final int POST_TYPE) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        byte[] bytes = gzipCompress(str);
        try {
            String url;
            // 只有类型1有上报地址
            if (POST_TYPE != 1) {
                url = "";
            }
            else {
                url = ServerAddressUtils.getLdcUrl();
            }

            if (TextUtils.isEmpty(url)) {
                return;
            }
            // The headers mark the body as gzip-encoded JSON. Response type STREAM makes
            // onStreamResponse the expected success callback.
            final HttpMsg msg = new HttpMsg(url);
            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Encoding", "gzip");
            headers.put("Content-Type", "application/json");
            msg.addHeaders(headers);
            msg.setType(HttpMsg.ResponseType.STREAM);
            msg.setListener(new HttpMsg.HttpMsgListener() {

                // Set when the request starts and used as the start of the duration reported to
                // the host. It stays 0 if onRequestStart is never called.
                long startTime = 0;

                @Override
                public final void onRequestStart() {
                    startTime = System.currentTimeMillis();
                }

                @Override
                public final void onRequestSent() {
                }

                @Override
                public final void onResponseStart() {
                }

                @Override
                public final void onPrepare() {
                }

                @Override
                public final void onConnecting() {
                }

                @Override
                public final void onCancel() {
                }

                @Override
                public final void onRetry() {
                }

                // Timeout, prepare-error and error callbacks all report a failed result together
                // with the exception.
                @Override
                public final void onTimeout(Exception e) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), false, this.startTime, System.currentTimeMillis(),
                                    0L, e, null);
                }

                @Override
                public final void onFinish() {
                }

                public final void onProgress(int totalbytes, int currentbytes) {
                }

                // Every response callback counts as success; statuscode is never inspected.
                public final void onFileResponse(int statuscode, HashMap<String, String> headers, int contentlen,
                        String filename) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), true, this.startTime, System.currentTimeMillis(),
                                    0L, null, null);
                }

                @Override
                public final void onStreamResponse(int statuscode, HashMap<String, String> headers, int contentlen,
                        InputStream inputstream) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), true, this.startTime, System.currentTimeMillis(),
                                    0L, null, null);
                }

                @Override
                public final void onBytesResponse(int statuscode, HashMap<String, String> headers, int contentlen,
                        byte[] content) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), true, this.startTime, System.currentTimeMillis(),
                                    0L, null, null);
                }

                @Override
                public final void onPrepareError(Exception e) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), false, this.startTime, System.currentTimeMillis(),
                                    0L, e, null);
                }

                @Override
                public final void onError(Exception e) {
                    ApplicationDelegate
                            .getHost()
                            .reportHttpResult(msg.getUrl(), false, this.startTime, System.currentTimeMillis(),
                                    0L, e, null);
                }

                @Override
                public final void onConnected() {
                }

                public final void onSending() {
                }
            });
            msg.setMethod(HttpMsg.Method.POST);
            // The body is the gzip bytes from gzipCompress, which are null if compression failed.
            msg.setReqBinaryData(bytes);
            HttpManager.getInstance().send(msg);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @param collection   需要上传的内容
     * @param tag          上报的类型，为2时是点击滑动队列，数据会附带公共字段
     * @param PostFromType 方法的调用方,用于哪个页面的相关上报
     */
    public static String buildPayload(Collection<Map<String, Object>> collection, int tag,String PostFromType) {
        // A null value becomes "".
        PostFromType = PostFromType==null?"":PostFromType;

        String result = "";
        // Type 1 gives a bare JSON array of the entries. Type 2 wraps the array under "data" in
        // the object returned by buildInfoJson.
        JSONArray array = new JSONArray(collection);
        JSONObject object = null;
        // A tag other than 1 or 2 leaves result as "", which upload then ignores.
        switch (tag) {
            case 1://非点选滑动队列上报
                result = array.toString();

                break;

            case 2://点选滑动队列上报
                PublicWordsUtil pub = new PublicWordsUtil();
                // The common fields come from buildInfoJson. If put throws a JSONException, result
                // stays "" and upload skips it.
                object = PublicWordsUtil.buildInfoJson();
                try {
                    object.put("data", array);

                    result = object.toString();
                    // "data" is removed after serialising, so the object from buildInfoJson does
                    // not keep this batch.
                    object.remove("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
        }
        return result;
    }
    /**
     * 将单条数据转换为上报内容
     */
    static String buildPayloadFromMap(Map map, int tag) {
        // Single-entry counterpart of buildPayload. Tag 1 gives the same "[{...}]" shape as a
        // one-entry type-1 batch, so the server sees both alike.
        JSONObject params = new JSONObject(map);
        String result = "";
        JSONObject params1 = null;
        switch (tag) {
            case 1:
                result = "[" + params.toString() + "]";

                break;
            // Tag 2 puts a one-element array under "data" in the common object and removes it
            // after serialising, as buildPayload does. Any other tag returns "".
            case 2:
                JSONArray array = new JSONArray();
                array.put(params);
                PublicWordsUtil pub = new PublicWordsUtil();
                params1 = PublicWordsUtil.buildInfoJson();
                try {
                    params1.put("data", array);
                    result = params1.toString();
                    params1.remove("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return result;
    }

    /**
     * Empties the queue chosen by a QueueType constant, and does nothing if that queue is still
     * null.
     */
    private static void clearQueue(int tag) {
        switch (tag) {
            case QueueType.ACTION:
                if (actionQueue != null) {
                    actionQueue.clear();
                }
                break;
            case QueueType.IMPRESSION:
                if (impressionQueue != null) {
                    impressionQueue.clear();
                }
                break;
            case QueueType.SWIPE:
                if (swipeQueue != null) {
                    swipeQueue.clear();
                }
                break;
        }
    }

    /**
     * Gzips the string's bytes in the platform default charset. It returns null for empty input or
     * an IO error.
     */
    private static byte[] gzipCompress(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzout = new GZIPOutputStream(out);
            gzout.write(content.getBytes());
            // Closing the gzip stream writes its trailer. That is why the bytes are read only
            // after close; reading before it would give an incomplete stream.
            gzout.close();
            byte[] result = out.toByteArray();
            out.flush();
            out.close();
            return result;
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        return null;
    }

    /**
     * Queue selectors for the switches and clearQueue. They are a separate numbering from the
     * payload types 1 and 2 used by buildPayload and upload.
     */
    final static class QueueType {
        static final int IMPRESSION = 1;
        static final int ACTION = 2;
        static final int SWIPE = 3;
    }

    /**
     * A broadcaster record that starts with -2 in every int field and "" in uidb and vid.
     * postBroadcasterData sends it only when no checked field still holds its marker. uname and
     * title are not checked.
     */
    public static class LmBroadcasterData {
        public int role;
        public int group;
        public int when;
        public String uidb;
        public int levelvb;
        public int verifyvb;
        public int fans;
        public int viewers;
        public String vid;
        public int source;
        public int sn;
        public int length;
        public int lengthAll;
        public String uname;
        public String title;

        /**
         * Compared by value with uidb and vid, so an empty id counts as unfilled.
         */
        String sourceTag = "";
        public boolean isReported;
        /**
         * -2 marks an unfilled int field. A real value of -2 in a checked field also blocks
         * sending.
         */
        int missingValue = -2;

        public LmBroadcasterData() {
            role = missingValue;
            group = missingValue;
            when = missingValue;
            uidb = sourceTag;
            levelvb = missingValue;
            verifyvb = missingValue;
            fans = missingValue;
            viewers = missingValue;
            vid = sourceTag;
            source = missingValue;
            sn = missingValue;
            length = missingValue;
            lengthAll = missingValue;
            uname = "";
            title = "";
        }

        /**
         * Fills the record only when both vd and toFill are non-null; otherwise the record is left
         * unchanged. when, source and sn get the fixed values 2, 100 and -1, and -1 passes the -2
         * check. role is 4 when isVTypeTwo, else 3. length and lengthAll are narrowed from long to
         * int, keeping only the low 32 bits of values outside int range.
         */
        public final void fillFrom(VideoDataInfo vd, AccountInfo toFill, int mFanNum, int mViewerNum, long lengthAll,
                long length) {
            if (vd != null && toFill != null) {
                this.role = (vd.isVTypeTwo() ? 4 : 3);
                this.group = resolveRole(vd);
                this.when = 2;
                this.uidb = vd.userId;
                this.levelvb = toFill.anchorLevel;
                this.verifyvb = toFill.isVerified;
                this.fans = mFanNum;
                this.viewers = mViewerNum;
                this.vid = vd.vid;
                this.source = 100;
                this.sn = -1;
                this.length = (int) length;
                this.lengthAll = (int) lengthAll;
            }
        }

        /**
         * Returns 2 when isVTypeTwo, 3 when isVTypeFour and 1 otherwise. A null video gives
         * missingValue. isVTypeTwo is tested first, so it wins if both are true.
         */
        public final int resolveRole(VideoDataInfo vd) {
            int result = this.missingValue;
            if (vd != null) {
                if (vd.isVTypeTwo())
                    result = 2;
                else if (vd.isVTypeFour()) {
                    result = 3;
                }
                else
                    result = 1;
            }
            return result;
        }

    }


    /**
     * 上报当前可见卡片的曝光，tag为0时才上报
     * @param tag  数据上报的类型
     * @param listview   列表的RecyclerView
     * @param cardList   数据列表
     * @param postFromTab  该方法调用的的上级页面，方便进行区分
     */

    public final PostALGDataUtil addCardImpressions(int tag, RecyclerView listview, List<CardDataBO> cardList
            , String postFromTab) {
        List<VideoDataInfo> visibleVideos = new ArrayList<>();
        // Works only when tag is 0 and both the list view and the card list are non-null.
        // Otherwise it just returns this.
        if (tag == 0 && listview != null && cardList != null) {
            DimenUtils.getScreenHeight();
            // Collects visible videos in mode 1. Each non-null one goes to addImpression with
            // postFromTab as tagInfo, so the per-item dedup and the 20-entry flush apply, each in
            // its own background task.
            visibleVideos = RecyclerViewHelper.collectVisibleVideos(listview, cardList, 1);
            if (visibleVideos != null) {
                for (int i = 0; i < visibleVideos.size(); i++) {
                    if (visibleVideos.get(i) != null) {
                        addImpression(visibleVideos.get(i).pageId, visibleVideos.get(i).vid, visibleVideos.get(i).contentId,
                                visibleVideos.get(i).contentDetail, postFromTab);
                    }
                }
            }
        }
        // Returns this so calls can be chained.
        return this;
    }



    /**
     * 上报当前可见卡片的划过数据，tag为0时才上报
     */
    public final PostALGDataUtil addCardSwipes(String homepageTab, int tag, RecyclerView listview, List<CardDataBO> videoCardList, int mPlayId, byte itemType
           , String postFromTab ) {
        List<VideoDataInfo> visibleVideos = new ArrayList<>();
        if (tag == 0 && listview != null && videoCardList != null) {
            DimenUtils.getScreenHeight();
            // Collects visible videos in mode 2 under the same tag-0 and non-null guard as
            // addCardImpressions.
            visibleVideos = RecyclerViewHelper.collectVisibleVideos(listview, videoCardList, 2);
            if (visibleVideos != null) {
                int visibleSize = visibleVideos.size();
                for (int i = 0; i < visibleSize; i++) {
                    VideoDataInfo videoDataInfo = visibleVideos.get(i);
                    if (videoDataInfo != null) {
                        // The video's index in the home-page config for this tab, cast to short.
                        // It is then passed to computeCardPosition as the play position.
                        short cardPosition = (short) HomePageDataMgr.getInstance().indexOfVideoInConfig(HomePageDataMgr.DataType.HOME_PAGE, homepageTab , videoDataInfo);
                        // Tab "1", "25", "26", "27" and "108" give showType 2, "31" gives 3, "10"
                        // gives 4, and any other tab gives 1.
                        byte showType = 1;
                        if (TextUtils.equals(homepageTab, "1")) {
                            showType = 2;
                        }
                        else if (TextUtils.equals(homepageTab, "31")) {
                            showType = 3;
                        }
                        else if (TextUtils.equals(homepageTab, "25") ||
                                TextUtils.equals(homepageTab, "26") ||
                                TextUtils.equals(homepageTab, "108")||
                                TextUtils.equals(homepageTab, "27"))
                        {
                            showType = 2;
                        }
                        else if (TextUtils.equals(homepageTab, "10")) {
                            showType = 4;
                        }

                        byte liveType = resolveItemType(videoDataInfo, itemType);
                        // On tab "10" (showType 4), a video with a recommendTag has its liveType
                        // overridden to 7.
                        if (showType == 4 && !TextUtils.isEmpty(videoDataInfo.recommendTag)) {
                            liveType = 7;
                        }
                        byte act = 1;
                        // Uses the video's pagePosition when it is positive, else mPlayId. For
                        // example, pagePosition 0 with mPlayId 6 gives page 6.
                        int pos = videoDataInfo.pagePosition > 0 ? videoDataInfo.pagePosition : mPlayId;
                        // Sends with act 1 and the video's anchorLevel and isVerified. The label
                        // id comes from getV and the label text from getC.
                        addAndPostSwipeData(postFromTab, pos, videoDataInfo.vid, videoDataInfo.userId, computeCardPosition(homepageTab, cardPosition), showType, getV(videoDataInfo), getC(videoDataInfo), liveType, act,videoDataInfo.anchorLevel,videoDataInfo.isVerified);
                    }
                }
            }
        }
        return this;
    }

    /**
     * Derives a type only when itemType is 0; any other value is returned unchanged. Status 3
     * gives 3. Otherwise, idle with no ad gives 5 when isVTypeTwo, else 1; not idle with no ad
     * gives 4; an ad gives 2. A null video keeps 0.
     */
    public static byte resolveItemType(VideoDataInfo videoDataInfo, byte itemType) {
        if (videoDataInfo != null && itemType == 0) {
            if (videoDataInfo.status == 3) {
                itemType = 3;
            }
            else if (videoDataInfo.isStatusIdle() && !videoDataInfo.hasFlagAd) {
                if (videoDataInfo.isVTypeTwo()) {
                    itemType = 5;
                }
                else {
                    itemType = 1;
                }
            }
            else if (!videoDataInfo.isStatusIdle() && !videoDataInfo.hasFlagAd) {
                itemType = 4;
            }
            else if (videoDataInfo.hasFlagAd) {
                itemType = 2;
            }

        }
        return itemType;
    }

    /**
     * 定时上报所有队列，测试环境30秒，否则5分钟
     */
    public static void schedulePeriodicReport() {
        // The delay is 30,000 ms in the test environment and 300,000 ms otherwise. Each call
        // starts its own self-repeating chain, because periodicReportTask re-posts itself.
        BackgroundThread.postDelayed(periodicReportTask,
                ServerAddressUtils.useTestEnv ? 10 * 1000 * 3 : 5 * 60 * 1000);
    }

    public final void postBroadcasterData(final LmBroadcasterData broadcasterData) {
        // The check and the send run on the background thread. A null record, or one with any
        // checked field still at its marker, is dropped silently.
        BackgroundThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if (broadcasterData != null) {
                            boolean canSend = true;
                            if (broadcasterData.role == broadcasterData.missingValue
                                    || broadcasterData.group == broadcasterData.missingValue
                                    || broadcasterData.when == broadcasterData.missingValue
                                    || TextUtils.equals(broadcasterData.sourceTag, broadcasterData.uidb)
                                    || broadcasterData.levelvb == broadcasterData.missingValue
                                    || broadcasterData.verifyvb == broadcasterData.missingValue
                                    || broadcasterData.fans == broadcasterData.missingValue
                                    || broadcasterData.viewers == broadcasterData.missingValue
                                    || TextUtils.equals(broadcasterData.sourceTag, broadcasterData.vid)
                                    || broadcasterData.source == broadcasterData.missingValue
                                    || broadcasterData.sn == broadcasterData.missingValue
                                    || broadcasterData.length == broadcasterData.missingValue
                                    || broadcasterData.lengthAll == broadcasterData.missingValue) {
                                canSend = false;
                            }

                            LmBroadcasterData.class.getSimpleName();

                            if (canSend)
                                try {
                                    Map<String, Object> map = new HashMap<>();
                                    // Builds a one-entry payload with data_type "lm_broadcast" and
                                    // passes it to upload as type 2. Exceptions are printed and
                                    // reported through BugReportUtil with code 2004.
                                    map.put("data_type", "lm_broadcast");
                                    map.put("role", broadcasterData.role);
                                    map.put("group", broadcasterData.group);
                                    map.put("when", broadcasterData.when);
                                    map.put("uidb", broadcasterData.uidb);
                                    map.put("levelvb", broadcasterData.levelvb);
                                    map.put("verifyvb", broadcasterData.verifyvb);
                                    map.put("fans", broadcasterData.fans);
                                    map.put("viewers", broadcasterData.viewers);
                                    map.put("vid", broadcasterData.vid);
                                    map.put("source", broadcasterData.source);
                                    map.put("sn", broadcasterData.sn);
                                    map.put("length", broadcasterData.length);
                                    map.put("lengthall", broadcasterData.lengthAll);
                                    map.put("uname", broadcasterData.uname);
                                    map.put("title", broadcasterData.title);

                                    String payload = buildPayloadFromMap(map, 2);

                                    upload(payload, 2);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    BugReportUtil.reportBug(2004, 0, e.getMessage());
                                }
                        }
                    }
                }
        );
    }

    /**
     * Parses the label's lid as a short. A missing label gives 0, and so does a lid that fails to
     * parse (non-numeric, null or outside short range).
     */
    public static short getV(VideoDataInfo videoDataInfo) {
        if (videoDataInfo != null && videoDataInfo.getLabelInfo() != null) {
            try {
                return Short.parseShort(videoDataInfo.getLabelInfo().lid);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Finds the index c of the first card whose type is 1, 3, 4 or 1026, and returns playPostion
     * minus c plus 1, at least 1. For example, c 2 with playPostion 5 gives 4, while playPostion 0
     * gives -1, raised to 1. With no cards or no match, c stays 0, so the result is playPostion
     * plus 1.
     */
    public static short computeCardPosition(String tab, int playPostion) {
        short cardPosition = 0;
        ArrayList<CardDataBO> cardDataBOs = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.HOME_PAGE, tab);
        if (cardDataBOs != null) {
            for (int i = 0; i < cardDataBOs.size(); i++) {
                CardDataBO cardDataBO = cardDataBOs.get(i);
                if (cardDataBO != null&& (cardDataBO.type == 1 || cardDataBO.type == 3
                        || cardDataBO.type == 4 || cardDataBO.type == 1026)) {
                    cardPosition = (short) (i);
                    break;
                }
            }

        }
        int position = playPostion - cardPosition + 1;
        if (position <= 0) {
            position = 1;
        }
        return (short) position;
    }


    /**
     * Returns the label text, or "" when the video, its label or the text is missing.
     */
    public static String getC(VideoDataInfo videoDataInfo) {
        if (videoDataInfo != null && videoDataInfo.getLabelInfo() != null) {
            String b = videoDataInfo.getLabelInfo().text;
            return TextUtils.isEmpty(b) ? "" : b;
        }
        return "";
    }
}
