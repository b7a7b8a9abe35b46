package com.cmcm.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** Short video, moments, games, notifications and background work, from the start with a saved account. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    /** The account the app's own sign-in saves, for a user of the server's data. */
    static Activity signedInStart() throws Exception {
        com.cmcm.user.HomeListsTest.saveAccount("10001");
        return com.cmcm.user.login.SignInSteps.closeDialogs(AppHost.start());
    }

    /** Clicks the shown view that carries the text, as a user would, then follows where the app goes. */
    static Activity clickText(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null || view.getWidth() == 0) {
            throw new IllegalStateException("no shown " + text);
        }
        AppHost.tap(view);
        return AppHost.follow(activity);
    }

    public static android.view.View find(android.view.View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown item that holds the text (its nearest clickable view), as a user does, and follows where the app goes. */
    static Activity tapItem(Activity activity, String text) {
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !view.isClickable()) {
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        if (view == null || view.getWidth() == 0) {
            throw new IllegalStateException("no shown " + text);
        }
        AppHost.tap(view);
        return AppHost.follow(activity);
    }

    /** The home screen's short-video tab, refreshed by a double tap on the home button. */
    static android.support.v7.widget.RecyclerView shortVideoList(Activity home) {
        return refreshedTab(home, "Home tab title short video", com.cmcm.user.VideoShortFra.class);
    }

    /** The home screen's tab of that title, refreshed by a double tap on the home button: its list. */
    static android.support.v7.widget.RecyclerView refreshedTab(Activity home, String title, Class<? extends android.support.v4.app.Fragment> type) {
        clickText(home, title);
        AppHost.tap(AppHost.view(home, "home_page"));
        AppHost.tap(AppHost.view(home, "home_page"));
        AppHost.settle();
        android.support.v4.app.Fragment tab = fragment(((android.support.v4.app.FragmentActivity) home).getSupportFragmentManager(), type);
        return (android.support.v7.widget.RecyclerView) tab.getView().findViewById(com.live.royal.R.id.recycler_view);
    }

    /** The first added fragment of the type, searched through the child fragments too. */
    static <T> T fragment(android.support.v4.app.FragmentManager manager, Class<T> type) {
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T found = f == null || !f.isAdded() ? null : fragment(f.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void aShortVideoOfTheHomeTabPlaysInTheShortVideoLayerTakesALikeAndOpensItsComments() throws Exception {
        AppServer.get().state().list("comments").put(new JSONObject().put("comment_id", "1").put("feed_id", "30012").put("uid", "10002")
                .put("content", "Lovely ink").put("puid", "0").put("pubtime", System.currentTimeMillis() / 1000));
        Activity home = signedInStart();
        android.support.v7.widget.RecyclerView list = shortVideoList(home);
        AppHost.tap(list.getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        assertTrue(fragment(((android.support.v4.app.FragmentActivity) player).getSupportFragmentManager(),
                com.torrovex.cmvideo.chat.activity.ChatFraShortVideo.class) != null);
        assertEquals("A city in ink", ((android.widget.TextView) AppHost.view(player, "short_title_tv")).getText().toString());

        AppHost.click(player, "like_btn");
        AppHost.settle();
        org.json.JSONArray likes = AppServer.get().state().list("likes");
        assertEquals(1, likes.length());
        assertEquals("30012", likes.getJSONObject(0).getString("feed_id"));
        assertEquals("10001", likes.getJSONObject(0).getString("uid"));

        // The comment button opens the feed's comment panel.
        AppHost.click(player, "comment_btn");
        AppHost.settle();
        assertTrue(AppHost.view(player, "comment_list").isShown());
        assertTrue(AppHost.screen(player), AppHost.screen(player).contains("Lovely ink"));
        // The layer's controls have a size and a word.
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(player.getWindow().getDecorView());
    }

    @Test
    public void aShortVideosCommentsShowItsHotCommentsFirstAndTakeALike() throws Exception {
        // Aiko's short video has two comments; Tomas and Elke liked the older one.
        for (String[] c : new String[][] {{"1", "10002", "Lovely ink", "100"}, {"2", "10004", "Nice lines", "200"}}) {
            AppServer.get().state().list("comments").put(new JSONObject().put("comment_id", c[0]).put("feed_id", "30012").put("uid", c[1])
                    .put("content", c[2]).put("puid", "0").put("pubtime", System.currentTimeMillis() / 1000 - Long.parseLong(c[3])));
        }
        for (String uid : new String[] {"10002", "10004"}) {
            AppServer.get().state().list("likes").put(new JSONObject().put("feed_id", "1").put("uid", uid));
        }
        Activity home = signedInStart();
        AppHost.tap(shortVideoList(home).getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        AppHost.click(player, "comment_btn");
        AppHost.settle();
        // The hot comment with its two likes comes first, then the comments, the newest first.
        android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) AppHost.view(player, "comment_list")).getRefreshableView();
        java.util.List<String> rows = new java.util.ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView text = list.getChildAt(i).findViewById(com.live.royal.R.id.txt_comment_content);
            if (text != null && text.isShown()) {
                rows.add(text.getText() + " " + ((android.widget.TextView) list.getChildAt(i).findViewById(com.live.royal.R.id.tv_like)).getText());
            }
        }
        assertEquals(AppHost.screen(player), java.util.Arrays.asList("Lovely ink 2", "Nice lines 0"), rows.subList(0, 2));
        assertEquals(list.getHeight() + " " + list.getChildCount(), 3, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        // Mira likes Elke's comment: the server keeps it under the comment.
        android.view.View row = find(list, "Nice lines");
        while (row.getParent() != list) {
            row = (android.view.View) row.getParent();
        }
        AppHost.tap(row.findViewById(com.live.royal.R.id.layout_like));
        AppHost.settle();
        org.json.JSONArray likes = AppServer.get().state().list("likes");
        assertEquals("2 10001", likes.getJSONObject(likes.length() - 1).getString("feed_id") + " " + likes.getJSONObject(likes.length() - 1).getString("uid"));
    }

    @Test
    public void aShortVideoShowsItsTopGiverAndTakesAGift() throws Exception {
        // Tomas gave Aiko's short video 300 coins before.
        AppServer.get().state().list("live_contributions").put(new JSONObject().put("vid", "30012").put("uid", "10002").put("rid", "10003").put("cnt", 300));
        Activity home = signedInStart();
        AppHost.tap(shortVideoList(home).getChildAt(0));
        Activity player = AppHost.follow(home);
        AppHost.settle();
        assertEquals("300", ((android.widget.TextView) AppHost.view(player, "short_gift_top_one_tv")).getText().toString());
        // The coin gift button sends the first gift: its price goes from Mira's coins to Aiko.
        AppHost.click(player, "short_gift_gold_iv");
        AppHost.settle();
        assertEquals(4900, AppServer.get().state().user("10001").optInt("gold"));
        assertEquals(100, AppServer.get().state().user("10003").optInt("diamond"));
        // The givers' button opens the list of all the video's givers.
        AppHost.click(player, "short_gift_total");
        AppHost.settle();
        assertEquals("Tomas", ((android.widget.TextView) AppHost.view(player, "rank_user_name")).getText().toString());
    }

    @Test
    public void theGiversListLoadsAPageWhosePullFailedOnTheNextPull() throws Exception {
        // 21 givers: a second page of one; its first pull fails.
        for (int i = 1; i <= 21; i++) {
            AppServer.get().state().list("live_contributions").put(new JSONObject().put("vid", "30012").put("uid", String.valueOf(90000 + i)).put("rid", "10003").put("cnt", 1000 - i));
        }
        AppServer.Handler ranks = AppServer.get().find("/videoGift/getGiftRankingList");
        int[] pages = {0};
        AppServer.get().route("/videoGift/getGiftRankingList", call -> "2".equals(call.param("page")) && pages[0]++ == 0 ? AppServer.Reply.status(500, null) : ranks.handle(call));
        try {
            Activity home = signedInStart();
            AppHost.tap(shortVideoList(home).getChildAt(0));
            Activity player = AppHost.follow(home);
            AppHost.settle();
            AppHost.click(player, "short_gift_total");
            AppHost.settle();
            com.handmark.pulltorefresh.library.PullToRefreshListView ranksView = (com.handmark.pulltorefresh.library.PullToRefreshListView) AppHost.view(player, "gift_rank_list");
            ranksView.setRefreshing();
            AppHost.settle();
            ranksView.setRefreshing();
            AppHost.settle();
            android.widget.ListView list = ranksView.getRefreshableView();
            assertEquals(21, list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        } finally {
            AppServer.get().route("/videoGift/getGiftRankingList", ranks);
        }
    }

    @Test
    public void theRecordersMusicListsTheServersSongs() throws Exception {
        Activity recorder = openRecorder();
        // The recorder's music button opens the server's songs.
        AppHost.click(recorder, "view_bgm");
        for (int i = 0; i < 10 && find(recorder.getWindow().getDecorView(), "Studio band") == null; i++) {
            AppHost.settle();
        }
        android.view.View song = find(recorder.getWindow().getDecorView(), "Sunny walk");
        assertTrue(AppHost.screen(recorder), song != null && song.getHeight() > 0);
        assertTrue(find(recorder.getWindow().getDecorView(), "Studio band") != null);
    }

    /** Signed in, the user allows the camera, the microphone and the storage, as the permission
     * dialog asks, and the short-video list's shoot button (VideoShortActivity) launches the recorder so. */
    static Activity openRecorder() throws Exception {
        Activity home = signedInStart();
        org.robolectric.Shadows.shadowOf(home.getApplication()).grantPermissions(com.cmcm.util.PermissionUtil.cameraMicStoragePermissions);
        com.cmcm.cmlive.activity.ShortVideoRecorderActivity.launchRecorderWithFrom(home, 1, 2, null);
        Activity recorder = AppHost.follow(home);
        AppHost.settle();
        return recorder;
    }

    @Test
    public void theRecorderOpensWithItsControls() throws Exception {
        Activity recorder = openRecorder();
        assertTrue(recorder instanceof com.cmcm.cmlive.activity.ShortVideoRecorderActivity);
        assertTrue(!recorder.isFinishing());
        // Its controls show with a size and a word.
        for (String word : new String[] {"Close", "Switch camera", "Timer", "Stickers"}) {
            assertTrue(word, find(recorder.getWindow().getDecorView(), word).getHeight() > 0);
        }
        assertTrue(AppHost.view(recorder, "img_record").getHeight() > 0);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(recorder.getWindow().getDecorView());
    }

    /** The playground, which the seed's categories offer (type 7) on the search screen's row. */
    static Activity playground() throws Exception {
        return playground(signedInStart());
    }

    static Activity playground(Activity home) {
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.settle();
        Activity playground = tapItem(search, "Playground");
        AppHost.settle();
        assertEquals("PlaygroundActivity", playground.getClass().getSimpleName());
        return playground;
    }

    /** The game centre, from the home through the playground. */
    static Activity gameCentre(Activity home) {
        Activity centre = tapItem(playground(home), "Game centre");
        AppHost.settle();
        return centre;
    }

    @Test
    public void thePlaygroundListsItsGamesAndOpensTheGameCentre() throws Exception {
        Activity playground = playground();
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(playground.getWindow().getDecorView());
        Activity centre = tapItem(playground, "Game centre");
        assertEquals("GameCenterActivity", centre.getClass().getSimpleName());
        assertTrue(AppHost.screen(centre), find(centre.getWindow().getDecorView(), "Four in a row") != null);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(centre.getWindow().getDecorView());
    }

    @Test
    public void triviaOpensFromThePlaygroundWithTheUsersInviteCodeAndTheNextShow() throws Exception {
        Activity trivia = tapItem(playground(), "Trivia");
        AppHost.settle();
        assertEquals("PersonlTriviaActivity", trivia.getClass().getSimpleName());
        assertEquals("10001", ((android.widget.TextView) AppHost.view(trivia, "tv_share_code")).getText().toString());
        assertTrue(AppHost.view(trivia, "question_btn").getWidth() > 0);
        // The next show of the server's schedule, with its prize.
        assertEquals("1000", ((android.widget.TextView) AppHost.view(trivia, "tv_timeline_money")).getText().toString());
        // The page scrolls, and its controls have a size and a word.
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(trivia.getWindow().getDecorView());
    }

    @Test
    public void oneOfMyMomentsOpensFromMyMomentsAndIsDeleted() throws Exception {
        AppServer.get().state().list("feeds").put(new JSONObject().put("feed_id", "30019").put("uid", "10001").put("type", "SHORT_VIDEO")
                .put("sid", "31009").put("text", "My own tune").put("path", "/video/file/31009.mp4").put("videocapture", "")
                .put("watchnumber", "1").put("add_time", "1700000200").put("width", "720").put("height", "1280").put("videolength", "5"));
        Activity home = signedInStart();
        // The me tab's moments row opens my moments so.
        com.cmcm.cmlive.activity.MyMomentActivity.launch(home);
        Activity moments = AppHost.follow(home);
        // Its Back and its moments' cells (their covers) have a size and a word.
        AppHost.settle();
        assertTrue(AppHost.view(moments, "custom_title_back_frame").getHeight() > 0);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(AppHost.view(moments, "layout_moments"));
        Activity player = AppHost.click(moments, "layout_item0");
        AppHost.settle();
        assertEquals("My own tune", ((android.widget.TextView) AppHost.view(player, "short_title_tv")).getText().toString());

        // On one's own moment the report button offers the delete dialog.
        AppHost.click(player, "img_report");
        AppHost.click(player, "delete_btn");
        AppHost.settle();
        org.junit.Assert.assertNull(AppServer.get().state().find("feeds", "feed_id", "30019"));
        assertTrue(AppServer.get().state().find("feeds", "feed_id", "30011") != null);
    }

    @Test
    public void thePlaygroundGridFollowsItsSharedListEmptying() throws Exception {
        Activity playground = playground();
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(playground, "live_game_recycler_view");
        com.cmcm.game.playground.PlaygroundAdapter adapter = (com.cmcm.game.playground.PlaygroundAdapter) list.getAdapter();
        assertTrue(list.getChildCount() > 0);
        // A refresh of the shared list brings no cards: the grid shows none.
        adapter.getCards().clear();
        adapter.onDataChanged();
        AppHost.settle();
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void aGameLiveOfThePlaygroundOpensItsRoom() throws Exception {
        // Tomas' live on air is a game live (topic Game).
        AppServer.get().state().find("lives", "vid", "20002").put("topic", "Game");
        Activity playground = playground();
        // Its lives come after its games: scrolled to the first.
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) AppHost.view(playground, "live_game_recycler_view");
        java.util.List<com.cmcm.homepage.presenter.bo.CardDataBO> cards = ((com.cmcm.game.playground.PlaygroundAdapter) list.getAdapter()).getCards();
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).index == 1) {
                list.scrollToPosition(i);
            }
        }
        AppHost.settle();
        Activity room = tapItem(playground, "Guitar chat");
        AppHost.settle();
        assertEquals("CMVideoPlayerActivity", room.getClass().getSimpleName());
        // The viewer is counted in that live.
        assertEquals("10001", AppServer.get().state().find("lives", "vid", "20002").getJSONArray("viewers").getString(0));
    }

    /** Signs up a new user through the sign-in screens, skips the follow guide and closes the home's dialogs: the home screen. */
    static Activity signedUpHome(String email, String name) {
        com.cmcm.user.login.SignInSteps.device();
        AppHost.click(com.cmcm.user.login.SignInSteps.signUpByEmail(email, name), "guide_skip_layout");
        Activity home = null;
        for (Activity a : androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(androidx.test.runner.lifecycle.Stage.RESUMED)) {
            home = a instanceof com.cmcm.cmlive.activity.VideoListActivity ? a : home;
        }
        return com.cmcm.user.login.SignInSteps.closeDialogs(home);
    }
}
