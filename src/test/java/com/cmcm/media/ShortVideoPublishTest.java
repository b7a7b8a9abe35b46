package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.shortVideoList;
import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Publishing a short video, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoPublishTest {

    @Test
    public void aPublishedShortVideoIsUploadedAndShowsInTheHomeShortVideoTab() throws Exception {
        Activity home = signedUpHome("maya@example.com", "Maya");
        // The editor's generated clip and its cover, as the generator leaves them on publish (its GL
        // encoder is the device's, not rebuilt here); the publish page hands them on so.
        java.io.File video = new java.io.File(home.getCacheDir(), "clip.mp4");
        java.io.File cover = new java.io.File(home.getCacheDir(), "clip.jpg");
        java.nio.file.Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        java.nio.file.Files.write(cover.toPath(), new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        com.cmcm.shortvideo.presenter.PublishVidInfo info = new com.cmcm.shortvideo.presenter.PublishVidInfo();
        info.uploadType = 1;
        info.title = "My first clip";
        info.videoPath = video.getPath();
        info.coverPath = cover.getPath();
        info.width = 720;
        info.height = 1280;
        info.duration = 3;
        final com.cmcm.dynamic.presenter.bo.FeedBO[] published = new com.cmcm.dynamic.presenter.bo.FeedBO[1];
        info.upload(new com.cmcm.shortvideo.presenter.VidInfo.OnUploadListener() {
            public void onStart() {
            }

            public void onProgress3(int progress) {
            }

            public void onSuccess2(com.cmcm.dynamic.presenter.bo.FeedBO feed) {
                published[0] = feed;
            }

            public void onError(com.cmcm.shortvideo.presenter.VidInfo.ErrorCode errorCode) {
            }

            public void onMessage(String message) {
            }
        });
        for (int i = 0; i < 10 && published[0] == null; i++) {
            AppHost.settle();
        }
        assertTrue("not published", published[0] != null);
        org.json.JSONObject feed = AppServer.get().state().find("feeds", "feed_id", published[0].feedId);
        assertEquals("My first clip", feed.getString("text"));
        assertTrue(AppServer.get().state().find("uploads", "url", feed.getString("path")).getInt("size") == 12);

        android.support.v7.widget.RecyclerView list = shortVideoList(home);
        AppHost.tap(list.getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        assertEquals("My first clip", ((android.widget.TextView) AppHost.view(player, "short_title_tv")).getText().toString());
    }
}
