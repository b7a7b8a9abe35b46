package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatra.imutil.IMManager;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;
import stubserver.routes.MediaRoutes;

/** Trivia's show in its live, from the playground. */
@RunWith(RobolectricTestRunner.class)
public class TriviaShowTest {

    /** Tomas' show in his live, starting now. */
    static JSONObject show() throws Exception {
        return new JSONObject().put("start", System.currentTimeMillis() / 1000)
                .put("money", "500").put("vid", "20002").put("host", "10002").put("questions", new JSONArray().put(new JSONObject()
                        .put("ask", "Which planet is red?").put("items", new JSONArray().put("Mars").put("Venus").put("Jupiter")).put("right", 0)));
    }

    /** The show's live, opened from the playground's trivia entry. */
    static Activity openShow(JSONObject show) throws Exception {
        AppServer.get().state().find("lives", "vid", "20002").put("trivia", 1);
        AppServer.get().state().list("trivia_shows").put(show);
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", "10001")
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        Activity playground = MediaJobsTest.playground();
        // Signed in as the app's sign-in ends: the server's session, then IM.
        IMManager.instance().onUserLogin();
        for (int i = 0; i < 40 && !IMManager.instance().isAuthorized(); i++) {
            AppHost.settle();
        }

        // The playground's trivia entry opens the show's live; the video info reaches the room as
        // the platform hands an intent's extras on, through a parcel.
        View item = find(playground.getWindow().getDecorView(), "Trivia");
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        AppHost.tap(item);
        AppHost.settle();
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Parcel parcel = Parcel.obtain();
        next.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent handed = Intent.CREATOR.createFromParcel(parcel);
        handed.setExtrasClassLoader(TriviaShowTest.class.getClassLoader());
        Activity live = Robolectric.buildActivity(CMVideoPlayerActivity.class, handed).setup().get();
        AppHost.settle();
        return live;
    }

    /** The day's check-in over the live is closed, the host asks, and the question shows after the stream's delay. */
    static void checkInAndAsk(Activity live) throws Exception {
        checkIn();
        MediaRoutes.triviaAsk(AppServer.get().state(), "20002");
        for (int i = 0; i < 4; i++) {
            AppHost.settle();
        }
    }

