package com.ralviria.recordlib.service.model.base;

import java.util.concurrent.atomic.AtomicLong;

/**
 * One recorded section of a short video: its files, its recording config, and the time stamps
 * (local clock and media pts, in ns) and frame counts the audio and video writers fill in.
 */
public class MediaSection {

    private final AtomicLong startTs = new AtomicLong(0);
    private final AtomicLong endTs = new AtomicLong(0);
    private final AtomicLong audioStartTs = new AtomicLong(0);
    private final AtomicLong audioEndTs = new AtomicLong(0);
    private final AtomicLong audioStartPts = new AtomicLong(0);
    private final AtomicLong audioEndPts = new AtomicLong(0);
    private final AtomicLong videoStartTs = new AtomicLong(0);
    private final AtomicLong videoEndTs = new AtomicLong(0);
    private final AtomicLong videoStartPts = new AtomicLong(0);
    private final AtomicLong videoEndPts = new AtomicLong(0);
    private final AtomicLong audioWrittenNum = new AtomicLong(0);
    private final AtomicLong videoWrittenNum = new AtomicLong(0);
    private volatile String mp4Path;
    private volatile String audioPath;
    private volatile SectionConfig recConfig;

    public static class Builder {
        private long startTs;
        private SectionConfig recConfig;

        public Builder setStartTs(long startTs) {
            this.startTs = startTs;
            return this;
        }

        public Builder setRecConfig(SectionConfig recConfig) {
            this.recConfig = recConfig;
            return this;
        }

        public MediaSection build() {
            MediaSection section = new MediaSection();
            section.startTs.set(startTs);
            section.recConfig = recConfig;
            return section;
        }
    }

    public AtomicLong getStartTs() {
        return startTs;
    }

    public AtomicLong getEndTs() {
        return endTs;
    }

    public AtomicLong getAudioStartTs() {
        return audioStartTs;
    }

    public AtomicLong getAudioEndTs() {
        return audioEndTs;
    }

    public AtomicLong getAudioStartPts() {
        return audioStartPts;
    }

    public AtomicLong getAudioEndPts() {
        return audioEndPts;
    }

    public AtomicLong getVideoStartTs() {
        return videoStartTs;
    }

    public AtomicLong getVideoEndTs() {
        return videoEndTs;
    }

    public AtomicLong getVideoStartPts() {
        return videoStartPts;
    }

    public AtomicLong getVideoEndPts() {
        return videoEndPts;
    }

    public AtomicLong getAudioWrittenNum() {
        return audioWrittenNum;
    }

    public AtomicLong getVideoWrittenNum() {
        return videoWrittenNum;
    }

    public String getMp4Path() {
        return mp4Path;
    }

    public void setMp4Path(String mp4Path) {
        this.mp4Path = mp4Path;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public SectionConfig getRecConfig() {
        return recConfig;
    }

    public void setRecConfig(SectionConfig recConfig) {
        this.recConfig = recConfig;
    }

    /**
     * How long the recording ran, by the local clock; 0 until the section has ended.
     */
    public long getDurationNanoSec() {
        long end = endTs.get();
        long start = startTs.get();
        return end > start ? end - start : 0;
    }

    /**
     * The span of the written video, from its first to its last pts.
     */
    public long getVideoNanoSec() {
        long end = videoEndPts.get();
        long start = videoStartPts.get();
        return end > start ? end - start : 0;
    }

    /**
     * The span of the written audio, from its first to its last pts.
     */
    public long getAudioNanoSec() {
        long end = audioEndPts.get();
        long start = audioStartPts.get();
        return end > start ? end - start : 0;
    }
}
