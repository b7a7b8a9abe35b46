package com.cmcm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The short-video layer's share (media-games-background.md job 6), from the home's short-video tab. */
@RunWith(RobolectricTestRunner.class)
public class ShortVideoShareTest {

    @Test
    public void theShareBarCopiesTheShortVideosLink() throws Exception {
        Activity home = MediaJobsTest.signedInStart();
        AppHost.tap(MediaJobsTest.shortVideoList(home).getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        AppHost.click(player, "share_btn");
        AppHost.settle();
        assertTrue(AppHost.view(player, "share_for_replay_container").isShown());
        // The bar's channels, each an icon over its name: the copy-link one.
        View name = MediaJobsTest.find(player.getWindow().getDecorView(), player.getString(R.string.share_dialog_copy_link));
        View icon = ((ViewGroup) name.getParent()).findViewById(R.id.share_icon);
        assertTrue(icon.getWidth() > 0 && icon.getGlobalVisibleRect(new android.graphics.Rect()));
        AppHost.tap(icon);
        AppHost.settle();
        ClipboardManager clipboard = (ClipboardManager) player.getSystemService(Context.CLIPBOARD_SERVICE);
        // The video's share page, naming its feed, the kid of its share type and its sharer.
        assertEquals(stubserver.AppServer.get().url() + "/share/video?vid=31002&feedid=30012&kid=2&s=10001",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(player.getString(R.string.share_copy_link_success), ShadowToast.getTextOfLatestToast());
    }
}
