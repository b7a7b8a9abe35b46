/*
 * Keeps one process-wide, file-backed list of recorded MP4 entries in a directory under the app's
 * files dir. The constructor reads the serialized list once, resets every loaded entry to failed
 * with a zero start time, and writes it back. After that, each change to the list rewrites the
 * whole file through save(). A recording starts as the current entry from newMp4Bean and joins the
 * list through saveCurrentMp4. It is later updated by updateMp4State, or removed together with its
 * file by setUploaded or resetCurrentMP4. Entries are matched by path plus name, ignoring case.
 */
package com.ralviria.recordlib.service.model.mp4;

import android.text.TextUtils;

import com.cm.common.io.FileUtils;
import com.cm.common.run.IOThreadHandler;
import com.cm.common.runtime.ApplicationDelegate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <p/>
 * A cache model used for saving the recorded result caches.
 */
public final class Mp4CacheModel {
    private static final String CACHED_FILE = "cache_list";

    private List<Mp4Bean> mListBean;
    private String mCacheDirPath;

    private static final class SingletonHolder {
        private static final Mp4CacheModel instance = new Mp4CacheModel();
    }

    public static Mp4CacheModel getInstance() {
        return SingletonHolder.instance;
    }

    private Mp4CacheModel() {
        //load cached list
        Object listCached = FileUtils.readObject(new File(getMp4CacheDir(), CACHED_FILE));
        if (null != listCached) {
            mListBean = (ArrayList) listCached;
        }

        if (null == mListBean) {
            mListBean = new ArrayList<Mp4Bean>();
        } else {

            // Entries read from disk lose whatever state they were saved with, so after a restart
            // each one shows as a failed upload.
            for (Mp4Bean mp4 : mListBean) {
                mp4.state = ShortVidUploadState.STATE_UPLOAD_FAIL;
                mp4.uploadBegTime=0;
            }

            if (!mListBean.isEmpty()) {
                save();
            }
        }
    }

    /**
     * Builds the path once and caches it. The path ends with a separator, so path.concat(name)
     * elsewhere gives the full file path. A plain file sitting at that path is deleted and
     * replaced by a directory.
     */
    private String getMp4CacheDir() {
        if (TextUtils.isEmpty(mCacheDirPath)) {
            mCacheDirPath = ApplicationDelegate.getContext().getFilesDir().getAbsolutePath()
                    + File.separatorChar + "mp4_" + File.separatorChar;
            File cacheFile = new File(mCacheDirPath);
            if (!cacheFile.exists()) {
                cacheFile.mkdirs();
            } else if (!cacheFile.isDirectory()) {
                cacheFile.delete();
                cacheFile.mkdirs();
            }
        }
        return mCacheDirPath;
    }

    private void save() {
        // Writes the whole list every time; there is no incremental update.
        FileUtils.writeObject((ArrayList) mListBean, new File(getMp4CacheDir(), CACHED_FILE));
    }

   private Mp4Bean mCurrentMp4;

    public final Mp4Bean newMp4Bean(String tagName) {
        Mp4Bean bean = new Mp4Bean();
        bean.name = System.currentTimeMillis() + ".mp4";
        bean.path = getMp4CacheDir();
        // The 3 and 4 match the mUploadWidth and mUploadHeight defaults in ShortVidUploadState.
        bean.width = 3;
        bean.height = 4;
        bean.tagName = tagName;
        // The new bean becomes current but is not yet in the cached list; saveCurrentMp4 must be
        // called to persist it.
        setCurrentMp4(bean);
        return bean;
    }

    public final Mp4Bean currentMp4() {
        return mCurrentMp4;
    }

    public final void setCurrentMp4(Mp4Bean mp4) {
        mCurrentMp4 = mp4;
    }

    public final void saveCurrentMp4() {
         // Mp4Bean does not override equals, so contains compares references and the same object
         // is added at most once.
         if (null!=mCurrentMp4 && !mListBean.contains(mCurrentMp4)) {
             mListBean.add(mCurrentMp4);
             save();
         }
    }

    public final List<Mp4Bean> getCachedVideos() {
        // Returns a shallow copy: callers may change the returned list freely, but the beans
        // inside are the cached objects themselves.
        return (List<Mp4Bean>) ((ArrayList) mListBean).clone();
    }

    public final void setUploaded(String mp4Path) {
        if (TextUtils.isEmpty(mp4Path)) {
            return;
        }
        if (remove(mp4Path)) {
            save();
        }
    }

    /**
     * Deletes the matching file from disk and removes only the first matching entry, returning
     * true when it finds one. It does not call save(), so the caller must persist the change.
     * Removing inside the loop is fine because the method returns right away.
     */
    public final boolean remove(String mp4Path) {
        if (TextUtils.isEmpty(mp4Path)) {
            return false;
        }
        for (Mp4Bean mp4 : mListBean) {
            String mp4Path2 = mp4.path.concat(mp4.name);
            if (mp4Path.equalsIgnoreCase(mp4Path2)) {
                File temp = new File(mp4Path2);
                if (temp.exists()) {
                    temp.delete();
                }
                return mListBean.remove(mp4);
            }
        }

        return false;
    }

    /**
     * Changes only the first entry whose path matches, and saves only when one matches; the
     * uploadSuccessTime argument is stored in uploadBegTime.
     */
    public final void updateMp4State(String mp4Path, int state, long uploadSuccessTime) {
        if (TextUtils.isEmpty(mp4Path)) {
            return;
        }
        for (Mp4Bean mp4 : mListBean) {
            final String mp4Path2 = mp4.path.concat(mp4.name);
            if (mp4Path2.equalsIgnoreCase(mp4Path)) {
                mp4.state = state;
                mp4.uploadBegTime= uploadSuccessTime;
                save();
                break;
            }
        }
    }

    public final void resetCurrentMP4() {
        if (null==mCurrentMp4) {
            return;
        }

        try {
            // remove also deletes the recorded file from disk.
            final String path = mCurrentMp4.path.concat(mCurrentMp4.name);
            if (!TextUtils.isEmpty(path)) {
                remove(path);

                IOThreadHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
        } finally {
            // Runs even if the removal throws, so the current entry is always cleared and the list
            // is saved.
            mCurrentMp4 = null;
            save();
        }
    }
}
