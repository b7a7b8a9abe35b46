/*
 * Manages splash images from two sources. One is a single ad image fetched over HTTP and cached as
 * a JPEG file. The other is a backup zip of images downloaded and unzipped into a download
 * directory. refreshConfig reads the "splash_bgpage_royal" cloud settings, requests the ad image,
 * stores the click URL, show time, date range and type, then checks the backup zip.
 * loadCachedSplash decodes the cached image only when its download succeeded and the current time
 * lies inside the stored range. findTodaySplashBitmap picks a backup file named for today. The
 * fields downloadDir and splashFile are shared between loadCachedSplash and the response listener,
 * which fills them when still null.
 */
package com.cmcm.user.login.presenter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadObserver;
import com.cm.common.download.DownloadRequest;
import com.cm.common.download.DownloadUtil;
import com.cm.common.http.HttpManager;
import com.cm.common.http.HttpMsg;
import com.cm.common.io.FileUtils;
import com.cm.common.run.BackgroundThreadPool;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.BloodEyeApplication;
import com.cmcm.cms_cloud_config.CloudConfigExtra;
import com.cmcm.live.utils.Commons;
import com.cmcm.live.utils.StatHttpMsg;
import com.cmcm.util.CloudConfigDefine;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import com.cmcm.live.utils.CommonsSDK;

public class SplashAdPresenter {

    /**
     * Name of the cached ad image file inside the external Downloads directory.
     */
    private final String cacheFileName = "ad_splash";
    private File downloadDir = null;
    private File splashFile = null;
    private Bitmap splashBitmap = null;
    /**
     * Used for backup-zip downloads. It only logs failed requests, and successful updates need no
     * action here.
     */
    final DownloadObserver downloadObserver = new DownloadObserver() {

        @Override
        public final void onUpdate(DownloadRequest request) {
            if (request.isFailed()) {
                LogHelper.d("SplashAdPresenter", "download splash res error, " + request.toString());
            }
        }
    };

    /**
     * Returns null when the directory or file is missing, or the stored range cannot be parsed or
     * parses to null. It also returns null when the last image write was not marked successful, or
     * the time is outside the range. It always recomputes downloadDir and splashFile, which the
     * response listener then reuses.
     */
    public final Bitmap loadCachedSplash() {
        downloadDir = new File(CommonsSDK.getExternalDir(Environment.DIRECTORY_DOWNLOADS) + File.separator);
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            splashFile = new File(downloadDir.getAbsolutePath(), cacheFileName);
            if (splashFile.exists() && splashFile.isFile()) {
                String dateRange = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).getString("ad_splash_val", "");
                Date[] dateRangeArray = null;
                try {
                    dateRangeArray = Commons.parseDateRange(dateRange);
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                if (dateRangeArray != null) {
                    Date date = new Date(System.currentTimeMillis());
                    boolean downloadSuccess = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getBoolean("splash_img_download_success", false);
                    if (downloadSuccess) {
                        // The range is open at the start and closed at the end. The current time
                        // must be strictly after the first date and not after the second, so a
                        // time equal to the start is rejected.
                        boolean validDate = date.compareTo(dateRangeArray[0]) > 0 && dateRangeArray[1].compareTo(date) >= 0;
                        if (validDate) {
                            return decodeSplashFile();
                        }
                    }
                }

                return null;
            }
        }

