/*
 * Holds the active level template. Downloaded zip content sits under actives/<vid>/ in the
 * template download directory, and activate parses <vid>/active/config.txt into four typed
 * ValuesMaps that the getters read. Static helpers check, download and delete those directories,
 * and they keep every path inside the actives directory by comparing canonical paths. Images under
 * <vid>/active/image/ are put into views through the image SDK or Fresco. A state field, which the
 * download callback and the result tasks also write, tracks the lifecycle and gates downloading
 * and clearing.
 */
package com.cmcm.game.leveltemplet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.cm.common.download.DownloadInfo;
import com.cm.common.download.DownloadUtil;
import com.cm.common.io.FileUtils;
import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.leveltemplet.util.LevelTempletJsonUtils;
import com.cmcm.live.utils.CommonsSDK;
import com.cmcm.live.utils.FailReason;
import com.cmcm.live.utils.ImageUtils;
import com.cmcm.view.FrescoImageWarpper;
import com.facebook.drawee.controller.ControllerListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class LevelTempletSrcManager {
    private static final String CLASS_NAME = LevelTempletSrcManager.class.getName();
    /**
     * Holds one of the LoadState constants. Other classes change it only through updateState,
     * which goes through the synchronized setter.
     */
    int state = LoadState.IDLE;
    /**
     * This is the vid last reported by the template query. ZipResultTask sets it, and
     * ActiveCheckTask checks it again when a later query gives no result.
     */
    String activeVid;
    /**
     * ZipResultCallback clears this once a query result arrives. Nothing in this class sets it.
     */
    public boolean loading = false;
    private Context context;
    /**
     * The four maps stay null until the first resetValues call, so before any activation the
     * getters return 0 or null.
     */
    private ValuesMap<Integer> intValues;
    private ValuesMap<ArrayList> listValues;
    /**
     * This field is package-visible because ZipResultTask reads its "activevid" entry to confirm
     * that activation took effect.
     */
    ValuesMap<String> stringValues;
    /**
     * Maps a locale key to that locale's string table. getStringForLocale reads it.
     */
    private ValuesMap<ValuesMap<String>> mapValues;

    private LevelTempletSrcManager() {
        this.context = ApplicationDelegate.getApplication().getApplicationContext();
    }

    /**
     * Synchronized so that writes from the download observer, the background tasks and
     * clearActives do not interleave.
     */
    private synchronized void setState(int i) {
        this.state = i;
    }

    /**
     * A static bridge that lets the task and callback classes set the state through the
     * synchronized setter.
     */
    static void updateState(LevelTempletSrcManager manager, int i) {
        manager.setState(i);
    }

    /**
     * Returns 0 both when nothing is loaded and when the key is missing, so callers cannot tell an
     * absent value from a stored 0.
     */
    public final int getInt(String str) {
        if (this.intValues == null) {
            return 0;
        }
        Integer num = this.intValues.get(str);
        return num == null ? 0 : num.intValue();
    }

    public final ArrayList getList(String str) {
        if (this.listValues != null) {
            return this.listValues.get(str);
        }
        return null;
    }

    public final String getString(String str) {
        if (this.stringValues != null) {
            return this.stringValues.get(str);
        }
        return null;
    }

    /**
     * Looks up str in the table for locale str2. It falls back to the "US" table, then to the
     * first table present, taking each step only while the value so far is null or empty. For
     * example, if "FR" lacks the key and "US" has it, the US value is returned. The method returns
     * null if no table yields a value.
     */
    public final String getStringForLocale(String str, String str2) {
        if (this.mapValues != null) {
            ValuesMap<String> valuesMap = this.mapValues.get(str2);
            String str3 = valuesMap != null ? valuesMap.get(str) : null;
            if (TextUtils.isEmpty(str3)) {
                ValuesMap<String> valuesMap2 = this.mapValues.get("US");
                if (valuesMap2 != null) {
                    str3 = valuesMap2.get(str);
                }
            }
            if (TextUtils.isEmpty(str3)) {
                // fall back to the first locale that is present
                ValuesMap<ValuesMap<String>> valuesMap3 = this.mapValues;
                ValuesMap<String> valuesMap4 = null;
                // The lock is taken directly because this reads the whole key set rather than one
                // key. Which table counts as first follows HashMap iteration order, not the order
                // in which the tables were added.
                valuesMap3.lock.readLock().lock();
                if (valuesMap3.map != null && valuesMap3.map.size() > 0) {
                    String firstKey = (String) valuesMap3.map.keySet().toArray()[0];
                    valuesMap4 = valuesMap3.map.get(firstKey);
                }
                valuesMap3.lock.readLock().unlock();
                if (valuesMap4 != null) {
                    str3 = valuesMap4.get(str);
                }
            }
            return str3;
        }
        return null;
    }

    /**
     * Substitutes only when the text contains the "%$s" marker. Each marker becomes "%s" and
     * String.format fills in the arguments in order, so format("Lv %$s of %$s", 3, 10) gives "Lv 3
     * of 10". With no arguments, empty text or no marker, the text comes back unchanged. If
     * String.format throws, the text is returned with the markers already turned into %s.
     */
    public static String format(String str, Object... objArr) {
        if (objArr.length > 0 && !TextUtils.isEmpty(str)) {
            try {
                if (str.indexOf("%$s", 0) == -1) {
                    return str;
                }
                str = str.replace("%$s", "%s");
                str = String.format(str, objArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return str;
    }

    /**
     * The holder class is initialised on first use, so the single instance is created lazily, and
     * the JVM's class initialisation makes that creation thread-safe.
     */
    public static LevelTempletSrcManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Returns true without parsing again when the loaded config's "activevid" already equals str.
     * Otherwise it needs a non-empty vid whose directory resolves inside the actives directory
     * before it parses. A parse exception is logged and reported as false.
     */
    final boolean activate(final String str) {
        if (this.stringValues != null && TextUtils.equals(this.stringValues.get("activevid"), str)) {
            return true;
        }
        try {
            // The containment check rejects a vid such as "../x", which would resolve outside the
            // actives directory.
            if (TextUtils.isEmpty(str) || !isInActivesDir(getActivesDir() + str)) {
                return false;
            }
            // The maps are cleared before parsing so that keys from the previously active template
            // do not carry over into the new one.
            resetValues();
            LevelTempletJsonUtils.parseConfig(getActivesDir() + str + "/active/config.txt", this.intValues, this.listValues, this.stringValues, this.mapValues);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates each map on the first call and afterwards clears it in place, so the same ValuesMap
     * instances stay in use.
     */
    final void resetValues() {
        if (this.intValues == null) {
            this.intValues = new ValuesMap<>();
        } else {
            this.intValues.clear();
        }
        if (this.listValues == null) {
            this.listValues = new ValuesMap<>();
        } else {
            this.listValues.clear();
        }
        if (this.stringValues == null) {
            this.stringValues = new ValuesMap<>();
        } else {
            this.stringValues.clear();
        }
        if (this.mapValues == null) {
            this.mapValues = new ValuesMap<>();
        } else {
            this.mapValues.clear();
        }
    }

    /**
     * True only for a non-empty vid whose path stays inside the actives directory and exists there
     * as a directory, not as a plain file.
     */
    public static boolean isActiveDirExists(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        String path = getActivesDir() + str;
        if (!isInActivesDir(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator on the base keeps a sibling such as actives2/x from matching the actives
     * directory. If canonicalisation throws an IOException, the path is treated as outside.
     */
    private static boolean isInActivesDir(String path) {
        try {
            String base = new File(getActivesDir()).getCanonicalPath() + File.separator;
            return new File(path).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Builds the path without checking it. Callers run isInActivesDir on the result themselves.
     */
    private static String getImagePath(String str, String str2) {
        return getActivesDir() + str + "/active/image/" + str2;
    }

    /**
     * The vid directory must exist first. Then the image path must stay inside the actives
     * directory and name an existing regular file.
     */
    public static boolean isImageCached(String str, String str2) {
        if (isActiveDirExists(str)) {
            String path = getImagePath(str, str2);
            if (!isInActivesDir(path)) {
                return false;
            }
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                return true;
            }
        }
        return false;
    }

    public final void setImageFromCache(final ImageView imageView, String str, String str2, final int i) {
        if (imageView != null && !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2) && isInActivesDir(getImagePath(str, str2))) {
            try {
                final String str3 = "file://" + getImagePath(str, str2);
                CommonsSDK.loadImage(str3, new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(final String str, View view, final Bitmap bitmap) {
                        if (imageView != null && bitmap != null && TextUtils.equals(str, str3)) {
                            imageView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (imageView != null && bitmap != null && TextUtils.equals(str, str3)) {
                                        imageView.setImageBitmap(bitmap);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onLoadFailed(final String str, View view, FailReason failReason) {
                        // On failure, the fallback resource is applied only when one was given,
                        // that is when i is not -1.
                        if (i != -1 && TextUtils.equals(str, str3)) {
                            imageView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (imageView != null && TextUtils.equals(str, str3)) {
                                        imageView.setImageResource(i);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the current drawable first so that the previous image does not stay visible while the
     * file URI loads. None of the listener callbacks change the view.
     */
    public final void setFrescoImageFromCache(FrescoImageWarpper frescoImageWarpper, String str, String str2) {
        if (frescoImageWarpper != null && !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2) && isInActivesDir(getImagePath(str, str2))) {
            try {
                Uri uri = FrescoImageWarpper.toFileUri(getImagePath(str, str2));
                frescoImageWarpper.setImageDrawable(null);
                frescoImageWarpper.loadImage(uri, new ControllerListener() {
                    @Override
                    public final void onSubmit(String str, Object obj) {
                    }

                    @Override
                    public final void onFinalImageSet(String str, Object obj, Animatable animatable) {
                    }

                    @Override
                    public final void onIntermediateImageSet(String str, Object obj) {
                    }

                    @Override
                    public final void onIntermediateImageFailed(String str, Throwable th) {
                        new StringBuilder("onIntermediateImageFailed ").append(th.getMessage());
                    }

                    @Override
                    public final void onFailure(String str, Throwable th) {
                        new StringBuilder("onFailure ").append(th.getMessage());
                    }

                    @Override
                    public final void onRelease(String str) {
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Works like setImageFromCache, but applies the bitmap as the view's background and falls back
     * to setBackgroundResource.
     */
    public final void setBackgroundFromCache(final View view, String str, String str2, final int i) {
        if (view != null && !TextUtils.isEmpty(str) && !TextUtils.isEmpty(str2) && isInActivesDir(getImagePath(str, str2))) {
            try {
                final String str3 = "file://" + getImagePath(str, str2);
                CommonsSDK.loadImage(str3, new ImageUtils.LoadImageCallback() {
                    @Override
                    public final void onLoaded(final String str, View loadedView, final Bitmap bitmap) {
                        if (view != null && bitmap != null && TextUtils.equals(str, str3)) {
                            view.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (view != null && bitmap != null && TextUtils.equals(str, str3)) {
                                        // If the bitmap carries a valid nine-patch chunk, it
                                        // becomes a NinePatchDrawable with zero padding so that it
                                        // stretches as a nine-patch. Otherwise a plain
                                        // BitmapDrawable is used.
                                        byte[] ninePatchChunk = bitmap.getNinePatchChunk();
                                        if (NinePatch.isNinePatchChunk(ninePatchChunk)) {
                                            NinePatchDrawable ninePatchDrawable = new NinePatchDrawable(bitmap, ninePatchChunk, new Rect(), null);
                                            view.setBackgroundDrawable(ninePatchDrawable);
                                            return;
                                        }
                                        view.setBackground(new BitmapDrawable(bitmap));
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public final void onLoadFailed(final String str, View loadedView, FailReason failReason) {
                        if (i != -1 && TextUtils.equals(str, str3)) {
                            view.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (view != null && TextUtils.equals(str, str3)) {
                                        view.setBackgroundResource(i);
                                    }
                                }
                            });
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns "<templateGame download dir>actives/" and makes sure that directory exists on every
     * call. A plain file at that path is deleted and replaced by a directory. The trailing
     * separator lets callers form a child path by appending the vid.
     */
    static String getActivesDir() {
        DownloadUtil.getInstance();
        String dir = DownloadUtil.getDownloadDir("templateGame", false) + "actives" + File.separator;
        File file = new File(dir);
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
                file.mkdirs();
            }
        } else {
            file.mkdirs();
        }
        return dir;
    }

    // deletes all downloaded actives unless a download or cleanup is in progress
    static void clearActives(LevelTempletSrcManager manager) {
        // Runs only when no download is in progress, the state is not DONE and no other clear is
        // running. It marks UPDATING, deletes the whole actives directory, empties the parsed
        // values and ends at IDLE, so the getters return 0 or null until the next activate.
        // Exceptions are logged, and the state is then left unrestored.
        try {
            if (manager.state != LoadState.DOWNLOADING && manager.state != LoadState.DONE && manager.state != LoadState.UPDATING) {
                manager.setState(LoadState.UPDATING);
                FileUtils.delete(new File(getActivesDir()));
                manager.resetValues();
                manager.setState(LoadState.IDLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a download only when all of these hold: the URL and vid are non-empty, the vid's path
     * stays inside the actives directory, the state is neither DOWNLOADING nor DONE, and the vid's
     * directory does not already exist. The zip is unpacked into actives/<vid>/, and
     * DownloadCallback moves the state on from there.
     */
    static void downloadActive(LevelTempletSrcManager manager, String vid, String zipUrl) {
        if (!TextUtils.isEmpty(zipUrl) && !TextUtils.isEmpty(vid) && isInActivesDir(getActivesDir() + vid) && manager.state != LoadState.DOWNLOADING && manager.state != LoadState.DONE && !isActiveDirExists(vid)) {
            // The state is set to DOWNLOADING before enqueuing, so any further call made while
            // this download runs is rejected by the check above.
            manager.setState(LoadState.DOWNLOADING);
            String savePath = getActivesDir() + vid + File.separator;
            DownloadInfo.Builder builder = new DownloadInfo.Builder(zipUrl);
            builder.outputDir = savePath;
            builder.unzip = true;
            builder.overwrite = true;
            builder.type = "templateGame";
            builder.priority = 2;
            DownloadInfo info = builder.build();
            DownloadUtil.getInstance();
            DownloadUtil.enqueueWithObserver(info, new DownloadCallback(manager, vid));
        }
    }

    /**
     * Six state codes, assigned 1 to 6 from the STATES table in the static initialiser. The shown
     * code only compares them for equality.
     */
    static final class LoadState {
        public static final int DONE;
        public static final int DOWNLOADING;
        public static final int FAILED;
        public static final int IDLE;
        public static final int READY;
        private static final int[] STATES = {1, 2, 3, 4, 5, 6};
        public static final int UPDATING;

        protected LoadState() {
        }

        static {
            IDLE = STATES[0];
            DOWNLOADING = STATES[1];
            FAILED = STATES[2];
            DONE = STATES[3];
            UPDATING = STATES[4];
            READY = STATES[5];
        }
    }

    static final class InstanceHolder {
        /**
         * The byte constructor only delegates to the private no-argument constructor, which reads
         * the application context.
         */
        private static final LevelTempletSrcManager INSTANCE = new LevelTempletSrcManager((byte) 0);
    }

    /**
     * A HashMap guarded by a read-write lock. Each get, put and clear takes the lock for the
     * duration of that one call, so several readers can proceed at once while writers run alone.
     */
    public static class ValuesMap<T> {
        ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
        HashMap<String, T> map = new HashMap<>();

        public final void put(String str, T t) {
            this.lock.writeLock().lock();
            if (this.map != null) {
                this.map.put(str, t);
            }
            this.lock.writeLock().unlock();
        }

        public final T get(String str) {
            this.lock.readLock().lock();
            // Returns null both for an empty map and for a missing key.
            T t = this.map != null && this.map.size() > 0 ? this.map.get(str) : null;
            this.lock.readLock().unlock();
            return t;
        }

        public final void clear() {
            this.lock.writeLock().lock();
            if (this.map != null) {
                this.map.clear();
            }
            this.lock.writeLock().unlock();
        }
    }

    LevelTempletSrcManager(byte b) {
        this();
    }
}
