package com.cmcm.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cm.common.download.DownloadUtil;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

/** A song of the recorder's music (media-games-background.md job 4): its download is kept where the recorder reads it. */
@RunWith(RobolectricTestRunner.class)
public class RecorderSongTest {

    @Test
    public void aChosenSongDownloadsToTheRecordersMusicFolder() throws Exception {
        Activity home = MediaJobsTest.signedInStart();
        org.robolectric.Shadows.shadowOf(home.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicStoragePermissions);
        com.cmcm.cmlive.activity.ShortVideoRecorderActivity.launchRecorderWithFrom(home, 1, 2, null);
        Activity recorder = AppHost.follow(home);
        AppHost.settle();
        AppHost.click(recorder, "view_bgm");
        AppHost.settle();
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
