/*
 * Keeps process-wide banner, feature-tag and featured-video data, and loads each one from its
 * cache file in the app's files directory. The load runs on a background thread when the single
 * instance is first created. Because that load is asynchronous, bannerData and featureTagResult
 * may still be null, and the video list empty, right after getInstance returns. Feature-tag and
 * video JSON are accepted only with status 200. The video list is swapped under the manager's
 * lock, while the other two fields are plain assignments.
 */
package com.torrovex.tasksystem.banner;

import android.content.Context;
import android.text.TextUtils;

import com.cm.common.io.FileUtils;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.homepage.bo.FeatureTagBo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.message.FeatureTagListMessage;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerManager {
    /**
     * volatile lets the double-checked getInstance see a fully constructed instance without
     * locking on every call.
     */
    private static volatile BannerManager instance = null;

    public BannerData bannerData = null;

    /**
     * Starts empty and is only ever replaced by updateVideoList, never changed in place.
     */
    private ArrayList<VideoDataInfo> videoList = new ArrayList<VideoDataInfo>();

    public static BannerManager getInstance() {
        if (instance == null) {
            synchronized ("BannerManager") {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                if (instance == null) {
                    instance = new BannerManager();
                }
            }
        }
        return instance;
    }

    private BannerManager() {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public void run() {
                // Each file is read only if it exists; a missing file leaves its field at its
                // initial value.
                if (FileUtils.isFileExists(getBannerDataPath())) {
                    BannerData result = BannerData.parse(FileUtils.readFile(getBannerDataPath()));
                    bannerData = result;
                }

                if (FileUtils.isFileExists(getFeatureTagDataPath())) {
                    String featureTagResultJson = FileUtils.readFile(getFeatureTagDataPath());
                    if (!TextUtils.isEmpty(featureTagResultJson)) {
                        // A null from parseFeatureTags, for example when the status is not 200,
                        // overwrites featureTagResult with null.
                        FeatureTagListMessage.Result result = parseFeatureTags(featureTagResultJson);
                        featureTagResult = result;
                    }
                }

                if (FileUtils.isFileExists(getFeatureVideoDataPath())) {
                    String featureVideoJson = FileUtils.readFile(getFeatureVideoDataPath());
                    if (!TextUtils.isEmpty(featureVideoJson)) {
                        // Passes this instance explicitly because the static updater assigns the
                        // list under the manager's own lock.
                        updateVideoList(BannerManager.this, featureVideoJson);
                    }
                }
            }
        });
    }

    public static void refreshIfLoggedIn() {
        // Does nothing while logged out; the refresh itself is carried out by the application
        // delegate.
        if(AccountManager.getInstance().isLoggedIn()) {
            ApplicationDelegate.getDelegate().refreshBannerData();
        }
    }

    public static String getBannerDataPath() {
        Context context = ApplicationDelegate.getContext();
        File dftDir = context.getFilesDir();
        if (dftDir != null) {
            // Gives a path of the form files-dir plus "banner_data"; returns null if the files
            // directory is unavailable.
            return dftDir.getAbsolutePath() + File.separatorChar + "banner_data";
        }
        return null;
    }


    public static String getFeatureTagDataPath() {
        Context context = ApplicationDelegate.getContext();
        File dftDir = context.getFilesDir();
        if (dftDir != null) {
            return dftDir.getAbsolutePath() + File.separatorChar + "feature_tag_data";
        }
        return null;
    }

    public FeatureTagListMessage.Result featureTagResult;

    /**
     * Returns null for empty input, bad JSON, or any status other than 200. With status 200 but a
     * missing or empty "data" array, it returns a result with no tags added.
     */
    public static FeatureTagListMessage.Result parseFeatureTags(String json) {
        if(TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            JSONObject jobject = new JSONObject(json);
            int status = jobject.optInt("status");
            if(status == 200) {
                FeatureTagListMessage.Result result = new FeatureTagListMessage.Result();
                JSONArray arr = jobject.optJSONArray("data");
                if(arr != null && arr.length() > 0) {
                    for(int i = 0; i < arr.length(); ++i) {
                        JSONObject jitem = arr.getJSONObject(i);
                        if(jitem != null) {
                            FeatureTagBo tag = new FeatureTagBo();
                            // optInt gives 0 for a missing type, and only tags that pass isValid
                            // are kept.
                            tag.type = jitem.optInt("type");
                            tag.name = jitem.optString("name");
                            tag.area = jitem.optString("area");
                            tag.icon = jitem.optString("icon");
                            tag.navigationId = jitem.optString("navigation_id");
                            if(tag.isValid()) {
                                result.items.add(tag);
                            }
                        }
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public final boolean hasType1Tag() {
        // Null or empty tag data, including before the background load finishes, reports false.
        if(featureTagResult == null || featureTagResult.items == null || featureTagResult.items.isEmpty()) {
            return false;
        }
        for(int i = 0; i < featureTagResult.items.size(); ++i) {
            FeatureTagBo tag = featureTagResult.items.get(i);
            if(tag != null && tag.type == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands out the current list; later updates replace it with a new object rather than changing it in place.
     */
    public final ArrayList<VideoDataInfo> getVideoList() {
        synchronized (this) {
            return videoList;
        }
    }

    static String getFeatureVideoDataPath() {
        Context context = ApplicationDelegate.getContext();
        File dftDir = context.getFilesDir();
        if (dftDir != null) {
            return dftDir.getAbsolutePath() + File.separatorChar + "feature_video_data";
        }
        return null;
    }

    /**
     * Leaves the list unchanged on empty input, bad JSON, a status other than 200, or a missing or
     * empty video_info array. For a non-empty array it builds a new list, skipping entries that
     * are not objects. It swaps the finished list in under the manager's lock, so getVideoList
     * never hands out a list that is still being filled.
     */
    static void updateVideoList(BannerManager mgr, String json) {
        if(TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jobject = new JSONObject(json);
            int status = jobject.optInt("status");
            if(status == 200) {
                JSONObject jdata = jobject.optJSONObject("data");
                if(jdata != null) {
                    JSONArray videoInfos = jdata.optJSONArray("video_info");
                    if (videoInfos != null) {
                        int count = videoInfos.length();
                        if (count > 0) {
                            ArrayList<VideoDataInfo> infos = new ArrayList<VideoDataInfo>();
                            for (int i = 0; i < count; ++i) {
                                JSONObject videoInfo = videoInfos.optJSONObject(i);
                                if(videoInfo != null) {
                                    infos.add(VideoDataInfo.fromJson(videoInfo));
                                }
                            }
                            synchronized (mgr) {
                                if(mgr.videoList == null) {
                                    mgr.videoList = new ArrayList<VideoDataInfo>();
                                }
                                mgr.videoList = infos;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static final class SaveFeatureVideoRunnable implements Runnable {
        final BannerManager                 manager;
        final String                        content;

        public SaveFeatureVideoRunnable(BannerManager mgr, String content) {
            manager = mgr;
            this.content = content;
        }

        @Override
        public final void run() {
            // Overwrites the cache file that the constructor parses when the instance is created.
            FileUtils.writeFile(content, BannerManager.getFeatureVideoDataPath());
        }


    }
}