    /** The viewer checked in to the show (the day's extra chance), and closes the check-in over the live. */
    static void checkIn() throws Exception {
        assertEquals("10001", AppServer.get().state().list("trivia_checkins").getJSONObject(0).getString("uid"));
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            View close = ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.img_close);
            assertTrue(close.getWidth() > 0);
            AppHost.tap(close);
        }
    }

    @After
    public void signOut() {
        IMManager.instance().onUserLogout();
    }

    @Test
    public void theShowsLiveOpensFromThePlaygroundAndARightAnswerWinsThePrize() throws Exception {
        Activity live = openShow(show());
        checkInAndAsk(live);
        assertEquals("1.Which planet is red?", ((TextView) AppHost.view(live, "trivia_fra_question_title")).getText().toString());
        ListView answers = (ListView) AppHost.view(live, "trivia_fra_question_answerlist");
        assertTrue(AppHost.screen(live), find(answers, "Venus") != null && answers.getChildAt(0).getHeight() > 0);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(AppHost.view(live, "trivia_game_view"));
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        AppHost.settle();
        JSONObject answer = AppServer.get().state().find("trivia_shows", "vid", "20002").getJSONArray("answers").getJSONObject(0);
        assertEquals("10001", answer.getString("uid"));
        assertEquals(0, answer.getInt("select"));

        // The host publishes the answer of the last question: the show is over, the winners are
        // listed, then the viewer's own prize shows in the room.
        MediaRoutes.triviaPublish(AppServer.get().state(), "20002");
        for (int i = 0; i < 10 && !AppHost.view(live, "trivia_game_end_rank_lin").isShown(); i++) {
            AppHost.settle();
        }
        assertEquals("500", ((TextView) AppHost.view(live, "trivia_rank_money")).getText().toString());
        assertEquals("500", AppServer.get().state().user("10001").getString("trivia_money"));
    }

    @Test
    public void aWrongAnswerPutsTheViewerOutOfTheShowWithNoPrize() throws Exception {
        Activity live = openShow(show());
        answerWrong(live);
        // The room tells the viewer the answer was wrong; no one won the show.
        assertEquals(live.getString(com.live.royal.R.string.trivia_dialog_flase),
                ((TextView) AppHost.view(live, "trivia_revive_tip_txt")).getText().toString());
        assertEquals(0, AppServer.get().state().find("trivia_shows", "vid", "20002").getInt("prize"));
        assertTrue(!AppServer.get().state().user("10001").has("trivia_money"));
    }

    @Test
    public void aViewerWhoComesAfterTheFirstQuestionOnlyWatches() throws Exception {
        JSONObject show = show();
        show.getJSONArray("questions").put(new JSONObject().put("ask", "Which sea is salty?")
                .put("items", new JSONArray().put("Dead Sea").put("Lake Baikal")).put("right", 0));
        Activity live = openShow(show.put("asked", 1).put("answers", new JSONArray()));
        // The late tip shows over the live, and the viewer closes it.
        android.app.Dialog late = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) late.findViewById(com.live.royal.R.id.late_tip_txt)).getText().length() > 0);
        View close = late.findViewById(com.live.royal.R.id.trivia_later_close);
        assertTrue(close.getWidth() > 0);
        AppHost.tap(close);
        AppHost.settle();
        checkInAndAsk(live);
        assertEquals("2.Which sea is salty?", ((TextView) AppHost.view(live, "trivia_fra_question_title")).getText().toString());
        ListView answers = (ListView) AppHost.view(live, "trivia_fra_question_answerlist");
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        AppHost.settle();
        assertEquals(0, AppServer.get().state().find("trivia_shows", "vid", "20002").getJSONArray("answers").length());
    }

    @Test
    public void aViewerWithALifeUsesItOnAWrongAnswerAndPlaysOn() throws Exception {
        AppServer.get().state().user("10001").put("trivia_life", 1);
        JSONObject show = show();
        show.getJSONArray("questions").put(new JSONObject().put("ask", "Which sea is salty?")
                .put("items", new JSONArray().put("Dead Sea").put("Lake Baikal")).put("right", 0));
        Activity live = openShow(show);
        answerWrong(live);
        AppHost.settle();
        // The wrong answer takes the viewer's life (once a show), and the room tells so.
        assertEquals(0, AppServer.get().state().user("10001").getInt("trivia_life"));
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(live.getString(com.live.royal.R.string.trivia_dialog_resu_success2, "1"),
                ((TextView) tip.findViewById(com.live.royal.R.id.trivia_revive_tip_txt)).getText().toString());

        // The viewer answers the next question, and wins the show with it.
        MediaRoutes.triviaAsk(AppServer.get().state(), "20002");
        for (int i = 0; i < 4; i++) {
            AppHost.settle();
        }
        ListView answers = (ListView) AppHost.view(live, "trivia_fra_question_answerlist");
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(AppHost.view(live, "trivia_game_view"));
        answers.performItemClick(answers.getChildAt(0), 0, 0);
        AppHost.settle();
        MediaRoutes.triviaPublish(AppServer.get().state(), "20002");
        AppHost.settle();
        assertEquals("500", AppServer.get().state().user("10001").getString("trivia_money"));
    }

    @Test
    public void theTriviaPagesLivesEntryOpensItsShare() throws Exception {
        Activity trivia = MediaJobsTest.tapItem(MediaJobsTest.playground(), "Trivia");
        AppHost.settle();
        AppHost.click(trivia, "trivia_life_rel");
        AppHost.settle();
        android.support.v4.app.DialogFragment share = (android.support.v4.app.DialogFragment) ((android.support.v4.app.FragmentActivity) trivia)
                .getSupportFragmentManager().findFragmentByTag("ShareDialog");
        assertTrue(share != null && share.getDialog().isShowing());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(share.getDialog().getWindow().getDecorView());
        android.view.ViewGroup items = share.getDialog().findViewById(com.live.royal.R.id.share_items);
        assertTrue(items.getChildCount() > 0 && items.getChildAt(0).getWidth() > 0);
        // The panel's close dismisses it.
        AppHost.tap(share.getDialog().findViewById(com.live.royal.R.id.trivia_later_close));
        AppHost.settle();
        assertTrue(share.getDialog() == null || !share.getDialog().isShowing());
    }

    @Test
    public void aUserBuysLivesWithTheirCosOnTheTriviaPage() throws Exception {
        AppServer.get().state().user("10001").put("trivia_cos", 30);
        Activity trivia = MediaJobsTest.tapItem(MediaJobsTest.playground(), "Trivia");
        AppHost.settle();
        AppHost.click(trivia, "tv_buy_life");
        AppHost.settle();
        // The packs and the user's COS show; the second pack (3 lives for 25) is chosen.
        android.app.Dialog packs = ShadowDialog.getLatestDialog();
        ListView list = packs.findViewById(com.live.royal.R.id.lv_buy_items);
        assertEquals(2, list.getChildCount());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(packs.getWindow().getDecorView());
        AppHost.tap(list.getChildAt(1));
        AppHost.settle();
        android.app.Dialog buy = ShadowDialog.getLatestDialog();
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(buy.getWindow().getDecorView());
        AppHost.tap(buy.findViewById(com.live.royal.R.id.tv_buy_life));
        AppHost.settle();
        assertEquals(3, AppServer.get().state().user("10001").getInt("trivia_life"));
        assertEquals(5.0, AppServer.get().state().user("10001").getDouble("trivia_cos"), 0);
        assertTrue(!buy.isShowing() && !packs.isShowing());
    }

    @Test
    public void aPlayersLivesShowOnTheRoomsLifeCardWhichOpensHisLivesPage() throws Exception {
        AppServer.get().state().user("10001").put("trivia_life", 2).put("trivia_cos", 30);
        Activity live = openShow(show());
        checkIn();
        assertEquals("+2", ((TextView) AppHost.view(live, "trivia_life_txt")).getText().toString());
        AppHost.tap(AppHost.view(live, "trivia_life_rel"));
        AppHost.settle();
        // The card opens the show's share page (the lives' page), with the player's lives.
        assertEquals(live.getString(com.live.royal.R.string.trivia_cos_my_life_chance, "2"), ((TextView) AppHost.view(live, "life_add_tv")).getText().toString());
        // With the show's config, whose money unit shows, the page's button buys lives: the packs show.
        AppHost.tap(AppHost.view(live, "tv_buy_life"));
        AppHost.settle();
        assertEquals(2, ((ListView) ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.lv_buy_items)).getChildCount());
    }

    @Test
    public void theRoomsTopListIconOpensTheShowsAnswerList() throws Exception {
        Activity live = openShow(show());
        checkIn();
        AppHost.tap(AppHost.view(live, "trivia_top_list_ico"));
        AppHost.settle();
        String url = Shadows.shadowOf((android.webkit.WebView) ((android.view.ViewGroup) AppHost.view(live, "webViewContainer")).getChildAt(0)).getLastLoadedUrl();
        assertTrue(url, url.startsWith(AppServer.get().url() + "/media/answer/list.html?uid=10001&"));
    }

    /** Checked in and asked, the viewer picks the wrong answer, and the show publishes the answer. */
    static void answerWrong(Activity live) throws Exception {
        checkInAndAsk(live);
        ListView answers = (ListView) AppHost.view(live, "trivia_fra_question_answerlist");
        answers.performItemClick(answers.getChildAt(1), 1, 1);
        AppHost.settle();
        MediaRoutes.triviaPublish(AppServer.get().state(), "20002");
        AppHost.settle();
    }
}
