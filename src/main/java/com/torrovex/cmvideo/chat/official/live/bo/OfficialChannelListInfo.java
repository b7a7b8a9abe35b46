/*
 * Groups one channel's programme entries with the server time, which the adapter uses to decide
 * which entries have ended or are live; OfficialChannelListMessage fills it.
 */
package com.torrovex.cmvideo.chat.official.live.bo;

import java.util.ArrayList;

public class OfficialChannelListInfo {
    public String channelId; // 频道id
    public int follow; // 频道是否关注
    public long systemTime; // 系统时间
    public int currentIndex; // 最后一个已结束节目的下标
    public ArrayList<OfficialChannelInfo> channels;
}
