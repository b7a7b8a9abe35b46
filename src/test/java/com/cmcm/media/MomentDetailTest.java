package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.signedUpHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.cmcm.user.account.AccountManager;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** A moment's detail, from the sign-up of a new user (one a class: the sign-up's app state outlives a test). */
@RunWith(RobolectricTestRunner.class)
public class MomentDetailTest {

    @Test
    public void aFollowedUsersMomentOpensAndTakesACommentAndALike() throws Exception {
        Activity home = signedUpHome("lena@example.com", "Lena");
        String me = AccountManager.getInstance().getUserId();
        // The comment button of Tomas' moment in the follow tab opens the moment.
        View comment = MomentsJobsTest.card(MomentsJobsTest.followTab(home), "Chords in one minute")
                .findViewById(com.live.royal.R.id.feed_comment_img);
        assertTrue(comment.isShown() && comment.getHeight() > 0);
        AppHost.tap(comment);
        Activity detail = AppHost.follow(home);
        AppHost.settle();
        assertEquals("Chords in one minute", ((android.widget.TextView) AppHost.view(detail, "txt_short_vid_desc")).getText().toString());

        AppHost.type(detail, "tv_input", "Lovely chords");
        AppHost.click(detail, "tv_send_button");
        AppHost.settle();
        JSONArray comments = AppServer.get().state().list("comments");
        assertEquals(1, comments.length());
        assertEquals("Lovely chords", comments.getJSONObject(0).getString("content"));
        assertEquals(me, comments.getJSONObject(0).getString("uid"));
        assertTrue(AppHost.screen(detail), AppHost.screen(detail).contains("Lovely chords"));

        AppHost.click(detail, "iv_praise");
        AppHost.settle();
        JSONArray likes = AppServer.get().state().list("likes");
        assertEquals(1, likes.length());
        assertEquals("30011", likes.getJSONObject(0).getString("feed_id"));
        assertEquals(me, likes.getJSONObject(0).getString("uid"));
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(detail.getWindow().getDecorView());
    }
}
