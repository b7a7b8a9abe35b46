/*
 * Caches gift tabs and grade lists per area and refreshes them from the server. A fetch turns the
 * area into an upper-case key, passes any cached lists to the callback at once, and sends a
 * QueryAreaGiftListMessageV2 every time. The reply is handled on the main thread. A non-empty tab
 * list updates the shared panel fields, and only when hasNewData sees a change does it replace the
 * cache, fill fixedGiftValue, call the callback again and record the key in areaQueue. A failed
 * reply drops that area's entries and retries, and updateAreaQueue trims both maps once the queue
 * reaches 100 keys.
 */
package com.torrovex.cmvideo.chat.gift_v2;

import android.text.TextUtils;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.run.MainThreadHandler;
import com.cmcm.user.account.AccountManager;
import com.ralviria.recordlib.service.util.KewlLiveLogger;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftGrade;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftTabV2;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class GiftsListManagerV2 {
    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance.
     */
    private static volatile GiftsListManagerV2 instance = null;

    public static GiftsListManagerV2 getInstance() {
        if (instance == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating an instance.
            synchronized ("GiftsListManagerV2") {
                if (instance == null) {
                    instance = new GiftsListManagerV2();
                }
            }
        }
        return instance;
    }

    /**
     * Holds 10 until a reply with a non-empty tab list overwrites it, and every such reply
     * replaces it whether or not the tabs changed.
     */
    public int danmakuGold = 10;

    /**
     * Follows the same update rule as danmakuGold; the request parser falls back to 1 when the
     * reply leaves the field out.
     */
    public int hardware = 1;
    public String panelImage;
    /**
     * Passed as the third argument to every callback. It is 0.0 before any reply and NaN after a
     * reply that had no star_to_exp.
     */
    private double starToExp;

    /**
     * Both maps stay null until the first non-empty reply and are keyed by normalizeArea output.
     * This class writes, removes and clears them together, so a key in areaTabMap also has an
     * entry in areaGradeMap.
     */
    Map<String, List<GiftTabV2>> areaTabMap = null;
    Map<String, List<GiftGrade>> areaGradeMap = null;

    /**
     * Holds keys in the order their changed data arrived. A key is appended again each time its
     * data changes, so duplicates are normal, and updateAreaQueue uses this order to choose which
     * areas to evict.
     */
    private LinkedList<String> areaQueue = new LinkedList<>();

    /**
     * Stays null until some tab holds a gift with animationType 3000. This class assigns it only
     * while it is null, so the first value found is kept for the life of the singleton.
     */
    public Integer fixedGiftValue = null;

    public interface IGiftsCommingInterface<T> {
        void onDataChanged();
    }

    public interface GiftsCommingInterface {
        void onGiftListLoaded(Map<String, List<GiftTabV2>> tabMap, List<GiftGrade> gradeList,
                              double starToExp2Exp);
    }

    /**
     * Null or empty becomes "" and anything else is upper-cased with the default locale, so "us"
     * and "US" share one cache entry.
     */
    public static String normalizeArea(String area) {
        if (TextUtils.isEmpty(area)) {
            area = "";
        }
        return area.toUpperCase();
    }

    /**
     * Starts the request chain with retryCount 0, which allows the first request plus up to three
     * retries.
     */
    public final void fetchAreaGiftList(final String vid, final String area,
                                        final GiftsCommingInterface callback,
                                        final boolean callbackOnNewDataOnly) {

        fetchAreaGiftListWithRetry(0, vid, area, callback, callbackOnNewDataOnly);
    }

    /**
     * @param retryCount 下面方法最多允许递归3次，类似重试3次的效果
     */
    private void fetchAreaGiftListWithRetry(final int retryCount, final String vid,
                                            final String area,
                                            final GiftsCommingInterface callback,
                                            final boolean callbackOnNewDataOnly) {
        // area统一转成大写作为缓存的key
        final String areaKey = normalizeArea(area);

        // 缓存中没有该area的数据时需要请求, 只有把礼物数据请求回来后才会把area放到缓存
        boolean needquery = false;
        // needquery only decides whether cached data is delivered at once, and it is logged. The
        // request below is sent in either case.
        if (areaTabMap == null || !areaTabMap.containsKey(areaKey)
                || areaTabMap.get(areaKey).size() <= 0) {
            needquery = true;
        }

        KewlLiveLogger.log(new StringBuilder()
                .append("GiftsListManagerV2:fetchAreaGiftList uid: ")

                .append(AccountManager.getInstance().getUserId())
                .append(" vid: ").append(vid).append(" area ")
                .append(area).append(" callbackOnNewDataOnly: ")
                .append(callbackOnNewDataOnly).append(" giftMap == null ")
                .append(areaTabMap == null).append(" needquery: ")
                .append(needquery).toString());

        // 直接回调存在的数据
        if (!needquery && callback != null) {
            // On the cached path the callback gets the tabs of every cached area but only this
            // area's grades. It can fire a second time later if the reply brings changed data.
            callback.onGiftListLoaded(areaTabMap, areaGradeMap.get(areaKey), starToExp);
        }

        // The two-argument constructor selects scene 1, so the reply is parsed into tabs and
        // grades.
        QueryAreaGiftListMessageV2 msg = new QueryAreaGiftListMessageV2(vid,
                new AsyncActionCallback() {
                    @Override
                    public void onResult(final int resultCode,
                                            final Object data) {
                        // Handling moves to the main thread, so cache writes, retries and
                        // callbacks all run there.
                        MainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (resultCode == 1) {
                                    QueryAreaGiftListMessageV2.Result result = (QueryAreaGiftListMessageV2.Result) data;
                                    List<GiftTabV2> giftList = result.tabList;
                                    // A successful reply with an empty tab list changes nothing,
                                    // fires no callback and is not retried.
                                    if (giftList != null && !giftList.isEmpty()) {
                                        danmakuGold = result.danmakuGold;
                                        starToExp = result.starToExp;
                                        panelImage = result.panelImage;
                                        hardware = result.hardware;

                                        // The maps are created here, before hasNewData and
                                        // updateAreaQueue read them.
                                        if (areaTabMap == null) {
                                            areaTabMap = new HashMap<>();
                                        }
                                        if (areaGradeMap == null) {
                                            areaGradeMap = new HashMap<>();
                                        }

                                        // The comparison runs before the cache is written. An
                                        // empty grade list makes it false, so nothing is cached
                                        // even when tabs are present.
                                        boolean hasnewData = hasNewData(areaKey, giftList,
                                                result.gradeList);
                                        if (hasnewData) {
                                            areaTabMap.put(areaKey, giftList);
                                            areaGradeMap.put(areaKey, result.gradeList);
                                            //解析固定gift值
                                            for(GiftTabV2 tabV2 : giftList){
                                                if(tabV2 != null && tabV2.gifts != null) {
                                                    // Tabs are scanned in order and the first one that
                                                    // yields a value wins. Later tabs and later replies
                                                    // leave it unchanged.
                                                    if (fixedGiftValue == null) {
                                                        fixedGiftValue = parseFixedGiftValue(tabV2.gifts);
                                                    }
                                                }
                                            }
                                            if (callback != null) {
                                                // Unlike the cached path, the grades passed here
                                                // come from the reply itself.
                                                callback.onGiftListLoaded(areaTabMap,
                                                        result.gradeList, starToExp);
                                            }

                                            // 记录area到队列
                                            updateAreaQueue(area, areaKey);
                                        }

                                        KewlLiveLogger
                                                .log("GiftsListManagerV2:QueryAreaGiftList uid: "
                                                        + AccountManager

                                                        .getInstance().getUserId()
                                                        + " vid: "
                                                        + vid
                                                        + " area "
                                                        + area
                                                        + " hasNewData "
                                                        + hasnewData);
                                    }
                                } else {
                                    KewlLiveLogger
                                            .log("GiftsListManagerV2:QueryAreaGiftList uid: "
                                                    + AccountManager

                                                    .getInstance().getUserId() + " vid: "
                                                    + vid + " area" + area
                                                    + " giftListSize: faild");
                                    // 如果没有成功，将原来的、保留的给移除
                                    if (areaTabMap != null) {
                                        // With the entry gone, the next fetch treats the area as
                                        // uncached and skips the immediate callback.
                                        areaTabMap.remove(areaKey);
                                    }
                                    if (areaGradeMap != null) {
                                        areaGradeMap.remove(areaKey);
                                    }

                                    // retryCount runs from 0 to 3, so a run of failures sends at
                                    // most four requests. Each retry starts on the main thread and
                                    // finds no cached data for this key.
                                    if (retryCount < 3) {
                                        fetchAreaGiftListWithRetry(retryCount + 1, vid, area,
                                                callback, callbackOnNewDataOnly);
                                    }
                                }
                            }
                        });
                    }
                });
        HttpManager.getInstance().send(msg);
    }

    /**
     * Adapts the fetch for listeners that only need a change signal. The loaded data is dropped,
     * and onDataChanged fires on every callback, including the immediate cached one.
     */
    public final void fetchAreaGiftListAndNotify(String area, String vid,
                                                 final IGiftsCommingInterface listener) {
        fetchAreaGiftList(vid, area, new GiftsListManagerV2.GiftsCommingInterface() {
            public void onGiftListLoaded(Map<String, List<GiftTabV2>> tabMap, List<GiftGrade> gradeList,
                                         double starToExp2Exp) {
                if(listener != null) {
                    listener.onDataChanged();
                }
            }
        }, false);
    }

    /**
     * Returns the gold of the first non-null gift whose animationType is 3000, parsed through its
     * string form. It returns null when the list is null or empty, when no gift matches, or when
     * parsing throws, because every exception is swallowed.
     */
    private static Integer parseFixedGiftValue(List<GiftV2> tabList) {
        Integer giftValue = null;
        try {
            if(tabList != null && tabList.size() > 0){
                for(GiftV2 v2 : tabList){
                    if(v2 != null){
                        if(v2.animationType == 3000){
                            giftValue = Integer.parseInt(String.valueOf(v2.gold));
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {

        }

        return giftValue;
    }

    /**
     * Returns true only when both new lists are non-empty and either the area lacks a complete
     * cached entry or the lists differ in size, in null positions, or by equals at some index.
     * Tabs are checked before grades. Example: 3 cached tabs against 4 new ones returns true at
     * the size check, while identical lists return false. A null or empty new list returns false
     * even with no cache.
     */
    boolean hasNewData(String areaKey, List<GiftTabV2> newData, List<GiftGrade> gradeDatas) {
        boolean hasNewData = false;
        if (newData != null && newData.size() > 0 && gradeDatas != null && gradeDatas.size() > 0) {
            if (areaTabMap == null || !areaTabMap.containsKey(areaKey)
                    || areaTabMap.get(areaKey).size() <= 0 || areaGradeMap == null
                    || !areaGradeMap.containsKey(areaKey) || areaGradeMap.get(areaKey).size() <= 0) {
                return true;
            }

            List<GiftTabV2> oldData = areaTabMap.get(areaKey);
            if (oldData.size() != newData.size()) {
                return true;
            }

            for (int i = 0, size = newData.size(); i < size; i++) {
                GiftTabV2 nTab = newData.get(i);
                GiftTabV2 oTab = oldData.get(i);
                if ((nTab == null && oTab != null) || (nTab != null && oTab == null)) {
                    return true;
                }

                if (nTab != null && !nTab.equals(oTab)) {
                    return true;
                }
            }

            List<GiftGrade> gradeDataList = areaGradeMap.get(areaKey);
            if (gradeDataList.size() != gradeDatas.size()) {
                return true;
            }
            for (int i = 0, size = gradeDatas.size(); i < size; i++) {
                GiftGrade nTab = gradeDatas.get(i);
                GiftGrade oTab = gradeDataList.get(i);
                if ((nTab == null && oTab != null) || (nTab != null && oTab == null)) {
                    return true;
                }

                if (nTab != null && !nTab.equals(oTab)) {
                    return true;
                }
            }

        }
        return hasNewData;
    }

    /**
     * 增加了某area到队列中
     */
    private void updateAreaQueue(String area, String areaKey) {
        areaQueue.add(areaKey);

        // Trimming starts once the queue holds 100 keys. num is the size minus 50, so with 100
        // entries the 50 oldest are polled and 50 remain.
        if (areaQueue.size() >= 100) {
            // 队列达到100个时，移除较早的area，只保留最近的50个
            int num = Math.max(areaQueue.size() - 50, 0);
            String areaNormalizeKey = normalizeArea(area);
            boolean needAddFirst = false;
            String tempKey;

            for (int i = 0; i < num; i++) {
                tempKey = areaQueue.poll();
                // The empty area normalizes to "", so its copies are consumed without evicting its
                // cache entry.
                if (TextUtils.isEmpty(tempKey)) {
                    continue;
                }

                // 需要对原来的normalizeKey进行保留
                if (tempKey.equals(areaNormalizeKey)) {
                    // The key just loaded is never evicted. Its old copies are consumed, and one
                    // copy is put back after the loop.
                    needAddFirst = true;
                    continue;
                }

                // Keeps the map entry while a newer copy of the same key is still in the queue.
                if (areaQueue.contains(tempKey)) {
                    continue;
                }
                areaTabMap.remove(tempKey);
                areaGradeMap.remove(tempKey);
            }

            if (needAddFirst) {
                // The re-added copy sits at the head, so it is polled first in the next trim.
                areaQueue.addFirst(areaNormalizeKey);
            }
        }
    }
}
