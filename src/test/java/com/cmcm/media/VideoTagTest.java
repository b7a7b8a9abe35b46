package com.cmcm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.cmcm.user.VideoTagActivity;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A short video's tag opens the tag's short videos (the short-video layer's title). */
@RunWith(RobolectricTestRunner.class)
public class VideoTagTest {

    @Test
    public void aShortVideosTitleOpensItsTagsVideos() throws Exception {
        AppServer.get().state().find("feeds", "feed_id", "30012").put("text", "A city in #ink");
        Activity home = MediaJobsTest.signedInStart();
        AppHost.tap(MediaJobsTest.shortVideoList(home).getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        // The title's "#ink" is a link.
        TextView title = (TextView) AppHost.view(player, "short_title_tv");
        ClickableSpan[] links = ((Spanned) title.getText()).getSpans(0, title.getText().length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(title);
        Activity tag = AppHost.follow(player);
        assertEquals(VideoTagActivity.class, tag.getClass());
        AppHost.settle();
        String screen = AppHost.screen(tag);
        // Aiko's video holds the tag; Tomas' has none.
        assertTrue(screen, screen.contains("#ink") && screen.contains("Aiko") && !screen.contains("Tomas"));
        com.cmcm.user.HomeListsTest.controls(tag);
    }
}
