/*
 * Runnable that finds a usable local video, fills a given ViewNewSelectBean for a
 * ShortCutVideoManager, and stores the paths it inspects in the manager's videoPath and
 * thumbnailPath fields. It queries all external videos and walks back from the last row. It stops
 * at the first clip of 6 seconds to 10 minutes that has a thumbnail path or a decodable .mp4
 * frame. Outcomes are posted to the manager's callbackHandler and are held back if
 * manager.cancelled is set by the time they run. The same bean passed in, not a new object, is
 * what onDataReady receives.
 */
package com.cmcm.shortvideo;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDiskIOException;
import android.provider.MediaStore.Video.Media;
import android.provider.MediaStore.Video.Thumbnails;

import com.cm.common.util.StringUtil;
import com.cmcm.cmlive.activity.fragment.ViewNewSelectBean;

public final class ShortCutVideoManagerLatestVideoQueryTask implements Runnable {
    final Activity activity;
    final ShortCutVideoManager.ShortCutactionCall callback;
    /**
     * Bean filled in place by run and handed to onDataReady. If it is null, the delivery paths
     * call onFinish(false) instead.
     */
    final ViewNewSelectBean bean;
    /**
     * Manager whose callbackHandler, cancelled flag and path fields this task reads and writes.
     */
    final ShortCutVideoManager manager;

    public ShortCutVideoManagerLatestVideoQueryTask(ShortCutVideoManager shortCutVideoManager, Activity activity, ShortCutVideoManager.ShortCutactionCall shortCutactionCall, ViewNewSelectBean viewNewSelectBean) {
        this.manager = shortCutVideoManager;
        this.activity = activity;
        this.callback = shortCutactionCall;
        this.bean = viewNewSelectBean;
    }

    @Override
    public final void run() {
        ContentResolver cr = this.activity.getContentResolver();
        Cursor cursor = null;
        try {
            // The query has no selection and no sort order, so rows come in the provider's default
            // order. The walk starts from the last of them.
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, new String[]{Media.DATA, Media._ID, Media.DURATION}, null, null, null);
            if (cursor == null) {
                // A null cursor reports onFinish(false) once, through the handler when there is
                // one.
                if (this.manager.callbackHandler == null) {
                    this.callback.onFinish(false);
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.manager.callbackHandler != null) {
                    this.manager.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ShortCutVideoManagerLatestVideoQueryTask.this.manager.cancelled) {
                                ShortCutVideoManagerLatestVideoQueryTask.this.callback.onFinish(false);
                            }
                        }
                    });
                    return;
                }
                return;
            } else if (cursor.moveToLast()) {
                // walk from the newest video back until one with a usable thumbnail is found
                do {
                    // The column indexes are looked up again for each row. dura is in
                    // milliseconds, so a 5000 ms clip fails the range test and the walk moves to
                    // the previous row.
                    int duration = cursor.getColumnIndexOrThrow(Media.DURATION);
                    int dataColum = cursor.getColumnIndexOrThrow(Media.DATA);
                    int idColum = cursor.getColumnIndexOrThrow(Media._ID);
                    long dura = cursor.getLong(duration);
                    // videoPath is written for every row visited, in range or not, so afterwards
                    // it holds the last row examined.
                    this.manager.videoPath = cursor.getString(dataColum);
                    int originalId = cursor.getInt(idColum);
                    if (dura >= 6000L && dura <= 600000L) {
                        // The thumbnails table is filtered by this video's id, and the DATA path
                        // of its first row is taken.
                        Cursor cursor2 = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Thumbnails._ID, Thumbnails.DATA}, "video_id=" + String.valueOf(originalId), null, null);
                        if (cursor2 != null && cursor2.moveToFirst()) {
                            if (!cursor2.isClosed()) {
                                this.manager.thumbnailPath = cursor2.getString(cursor2.getColumnIndexOrThrow(Thumbnails.DATA));
                                if (!(cursor2 == null || cursor2.isClosed())) {
                                    cursor2.close();
                                }
                            }
                        }
                        if (cursor2 != null && !cursor2.isClosed()) {
                            cursor2.close();
                        }
                        // A non-empty thumbnail path ends the walk with that path as the bean's
                        // title, and a frame decoded by loadThumbnail ends it with a bitmap. If
                        // neither works, the walk goes on unless the manager was cancelled.
                        if (!StringUtil.isEmpty(this.manager.thumbnailPath)) {
                            this.bean.title = this.manager.thumbnailPath;
                            break;
                        } else if (ShortCutVideoManager.loadThumbnail(this.manager.videoPath, this.bean)) {
                            break;
                        } else if (this.manager.cancelled) {
                            break;
                        }
                    }
                } while (cursor.moveToPrevious());
                // The bean is delivered whether or not the walk found a match, so callers see only
                // what was set on it.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.manager.callbackHandler != null) {
                    this.manager.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ShortCutVideoManagerLatestVideoQueryTask.this.manager.cancelled) {
                                if (ShortCutVideoManagerLatestVideoQueryTask.this.bean == null) {
                                    ShortCutVideoManagerLatestVideoQueryTask.this.callback.onFinish(false);
                                } else {
                                    ShortCutVideoManagerLatestVideoQueryTask.this.callback.onDataReady(ShortCutVideoManagerLatestVideoQueryTask.this.bean);
                                }
                            }
                        }
                    });
                    return;
                }
                return;
            } else {
                // An empty result set takes the same delivery path as a finished walk.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                if (this.manager.callbackHandler != null) {
                    this.manager.callbackHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!ShortCutVideoManagerLatestVideoQueryTask.this.manager.cancelled) {
                                if (ShortCutVideoManagerLatestVideoQueryTask.this.bean == null) {
                                    ShortCutVideoManagerLatestVideoQueryTask.this.callback.onFinish(false);
                                } else {
                                    ShortCutVideoManagerLatestVideoQueryTask.this.callback.onDataReady(ShortCutVideoManagerLatestVideoQueryTask.this.bean);
                                }
                            }
                        }
                    });
                    return;
                }
                return;
            }
        } catch (SQLiteDiskIOException e) {
            // A disk I/O error from the provider closes the cursor and posts onFinish(false).
            e.printStackTrace();
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (this.manager.callbackHandler != null) {
                this.manager.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ShortCutVideoManagerLatestVideoQueryTask.this.manager.cancelled) {
                            ShortCutVideoManagerLatestVideoQueryTask.this.callback.onFinish(false);
                        }
                    }
                });
            }
            return;
        } catch (Throwable th) {
            // Any other throwable closes the cursor and posts the same delivery as a finished
            // walk, then is rethrown on this thread.
            if (!(cursor == null || cursor.isClosed())) {
                cursor.close();
            }
            if (this.manager.callbackHandler != null) {
                this.manager.callbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!ShortCutVideoManagerLatestVideoQueryTask.this.manager.cancelled) {
                            if (ShortCutVideoManagerLatestVideoQueryTask.this.bean == null) {
                                ShortCutVideoManagerLatestVideoQueryTask.this.callback.onFinish(false);
                            } else {
                                ShortCutVideoManagerLatestVideoQueryTask.this.callback.onDataReady(ShortCutVideoManagerLatestVideoQueryTask.this.bean);
                            }
                        }
                    }
                });
            }
            throw th;
        }


    }
}
