/*
 * Holds playback statistics for one remote participant's stream: identifiers, frame timestamps and
 * counts, gear and packet-loss bucket counters, and audio and video bitrate totals, averages and
 * ranges. Nearly every field is a plain setter and getter pair filled in from outside. Only
 * getFirstFrameTime and getAverageFps compute anything. setStartTS and setFirstFreamTS keep the
 * first non-zero value they receive, so later calls cannot move either anchor. The two derived
 * values depend on those anchors, plus endFreamTS and the frame count.
 */
package com.ralviria.recordlib.service.model.processor;

public class VcallReportDataForOther {
    private String beamUserID;
    private String streamID;

    /**
     * startTS, endFreamTS and firstFreamTS are subtracted from one another, so they must share one
     * clock and unit. The multiply by 1000 in getAverageFps gives frames per second only when they
     * are in milliseconds.
     */
    private long startTS;
    private long endFreamTS;
    private long firstFreamTS;

    private int statisticsNum;

    /**
     * Numerator of getAverageFps. A value of zero or below makes that method return 0.
     */
    private long getFreamTotalNum;
    private long  duration;

    /**
     * Five independent counters. The setters store them and the getters return them unchanged, and
     * nothing in this class relates them to each other.
     */
    private int gear5IntervalCount;
    private int gear4IntervalCount;
    private int gear3IntervalCount;
    private int gear2IntervalCount;
    private int gear1IntervalCount;

    private long streamFrameTime;

    private int gear1FpsCount;
    private int gear2FpsCount;
    private int gear3FpsCount;
    private int gear4FpsCount;
    private int gear5FpsCount;

    /**
     * Four packet-loss buckets, stored as given with no range checks.
     */
    private int pullPktLostRate0;
    private int pullPktLostRate1;
    private int pullPktLostRate2;
    private int pullPktLostRate3;

    /**
     * Running totals kept beside totalNum. The class does not derive the Avg, Min or Max fields
     * from them, because those fields are set directly.
     */
    private double pullVideobitrateTotal;
    private double pullAudiobitrateTotal;

    private int totalNum;

    private double pullVideoBitrateAvg;
    private double pullVideoBitrateMin;
    private double pullVideoBitrateMax;
    private double pullAudioBitrateAvg;
    private double pullAudioBitrateMin;
    private double pullAudioBitrateMax;

    /**
     * Defaults to false until setDrawGameStart is called.
     */
    private boolean isDrawGameStart = false;

    public boolean isDrawGameStart() {
        return isDrawGameStart;
    }

    public void setDrawGameStart(boolean drawGameStart) {
        isDrawGameStart = drawGameStart;
    }

