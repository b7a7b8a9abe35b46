/*
 * Holds the shared state of one video edit session and builds the on-disk paths that session uses.
 * Per-session values (video, cover, audio, output and background-music paths, size, duration,
 * written count) live in a single Parcelable EditVideoInfo, and the getters and setters read and
 * write through it. Path builders pick a root with getTmpDirPath or getTmpCoverPath, append a
 * subfolder, create it with makeDirs and return a file path; the cleanup methods delete files
 * under those roots. Subclasses supply saveToPref, and mContext must be set before any instance
 * method that resolves storage runs. Static helpers map a crop level to an encoder quality and
 * frame size.
 */
package com.ralviria.recordlib.service.util;

import android.content.Context;
import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.cm.common.download.DownloadUtil;
import com.ralviria.recordlib.service.core.KsyRecordClientConfig;
import com.ralviria.recordlib.service.model.processor.MediaPlayerController;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class BaseMediaHelper {

    private final static String TAG = BaseMediaHelper.class.getName();

    /**
     * Folder and name parts joined onto the storage roots; VIDEO_FILE prefixes generated output
     * names and DIR_PUBLIC is the folder under the shared Movies directory.
     */
    public static final String DIR_CUT = "cut";
    public static final String DIR_EDIT = "edit";
    public static final String VIDEO_FILE = "Calvatra_short_video_";
    public static final String DIR_PUBLIC = "Calvatra";

    public static final String DIR_REVERSE = "video_reverse";
    public static final String DIR_TMP = "video_tmp";
    public static final String DIR_VIDEO_SPICE = "video_spice";
    public static final String DIR_AUDIO_SPICE = "audio_spice";
    public static final String DIR_BGM = "bgm";
    public static final String DIR_COVER = "covers";
    public static final String DIR_REC = "rec";

    /**
     * DIR_COVER_TMP is the folder name that getTmpCoverPath resolves to or appends.
     */
    public static final String NAME_BGM_TMP_SUFFIX = "_bgm_tmp";
    public static final String NAME_VOICE_TMP_SUFFIX = "_voice_tmp";
    public static final String DIR_COVER_TMP = "cover_tmp";

    public static final String DIR_SOUND_EFFECT = "sound_effect";
    public static final String DIR_GAME_REC = "game_rec";

    public static final String DIR_COVER_ANIMATION = "cover_animation";
    public static final String DIR_SCREENSHOTS = "screenshots";
    public static final String DIR_WATERMARK = "watermark";

    /**
     * Source of the app storage directories for getTmpDirPath, genScreenShotsDir and genCoverPath;
     * it is not assigned in this class, so a subclass must set it before those run.
     */
    protected Context mContext;

    //相关参数
    protected EditVideoInfo mEditVideoInfo = new EditVideoInfo();

    /**
     * Created with each helper and replaceable through its setter.
     */
    private MediaPlayerController mediaPlayerController = new MediaPlayerController();

    /**
     * Each accessor from here down reads or writes a field of mEditVideoInfo, so values follow
     * whichever instance setEditVideoInfo last installed.
     */
    public String getBgmLocalPath() {
        return mEditVideoInfo.mBgmLocalPath;
    }

    public void setBgmLocalPath(String bgmLocalPath) {
        mEditVideoInfo.mBgmLocalPath = bgmLocalPath;
    }

    public MediaPlayerController getMediaPlayerController() {
        return mediaPlayerController;
    }

    public void setMediaPlayerController(MediaPlayerController mediaPlayerController) {
        this.mediaPlayerController = mediaPlayerController;
    }

    public EditVideoInfo getEditVideoInfo() {
        return mEditVideoInfo;
    }

    /**
     * Stores the caller's object by reference, so later setters here change that object too;
     * passing null makes every delegating accessor throw NullPointerException.
     */
    public void setEditVideoInfo(EditVideoInfo videoInfo) {
        mEditVideoInfo = videoInfo;
    }

    public String getVideoPath() {
        return mEditVideoInfo.mVideoPath;
    }

    public void setVideoPath(String videoPath) {
        mEditVideoInfo.mVideoPath = videoPath;
    }

    public String getCoverPath() {
        return mEditVideoInfo.mCoverPath;
    }

    public void setCoverPath(String coverPath) {
        mEditVideoInfo.mCoverPath = coverPath;
    }

    public String getAudioPath() {
        return mEditVideoInfo.mAudioPath;
    }

    public void setAudioPath(String audioPath) {
        mEditVideoInfo.mAudioPath = audioPath;
    }

    public String getOriginalAudioPath() {
        return mEditVideoInfo.mOriginalAudioPath;
    }

    public void setOriginalAudioPath(String originalAudioPath) {
        mEditVideoInfo.mOriginalAudioPath = originalAudioPath;
    }

    public String getOutputPath() {
        return mEditVideoInfo.mOutputPath;
    }

    public void setOutputPath(String outputPath) {
        mEditVideoInfo.mOutputPath = outputPath;
    }

    public long getDurationMs() {
        return mEditVideoInfo.durationMs;
    }

    public void setDurationMs(long durationMs) {
        mEditVideoInfo.durationMs = durationMs;
    }

    public int getWidth() {
        return mEditVideoInfo.width;
    }

    public void setWidth(int width) {
        mEditVideoInfo.width = width;
    }

    public int getHeight() {
        return mEditVideoInfo.height;
    }

    public void setHeight(int height) {
        mEditVideoInfo.height = height;
    }

    public long getWrittenVideoNum() {
        return mEditVideoInfo.writtenVideoNum;
    }

    public void setWrittenVideoNum(long writtenVideoNum) {
        mEditVideoInfo.writtenVideoNum = writtenVideoNum;
    }


    /**
     * Left to subclasses; nothing in this class calls it.
     */
    public abstract void saveToPref();


    /**
     * Empties the temp tree from getTmpDirPath, recursing into subfolders but keeping the folders
     * themselves. It returns quietly when the path is not a directory, which includes when it does
     * not exist. The caller's stack trace is logged first so each wipe can be traced to what
     * triggered it.
     */
    public void delFiles() {
        LogHelper.d(TAG, "----- delFiles -----"
                + Log.getStackTraceString(new Throwable()));
        String tmpDir = getTmpDirPath();
        File file = new File(tmpDir);
        if (!file.isDirectory()) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        deleteAllFiles(file);
    }

    /**
     * Static counterpart for the cover temp root. It returns true when there is nothing to delete
     * or when the walk ran, and false only if an exception escapes; a single file that fails to
     * delete inside deleteAllFiles does not change the result.
     */
    public static boolean delCoverFiles(Context context){
        boolean ret = true;
        try{
            String tmpDir = getTmpCoverPath(context);
            File file = new File(tmpDir);
            if (!file.isDirectory()) {
                return ret;
            }
            if (!file.exists()) {
                return true;
            }
            deleteAllFiles(file);
            return true;
        }catch (Exception e){
            ret = false;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Depth-first removal of files only: subdirectories are walked but left in place, so the
     * folder structure survives. listFiles returns null for an unreadable or non-directory path,
     * which ends that branch, and the result of each delete is ignored.
     */
    private static void deleteAllFiles(File base) {
        File[] files = base.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // del dir
                    deleteAllFiles(f);
                } else if (f.exists()) {
                    // del file
                    LogHelper.d(TAG, "----- del file -----"
                            + "path : " + f.getAbsolutePath());
                    try {
                        f.delete();
                    } catch (Exception e) {
                        LogHelper.d(TAG, "----- del file exception -----"
                                + "path : " + f.getAbsolutePath());
                    }
                }
            }
        }
    }

    /**
     * Chooses the temp root. When external storage is mounted or built in, it uses the
     * app-specific external files dir named DIR_TMP, or else the external cache dir; otherwise it
     * uses the internal cache dir. The value stays "/" if every candidate is null. Both cache
     * fallbacks return the cache dir itself, with no DIR_TMP folder inside it.
     */
    public String getTmpDirPath() {
        String cachePath = "/";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                (!Environment.isExternalStorageRemovable())) {
            File externalFilesDir = mContext.getExternalFilesDir(DIR_TMP);
            if(externalFilesDir!=null){
                cachePath = externalFilesDir.getPath();
            }else {
                File externalCacheDir = mContext.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cachePath = externalCacheDir.getPath();
                }
            }
        } else {
            if (mContext.getCacheDir() != null) {
                cachePath = mContext.getCacheDir().getPath();
            }
        }
        return cachePath;
    }

    /**
     * Uses the same choice of root as getTmpDirPath, except that the cache fallbacks append
     * DIR_COVER_TMP, so covers get their own folder in every case. This method does not create the
     * folder; the gen methods below do.
     */
    public static String getTmpCoverPath(Context context) {
        String cachePath = "/";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                (!Environment.isExternalStorageRemovable())) {
            File externalFilesDir = context.getExternalFilesDir(DIR_COVER_TMP);
            if(externalFilesDir != null){
                cachePath = externalFilesDir.getPath();
            }else {
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null) {
                    cachePath = externalCacheDir.getPath() + File.separator + DIR_COVER_TMP;
                }
            }
        } else {
            if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath() + File.separator + DIR_COVER_TMP;
            }
        }
        return cachePath;
    }

    /**
     * Deletes the direct entries of dir. A subfolder is removed only if it is already empty, since
     * File.delete fails on a non-empty folder.
     */
    public void deleteFilesInDir(String dir) {
        File _file = new File(dir);
        if (_file.exists()) {
            //删除文件夹中下的所有文件,文件夹不删除
            File[] files = _file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (files[i] != null) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Trims the undo history once dir holds more than six files. It first drops files.length - 6
     * entries from the front of mUndoStack, then deletes every file whose dir+name path is no
     * longer in the stack. Example: with 9 files, three front entries are removed and any file
     * matching one of them is deleted.
     */
    public void deleteStartFile(String dir, ArrayList<String> mUndoStack) {
        String mFileUrl = "";
        File _file = new File(dir);
        if (_file.exists()) {
            //删除文件夹中下的所有文件,文件夹不删除
            File[] files = _file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            if (files.length > 6) {
                for (int i = 0; i < (files.length - 6); i++) {
                    // Throws IndexOutOfBoundsException if the stack holds fewer entries than
                    // files.length - 6.
                    mUndoStack.remove(0);
                }
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        mFileUrl = dir;
                        // dir is joined to the name with no separator, so it must end with one for
                        // paths to match stack entries; if nothing matches, every file in the
                        // folder is deleted.
                        mFileUrl += files[i].getName();
                        boolean _isDel = true;
                        for (int m = 0; m < mUndoStack.size(); m++) {

                            if (mFileUrl.equals(mUndoStack.get(m))) {
                                _isDel = false;
                            }
                        }
                        if (_isDel) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Redo-side trim for folders with more than six files. It removes entries at index 6 of
     * mRedoStack, at most files.length - 6 times and only while the stack is longer than six, then
     * deletes files whose dir+name path is absent from the stack. Example: with 8 files and a
     * 10-entry stack, two removals leave 8 entries.
     */
    public void deleteLastFile(String dir, ArrayList<String> mRedoStack) {
        String mFileUrl = "";
        File _file = new File(dir);
        if (_file.exists()) {
            //删除文件夹中下的所有文件,文件夹不删除
            File[] files = _file.listFiles();
            if (files == null || files.length == 0) {
                return;
            }
            if (files.length > 6) {
                for (int i = 6; i < files.length; i++) {
                    if (mRedoStack.size() > 6) mRedoStack.remove(6);
                }
                for (int i = 0; i < files.length; i++) {
                    if (files[i] != null) {
                        mFileUrl = dir;
                        mFileUrl += files[i].getName();
                        boolean _isDel = true;
                        for (int m = 0; m < mRedoStack.size(); m++) {

                            if (mFileUrl.equals(mRedoStack.get(m))) {
                                _isDel = false;
                            }
                        }
                        if (_isDel) {
                            files[i].delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a new .mp4 path in DIR_PUBLIC under the shared Movies directory and creates that
     * folder first; if storage is unavailable the base stays "/". A makeDirs failure is only
     * logged, so the returned path can point into a folder that does not exist.
     */
    public String genOutputFilePath() {
        String basePath = "/";
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
                (!Environment.isExternalStorageRemovable())) {
            if (Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) != null)
                basePath = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_MOVIES).getPath() + File.separator + DIR_PUBLIC;
        }
        // create path for public
        makeDirs(basePath);
        return basePath + File.separator + genFileName() + ".mp4";
    }

    /**
     * Folder for one background-music item: DownloadUtil's "Music" download dir, then DIR_BGM,
     * then id. Nothing separates the download dir from DIR_BGM, so that dir must end with a
     * separator.
     */
    public String genBgmStorageDir(String id) {
        String dir = DownloadUtil.getInstance().getDownloadDir("Music", true)
                + DIR_BGM + File.separator
                + id;
        makeDirs(dir);

        return dir;
    }

    /**
     * The name uses the current time to the second plus the millisecond remainder, which is not
     * zero-padded: at 7 ms the suffix is "-7", not "-007". The date uses the default time zone,
     * and two calls in the same millisecond return the same name.
     */
    public String genFileName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
        long t = System.currentTimeMillis();
        return VIDEO_FILE + sdf.format(new Date(t)) + "-" + (t % 1000);
    }

    //获取截图的文件路径
    public String genScreenShotsDir(String typeName) {
        // Returns a folder path that ends in a separator, with typeName as an optional extra
        // level, so callers can append a file name directly.
        String dir = getTmpCoverPath(mContext) + File.separator + DIR_SCREENSHOTS + File.separator + (TextUtils.isEmpty(typeName) ? "" : typeName + File.separator);
        makeDirs(dir);
        return dir;
    }

    /**
     * Builds name.jpg inside DIR_COVER under the cover temp root; the folder is created but the
     * file is not.
     */
    public String genCoverPath(String name) {
        String dir = getTmpCoverPath(mContext) + File.separator + DIR_COVER;
        makeDirs(dir);

        return dir + File.separator + name + ".jpg";
    }

    /**
     * A non-empty postfix replaces the default ".mp4" and must carry its own dot; a null or empty
     * typeName leaves out the subfolder level.
     */
    public String genVideoPath(String typeName, String name, String postfix) {
        String dir = getTmpDirPath() + File.separator + DIR_VIDEO_SPICE + (TextUtils.isEmpty(typeName) ? "" : File.separator + typeName);
        makeDirs(dir);

        return dir + File.separator + name + (TextUtils.isEmpty(postfix) ? ".mp4" : postfix);
    }

    /**
     * Raw audio gets ".wav", anything else ".tmp", under DIR_AUDIO_SPICE with an optional typeName
     * level.
     */
    public String genAudioPath(String typeName, String name, boolean isRawAudio) {
        String dir = getTmpDirPath() + File.separator + DIR_AUDIO_SPICE + (TextUtils.isEmpty(typeName) ? "" : File.separator + typeName);
        makeDirs(dir);

        return dir + File.separator + name
                + (isRawAudio ? ".wav" : ".tmp");
    }

    /**
     * Returns true when the folder was created or already exists; mkdirs returns false for an
     * existing folder, which is why isDirectory is also checked. A failure is only logged, and
     * every caller here ignores the result.
     */
    private boolean makeDirs(String dir) {
        boolean made = false;
        File file = new File(dir);
        if (file.mkdirs() || file.isDirectory()) {
            made = true;
        }
        if (!made)
            LogHelper.d(TAG, "----- makeDirs fail -----"
                    + "path : " + file.getAbsolutePath());
        return made;
    }

    /**
     * Record of one edit session, Parcelable so it can travel in a Bundle or Intent. The string
     * fields start as empty strings rather than null.
     */
    public static class EditVideoInfo implements Parcelable {
        public String mVideoPath = "";
        public String mCoverPath = "";
        public String mAudioPath = "";
        public String mOriginalAudioPath = "";

        public String mOutputPath = "";

        public String mBgmLocalPath = "";

        public long durationMs;

        public int width;
        public int height;

        public long writtenVideoNum;

        public EditVideoInfo() {
        }


        /**
         * Reads the fields in exactly the order writeToParcel writes them. A new field must be
         * added at the same position in both methods, or every later value is read from the wrong
         * place.
         */
        protected EditVideoInfo(Parcel in) {
            mVideoPath = in.readString();
            mCoverPath = in.readString();
            mAudioPath = in.readString();
            mOriginalAudioPath = in.readString();
            mOutputPath = in.readString();
            mBgmLocalPath = in.readString();
            durationMs = in.readLong();
            width = in.readInt();
            height = in.readInt();
            writtenVideoNum = in.readLong();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(mVideoPath);
            dest.writeString(mCoverPath);
            dest.writeString(mAudioPath);
            dest.writeString(mOriginalAudioPath);
            dest.writeString(mOutputPath);
            dest.writeString(mBgmLocalPath);
            dest.writeLong(durationMs);
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeLong(writtenVideoNum);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Parcelable looks up this public static field by the name CREATOR to rebuild instances,
         * so it must keep that name.
         */
        public static final Creator<EditVideoInfo> CREATOR = new Creator<EditVideoInfo>() {
            @Override
            public EditVideoInfo createFromParcel(Parcel in) {
                return new EditVideoInfo(in);
            }

            @Override
            public EditVideoInfo[] newArray(int size) {
                return new EditVideoInfo[size];
            }
        };
    }

   /**
    * Recording settings held for subclasses; the value is null until setRecordConfig runs.
    */
   public  KsyRecordClientConfig getRecordConfig() {
        return mRecordConfig;
    }

    public void setRecordConfig(KsyRecordClientConfig recordConfig) {
        mRecordConfig = recordConfig;
    }

    private KsyRecordClientConfig mRecordConfig;

    /**
     * Crop level 1 gives 4 and level 3 gives 6; level 2 and any other value give 5.
     */
    public static int getQuality(int croplevel){
        int quality;
        switch (croplevel){
            case 1:
                quality = 4;
                break;
            case 2:
            default:
                quality = 5;
                break;
            case 3:
                quality = 6;
                break;
        }
        return quality;
    }

    /**
     * Crop level 1 gives 480 and level 3 gives 1088; level 2 and any other value give 720.
     */
    public static int getVidWidthConfig(int croplevel){
        int vidWidth;
        switch (croplevel){
            case 1:
                vidWidth = 480;
                break;
            case 2:
            default:
                vidWidth = 720;
                break;
            case 3:
                vidWidth = 1088;
                break;
        }
        return vidWidth;
    }


    /**
     * Crop level 1 gives 720, level 2 gives 1280 and level 3 gives 1920; any other value gives
     * 1088, which differs from the level-2 height.
     */
    public static int getVidHeightConfig(int croplevel){
        int vidWidth;
        switch (croplevel){
            case 1:
                vidWidth = 720;
                break;
            case 2:
                vidWidth = 1280;
                break;
            case 3:
                vidWidth = 1920;
                break;
            default:
                vidWidth = 1088;
                break;
        }
        return vidWidth;
    }
}
