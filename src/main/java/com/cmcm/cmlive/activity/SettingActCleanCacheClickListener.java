package com.cmcm.cmlive.activity;

import android.view.View;

import com.cm.common.download.DownloadUtil;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.common.util.BackgroundThread;
import com.cm.common.webview.CMWebViewUtil;
import com.cmcm.util.DataCleanManager;
import com.cmcm.util.DataCleanManagerDeletePathsTask;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Clears caches. The listed folders are deleted on a background thread, and the loading indicator
 * stays until the callback runs.
 */
class SettingActCleanCacheClickListener implements View.OnClickListener
{
    private static final JoinPoint.StaticPart onClickStaticPart;
    final SettingAct activity;

    static {
        Factory factory;
        onClickStaticPart = (factory = new Factory("SettingAct.java", SettingActCleanCacheClickListener.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.cmcm.cmlive.activity.SettingAct$15", "android.view.View", "view", "",
                "void"), 390);
    }

    @Override
    public void onClick(View view)
    {
        try {
            JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, view);
            try {
                // The loading indicator is hidden by SettingActCacheClearedRunnable once the clean finishes.
                activity.showLoading();

                new StringBuilder("start = ").append(System.currentTimeMillis());
                DataCleanManager manager = new DataCleanManager();
                SettingActCacheCleanCallback callback = new SettingActCacheCleanCallback(this);
                String eyeShotCache = manager.filesDir + "/eye_shot_cache";
                String externalEyeShotCache = manager.externalFilesDir + "/eye_shot_cache";
                // Each cache folder is listed for both internal and external storage. The order of
                // the list does not matter to the result here.
                ArrayList list = new ArrayList<>();
                list.add(externalEyeShotCache);
                list.add(eyeShotCache);
                String mediaCache = manager.cacheDir + "/media-cache";
                list.add(manager.externalCacheDir + "/media-cache");
                list.add(mediaCache);
                String videoTmp = manager.filesDir + "/video_tmp";
                list.add(manager.externalFilesDir + "/video_tmp");
                list.add(videoTmp);
                String music = manager.filesDir + "/Music";
                String externalMusic = manager.externalFilesDir + "/Music";
                list.add(music);
                list.add(externalMusic);
                DownloadUtil.getInstance();
                // The second argument picks internal (false) or external (true) download storage.
                String musicDownload = DownloadUtil.getDownloadDir("Music", false);
                DownloadUtil.getInstance();
                String externalMusicDownload = DownloadUtil.getDownloadDir("Music", true);
                list.add(musicDownload);
                list.add(externalMusicDownload);
                DownloadUtil.getInstance();
                String shareDownload = DownloadUtil.getDownloadDir("shareDownload", false);
                DownloadUtil.getInstance();
                String externalShareDownload = DownloadUtil.getDownloadDir("shareDownload", true);
                list.add(shareDownload);
                list.add(externalShareDownload);
                // Remembered download paths are forgotten along with their files.
                DownloadUtil.getInstance().localPaths.clear();
                CMWebViewUtil.clearWebViewCache(BackgroundThreadPool.getExecutor(), true);
                // The list always has entries here, so the clean is always posted.
                if (list.size() != 0) {
                    BackgroundThread.getHandler().post(new DataCleanManagerDeletePathsTask(manager, list, callback));
                }
                new StringBuilder("end = ").append(System.currentTimeMillis());
                // 8 is the button number used in the click report.
                SettingAct.reportSettingClick(8);
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(point);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    SettingActCleanCacheClickListener(SettingAct activity) {
        super();
        this.activity = activity;
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
