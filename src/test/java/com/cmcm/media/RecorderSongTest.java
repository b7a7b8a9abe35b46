package com.cmcm.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.cm.common.download.DownloadUtil;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A song of the recorder's music (media-games-background.md job 4): its download is kept where the recorder reads it; the local music lists the device's songs. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSongTest {

    /** The device's media store: the songs put on it, as a query (its selection and order) asks them. */
    public static class DeviceSongs extends ContentProvider {
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            db.execSQL("CREATE TABLE audio (title, _data, artist, album_id, duration, title_key)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("audio", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The signed-in user's recorder with its music panel open. */
    static Activity musicPanel() throws Exception {
        Activity home = MediaJobsTest.signedInStart();
        org.robolectric.Shadows.shadowOf(home.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicStoragePermissions);
        com.cmcm.cmlive.activity.ShortVideoRecorderActivity.launchRecorderWithFrom(home, 1, 2, null);
        Activity recorder = AppHost.follow(home);
        AppHost.settle();
        AppHost.click(recorder, "view_bgm");
        AppHost.settle();
        return recorder;
    }

    @Test
    public void theLocalMusicListsTheDevicesSongs() throws Exception {
        Robolectric.setupContentProvider(DeviceSongs.class, "media");
        Activity recorder = musicPanel();
        // None on the device: the local music shows its empty words.
        AppHost.click(recorder, "bgm_local_music");
        AppHost.settle();
        assertTrue(AppHost.view(recorder, "local_music_no_music").isShown());
        AppHost.click(recorder, "local_music_list_back");
        AppHost.settle();
        // Two songs put on the device: the local music lists both, its title and duration each.
        String[][] songs = {{"Rainy road", "185000", "03:05"}, {"Blue hour", "242000", "04:02"}};
        for (String[] song : songs) {
            ContentValues values = new ContentValues();
            values.put("title", song[0]);
            values.put("title_key", song[0].toLowerCase());
            values.put("_data", "/sdcard/Music/" + song[0] + ".mp3");
            values.put("duration", Long.parseLong(song[1]));
            recorder.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        }
        AppHost.click(recorder, "bgm_local_music");
        AppHost.settle();
        View page = ((com.cmcm.cmlive.activity.ShortVideoRecorderActivity) recorder).songLocalMusicFragment.getView();
        assertFalse(page.findViewById(R.id.local_music_no_music).isShown());
        for (String[] song : songs) {
            View row = (View) MediaJobsTest.find(page, song[0]).getParent();
            assertEquals(song[2], ((TextView) row.findViewById(R.id.duration)).getText().toString());
        }
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(page);
    }

    @Test
    public void aChosenSongDownloadsToTheRecordersMusicFolder() throws Exception {
        Activity recorder = musicPanel();
        // The device's player plays what it is given (the row plays the song before it is used).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        View row = (View) MediaJobsTest.find(recorder.getWindow().getDecorView(), "Sunny walk").getParent();
        AppHost.tap(row.findViewById(R.id.music_item));
        AppHost.settle();
        View use = row.findViewById(R.id.music_user_button);
        assertTrue(use.isShown() && use.getWidth() > 0);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(recorder.getWindow().getDecorView());
        AppHost.tap(use);
        // The song's file in the recorder's music folder holds the served song.
        File folder = new File(DownloadUtil.getDownloadDir("Music", true));
        File song = null;
        for (int i = 0; i < 10 && (song == null || song.length() == 0); i++) {
            AppHost.settle();
            song = Files.walk(folder.toPath()).map(Path::toFile).filter(f -> f.getName().equals("Sunny walk.mp3")).findFirst().orElse(null);
        }
        try (InputStream served = stubserver.AppServer.class.getResourceAsStream("static/bgm/31101.mp3")) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(song.toPath()));
        }
    }
}