    public long getStartTS() {
        return startTS;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(int totalNum) {
        this.totalNum = totalNum;
    }

    public int getStatisticsNum() {
        return statisticsNum;
    }

    public void setStatisticsNum(int statisticsNum) {
        this.statisticsNum = statisticsNum;
    }



    public double getPullVideobitrateTotal() {
        return pullVideobitrateTotal;
    }

    public void setPullVideobitrateTotal(double pullVideobitrateTotal) {
        this.pullVideobitrateTotal = pullVideobitrateTotal;
    }

    public double getPullAudiobitrateTotal() {
        return pullAudiobitrateTotal;
    }

    public void setPullAudiobitrateTotal(double pullAudiobitrateTotal) {
        this.pullAudiobitrateTotal = pullAudiobitrateTotal;
    }

    public long getEndFreamTS() {
        return endFreamTS;
    }

    public void setEndFreamTS(long endFreamTS) {
        this.endFreamTS = endFreamTS;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getGetFreamTotalNum() {
        return getFreamTotalNum;
    }

    public void setGetFreamTotalNum(long getFreamTotalNum) {
        this.getFreamTotalNum = getFreamTotalNum;
    }

    public String getBeamUserID() {
        return beamUserID;
    }

    public void setBeamUserID(String beamUserID) {
        this.beamUserID = beamUserID;
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public long getFirstFreamTS() {
        return firstFreamTS;
    }

    /**
     * Passing 0 leaves the field at 0, so the next call with a real timestamp still sets it.
     */
    public void setFirstFreamTS(long firstFreamTS) {
        // only the first timestamp is kept
        if(this.firstFreamTS == 0) {
            this.firstFreamTS = firstFreamTS;
        }

    }

    public long getAverageFps(){
        // Frame count check comes first, so an empty run reports 0 without looking at the
        // timestamps.
        if(getFreamTotalNum <=0) {
            return 0l;
        }
        // A zero timestamp means that end is unknown. A span that is not positive would divide by
        // zero or give a negative rate, so each of these cases returns 0. The division is on longs
        // and truncates, so 299 frames over 10000 ms gives 29, not 29.9.
        if(endFreamTS == 0 || firstFreamTS == 0 || (endFreamTS - firstFreamTS) <= 0 ) {
            return 0l;
        }

        // Frames scaled to per second before the integer division; for example 300 frames over
        // 10000 ms gives 300 * 1000 / 10000 = 30.
        return getFreamTotalNum * 1000 / (endFreamTS - firstFreamTS);
    }

    public int getGear5IntervalCount() {
        return gear5IntervalCount;
    }

    public void setGear5IntervalCount(int gear5IntervalCount) {
        this.gear5IntervalCount = gear5IntervalCount;
    }

    public int getGear4IntervalCount() {
        return gear4IntervalCount;
    }

    public void setGear4IntervalCount(int gear4IntervalCount) {
        this.gear4IntervalCount = gear4IntervalCount;
    }

    /**
     * Subtracts the kept start from the kept first frame: a start of 1000 and a first frame of
     * 1800 give 800. If setStartTS was never called, the result is firstFreamTS itself. If no
     * frame was recorded, the result is zero or negative, for example 0 − 1000 = −1000.
     */
    public long getFirstFrameTime() {
        return firstFreamTS - startTS;
    }

    /**
     * Follows the same rule as setFirstFreamTS. Only the first non-zero value is kept, and passing
     * 0 leaves the field unset.
     */
    public void setStartTS(long startTS) {
        // only the first start time is kept
        if (this.startTS == 0) {
            this.startTS = startTS;
        }
    }

    public int getGear3IntervalCount() {
        return gear3IntervalCount;
    }

    public void setGear3IntervalCount(int gear3IntervalCount) {
        this.gear3IntervalCount = gear3IntervalCount;
    }

    public int getGear2IntervalCount() {
        return gear2IntervalCount;
    }

    public void setGear2IntervalCount(int gear2IntervalCount) {
        this.gear2IntervalCount = gear2IntervalCount;
    }

    public int getGear1IntervalCount() {
        return gear1IntervalCount;
    }

    public void setGear1IntervalCount(int gear1IntervalCount) {
        this.gear1IntervalCount = gear1IntervalCount;
    }

    public long getStreamFrameTime() {
        return streamFrameTime;
    }

    public void setStreamFrameTime(long streamFrameTime) {
        this.streamFrameTime = streamFrameTime;
    }

    public int getGear1FpsCount() {
        return gear1FpsCount;
    }

    public void setGear1FpsCount(int gear1FpsCount) {
        this.gear1FpsCount = gear1FpsCount;
    }

    public int getGear2FpsCount() {
        return gear2FpsCount;
    }

    public void setGear2FpsCount(int gear2FpsCount) {
        this.gear2FpsCount = gear2FpsCount;
    }

    public int getGear3FpsCount() {
        return gear3FpsCount;
    }

    public void setGear3FpsCount(int gear3FpsCount) {
        this.gear3FpsCount = gear3FpsCount;
    }

    public int getGear4FpsCount() {
        return gear4FpsCount;
    }

    public void setGear4FpsCount(int gear4FpsCount) {
        this.gear4FpsCount = gear4FpsCount;
    }

    public int getGear5FpsCount() {
        return gear5FpsCount;
    }

    public void setGear5FpsCount(int gear5FpsCount) {
        this.gear5FpsCount = gear5FpsCount;
    }

    public int getPullPktLostRate0() {
        return pullPktLostRate0;
    }

    public void setPullPktLostRate0(int pullPktLostRate0) {
        this.pullPktLostRate0 = pullPktLostRate0;
    }

    public int getPullPktLostRate1() {
        return pullPktLostRate1;
    }

    public void setPullPktLostRate1(int pullPktLostRate1) {
        this.pullPktLostRate1 = pullPktLostRate1;
    }

    public int getPullPktLostRate2() {
        return pullPktLostRate2;
    }

    public void setPullPktLostRate2(int pullPktLostRate2) {
        this.pullPktLostRate2 = pullPktLostRate2;
    }

    public int getPullPktLostRate3() {
        return pullPktLostRate3;
    }

    public void setPullPktLostRate3(int pullPktLostRate3) {
        this.pullPktLostRate3 = pullPktLostRate3;
    }

    public double getPullVideoBitrateAvg() {
        return pullVideoBitrateAvg;
    }

    public void setPullVideoBitrateAvg(double pullVideoBitrateAvg) {
        this.pullVideoBitrateAvg = pullVideoBitrateAvg;
    }

    public double getPullVideoBitrateMin() {
        return pullVideoBitrateMin;
    }

    public void setPullVideoBitrateMin(double pullVideoBitrateMin) {
        this.pullVideoBitrateMin = pullVideoBitrateMin;
    }

    public double getPullVideoBitrateMax() {
        return pullVideoBitrateMax;
    }

    public void setPullVideoBitrateMax(double pullVideoBitrateMax) {
        this.pullVideoBitrateMax = pullVideoBitrateMax;
    }

    public double getPullAudioBitrateAvg() {
        return pullAudioBitrateAvg;
    }

    public void setPullAudioBitrateAvg(double pullAudioBitrateAvg) {
        this.pullAudioBitrateAvg = pullAudioBitrateAvg;
    }

    public double getPullAudioBitrateMin() {
        return pullAudioBitrateMin;
    }

    public void setPullAudioBitrateMin(double pullAudioBitrateMin) {
        this.pullAudioBitrateMin = pullAudioBitrateMin;
    }

    public double getPullAudioBitrateMax() {
        return pullAudioBitrateMax;
    }

    public void setPullAudioBitrateMax(double pullAudioBitrateMax) {
        this.pullAudioBitrateMax = pullAudioBitrateMax;
    }
}
