/*
 * Holds the pull-side report for a call room. It covers room and stream identifiers, type and role
 * codes, stage timings, network and error details, and one VcallReportDataForOther per remote
 * participant. The per-participant entries live in a ConcurrentHashMap keyed by an id string.
 * getOtherInfoForKey creates an entry on first lookup, getOtherInfoForStreamID searches the
 * entries by stream id, and removeOtherInfoForKey drops one. The scalar fields are plain setters
 * and getters with no checks.
 */
package com.ralviria.recordlib.service.model.processor;

import android.support.annotation.NonNull;

import com.cm.common.util.StringUtil;

import java.util.concurrent.ConcurrentHashMap;

public class VcallReportPullData {

    private String roomID;

    private int enterType;

    private int roomType;

    private int role;

    private int roomStreamCount; //房间中当前直播流个数

    private int pulledStreamCount; //当前拉流数

    private String streamID;

    private int streamSource;

    private String videoID;

    private long sdkInitTime;

    private long loginRoomTime; //登录房间耗时

    private long playDra;//拉流耗时

    private long firstFrameTime; //进房见流耗时
    private long hostFrameTime;

    private int netType;

    private int errtype;

    private String errmsg;

    private boolean isPlayOK;


    private boolean isDrawStart = false;
    /**
     * Keyed by the anchorId strings passed to getOtherInfoForKey. No method here reassigns the
     * map, so a reference taken from getOtherReportMap stays current.
     */
    private ConcurrentHashMap<String, VcallReportDataForOther> otherReportMap = new ConcurrentHashMap<>();

    public boolean isDrawStart() {
        return isDrawStart;
    }

    public void setDrawStart(boolean drawStart) {
        isDrawStart = drawStart;
    }

    public String getVideoID() {
        return videoID;
    }

    public void setVideoID(String videoID) {
        this.videoID = videoID;
    }

    public boolean isPlayOK() {
        return isPlayOK;
    }

    public void setPlayOK(boolean playOK) {
        isPlayOK = playOK;
    }

    public long getPlayDra() {
        return playDra;
    }

    public void setPlayDra(long playDra) {
        this.playDra = playDra;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public int getEnterType() {
        return enterType;
    }

    public void setEnterType(int enterType) {
        this.enterType = enterType;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getRoomStreamCount() {
        return roomStreamCount;
    }

    public void setRoomStreamCount(int roomStreamCount) {
        this.roomStreamCount = roomStreamCount;
    }

    public int getPulledStreamCount() {
        return pulledStreamCount;
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public int getStreamSource() {
        return streamSource;
    }

    public void setStreamSource(int streamSource) {
        this.streamSource = streamSource;
    }

    public void setPulledStreamCount(int pulledStreamCount) {
        this.pulledStreamCount = pulledStreamCount;
    }

    public long getSdkInitTime() {
        return sdkInitTime;
    }

    public void setSdkInitTime(long sdkInitTime) {
        this.sdkInitTime = sdkInitTime;
    }

    public long getLoginRoomTime() {
        return loginRoomTime;
    }

    public void setLoginRoomTime(long loginRoomTime) {
        this.loginRoomTime = loginRoomTime;
    }

    public long getFirstFrameTime() {
        return firstFrameTime;
    }

    public void setFirstFrameTime(long firstFrameTime) {
        this.firstFrameTime = firstFrameTime;
    }

    public int getNetType() {
        return netType;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public int getErrtype() {
        return errtype;
    }

    public void setErrtype(int errtype) {
        this.errtype = errtype;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrmsg(String errmsg) {
        this.errmsg = errmsg;
    }

    public long getHostFrameTime() {
        return hostFrameTime;
    }

    public void setHostFrameTime(long hostFrameTime) {
        this.hostFrameTime = hostFrameTime;
    }

    /**
     * Returns the map itself rather than a copy. Entries put directly into it bypass the empty-id
     * check in getOtherInfoForKey.
     */
    public ConcurrentHashMap<String, VcallReportDataForOther> getOtherReportMap() {
        return otherReportMap;
    }

    /**
     * Ids that StringUtil.isEmpty rejects get null back, and no entry is created for them.
     */
    public VcallReportDataForOther getOtherInfoForKey(String anchorId) {
        if(StringUtil.isEmpty(anchorId)) {
            return null;
        }
        // Creates an empty entry on the first lookup of an id, so callers can fill it in place.
        // Later lookups with that id return the same object.
        if(null == otherReportMap.get(anchorId)) {
            otherReportMap.put(anchorId, new VcallReportDataForOther());
        }

        return otherReportMap.get(anchorId);
    }

    /**
     * Scans every entry and compares stream ids without regard to case. It returns the first match
     * in the map's iteration order, or null when nothing matches or the map is empty. An entry
     * whose stream id is null never matches, because equalsIgnoreCase returns false for a null
     * argument.
     */
    public VcallReportDataForOther getOtherInfoForStreamID(@NonNull String streamID) {
        if(otherReportMap != null && otherReportMap.size() > 0) {
            for(VcallReportDataForOther temp : otherReportMap.values()) {
                if(temp != null && streamID.equalsIgnoreCase(temp.getStreamID())) {
                    return temp;
                }
            }
        }
        return null;
    }

    /**
     * Empty ids and ids with no entry return without changing the map.
     */
    public void removeOtherInfoForKey(String anchorId) {
        if(StringUtil.isEmpty(anchorId)) {
            return;
        }
        if(!otherReportMap.containsKey(anchorId)) {
            return;
        }
        otherReportMap.remove(anchorId);
    }
}
