/*
 * Keeps the ordered list of recorded MediaSection segments for one session, with append and
 * undo-last. It sums per-section durations in nanoseconds and collects the non-empty video and
 * audio file paths of the sections. It also holds a list of screenshot paths and the chosen
 * recording speed for other code to read. saveToPref is empty, so none of this is persisted.
 */
package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralviria.recordlib.service.model.base.MediaSection;
import com.ralviria.recordlib.service.model.base.SectionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * for video  rec 当前的录制流程
 */
public class MediaRecHelper extends BaseMediaHelper{
    private static final String TAG = MediaRecHelper.class.getName();

    /**
     * Insertion order is recording order; the last element is the newest segment, which
     * removeMediaSection and getLastSection act on.
     */
    private ArrayList<MediaSection> mMediaSections;
    private ArrayList<String> mCutScreenShotList;

    private SectionConfig.RecRate recRate;//  录制速度



    public MediaRecHelper(Context context) {
        this.mContext = context;
        mMediaSections = new ArrayList<MediaSection>();
        mCutScreenShotList = new ArrayList<String>();
    }

    public int getSectionSize(){
        return mMediaSections.size();
    }
    /**
     * Returns the live list, so changes the caller makes alter this helper's sections.
     */
    public ArrayList<MediaSection> getMediaSections() {
        return mMediaSections;
    }

    public boolean addMediaSection(MediaSection mediaSection){
        return mMediaSections.add(mediaSection);
    }
    /**
     * Drops the newest segment; does nothing when there are none.
     */
    public void removeMediaSection(){
        if(mMediaSections.size() > 0){
            mMediaSections.remove(mMediaSections.size() - 1);
        }
    }
    public MediaSection getLastSection(){

        if(mMediaSections.size() == 0){
            return null;
        }
        MediaSection mediaSection = mMediaSections.get(mMediaSections.size() - 1);
        return mediaSection;
    }


    /**
     *  touch record duration
     * @return
     */
    public long getTouchDurationNanoSec(){
        // Sums each section's own duration and gives 0 when no section exists; this total can
        // differ from the video and audio sums below.
        long length = 0;
        if (mMediaSections.size() == 0) {
            return length;
        }
        for (int i=0; i<mMediaSections.size(); i++) {
            length += mMediaSections.get(i).getDurationNanoSec();
        }
        return length;
    }

    /**
     *  video durations
     * @return
     */
    public long getVideoDurationNanoSec(){
        long length = 0;
        if (mMediaSections.size() == 0) {
            return length;
        }
        for (int i=0; i<mMediaSections.size(); i++){
            long nanoSec = mMediaSections.get(i).getVideoNanoSec();
            length += nanoSec;
        }
        return length;
    }
    public long getAudioDurationNanoSec(){
        long length = 0;
        if (mMediaSections.size() == 0){
            return 0;
        }
        for (int i=0; i<mMediaSections.size(); i++){
            long nanoSec = mMediaSections.get(i).getAudioNanoSec();
            length += nanoSec;
        }
        return length;
    }

    /**
     * Sections whose path is null or empty are skipped, so the result can be shorter than the
     * section list. With three sections and an empty second path, two paths come back and indexes
     * no longer line up.
     */
    public List<String> getVideoSlicePath() {
        List<String> paths = new ArrayList<String>();
        for (int i=0; i<mMediaSections.size(); i++){
            String path = mMediaSections.get(i).getMp4Path();
            if (!TextUtils.isEmpty(path)){
                paths.add(path);
            }
        }
        return paths;
    }

    public List<String> getAudioSlicePath() {
        List<String> paths = new ArrayList<String>();
        for (int i=0; i<mMediaSections.size(); i++){
            String path = mMediaSections.get(i).getAudioPath();
            if (!TextUtils.isEmpty(path)){
                paths.add(path);
            }
        }
        return paths;
    }

    public ArrayList<String> getCutScreenShotList(){
        return mCutScreenShotList;
    }

    /**
     * Stores the caller's list itself, so later changes to it show through getCutScreenShotList.
     */
    public void setCutScreenShotList(ArrayList<String> list){
        this.mCutScreenShotList = list;
    }

    public SectionConfig.RecRate getVideoSpeed() {
        return recRate;
    }

    public void setVideoSpeed(SectionConfig.RecRate recRate) {
        this.recRate = recRate;
    }

    @Override
    public void saveToPref() {

    }
}
