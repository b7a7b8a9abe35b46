/*
 * Holds the editing state for one media edit session: the preview rectangle, cover animation
 * paths, volume and pitch settings, screenshot and decoration bitmap lists, cut and seek times,
 * and a list of sound-effect sections. The constructor loads both volumes from PrefUtil, and their
 * setters write them back, while the other values live only in memory. Changes to the sound-effect
 * list happen under mSoundLock, and each added or removed section is reported to the registered
 * OnSoundEffectsChangedCallback listeners, which are kept in a set guarded by a read/write lock.
 */
package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.graphics.Rect;

import com.ralviria.recordlib.service.model.base.SoundEffectSec;
import com.ralviria.recordlib.service.model.base.WrapBitmap;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class MediaEditHelper extends BaseMediaHelper {

    /**
     * Receives each single add or removal together with the live section list after the change,
     * and is called while mSoundLock is held.
     */
    public interface OnSoundEffectsChangedCallback {
        void onSoundEffectChanged(boolean isAdd,
                                  SoundEffectSec addOrRemoveSoundEffectSec,
                                  ArrayList<SoundEffectSec> originSoundEffectSecs);
    }

    private int mPreVideoHeight;
    private int mPreVideoWidth;
    private Rect preVideoRect;
    private ArrayList<String> mCoverAnimationPaths = new ArrayList<>();
    /**
     * These defaults apply only until the constructor replaces both volumes with stored preference
     * values; semiTones is not persisted.
     */
    private float originalVolume = 1;
    private float bgmVolume = 0.5f;
    private float semiTones = 0;
    private ArrayList<SoundEffectSec> mSoundEffectSecs = new ArrayList<>();
    /**
     * Guards mSoundEffectSecs; Java monitors are reentrant, so addGlobalBgm can call the other
     * locked methods while holding it.
     */
    private final Object mSoundLock = new Object();
    private boolean mNeedCreateCover;
    private float mCutTime;
    private int mSeekTime;

    public MediaEditHelper(Context context) {
        mContext = context;
        bgmVolume = PrefUtil.getBgmlVolume(context);
        originalVolume = PrefUtil.getOriginalVolume(context);
    }

    private ArrayList<String> mSoundScreenShotList = new ArrayList<>();//截屏文件路径list集合
    private ArrayList<WrapBitmap> mChartletBitmap = new ArrayList<>();//装饰贴图片

    private HashSet<OnSoundEffectsChangedCallback> mSoundEffectChangedCallbacks = new HashSet<>();

    private ReentrantReadWriteLock mEffectChangedCallbacksLock = new ReentrantReadWriteLock();

    /**
     * Size is derived from the edges; for example, left 0, top 100, right 720, bottom 1380 gives
     * width 720 and height 1280, and the same Rect object is kept.
     */
    public void setPreVideoRect(Rect rect) {
        mPreVideoHeight = rect.bottom - rect.top;
        mPreVideoWidth = rect.right - rect.left;
        preVideoRect = rect;
    }

    public Rect getPreVideoRect() {
        return preVideoRect;
    }

    public int getPreVideoHeight() {
        return mPreVideoHeight;
    }

    public ArrayList<String> getCoverAnimationPaths() {
        return mCoverAnimationPaths;
    }

    public void setCoverAnimationPaths(ArrayList<String> mCoverAnimationPaths) {
        this.mCoverAnimationPaths = mCoverAnimationPaths;
    }

    public int getPreVideoWidth() {
        return mPreVideoWidth;
    }

    @Override
    public void saveToPref() {
    }

    public float getOriginalVolume() {
        return originalVolume;
    }

    public void setOriginalVolume(float originalVolume) {
        this.originalVolume = originalVolume;
        PrefUtil.setOriginalVolume(mContext, originalVolume);
    }

    public float getBgmVolume() {
        return bgmVolume;
    }

    public void setBgmVolume(float bgmVolume) {
        this.bgmVolume = bgmVolume;
        PrefUtil.setBgmlVolume(mContext, bgmVolume);
    }

    public float getSemiTones() {
        return semiTones;
    }

    public void setSemiTones(float semiTones) {
        this.semiTones = semiTones;
    }

    public ArrayList<String> getSoundScreenShotList() {
        return mSoundScreenShotList;
    }

    public void setSoundScreenShotList(ArrayList<String> soundScreenShotList) {
        this.mSoundScreenShotList = soundScreenShotList;
    }

    public ArrayList<SoundEffectSec> getSoundEffectSecs() {
        // The lock covers only the read of the field, so callers get the live list and iterate it
        // without mSoundLock.
        synchronized (this.mSoundLock) {
            return mSoundEffectSecs;
        }
    }


    public void setChartletBitmap(ArrayList<WrapBitmap> chartletBitmap) {
        this.mChartletBitmap = chartletBitmap;
    }

    public void setChartetBitmap(WrapBitmap chartletBitmap) {
        this.mChartletBitmap.add(chartletBitmap);
    }

    public ArrayList<WrapBitmap> getChartletBitmap() {
        return mChartletBitmap;
    }

    /**
     * Null sections are ignored and produce no notification; the check runs inside the lock.
     */
    public void addSoundEffectSec(SoundEffectSec sec) {
        synchronized (this.mSoundLock) {
            if (sec == null) {
                return;
            }
            this.mSoundEffectSecs.add(sec);
            notifySoundEffectChanged(true, sec, mSoundEffectSecs);
        }
    }

    /**
     * Removes the last non-global-bgm section in list order, which is the most recently added, and
     * notifies once. Returns false if only global bgm sections or nulls remain.
     */
    public boolean removeLastSoundEffectSec(){
        synchronized (mSoundLock){
            if (mSoundEffectSecs.size() == 0){
                return false;
            }

            // Starts the iterator past the last element, so previous() walks from the end toward
            // the front.
            ListIterator<SoundEffectSec> iterator = mSoundEffectSecs.listIterator(mSoundEffectSecs.size());

            while (iterator.hasPrevious()) {
                SoundEffectSec sec = iterator.previous();

                if (sec != null && !sec.isGlobalBgm) {
                    iterator.remove();
                    notifySoundEffectChanged(false,sec,mSoundEffectSecs);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Holding mSoundLock across both calls makes the remove-then-add one step for other locked
     * callers, and listeners see one removal per old global BGM followed by one add.
     */
    public void addGlobalBgm(SoundEffectSec sec){
        synchronized (mSoundLock){
            removeGlobalBgm();
            addSoundEffectSec(sec);
        }
    }

    public void removeGlobalBgm(){
        synchronized (mSoundLock){
            Iterator<SoundEffectSec> iterator = mSoundEffectSecs.iterator();
            // Removes every global BGM section, not just the first, and sends a separate
            // notification for each.
            while (iterator.hasNext()) {
                SoundEffectSec sec = iterator.next();

                if (sec != null && sec.isGlobalBgm) {
                    iterator.remove();
                    notifySoundEffectChanged(false,sec,mSoundEffectSecs);
                }
            }
        }
    }

    public void addOnSoundEffectsChangedCallback(OnSoundEffectsChangedCallback callback) {
        // Null is ignored, and because callbacks are kept in a HashSet, registering the same one
        // twice keeps a single entry.
        if (callback != null) {
            mEffectChangedCallbacksLock.writeLock().lock();
            mSoundEffectChangedCallbacks.add(callback);
            mEffectChangedCallbacksLock.writeLock().unlock();
        }
    }

    public void removeOnSoundEffectsChangedCallback(OnSoundEffectsChangedCallback callback) {
        if (callback != null) {
            mEffectChangedCallbacksLock.writeLock().lock();
            mSoundEffectChangedCallbacks.remove(callback);
            mEffectChangedCallbacksLock.writeLock().unlock();
        }
    }

    public void removeAllOnSoundEffectsChangedCallbacks() {
        mEffectChangedCallbacksLock.writeLock().lock();
        mSoundEffectChangedCallbacks.clear();
        mEffectChangedCallbacksLock.writeLock().unlock();
    }

    private void notifySoundEffectChanged(boolean isAdd,
                                          SoundEffectSec addOrRemoveSoundEffectSec,
                                          ArrayList<SoundEffectSec> originSoundEffectSecs) {
        // The read lock lets notifications run alongside each other but blocks registration
        // changes; a callback must not add or remove callbacks on the same thread, because a held
        // read lock cannot be upgraded to the write lock. Call order follows HashSet iteration and
        // is not defined.
        mEffectChangedCallbacksLock.readLock().lock();
        Iterator<OnSoundEffectsChangedCallback> iterator = mSoundEffectChangedCallbacks.iterator();
        OnSoundEffectsChangedCallback callback;
        while (iterator.hasNext()) {
            callback = iterator.next();
            if (callback != null) {
                callback.onSoundEffectChanged(isAdd,addOrRemoveSoundEffectSec,originSoundEffectSecs);
            }
        }
        mEffectChangedCallbacksLock.readLock().unlock();
    }

    public boolean isNeedCreateCover() {
        return mNeedCreateCover;
    }

    public void setNeedCreateCover(boolean needCreateCover) {
        this.mNeedCreateCover = needCreateCover;
    }

    public float getCutTime() {
        return mCutTime;
    }

    public void setCutTime(float cutTime) {
        this.mCutTime = cutTime;
    }
    public int getSeekTime() {
        return mSeekTime;
    }

    public void setSeekTime(int seekTime) {
        this.mSeekTime = seekTime;
    }
}
