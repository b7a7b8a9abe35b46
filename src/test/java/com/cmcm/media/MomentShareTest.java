package com.cmcm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A moment's share panel, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class MomentShareTest {

    /** The share panel shown: its channels, each an icon over its word, with a size, on the screen (its words checked). */
    static ViewGroup panel(String... words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup channels = dialog.findViewById(R.id.share_items);
        assertEquals(words.length, channels.getChildCount());
        for (int i = 0; i < words.length; i++) {
            ViewGroup channel = (ViewGroup) channels.getChildAt(i);
            assertTrue(((ImageView) channel.getChildAt(0)).getDrawable() != null && channel.getChildAt(0).getWidth() > 0);
            assertEquals(words[i], ((TextView) channel.getChildAt(1)).getText().toString());
            assertTrue(channel.getChildAt(1).getWidth() > 0 && channel.getGlobalVisibleRect(new Rect()));
        }
        return channels;
    }

    @Test
    public void theShareOfAFollowedUsersMomentOpensItsPanel() throws Exception {
        Activity home = MediaJobsTest.signedUpHome("pia@example.com", "Pia");
        AppHost.tap(MomentsJobsTest.card(MomentsJobsTest.followTab(home), "Chords in one minute").findViewById(R.id.feed_share_img));
        AppHost.settle();
        // A short video's channels (share source 525); a finger reaches each, and the apps that
        // aren't installed get the app's tip.
        ViewGroup channels = panel("Facebook", "Whatsapp", "Snapchat");
        AppHost.tap(channels.getChildAt(0));
        AppHost.tap(channels.getChildAt(1));
        AppHost.settle();
        assertEquals(home.getString(R.string.share_error_whatsapp_not_install), ShadowToast.getTextOfLatestToast());
        AppHost.tap(channels.getChildAt(2));
        AppHost.settle();
        assertEquals(home.getString(R.string.share_error_snapchat_not_install), ShadowToast.getTextOfLatestToast());
    }
}
