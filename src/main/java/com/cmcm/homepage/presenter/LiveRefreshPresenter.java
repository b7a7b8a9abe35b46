/*
 * Builds lists of live-room ids from the cards that HomePageDataMgr caches under LIVE_ROOM for
 * background polling. loadRoomIds starts from the last clicked room and gathers up to five ids
 * from the cards after it, in the list named by the listener's data key. getLiveRoomIds gathers
 * the ids at a range of positions in a given list.
 */
package com.cmcm.homepage.presenter;

import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.presenter.bo.CardDataBO;
import com.cmcm.user.VideoListDownloadWrapper;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台轮询直播管理类
 */
public class LiveRefreshPresenter {

    /**
     * 记录最后一次点击的item id
     */
    private String lastItemId;

    public ILiveListener listener;

    /**
     * 构造方法
     */
    public LiveRefreshPresenter(ILiveListener listener) {
        this.listener = listener;
    }

    /**
     * 向listener获取一次需要查询的ids
     *
     * @param lastItemId 最后一次点击的rid
     */
    public final String loadRoomIds(String lastItemId) {
        // With no listener or an empty id, the argument comes back unchanged and the stored
        // lastItemId is left as it was.
        if (listener != null) {
            if (!TextUtils.isEmpty(lastItemId)) {
                this.lastItemId = lastItemId;
            } else {
                return lastItemId;
            }
        } else {
            return lastItemId;
        }
        String dataKey = listener.getDataKey();
        ArrayList<CardDataBO> cardArrayList = HomePageDataMgr.getInstance().getCards(HomePageDataMgr.DataType.LIVE_ROOM, dataKey);
        if (cardArrayList != null && !cardArrayList.isEmpty()) {
            List<String> ids = new ArrayList<String>();
            // The clicked id goes first, so at most four more can follow.
            ids.add(lastItemId);
            //最多取5个id
            //先获得点击项的位置
            int position = HomePageDataMgr.getInstance().indexOfVideoId(HomePageDataMgr.DataType.LIVE_ROOM, dataKey, lastItemId);
            // If the clicked id is not found in the list, the result is that id alone.
            if (position >= 0 && position < cardArrayList.size()) {
                // Scans forward from the clicked card and takes the first video's vid from each
                // card whose index is 1. Example: clicked a at position 2, with cards 2 to 6
                // carrying a, b, c, d, e, gives "a,b,c,d,e". The repeat of a is skipped, and the
                // loop stops at five ids.
                while (position < cardArrayList.size() && ids.size() < 5) {
                    CardDataBO card = cardArrayList.get(position);
                    if (card != null && card.index == 1) {
                        if (card.videos != null && card.videos.size() > 0) {
                            VideoDataInfo info = card.videos.get(0);
                            if (info != null) {
                                if (!TextUtils.isEmpty(info.vid) && !ids.contains(info.vid)) {
                                    ids.add(info.vid);
                                }
                            }
                        }
                    }
                    position++;
                }

                if (ids.isEmpty()) {
                    return "";
                }
                lastItemId = TextUtils.join(",", ids);
            }
            return lastItemId;
        }
        // Missing or empty cards give an empty string, even though the clicked id was stored.
        return "";
    }

    /**
     * 从正常请求数据中获取一批rid
     *
     * @param tag         直播类型
     * @param numberFrom  起始计数
     * @param numberTo    结束计数
     */
    public static List<String> getLiveRoomIds(String tag, int numberFrom, int numberTo) {
        List<String> ids = new ArrayList<>();
        // Both bounds are inclusive; a negative bound or a reversed range returns an empty list.
        if (numberFrom < 0 || numberTo < 0 || numberTo < numberFrom) {
            return ids;
        }
        ArrayList<CardDataBO> cardArrayList = HomePageDataMgr.getInstance()
                .getCards(HomePageDataMgr.DataType.LIVE_ROOM, tag);
        if (cardArrayList != null && !cardArrayList.isEmpty()) {
            int position = numberFrom;
            while (position <= numberTo) {
                // Positions past the end are skipped, so 0 to 9 over three cards reads positions 0
                // to 2 only; cards without a vid are left out.
                if (position < cardArrayList.size()) {
                    VideoDataInfo info = HomePageDataMgr.getInstance().
                            getVideoInfo(HomePageDataMgr.DataType.LIVE_ROOM, tag, position);
                    if (info != null) {
                        if (!TextUtils.isEmpty(info.vid)) {
                            ids.add(info.vid);
                        }
                    }
                }
                position++;
            }
        }
        return ids;
    }

    /**
     * listener 接口，需要回传类型tag
     */
    public interface ILiveListener {

        //获取列表tag
        String getDataKey();

        VideoListDownloadWrapper getDownloadWrapper();
    }

}
