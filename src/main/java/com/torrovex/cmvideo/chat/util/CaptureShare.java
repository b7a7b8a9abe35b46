/*
 * Watches the external image store for new screenshots and hands each one to a listener, and
 * offers static helpers to crop, watermark, round and save images. startListening registers a
 * ContentObserver. On each change it reads the newest image row, and when that row looks like a
 * fresh screenshot, handleScreenshot checks that the file decodes, retrying while it may still be
 * being written. It then posts the path to the listener through the handler. lastPath,
 * handlingShot and retryCount are shared between the observer callback and the retry runnables,
 * and they keep a screenshot from being reported twice or handled in parallel.
 */
package com.torrovex.cmvideo.chat.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.BackgroundThread;
import com.cmcm.live.utils.DimenUtils;
import com.cmcm.livesdk.R;
import com.cmcm.util.HandlerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CaptureShare {

    private static final String TAG = CaptureShare.class.getName();

    /**
     * Regular expression matching the external images URI and any URI beneath it, so only
     * image-store changes are examined.
     */
    private static final String MEDIA_PATH_PATTERN = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + ".*";
    /**
     * Columns read from the newest image row.
     */
    private static final String[] PROJECTION = new String[] {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DATE_ADDED
    };

    private Context context;
    private ContentResolver contentResolver;
    private ContentObserver contentObserver;
    private boolean listening;
    ScreenShotListener listener;
    Handler handler;
    /**
     * Path of the last image row seen; repeated change notifications for the same file are ignored
     * by comparing against it.
     */
    private String lastPath;
    /**
     * True from the start of handleScreenshot until it reports or gives up; while it is set, new
     * screenshots are not handled.
     */
    boolean handlingShot;
    /**
     * Number of delayed retries already scheduled for the current screenshot; reset to zero when
     * handling ends.
     */
    int retryCount = 0;

    /**
     * Keeps the application context rather than the given one; the handler taken from the given
     * context is the one used to call the listener.
     */
    public CaptureShare(Context context) {
        this.handler = HandlerUtils.getHandler(context);
        this.context = context.getApplicationContext();
    }

    private void registerObserver() {
        this.contentResolver = context.getContentResolver();
        this.contentObserver = new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange, Uri uri) {
                if(uri.toString().matches(MEDIA_PATH_PATTERN)) {
                    Cursor cursor = null;
                    try {
                        // Sorting by date_added descending puts the newest image first, so only
                        // that row is inspected.
                        cursor = contentResolver.query(uri, PROJECTION, null, null, "date_added DESC");
                        if(cursor != null && cursor.moveToFirst()) {
                            final String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                            if(TextUtils.equals(path, lastPath)) {
                                return;
                            }
                            lastPath = path;
                            final long date = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                            // DATE_ADDED is stored in seconds, so the current time is converted to
                            // seconds before comparing.
                            final long now = System.currentTimeMillis() / 1000;

                            new StringBuilder("Data path:").append(path)
                                    .append("\nDate:").append(date)
                                    .append("\nCurrent date:").append(now);
                            // Only paths containing Screenshot and added within the last 10
                            // seconds count: for example, date 1000 and now 1008 gives 8, which
                            // passes, while now 1011 gives 11, which is skipped.
                            if (path.contains("Screenshot") && (now - date <= 10) && !handlingShot) {
                                handleScreenshot(CaptureShare.this, path);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if(cursor != null) {
                            cursor.close();
                        }
                    }
                }
                super.onChange(selfChange, uri);
            }
        };

        // notifyForDescendants is true so that changes on individual image URIs, not only on the
        // collection URI, reach onChange.
        contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    /**
     * Registers only when not already listening; a repeat call keeps the existing listener and
     * does not replace it.
     */
    public final void startListening(ScreenShotListener listener) {
        if(!listening) {
            listening = true;
            registerObserver();
            this.listener = listener;
        }
    }

    /**
     * Unregisters the observer and clears the listener; a later startListening registers a fresh
     * observer.
     */
    public final void stopListening() {
        if(contentObserver != null) {
            contentResolver.unregisterContentObserver(contentObserver);
        }
        listener = null;
        listening = false;
    }

    /**
     * 圆角显示图片
     * @param bitmap 原图
     * @param pixels 圆角的弧度
     * @return 带圆角的图片（其背景为透明）
     */
    public static Bitmap roundCorners(Bitmap bitmap, int pixels) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);

        final RectF rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
        // where the mask is opaque, leaving the cut corners transparent.
        canvas.drawRoundRect(rectF, pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return output;
    }

    public static Bitmap decodeScreenshot(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        //尺寸较大的图片首先压缩一遍

        if (options.outHeight == 3840) {
            // Only an image exactly 3840 pixels tall is decoded at half size in both dimensions.
            options.inSampleSize = 2;
        }
        options.inJustDecodeBounds = false;

        Bitmap capture = BitmapFactory.decodeFile(path, options);

        int statusBarH = DimenUtils.getStatusBarHeight();
        int nativeButtonH = DimenUtils.getNavigationBarHeight();

        int captureH = Math.min(nativeButtonH, capture.getHeight() - statusBarH);

        Matrix matrix = new Matrix();
        // Images wider than 720 pixels are scaled to 720 wide while keeping the aspect ratio; a
        // 1080-wide image uses 720/1080, about 0.667, and narrower images keep scale 1.
        float scale = capture.getWidth() > 720 ? 720f / capture.getWidth() : 1f;
        matrix.postScale(scale, scale);
        // Crops from row statusBarH downward over the full width and applies the scale in the same
        // call.
        Bitmap newCapture = Bitmap.createBitmap(capture, 0, statusBarH, capture.getWidth(), captureH, matrix, false);

        new StringBuilder("Capture Height:").append(capture.getHeight());
        new StringBuilder("new Capture Height:").append(newCapture.getHeight());

        return newCapture;
    }

    /**
     * Draws the watermark resource, shrunk to 70%, onto baseBitmap in place, so baseBitmap must be
     * mutable for the Canvas to draw on it.
     */
    public static void drawWatermark(Bitmap baseBitmap) {
        Bitmap watermarkView = BitmapFactory.decodeResource(ApplicationDelegate.getContext().getResources(), R.drawable.calvatra_watermark);
        Matrix matrix = new Matrix();
        matrix.postScale(0.7f, 0.7f);
        watermarkView = Bitmap.createBitmap(watermarkView, 0, 0, watermarkView.getWidth(), watermarkView.getHeight(), matrix, false);

        // The watermark sits 10 dp from the right edge, and its top is at four fifths of its own
        // height using integer division; for example, height 53 gives 53/5*4 = 40.
        float logoX = (baseBitmap.getWidth() - watermarkView.getWidth() - DimenUtils.dpToPx(10.0f));
        float logoY = (watermarkView.getHeight() / 5 * 4);
        new Canvas(baseBitmap).drawBitmap(watermarkView, logoX, logoY, new Paint());
    }

    /**
     * Writes the bitmap as a JPEG at quality 50 into the picture folder and returns the absolute
     * path, or null when the folder cannot be created, the bitmap is null, or writing fails.
     */
    public static String saveBitmap(Bitmap bitmap, boolean isCache) {
        String picDir = getPictureDir();

        File dir = new File(picDir);
        if(!dir.exists()) {
            if(!dir.mkdirs())
                return null;
        }

        if(bitmap == null) return null;

        // Non-cache files get an extra name segment, and deleteCachePictures skips files
        // containing it, so only isCache saves are cleaned up; the millisecond timestamp keeps the
        // names distinct.
        File file = new File(dir, "pic-" + (isCache ? "" : "RoyalLive-") + System.currentTimeMillis() + ".jpeg");
        try {
            FileOutputStream fos = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            } finally {
                // Closing in finally releases the stream even if compress throws.
                fos.close();
            }
        } catch (IOException e) {
            return null;
        }

        new StringBuilder("Picture path:").append(file);

        return file.getAbsolutePath();
    }

    /**
     * Uses the app's external Pictures directory when external storage is mounted or built in,
     * falling back to the external cache; when external storage is unavailable, the internal cache
     * is used instead, and a cachePictures subfolder is appended.
     */
    private static String getPictureDir() {
        Context context = ApplicationDelegate.getContext();
        String path = "";
        if ( Environment.MEDIA_MOUNTED.equals( Environment.getExternalStorageState() ) || !Environment.isExternalStorageRemovable() ) {
            File externalFilesDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (externalFilesDir != null)
                path = externalFilesDir.getPath();
            else {
                File externalCacheDir = context.getExternalCacheDir();
                if (externalCacheDir != null)
                    path = externalCacheDir.getPath();
            }
        } else if (context.getCacheDir() != null) {
            path = context.getCacheDir().getPath();
        }
        return path + File.separator + "cachePictures";
    }

    /**
     * Saves as a cache picture, so deleteCachePictures may later remove it.
     */
    public static String savePicture(Bitmap bitmap) {
        return saveBitmap(bitmap,true);
    }

    /**
     * Deletes each file in the picture folder whose path ends in jpeg and lacks the non-cache name
     * segment written by saveBitmap.
     */
    public static void deleteCachePictures() {
        File rootFile = new File(getPictureDir());
        if(rootFile.isDirectory() && rootFile.exists() && rootFile.listFiles() != null) {
            for (File file : rootFile.listFiles()) {
                String filePath = file.getPath();
                if (filePath.endsWith("jpeg") && !filePath.contains("RoyalLive")) {
                    new StringBuilder("Delete cache picture ").append(file.getAbsolutePath());
                    file.delete();
                }
            }
        }
    }

    /**
     * Runs first from the observer callback and then from BackgroundThread retries. The file is
     * decoded only to check that it is readable. On success, the path is posted through
     * share.handler, and the runnable rechecks listener for null because stopListening may clear
     * it before the runnable runs.
     */
    static void handleScreenshot(final CaptureShare share, final String path) {
        share.handlingShot = true;
        boolean ok = ! TextUtils.isEmpty(path);
        if (ok) {
            Bitmap bmp = BitmapFactory.decodeFile(path);
            ok = bmp != null;
            new StringBuilder("Bitmap is null?").append(!ok).append("\n").append(path);
        }
        if (ok) {
            share.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (share.listener != null) {
                        share.listener.onScreenshot(path);
                    }
                }
            });

        } else {
            // The screenshot file may not be written yet; retry a limited number of times
            if (share.retryCount <= 17) {
                // Retry counts 0 through 17 allow up to 18 retries 300 ms apart, about 5.4
                // seconds, before giving up; returning here keeps handlingShot set during the
                // wait.
                BackgroundThread.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        handleScreenshot(share, path);
                    }
                }, 300);
                share.retryCount += 1;
                return;
            }
        }
        // Reached on success or after the last retry; clearing both fields lets the next
        // screenshot be handled.
        share.retryCount = 0;
        share.handlingShot = false;
    }

    /**
     * Receives the path of each accepted screenshot, called through the CaptureShare handler.
     */
    public interface ScreenShotListener {
        void onScreenshot(String path);
    }
}
