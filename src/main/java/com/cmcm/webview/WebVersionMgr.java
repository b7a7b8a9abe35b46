/*
 * Keeps the app's bundled web packages current in two stages. updateLocalWeb reads a remote list
 * of web zips and keeps only entries newer than both the index of zips already downloaded to
 * web_update and the bundled asset index. It then downloads each zip, checks its MD5 and moves it
 * into web_update together with its index entry. updateWeb later unzips one web, from the assets
 * or from web_update, into the web cache and records its entry in the cache's index.json. Blocking
 * work runs on a two-thread executor, while updating, pendingCount and pendingTasks are read and
 * written only inside runnables handed to the consumer.
 */
package com.cmcm.webview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.cm.common.run.NamedThreadFactory;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.MD5Util;
import com.cm.crash.Commons;
import com.cm.crash.RuntimeCheck;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.base.AsyncConsumerTask;
import com.cm.util.ArrayMap;
import com.cmcm.debug.ZipHelper;
import com.cmcm.live.utils.cloudconfig.RemoteConfig;
import com.ralviria.recordlib.service.util.LogHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class manages web cache and releases the latest webs.<br/>
 * Description:
 * 1.Get the update infomation you need update.Include the web name,web version,jsi version,zip file download url and zip md5
 * 2.Download zip by the url and check the md5.Move this file to the update folder when the zip file is correct.
 * 3.Update the index json file in cache folder
 * 4.Call updateWeb to unzip a web into the cache folder; pass false as the second param to use the updated zip instead of the local asset.
 */
public class WebVersionMgr {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no lazy
     * initialisation.
     */
    private static WebVersionMgr instance = new WebVersionMgr();

    /**
     * Builds the two-thread executor for blocking I/O and the consumer for state-changing steps,
     * and starts with no pending lists and a zero counter.
     */
    private WebVersionMgr() {
        this.updating = false;
        this.executor = Executors.newFixedThreadPool(2, new NamedThreadFactory("WebVersion"));
        AsyncConsumerTask.Builder<Runnable> builder = new AsyncConsumerTask.Builder<Runnable>();
        // The callback just executes whatever Runnable it receives, so consumer.add(task) is the
        // single route by which tasks touching the shared fields below get run.
        builder.callback = new AsyncConsumerTask.ConsumerCallback<Runnable>() {
            @Override
            public void consume(Runnable task) {
                task.run();
            }
        };
        this.consumer = builder.build();
        this.pendingTasks = new ArrayMap<String, ArrayList<Runnable>>();
        this.pendingCount = 0;
    }

    public static WebVersionMgr getInstance() {
        return instance;
    }

    /**
     * Runs the blocking steps: the throttle check, network downloads, and opening and unzipping
     * zips. Because it has two threads, a download pass and an unzip can proceed at the same time.
     */
    ExecutorService executor = null;
    /**
     * Every task that reads or writes updating, pendingCount or pendingTasks is queued here rather
     * than run on the executor.
     */
    AsyncConsumerTask<Runnable> consumer = null;

    /**
     * Keyed by web name. A key exists from the moment updateWeb decides to unzip that web until
     * the unzip has finished. Its list collects checks from later updateWeb calls and moveZip
     * steps from updateLocalWeb, which are re-queued on the consumer afterwards.
     */
    ArrayMap<String, ArrayList<Runnable>> pendingTasks;
    /**
     * Counts the outstanding move steps of the current download pass plus one slot held by the
     * pass itself. Reaching zero or below is the signal to clear the download folder and run
     * onDone.
     */
    int pendingCount;

    /**
     * True from the moment a pass is accepted until its finish task runs. While it is true,
     * further updateLocalWeb calls return without doing anything.
     */
    private boolean updating;