        return null;
    }

    /**
     * Decodes the file set by loadCachedSplash. Exceptions are logged and give null, and the
     * stream is closed in finally on every path.
     */
    private Bitmap decodeSplashFile() {
        if (splashFile != null) {
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(splashFile);
                Bitmap localBitmap = BitmapFactory.decodeStream(fileInputStream);
                return localBitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null)
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
            }
        }
        return null;
    }

    /**
     * Output directory shared by the backup-zip download, the lookup of today's file and the
     * cleanup task.
     */
    private static String getSplashDir() {
        DownloadUtil.getInstance();
        return DownloadUtil.getDownloadDir("splashRes", true);
    }

    /**
     * Looks for a non-empty regular file whose name begins with today's date as yyyyMMdd.
     * Locale.US keeps the digits ASCII so they match the file names. The first match in listFiles
     * order wins, and that order is not sorted.
     */
    public static Bitmap findTodaySplashBitmap() {
        File dir = new File(getSplashDir());
        if (dir.exists() && dir.isDirectory()) {
            String formatTime = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
            if (TextUtils.isEmpty(formatTime)) return null;
            File[] list = dir.listFiles();
            // listFiles returns null when the directory cannot be read.
            if(list == null) return null;
            int length = list.length;
            File foundFile = null;
            int i = 0;
            while (true) {
                if (i >= length) break;
                File sub = list[i];
                if (sub != null && sub.exists() && sub.isFile() && sub.length() > 0L) {
                    String fileName = sub.getName();
                    if (!TextUtils.isEmpty(fileName)) {
                        if (fileName.startsWith(formatTime)) {
                            foundFile = sub;
                            break;
                        }
                    }
                }
                i++;
            }
            if (foundFile == null) {
                return null;
            }
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(foundFile);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
            return null;
        }

        return null;
    }

    /**
     * Deletes the whole backup directory. It is posted to the background pool when the backup is
     * not valid, or run inline inside the download task when the zip URL changes.
     */
    private Runnable cleanupRunnable = new Runnable() {
        @Override
        public final void run() {
            try {
                FileUtils.delete(new File(getSplashDir()));
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Throwable e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Defaults are "0" for the URL and date range, 2 for show time and 0 for type. The image
     * request is asynchronous and is sent before these values are saved. The settings are saved
     * even when no image URL is configured.
     */
    public final void refreshConfig() {
        String img = CloudConfigExtra.getString("splash_bgpage_royal", "img", "");
        String clickUrl = CloudConfigExtra.getString("splash_bgpage_royal", "url", "0");
        String dateRange = CloudConfigExtra.getString("splash_bgpage_royal", "val", "0");
        int showTime = CloudConfigExtra.getInt("splash_bgpage_royal", "time", 2);
        int showType = CloudConfigExtra.getInt("splash_bgpage_royal", "type", 0);
        if (!TextUtils.isEmpty(img))
        {
            requestSplashImage(img);
        }
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveString("ad_splash_url", clickUrl);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveInt("ad_splash_time", showTime);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveString("ad_splash_val", dateRange);
        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance().getApplicationContext()).saveInt("ad_splash_type", showType);
        checkSplashBackup();
    }

    /**
     * Each failure path posts cleanupRunnable, so backup images are removed whenever the backup is
     * not currently valid. This covers an empty zip URL, a range that fails to parse, is null or
     * lacks two dates, and a current time outside the range.
     */
    private void checkSplashBackup() {
        String splashZipUrl = CloudConfigDefine.getSplashBakZip();
        String splashZipValidDate = CloudConfigDefine.getSplashBakVal();
        LogHelper.d("SplashAdPresenter", "checkSplashBak splashZipUrl = " + splashZipUrl + ", splashZipValidDate = " + splashZipValidDate);
        if (TextUtils.isEmpty(splashZipUrl)) {
            BackgroundThreadPool.post(cleanupRunnable);
            return;
        }
        Date[] dateRangeArray = null;
        try {
            dateRangeArray = Commons.parseDateRange(splashZipValidDate);
        } catch (Exception e) {
            e.printStackTrace();
            BackgroundThreadPool.post(cleanupRunnable);
            return;
        }
        // Uses the same open-start, closed-end comparison as loadCachedSplash.
        if (dateRangeArray != null && dateRangeArray.length == 2)
        {
            Date date = new Date(System.currentTimeMillis());
            boolean b = (date.compareTo(dateRangeArray[0]) > 0 && dateRangeArray[1].compareTo(date) >= 0);
            if (b) {
                downloadSplashZip(splashZipUrl);
            } else {
                BackgroundThreadPool.post(cleanupRunnable);
            }
        } else {
            BackgroundThreadPool.post(cleanupRunnable);
        }
    }

    /**
     * Runs on a background thread. When the URL differs from the last recorded one, the old files
     * are deleted before enqueueing, so images from an earlier zip do not mix with the new ones.
     * The URL is recorded right after enqueueing, not when the download finishes.
     */
    private void downloadSplashZip(final String url) {
        BackgroundThreadPool.post(new Runnable() {
            @Override
            public final void run() {
                String lastDownloadUrl = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).getString("splash_bak_zip_download_url", "");
                if (!TextUtils.equals(url, lastDownloadUrl)) {
                    LogHelper.d("SplashAdPresenter", "delete expire file, lastDownloadUrl = " + lastDownloadUrl);
                    cleanupRunnable.run();
                }
                DownloadInfo.Builder builder = new DownloadInfo.Builder(url);
                builder.showNotification = false;
                // The archive is unzipped into the shared splash directory and overwrites existing
                // files there, with no notification shown.
                builder.unzip = true;
                builder.overwrite = true;
                builder.outputDir = getSplashDir();
                builder.type = "splashRes";
                builder.priority = 1;
                DownloadInfo downloadInfo = builder.build();
                DownloadUtil.getInstance();
                DownloadUtil.enqueueWithObserver(downloadInfo, downloadObserver);
                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveString("splash_bak_zip_download_url", url);
            }
        });
    }

    private void requestSplashImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        SplashImageRequest request = new SplashImageRequest(url);
        HttpManager.getInstance();
        HttpManager.send(request);
    }

    /**
     * HTTP request that fetches the ad image as a raw stream and writes it to the cached file.
     */
    final class SplashImageRequest extends StatHttpMsg {

        String url;

        public SplashImageRequest(String url) {
            super(url);
            this.url = url;
        }

        /**
         * Configures the request as a GET with a stream response just before sending. It throws
         * NullPointerException when the URL is empty.
         */
        @Override
        public final boolean beforeRequestStart() {
            String url = this.url;
            if (TextUtils.isEmpty(url)) {
                throw new NullPointerException("url null");
            }
            setUrl(url);
            setMethod(Method.GET);
            setType(ResponseType.STREAM);
            setListener(new HttpMsg.AbstractHttpMsgListener() {

                    @Override
                    public final void onStart()
                    {
                    }

                    @Override
                    public final void onError(Exception exception)
                    {
                        super.onError(exception);
                    }

                    @Override
                    public final void onStreamResponse(int responseCode, HashMap<String, String>  headers, int length, InputStream in) {
                        // The success flag is cleared first, so loadCachedSplash ignores the file
                        // while it is being rewritten or if writing fails.
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("splash_img_download_success", false);
                        // These fields are still null when loadCachedSplash has never run on this
                        // instance. The directory is created when it is missing.
                        if (downloadDir == null) {
                            downloadDir = new File(CommonsSDK.getExternalDir(Environment.DIRECTORY_DOWNLOADS) + File.separator);
                        }
                        if (!downloadDir.exists() || !downloadDir.isDirectory()) {
                            downloadDir.mkdirs();
                        }
                        if (splashFile == null) {
                            splashFile = new File(downloadDir.getAbsolutePath(), cacheFileName);
                        }
                        if (!splashFile.exists() || !splashFile.isFile()) {
                            try {
                                splashFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        FileOutputStream out = null;
                        try {
                            out = new FileOutputStream(splashFile);
                            // The stream is decoded to a Bitmap and re-encoded as JPEG at quality
                            // 100, so the cached file is always JPEG whatever format the server
                            // sent.
                            splashBitmap = BitmapFactory.decodeStream(in);
                            splashBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                            return;
                        } finally {
                            // Only drops the field's reference to the bitmap; it does not call
                            // recycle.
                            if (splashBitmap != null && !splashBitmap.isRecycled()) {
                                splashBitmap = null;
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached only when the file was opened and the write above did not
                        // throw out of this method, marking the cached file usable.
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance()).saveBoolean("splash_img_download_success", true);
                    }

                    @Override
                    public final void onCancel() {
                    }

                    @Override
                    public final void onFinish() {
                    }

                    @Override
                    public final void onRetry() {
                    }

                    @Override
                    public final void onTimeout(Exception e) {
                        super.onTimeout(e);
                    }

                }
            );

            return true;
        }
    }

}