    /**
     * Must be called from the UI process, which RuntimeCheck asserts. The pass hops between the
     * consumer, which does the flag check, filtering and moves, and the executor, which does the
     * throttle and network work. Its exits lead to finish, either directly or through onDone.
     */
    public final void updateLocalWeb() {
        RuntimeCheck.assertUiProcess();

        this.consumer.add(new Runnable() {

            @Override
            public void run() {
                // The flag is tested and set inside the same consumer task. A call that arrives
                // while a pass is running is dropped, not queued for later.
                if (true == WebVersionMgr.this.updating) {
                    // already running.
                    return;
                }

                WebVersionMgr.this.updating = true;

                LogHelper.d("JSLOG", "start update local web.");

                WebVersionMgr.this.executor.execute(new Runnable() {

                    @Override
                    public void run() {

                        // Clears the flag on the consumer so that a later updateLocalWeb can start
                        // a new pass. Until this runs, every new call is ignored.
                        final Runnable finish = new Runnable() {

                            @Override
                            public void run() {
                                WebVersionMgr.this.updating = false;
                                LogHelper.d("JSLOG", "finish update local web.");
                            }

                        };

                        // The interval is in hours. With an interval of 6, a pass is skipped while
                        // no more than 6 * 3600000 = 21,600,000 ms have passed since the saved
                        // time. The long literal makes the product a long, so a large hour count
                        // does not overflow int. A stored time of 0 means no pass has run yet, so
                        // that case is never throttled.
                        int updateTimeSpace = RemoteConfig.getWebUpdateInterval();

                        long lastUpdateTime = ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).getLong("web.local_web_update_time", 0);
                        if (lastUpdateTime > 0 && (System.currentTimeMillis() - lastUpdateTime) <= (updateTimeSpace * 3600000L)) {
                            WebVersionMgr.this.consumer.add(finish);
                            return;
                        }

                        // The time is saved before any network work. A pass that later fails or
                        // finds nothing therefore still counts, and the next attempt waits a full
                        // interval.
                        ServiceConfigManager.getInstance(ApplicationDelegate.getContext()).saveLong("web.local_web_update_time", System.currentTimeMillis());

                        // Queues finish rather than calling it, because onDone is also run on
                        // executor threads and updating is only touched inside consumer tasks.
                        final Runnable onDone = new Runnable() {

                            @Override
                            public void run() {
                                WebVersionMgr.this.consumer.add(finish);
                            }

                        };

                        // The code reads this as a JSON array of objects carrying name,
                        // web_version, jsi_version, url and md5. An empty string ends the pass at
                        // once.
                        final String webUpdateInfo = RemoteConfig.getWebUpdateInfo();
                        if (TextUtils.isEmpty(webUpdateInfo)) {
                            onDone.run();
                            return;
                        }

                        // A parse failure leaves jsonArray null, and toJsonObjectList then returns
                        // null. Malformed remote data therefore ends the pass the same way as an
                        // empty list.
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(webUpdateInfo);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }

                        // This one list is shared by the nested consumer and executor tasks below.
                        // Both filters remove from it, and the download loop later iterates what
                        // remains.
                        final ArrayList<JSONObject> candidates = toJsonObjectList(jsonArray);
                        if (null == candidates || candidates.size() <= 0) {
                            onDone.run();
                            return;
                        }

                        // Filtering and the counting of downloads run on the consumer. Entries are
                        // removed with remove(i--) so that the element sliding into slot i is
                        // still examined.
                        WebVersionMgr.this.consumer.add(new Runnable() {

                            @Override
                            public void run() {

                                // Seeds the counter with the slot held by the pass. Each verified
                                // download adds one, each finished move removes one, and a task
                                // queued after the download loop removes this seed. Cleanup and
                                // onDone can only fire once the seed is gone and the count drops
                                // to zero. Example: with two downloads the count goes 1 to 3; two
                                // moves and the seed removal bring it back to 0.
                                WebVersionMgr.this.pendingCount = 1;

                                {
                                    // The first filter compares against the index of zips already
                                    // downloaded to web_update. Only candidates whose name appears
                                    // there are version-checked. A web_version of 0 drops them, as
                                    // does one not greater than a non-zero stored web_version.
                                    // Example: stored 5 drops a candidate at 5 and keeps one at 6.
                                    // Names absent from that index pass untouched.
                                    final String localIndexJson = readIndexJson(getWebUpdateDir());// 使用已经更新了的

                                    if (!TextUtils.isEmpty(localIndexJson)) {
                                        JSONArray indexArray = null;
                                        try {
                                            indexArray = new JSONArray(localIndexJson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (null != indexArray && indexArray.length() > 0) {
                                            assert null != candidates;

                                            final HashMap<String, JSONObject> localWebs = toNameMap(indexArray);
                                            // Null entries and entries without a name are dropped
                                            // here as well, but only when the downloaded index has
                                            // at least one named entry. Otherwise the loop is
                                            // skipped entirely.
                                            if (localWebs.size() > 0) {
                                                for (int i = 0; i < candidates.size(); ++i) {
                                                    final JSONObject candidate = candidates.get(i);
                                                    if (null == candidate) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    final String name = getJsonString(candidate, "name");
                                                    if (TextUtils.isEmpty(name)) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    JSONObject local = localWebs.get(name);
                                                    if (null != local) {
                                                        final int webVersion = getJsonInt(candidate, "web_version");
                                                        if (0 == webVersion) {
                                                            candidates.remove(i--);
                                                            continue;
                                                        }

                                                        final int localWebVersion = getJsonInt(local, "web_version");
                                                        if (0 != localWebVersion && webVersion <= localWebVersion) {
                                                            // new web version is less or equal then that in local.
                                                            candidates.remove(i--);
                                                            continue;
                                                        }
                                                    }
                                                }
                                            }

                                            // This early exit sits inside the branch. If the
                                            // downloaded index is missing, empty or unparsable,
                                            // control falls straight through to the asset filter.
                                            if (null == candidates || candidates.size() <= 0) {
                                                onDone.run();
                                                return;
                                            }
                                        }
                                    }
                                }

                                {
                                    // The second filter checks the index bundled at
                                    // assets/web/index.json. A candidate whose name is not bundled
                                    // is dropped, as is one with web_version 0. When the bundled
                                    // web_version is non-zero, the candidate must be newer and
                                    // carry a non-zero jsi_version no greater than the bundled
                                    // one. Example: bundled web 3 / jsi 2 keeps web 4 / jsi 2 but
                                    // drops web 4 / jsi 3 and web 3 / jsi 1. If the bundled index
                                    // cannot be read or parsed, this filter is skipped.
                                    final String assetIndexJson = readAssetIndex();

                                    if (!TextUtils.isEmpty(assetIndexJson)) {
                                        JSONArray indexArray = null;
                                        try {
                                            indexArray = new JSONArray(assetIndexJson);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (null != indexArray && indexArray.length() > 0) {
                                            assert null != candidates;

                                            final HashMap<String, JSONObject> assetWebs = toNameMap(indexArray);
                                            if (assetWebs.size() > 0) {
                                                for (int i = 0; i < candidates.size(); ++i) {
                                                    final JSONObject candidate = candidates.get(i);
                                                    if (null == candidate) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    final String name = getJsonString(candidate, "name");
                                                    if (TextUtils.isEmpty(name)) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    JSONObject local = assetWebs.get(name);
                                                    if (null == local) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    final int webVersion = getJsonInt(candidate, "web_version");
                                                    if (0 == webVersion) {
                                                        candidates.remove(i--);
                                                        continue;
                                                    }

                                                    final int localWebVersion = getJsonInt(local, "web_version");
                                                    // A bundled web_version of 0 skips both the version
                                                    // and jsi checks, so such a candidate is kept
                                                    // whatever its own numbers are.
                                                    if (0 != localWebVersion) {
                                                        if (webVersion <= localWebVersion) {
                                                            // new web version is less or equal then that in local.
                                                            candidates.remove(i--);
                                                            continue;
                                                        }

                                                        final int jsiVersion = getJsonInt(candidate, "jsi_version");
                                                        if (0 == jsiVersion) {
                                                            candidates.remove(i--);
                                                            continue;
                                                        }

                                                        final int localJsiVersion = getJsonInt(local, "jsi_version");
                                                        if (0 != localJsiVersion && jsiVersion > localJsiVersion) {
                                                            // new jsi version is greater than that in local.
                                                            candidates.remove(i--);
                                                            continue;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                                // An empty list after the asset filter is caught by this test, and
                                // the else branch ends the pass.
                                if (null != candidates && candidates.size() > 0) {
                                    // download candidates.
                                    WebVersionMgr.this.executor.execute(new Runnable() {

                                        @Override
                                        public void run() {
                                            // Each pass starts from an empty web_update/download
                                            // folder. A plain file at that path is removed,
                                            // leftovers from an earlier pass are deleted, and the
                                            // folder is recreated.
                                            final File dir = new File(getWebUpdateDir(), "download");
                                            if (!dir.isDirectory()) {
                                                dir.delete();
                                                dir.mkdirs();
                                            }

                                            Commons.deleteContents(dir);
                                            dir.mkdirs();

                                            boolean downloading = false;

                                            // One MD5 digest and one 4096-byte buffer are shared
                                            // by every candidate in the loop. Calling reset()
                                            // before each file keeps one file's hash from running
                                            // into the next.
                                            MessageDigest digest = null;
                                            try {
                                                digest = MessageDigest.getInstance("MD5");
                                            } catch (NoSuchAlgorithmException e1) {
                                                e1.printStackTrace();
                                            }

                                            byte[] buffer = new byte[4096];

                                            // Candidates are downloaded one after another on this
                                            // executor thread. A candidate lacking url or md5,
                                            // failing to connect or open its stream, or failing to
                                            // write is skipped without stopping the rest.
                                            for (JSONObject candidate : candidates) {
                                                assert null != candidate;

                                                final String url = getJsonString(candidate, "url");

                                                final String md5 = getJsonString(candidate, "md5");

                                                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(md5)) {
                                                    continue;
                                                }

                                                final String name = getJsonString(candidate, "name");
                                                // The file is named after the web, e.g. name abc
                                                // gives download/abc.zip. The same file name is used
                                                // for its final place in web_update.
                                                final String zipName = String.format("%s.zip", name);
                                                final File zipFile = new File(dir, zipName);

                                                HttpURLConnection conn = null;
                                                try {
                                                    conn = (HttpURLConnection)new URL(url).openConnection();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (null == conn) {
                                                    continue;
                                                }

                                                InputStream inputStream = null;
                                                try {
                                                    inputStream = conn.getInputStream();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                if (null == inputStream) {
                                                    continue;
                                                }

                                                // Becomes true only when the whole stream was copied
                                                // and flushed. A read or write error leaves it
                                                // false, so the partial file is deleted below.
                                                boolean success = false;
                                                {
                                                    OutputStream outStream = null;
                                                    try {
                                                        outStream = new FileOutputStream(zipFile);
                                                    } catch (FileNotFoundException e) {
                                                        e.printStackTrace();
                                                    }
                                                    if (null == outStream) {
                                                        try {
                                                            inputStream.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        continue;
                                                    } else {
                                                        try {
                                                            digest.reset();

                                                            int length;
                                                            // The digest is fed exactly the byte ranges written
                                                            // to disk, so the check below covers the saved file.
                                                            while (-1 != (length = inputStream.read(buffer))) {
                                                                outStream.write(buffer, 0, length);
                                                                digest.update(buffer, 0, length);
                                                            }

                                                            outStream.flush();

                                                            success = true;
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        } finally {
                                                            try {
                                                                outStream.close();
                                                            } catch (IOException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                    }
                                                }

                                                try {
                                                    inputStream.close();
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }

                                                if (false == success) {
                                                    zipFile.delete();
                                                    continue;
                                                }

                                                // The hex digest is compared ignoring case, so the
                                                // md5 in the remote list may be upper or lower case.
                                                // A mismatch deletes the zip and skips the
                                                // candidate.
                                                String md5_ = MD5Util.bytesToHex(digest.digest());
                                                if (!md5_.equalsIgnoreCase(md5)) {
                                                    zipFile.delete();
                                                    continue;
                                                }

                                                // The candidate object itself becomes the web's
                                                // entry in web_update/index.json, stored without its
                                                // download url.
                                                candidate.remove("url");
                                                final JSONObject newInfo = candidate;

                                                // Records that at least one move was queued. This
                                                // decides below whether the seed is dropped by a
                                                // queued task or the pass ends directly.
                                                downloading = true;

                                                // Moves the verified zip from download into
                                                // web_update and records newInfo in
                                                // web_update/index.json. An existing zip of that
                                                // name is first renamed with a trailing underscore,
                                                // e.g. web_update/abc.zip becomes abc.zip_. That
                                                // backup is deleted after a successful rename, or
                                                // renamed back if the rename fails, so a failed move
                                                // leaves the old zip in place.
                                                final Runnable moveZip = new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        boolean success = false;

                                                        final File destZip = new File(getWebUpdateDir(), zipName);

                                                        final File destZipBak = new File(String.format("%s_", destZip.getPath()));
                                                        // Clears any backup left by an earlier move before
                                                        // the current zip is set aside.
                                                        destZipBak.delete();

                                                        if (destZip.exists()) {
                                                            destZip.renameTo(destZipBak);
                                                        }
                                                        if (zipFile.renameTo(destZip)) {
                                                            success = true;
                                                        }

                                                        if (success) {
                                                            final File cacheDir = getWebUpdateDir();

                                                            assert null != newInfo;
                                                            assert null != cacheDir;

                                                            // The do { } while (false) lets break leave only the
                                                            // index update. The backup handling and counter
                                                            // decrement below still run.
                                                            do {
                                                                final String localIndexJson = readIndexJson(cacheDir);

                                                                JSONArray indexArray = null;
                                                                if (!TextUtils.isEmpty(localIndexJson)) {
                                                                    try {
                                                                        indexArray = new JSONArray(localIndexJson);
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                }
                                                                if (null == indexArray) {
                                                                    indexArray = new JSONArray();
                                                                }

                                                                // An empty or unreadable index becomes a new array
                                                                // holding just this entry. Otherwise the entry whose
                                                                // name matches is replaced at its existing position.
                                                                if (indexArray.length() <= 0) {
                                                                    indexArray.put(newInfo);
                                                                } else {
                                                                    final String name = getJsonString(newInfo, "name");

                                                                    if (TextUtils.isEmpty(name)) {
                                                                        assert false;
                                                                        break;
                                                                    }

                                                                    for (int i = 0; i < indexArray.length(); ++i) {
                                                                        JSONObject local = null;
                                                                        try {
                                                                            local = indexArray.getJSONObject(i);
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        if (null == local) {
                                                                            continue;
                                                                        }

                                                                        final String localName = getJsonString(local, "name");
                                                                        if (TextUtils.isEmpty(localName)) {
                                                                            continue;
                                                                        }

                                                                        if (name.equals(localName)) {
                                                                            try {
                                                                                indexArray.put(i, newInfo);
                                                                            } catch (JSONException e) {
                                                                                e.printStackTrace();
                                                                            }
                                                                            break;
                                                                        }
                                                                    }
                                                                }

                                                                // The whole index file is rewritten with the
                                                                // serialized array. Opening a FileOutputStream
                                                                // truncates the old contents first.
                                                                final String json = indexArray.toString();

                                                                if (cacheDir == null) {
                                                                    break;
                                                                }
                                                                String indexJson = json;
                                                                if (indexJson == null) {
                                                                    indexJson = "";
                                                                }

                                                                File index = new File(cacheDir, "index.json");

                                                                FileOutputStream outStream = null;
                                                                try {
                                                                    outStream = new FileOutputStream(index);
                                                                } catch (FileNotFoundException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (null == outStream) {
                                                                    break;
                                                                }

                                                                OutputStreamWriter writer = new OutputStreamWriter(outStream, Charset.forName("UTF-8"));
                                                                try {
                                                                    writer.write(indexJson);
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                try {
                                                                    writer.close();
                                                                } catch (IOException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            } while (false);
                                                        }

                                                        // The backup is kept or restored according to the
                                                        // rename result alone. A failed rewrite of
                                                        // index.json does not bring the old zip back.
                                                        if (success) {
                                                            destZipBak.delete();
                                                        } else {
                                                            destZipBak.renameTo(destZip);
                                                        }

                                                        // Each move releases its count whether or not it
                                                        // succeeded. Whichever task brings the count to
                                                        // zero, this move or the seed-drop task, clears the
                                                        // download folder and ends the pass.
                                                        --WebVersionMgr.this.pendingCount;

                                                        if (WebVersionMgr.this.pendingCount <= 0) {
                                                            Commons.deleteContents(dir);
                                                            dir.delete();

                                                            onDone.run();
                                                        }
                                                    }

                                                };

                                                // Counts and dispatches the move on the consumer. If
                                                // updateWeb holds a pending list for this web,
                                                // moveZip waits in that list, so the zip in
                                                // web_update is not swapped while it is being
                                                // unzipped. Otherwise the move runs at once.
                                                WebVersionMgr.this.consumer.add(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        ++WebVersionMgr.this.pendingCount;

                                                        final ArrayList<Runnable> pendingTaskList = WebVersionMgr.this.pendingTasks.get(name);
                                                        if (null != pendingTaskList) {
                                                            pendingTaskList.add(moveZip);
                                                        } else {
                                                            moveZip.run();
                                                        }
                                                    }

                                                });
                                            }

                                            // With no verified download nothing was counted, so
                                            // the pass ends here without removing the seed. The
                                            // next pass resets pendingCount to 1 anyway.
                                            if (!downloading) {
                                                Commons.deleteContents(dir);
                                                dir.delete();

                                                onDone.run();
                                            } else {
                                                // Drops the seed placed before filtering. This task
                                                // is queued after every increment of this loop. If
                                                // all moves have already run, the count falls to
                                                // zero here and this task does the cleanup.
                                                WebVersionMgr.this.consumer.add(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        --WebVersionMgr.this.pendingCount;

                                                        if (WebVersionMgr.this.pendingCount <= 0) {
                                                            Commons.deleteContents(dir);
                                                            dir.delete();

                                                            onDone.run();
                                                        }
                                                    }

                                                });
                                            }
                                        }

                                    });
                                } else {
                                    onDone.run();
                                }
                            }

                        });

                    }

                });

            }

        });
    }

    /**
     * Copies the array's object elements into a list, skipping elements that are not objects.
     * Returns null rather than an empty list for a null or empty array; callers treat both the
     * same as having no candidates.
     */
    private static ArrayList<JSONObject> toJsonObjectList(JSONArray jsonArray) {
        if (null == jsonArray || jsonArray.length() <= 0) {
            return null;
        }

        ArrayList<JSONObject> ret = new ArrayList<JSONObject>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null != obj) {
                ret.add(obj);
            }
        }

        return ret;
    }

    /**
     * Indexes objects by their name field for the version filters. Entries that are not objects or
     * lack a name are left out. When two entries share a name, the later one replaces the earlier.
     */
    private static HashMap<String, JSONObject> toNameMap(JSONArray jsonArray) {
        assert null != jsonArray;

        HashMap<String, JSONObject> hashMap = new HashMap<String, JSONObject>(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); ++i) {
            JSONObject obj = null;
            try {
                obj = jsonArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null == obj) {
                continue;
            }

            String name = getJsonString(obj, "name");
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            hashMap.put(name, obj);
        }

        return hashMap;
    }

    /**
     * Brings cacheDir/webName up to the version in the chosen index and reports on the main
     * thread. It calls onSuccess(dir) when the web is already current or has been unzipped, and
     * onFailure when no entry or zip is found or unzipping fails. The method itself returns at
     * once.
     */
    final void updateWeb(final String webName, final boolean fromAssets, final IUnzipCallback callback) {
        // 1.检查更新的数据
        this.executor.execute(new Runnable() {

            @Override
            public void run() {
                // cacheDir holds the unzipped webs plus its own index.json recording the installed
                // version of each. dir is the folder handed to onSuccess.
                final File cacheDir = CalvatraJSInterfaceUtil.getWebCacheDir();
                final File dir = new File(cacheDir, webName);
                // Runs on the consumer, either directly or later from the pending list once
                // another unzip of the same web ends. A repeated call therefore rechecks versions
                // only after the first unzip has updated the cache index.
                final Runnable checkRunnable = new Runnable() {

                    @Override
                    public void run() {
                        final JSONObject newInfo;
                        // localInfo describes what is installed in cacheDir. newInfo comes from
                        // the bundled asset index when fromAssets is true, otherwise from the
                        // index of downloaded zips in web_update.
                        final JSONObject localInfo = findWebInfo(webName, readIndexJson(cacheDir));

                        if (fromAssets) {
                            newInfo = findWebInfo(webName, readAssetIndex());
                        } else {
                            newInfo = findWebInfo(webName, readIndexJson(getWebUpdateDir()));// 使用已经更新了的
                        }

                        if (null == newInfo) {
                            if (null != callback) {
                                final Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        callback.onFailure();
                                    }

                                });
                            }
                            return;
                        }

                        // In either mode, an installed web_version at least as high as the
                        // source's counts as current and no unzip happens. Example: installed 4
                        // with source 4 reports success, while installed 3 with source 4 goes on
                        // to unzip. A missing version reads as 0, so a source without one never
                        // replaces an installed entry.
                        if (null != localInfo) {
                            final int localWebVersion = getJsonInt(localInfo, "web_version");
                            if ((fromAssets && localWebVersion >= getJsonInt(newInfo, "web_version"))
                                || (!fromAssets && localWebVersion >= getJsonInt(newInfo, "web_version"))) {
                                // 2.检查是否完成了升级(不检查本地部署)
                                // 这里要求web版本号必须大于等于已使用的版本号

                                LogHelper.d("JSLOG", String.format("web: %s webVersion: %d", webName, localWebVersion));

                                if (null != callback) {
                                    final Handler handler = new Handler(Looper.getMainLooper());
                                    handler.post(new Runnable() {

                                        @Override
                                        public void run() {
                                            callback.onSuccess(dir);
                                        }

                                    });
                                }
                                return;
                            }
                        }

                        // 3.升级
                        ArrayList<Runnable> runnables = WebVersionMgr.this.pendingTasks.get(webName);
                        // The call that creates the list owns it, and only the owner later removes
                        // it and re-queues what was deferred. While it exists, later checks and
                        // moves for this web wait in it.
                        final boolean firstZip = null == runnables;
                        if (firstZip) {
                            runnables = new ArrayList<Runnable>();
                            WebVersionMgr.this.pendingTasks.put(webName, runnables);
                        }

                        // Opening and unzipping run on the executor. The do { } while (false) lets
                        // a missing web_update zip break out with inputStream still null, which
                        // the failure branch below reports.
                        WebVersionMgr.this.executor.execute(new Runnable() {

                            @Override
                            public void run() {
                                InputStream inputStream = null;
                                do {
                                    if (fromAssets) {
                                        // Bundled zips are read from assets/web/<name>.zip, e.g.
                                        // web/abc.zip for the web abc.
                                        final String fileName = String.format("web/%s.zip", webName);
                                        try {
                                            inputStream = ApplicationDelegate.getContext().getAssets().open(fileName);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        final File srcZip = new File(getWebUpdateDir(), String.format("%s.zip", webName));// 使用已经更新了的
                                        if (!srcZip.exists()) {
                                            break;
                                        }

                                        try {
                                            inputStream = new FileInputStream(srcZip);
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } while (false);

                                try {
                                    if (null == inputStream) {
                                        if (null != callback) {
                                            final Handler handler = new Handler(Looper.getMainLooper());
                                            handler.post(new Runnable() {

                                                @Override
                                                public void run() {
                                                    callback.onFailure();
                                                }

                                            });
                                        }
                                        return;
                                    }

                                    // The old folder is removed before extracting, so files absent
                                    // from the new zip do not remain. Extraction targets cacheDir
                                    // itself, not dir.
                                    do {
                                        Commons.deleteContents(dir);
                                        dir.delete();

                                        try {
                                            ZipHelper.unzip(inputStream, cacheDir);
                                        } catch (IOException e) {
                                            e.printStackTrace();

                                            // On an unzip error the whole cache directory is
                                            // removed, including index.json and every other
                                            // installed web. Later checks then find no localInfo
                                            // and unzip again.
                                            Commons.deleteContents(cacheDir);
                                            cacheDir.delete();

                                            assert false;
                                            if (null != callback) {
                                                final Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        callback.onFailure();
                                                    }

                                                });
                                            }
                                            break;
                                        }

                                        // The index write is queued on the consumer, like every
                                        // index rewrite in this class, before the flush task added
                                        // in finally. A deferred check for this web therefore sees
                                        // the new version.
                                        WebVersionMgr.this.consumer.add(new Runnable() {

                                            @Override
                                            public void run() {
                                                // 记录必要的数据
                                                // 记录版本信息

                                                if (null != newInfo && null != cacheDir) {
                                                    do {
                                                        final String localIndexJson = readIndexJson(cacheDir);

                                                        JSONArray indexArray = null;
                                                        if (!TextUtils.isEmpty(localIndexJson)) {
                                                            try {
                                                                indexArray = new JSONArray(localIndexJson);
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                        }
                                                        if (null == indexArray) {
                                                            indexArray = new JSONArray();
                                                        }

                                                        // Same merge as in moveZip: a fresh one-entry array
                                                        // when the index is empty or unreadable, otherwise
                                                        // in-place replacement of the entry with the
                                                        // matching name.
                                                        if (indexArray.length() <= 0) {
                                                            indexArray.put(newInfo);
                                                        } else {
                                                            final String name = getJsonString(newInfo, "name");

                                                            if (TextUtils.isEmpty(name)) {
                                                                assert false;
                                                                break;
                                                            }

                                                            for (int i = 0; i < indexArray.length(); ++i) {
                                                                JSONObject local = null;
                                                                try {
                                                                    local = indexArray.getJSONObject(i);
                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                                if (null == local) {
                                                                    continue;
                                                                }

                                                                final String localName = getJsonString(local, "name");
                                                                if (TextUtils.isEmpty(localName)) {
                                                                    continue;
                                                                }

                                                                if (name.equals(localName)) {
                                                                    try {
                                                                        indexArray.put(i, newInfo);
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                    break;
                                                                }
                                                            }
                                                        }

                                                        final String json = indexArray.toString();

                                                        if (cacheDir == null) {
                                                            break;
                                                        }
                                                        String indexJson = json;
                                                        if (indexJson == null) {
                                                            indexJson = "";
                                                        }

                                                        File index = new File(cacheDir, "index.json");

                                                        FileOutputStream outStream = null;
                                                        try {
                                                            outStream = new FileOutputStream(index);
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        }
                                                        if (null == outStream) {
                                                            break;
                                                        }

                                                        OutputStreamWriter writer = new OutputStreamWriter(outStream, Charset.forName("UTF-8"));
                                                        try {
                                                            writer.write(indexJson);
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                        try {
                                                            writer.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    } while (false);
                                                } else {
                                                    assert false;
                                                }

                                                if (null != newInfo) {
                                                    final int webVersion = getJsonInt(newInfo, "web_version");
                                                    final int jsiVersion = getJsonInt(newInfo, "jsi_version");

                                                    LogHelper.d("JSLOG", String.format("web: %s webVersion: %d", webName, webVersion));
                                                }

                                                // Success is posted only after the index has been
                                                // rewritten, so a callback that reads cacheDir's
                                                // index.json sees the new entry.
                                                if (null != callback) {
                                                    final Handler handler = new Handler(Looper.getMainLooper());
                                                    handler.post(new Runnable() {

                                                        @Override
                                                        public void run() {
                                                            callback.onSuccess(dir);
                                                        }

                                                    });
                                                }

                                            }

                                        });
                                    } while (false);
                                } finally {
                                    // Runs on every path out of the try, including the early
                                    // return when no stream could be opened. The stream is closed
                                    // and the owner's pending list is released.
                                    if (null != inputStream) {
                                        try {
                                            inputStream.close();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // Each deferred runnable is re-queued on the consumer rather
                                    // than run inline. A deferred check that starts a new unzip
                                    // therefore finds the old list gone and creates its own.
                                    if (firstZip) {
                                        WebVersionMgr.this.consumer.add(new Runnable() {

                                            @Override
                                            public void run() {
                                                final ArrayList<Runnable> runnables = WebVersionMgr.this.pendingTasks.remove(webName);
                                                if (null != runnables) {
                                                    for (Runnable runnable : runnables) {
                                                        if (null != runnable) {
                                                            WebVersionMgr.this.consumer.add(runnable);
                                                        }
                                                    }
                                                }
                                            }

                                        });
                                    }
                                }
                            }

                        });
                    }
                };

                // If an unzip of this web is in progress its list exists, and the check is
                // appended to it. Otherwise the check runs now.
                WebVersionMgr.this.consumer.add(new Runnable() {

                    @Override
                    public void run() {
                        ArrayList<Runnable> runnables = WebVersionMgr.this.pendingTasks.get(webName);
                        if (null != runnables) {
                            runnables.add(checkRunnable);
                        } else {
                            checkRunnable.run();
                        }
                    }

                });
            }

        });
    }

    /**
     * Scans an index array for the first object whose name equals webName exactly, with case
     * counting. Returns null for an empty name or text, unparsable text, an empty array, or no
     * match.
     */
    private static JSONObject findWebInfo(String webName, String webInfoJson) {
        if (TextUtils.isEmpty(webName) || TextUtils.isEmpty(webInfoJson)) {
            return null;
        }

        JSONArray infoArray = null;
        try {
            infoArray = new JSONArray(webInfoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == infoArray || infoArray.length() <= 0) {
            return null;
        }

        for (int i = 0; i < infoArray.length(); ++i) {
            JSONObject webInfo = null;
            try {
                webInfo = infoArray.getJSONObject(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (null == webInfo) {
                continue;
            }

            final String name = getJsonString(webInfo, "name");
            if (TextUtils.isEmpty(name)) {
                continue;
            }

            if (name.equals(webName)) {
                return webInfo;
            }
        }

        return null;
    }

    /**
     * Returns 0 when the object, key or value is missing or JSON null, so the filters read 0 as
     * having no version. The value is cast to Number, so it must be a JSON number; intValue
     * truncates, e.g. 2.9 gives 2.
     */
    static int getJsonInt(JSONObject jsonObject, String key) {
        int value = 0;
        if (null != jsonObject && !TextUtils.isEmpty(key)) {
            try {
                if (!jsonObject.isNull(key)) {
                    value = ((Number)jsonObject.get(key)).intValue();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Returns null for a missing or JSON-null value. The value is cast to String, so it must be a
     * JSON string rather than a number.
     */
    static String getJsonString(JSONObject jsonObject, String key) {
        String value = null;
        if (null != jsonObject && !TextUtils.isEmpty(key)) {
            try {
                if (!jsonObject.isNull(key)) {
                    value = (String)jsonObject.get(key);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    /**
     * Resolves web_update under the app's files directory on every call, replacing a plain file at
     * that path with a folder and creating the folder when absent.
     */
    static File getWebUpdateDir() {
        final File dir = new File(ApplicationDelegate.getContext().getFilesDir(), "web_update");

        if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Reads the whole stream as UTF-8 and closes it. Lines are joined with no separator, which
     * leaves valid JSON valid because raw line breaks can only sit between tokens. Returns null
     * only for a null stream; an empty stream or a read error gives whatever text was read,
     * possibly "".
     */
    private static String readStream(InputStream input) {
        if (null == input) {
            return null;
        }

        InputStreamReader reader = new InputStreamReader(input, Charset.forName("UTF-8"));
        BufferedReader bufferedReader = new BufferedReader(reader);

        StringBuilder builder = new StringBuilder();

        String line;

        try {
            while (null != (line = bufferedReader.readLine())) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            bufferedReader.close();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return builder.toString();
    }

    /**
     * Returns the text of index.json in the given folder, or null when the folder is null or the
     * file is absent or not a regular file. web_update and the web cache both keep their index
     * under this name.
     */
    private static String readIndexJson(File cacheDir) {
        if (null == cacheDir) {
            return null;
        }

        final File index = new File(cacheDir, "index.json");
        if (!index.isFile()) {
            return null;
        }

        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(index);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return readStream(inputStream);
    }

    /**
     * Reads the bundled index at assets/web/index.json, returning null when it cannot be opened.
     */
    static String readAssetIndex() {
        InputStream inputStream = null;
        try {
            inputStream = ApplicationDelegate.getContext().getAssets().open("web/index.json");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (null == inputStream) {
            assert false;
            // file not exists.
            return null;
        }

        return readStream(inputStream);
    }

    /**
     * Both methods are invoked on the main thread through a Handler on the main looper. onSuccess
     * receives the folder cacheDir/webName.
     */
    public interface IUnzipCallback {
        public void onSuccess(File dir);

        public void onFailure();
    }
}
