package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcm.cmlive.activity.VideoListActivity;
import com.cmcm.cmlive.activity.fragment.CMVideoPlayerActivity;
import com.cmcm.homepage.dialog.FirstRechargeRemindDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.account.SessionManager;
import com.cmcm.search.activity.SearchActivity;
import com.cmcm.user.bag.MyBagActivity;
import com.cmcm.user.global.view.GlobalListNewActivity;
import com.cmcm.homepage.activity.FondSettingActivity;
import com.cmcm.record.game.GameVideoListActivity;
import com.cmcm.search.activity.HotLiveVideoListAct;
import com.cmcm.search.activity.InterestVideoListAct;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.cmcm.user.login.SignInSteps;
import com.cmcm.user.recommend.presenter.BO.RecFriendBO;
import com.cmcm.user.recommend.presenter.BO.RecFriendData;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.AppServer;

/** The home screen and its lists, from the start with the account a sign-in saved. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

    /**
     * Saves the account as the app's own sign-in does, for a user of the server's data, then
     * starts: the sign-up steps (SignInSteps) take one test a class, as the app's singletons stay.
     */
    static Activity signedInStart(String uid) throws Exception {
        saveAccount(uid);
        Activity home = AppHost.start();
        assertTrue(home instanceof VideoListActivity);
        AppHost.settle();
        return SignInSteps.closeDialogs(home);
    }

    /** The account and token that the app's own sign-in saves. */
    public static void saveAccount(String uid) throws Exception {
        JSONObject user = AppServer.get().state().user(uid);
        user.put("token", "token-" + uid);
        AccountInfo account = new AccountInfo();
        account.userId = uid;
        account.nickname = user.getString("nickname");
        account.countryCode = user.getString("countryCode");
        account.area = user.getString("area");
        account.loginType = new ILoginRunner.LOGIN_TYPE(2);
        SessionManager.getInstance().setToken("token-" + uid);
        AccountManager.getInstance().setCurrentAccount(account);
    }

    /** The shown view with the text, which has a size. */
    static View shown(Activity a, String text) {
        View view = shownItem(a.getWindow().getDecorView(), text);
        assertTrue(text + " not shown in " + AppHost.screen(a), view != null && view.getWidth() > 0 && view.getHeight() > 0);
        return view;
    }

    /** The shown view holding the text (the list item itself when it is clickable). */
    static View shownItem(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shownItem(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found.isClickable() || !view.isClickable() ? found : view;
            }
        }
        return null;
    }

    @Test
    public void featuredListsTheServersLivesAndALiveOpensItsRoom() throws Exception {
        Activity home = signedInStart("10002");
        String screen = AppHost.screen(home);
        assertTrue(screen, screen.contains("Evening songs") && screen.contains("Guitar chat"));

        View item = shown(home, "Evening songs");
        assertTrue(item.isClickable());
        AppHost.tap(item);
        Activity room = AppHost.follow(home);
        assertEquals(CMVideoPlayerActivity.class, room.getClass());
    }

    @Test
    public void searchFindsTheServersUsersByName() throws Exception {
        Activity home = signedInStart("10002");
        Activity search = AppHost.click(home, "home_search_img");
        // A user first taps the field: with the focus there, the page's content gives way to the search.
        AppHost.view(search, "search_content").requestFocus();
        AppHost.type(search, "search_content", "mi");
        AppHost.settle();
        String screen = AppHost.screen(search);
        assertTrue(screen, screen.contains("Mira") && !screen.contains("Aiko"));
        // The result opens the user's page (its own screen, another part's job).
        AppHost.tap(AppHost.view(search, "search_item"));
        AppHost.settle();
        Intent next = Shadows.shadowOf(search.getApplication()).getNextStartedActivity();
        assertEquals(AnchorAct.class.getName(), next.getComponent().getClassName());
        assertEquals("10001", next.getStringExtra("uid"));
        controls(search);
    }

    @Test
    public void theSearchPageTakesTheServersFriendSuggestions() throws Exception {
        // Tomas follows Mira: Aiko and Elke are suggested, on one page.
        Activity search = AppHost.click(signedInStart("10002"), "home_search_img");
        AppHost.settle();
        // The friends view (shown over an empty search) keeps them; its header shows only the scan entry.
        RecFriendData data = ReflectionHelpers.getField(AppHost.view(search, "search_firends"), "friendData");
        java.util.List<String> names = new java.util.ArrayList<>();
        for (RecFriendBO friend : data.friends) {
            names.add(friend.name + " " + friend.reason);
        }
        assertEquals(java.util.Arrays.asList("10003 Aiko", "10004 Elke"), names);
        assertEquals("0 2", data.more + " " + data.page);
    }

    @Test
    public void theHomesPopUpOpensTheBag() throws Exception {
        // A first-recharge reminder queued for every user: the home asks for it on opening.
        AppServer.get().state().list("dialogs").put(new JSONObject().put("type", 2).put("dataStr", "{}"));
        Activity home = signedInStart("10002");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FirstRechargeRemindDialog && dialog.isShowing());
        View check = dialog.findViewById(R.id.tv_check);
        assertTrue(check.getWidth() > 0 && ((TextView) check).getText().length() > 0);
        AppHost.tap(check);
        assertEquals(MyBagActivity.class, AppHost.follow(home).getClass());
    }

    @Test
    public void theCategoryRowOpensTheCountryList() throws Exception {
        Activity home = signedInStart("10002");
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.settle();
        AppHost.tap(shown(search, "Countries"));
        Activity countries = AppHost.follow(search);
        assertEquals(GlobalListNewActivity.class, countries.getClass());
        AppHost.settle();
        // The countries with lives on air: Mira's (US), Tomas' (BR) and Aiko's audio live (JP).
        RecyclerView list = (RecyclerView) AppHost.view(countries, "recycler_view");
        String screen = "";
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            AppHost.settle();
            screen += AppHost.screen(countries);
        }
        assertTrue(screen, screen.contains("United States") && screen.contains("Brazil") && screen.contains("Japan"));
        controls(countries);
    }

    @Test
    public void swipingPastTheFirstTabOpensSearch() throws Exception {
        Activity home = signedInStart("10002");
        ViewPager pager = (ViewPager) AppHost.view(home, "home_page_view_pager");
        // From Featured, a drag to the right past the first tab (Follow).
        assertEquals(1, pager.getCurrentItem());
        int[] at = new int[2];
        pager.getLocationInWindow(at);
        float x = at[0] + 10;
        float y = at[1] + pager.getHeight() - 40;
        long t = SystemClock.uptimeMillis();
        home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        int step = 0;
        for (float dx = 20; dx < pager.getWidth() + 200; dx += 20) {
            home.dispatchTouchEvent(MotionEvent.obtain(t, t + ++step * 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        }
        assertEquals(SearchActivity.class, AppHost.follow(home).getClass());
    }

    @Test
    public void theSocialTabsPkListShowsThePksOnAirAndALiveOpensItsRoom() throws Exception {
        // Tomas lives in Germany, where the social tab holds the PK list.
        AppServer.get().state().user("10002").put("countryCode", "DE");
        Activity home = signedInStart("10002");
        AppHost.click(home, "home_tab_social_or_follow");
        AppHost.tap(shown(home, home.getString(R.string.social_title_item_pk)));
        AppHost.settle();
        String screen = AppHost.screen(home);
        // The seed's PK: Mira's live against Tomas'.
        assertTrue(screen, screen.contains("Mira") && screen.contains("Tomas"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.click(home, "img_video_left").getClass());
        controls(home);
    }

    @Test
    public void theSocialTabsMultiBeamListShowsTheLivesWithGuestsAndOneOpensItsRoom() throws Exception {
        AppServer.get().state().user("10002").put("countryCode", "DE");
        Activity home = signedInStart("10002");
        AppHost.click(home, "home_tab_social_or_follow");
        AppHost.tap(shown(home, home.getString(R.string.social_title_item_beam)));
        AppHost.settle();
        // The seed's beam: Mira's live, with Aiko as her guest; Tomas' live has none.
        String screen = AppHost.screen(home);
        assertTrue(screen, screen.contains("Evening songs") && !screen.contains("Guitar chat"));
        AppHost.tap(shown(home, "Evening songs"));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(home).getClass());
        controls(home);
    }

    @Test
    public void thePreferencesListTheBroadcastersAndKeepTheChosen() throws Exception {
        Activity home = signedInStart("10002");
        Activity fond = AppHost.click(AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img"), "item_fond");
        AppHost.settle();
        String screen = AppHost.screen(fond);
        assertTrue(screen, screen.contains("Aiko") && screen.contains("Mira"));
        AppHost.tap(((View) shown(fond, "Aiko").getParent()).findViewById(R.id.fond_broadcast_like_iv));
        AppHost.click(fond, "title_right");
        AppHost.settle();
        assertEquals("10003", AppServer.get().state().find("fonds", "uid", "10002").getString("fond_broadcast_id"));
        screen = AppHost.screen(fond);
        assertTrue(screen, screen.contains("Aiko") && !screen.contains("Mira"));
        controls(fond);
    }

    @Test
    public void thePreferencesSettingPageChangesTheChosen() throws Exception {
        // Tomas prefers Aiko already: the list shows her, and its modify button opens the setting page.
        AppServer.get().state().list("fonds").put(new JSONObject().put("uid", "10002").put("fond_broadcast_id", "10003"));
        Activity home = signedInStart("10002");
        Activity fond = AppHost.click(AppHost.click(AppHost.click(home, "me_page"), "personal_settings_img"), "item_fond");
        AppHost.settle();
        assertTrue(AppHost.screen(fond), !AppHost.screen(fond).contains("Mira"));
        Activity setting = AppHost.click(fond, "fond_modify");
        assertEquals(FondSettingActivity.class, setting.getClass());
        // Every broadcaster shows there; Mira is added and the page saves and closes.
        AppHost.tap(((View) shown(setting, "Mira").getParent()).findViewById(R.id.fond_broadcast_like_iv));
        controls(setting);
        AppHost.click(setting, "title_right");
        assertTrue(setting.isFinishing());
        String chosen = AppServer.get().state().find("fonds", "uid", "10002").getString("fond_broadcast_id");
        assertTrue(chosen, chosen.contains("10001") && chosen.contains("10003"));
        Shadows.shadowOf(fond).receiveResult(Shadows.shadowOf(fond).getNextStartedActivityForResult().intent,
                Shadows.shadowOf(setting).getResultCode(), null);
        AppHost.settle();
        assertTrue(AppHost.screen(fond), AppHost.screen(fond).contains("Mira") && AppHost.screen(fond).contains("Aiko"));
    }

    /** Four lives on air, each of a game (the search page shows a row of four lives or more). */
    static Activity searchWithFourGameLivesOnAir() throws Exception {
        HomeSignedInListsTest.allLivesOnAirWithAGame();
        Activity search = AppHost.click(signedInStart("10002"), "home_search_img");
        AppHost.settle();
        return search;
    }

    /** Taps the "more" of the search page's row with the title, and follows. */
    static Activity more(Activity search, int title) {
        RecyclerView page = (RecyclerView) AppHost.view(search, "content_recycler_view");
        for (int i = 0; i < page.getAdapter().getItemCount() && shownItem(page, search.getString(title)) == null; i++) {
            page.scrollToPosition(i);
            AppHost.settle();
        }
        // The row's own title (the page's first shown view of it, not a clickable view holding it).
        View row = (View) shownItem(page, search.getString(title)).getParent();
        View more = row.findViewById(R.id.more_container);
        assertTrue(more.isShown() && more.getWidth() > 0 && ((TextView) more).getText().length() > 0);
        AppHost.tap(more);
        Activity list = AppHost.follow(search);
        AppHost.settle();
        return list;
    }

    @Test
    public void theHotRowOpensTheHotListAndALiveOpensItsRoom() throws Exception {
        Activity hot = more(searchWithFourGameLivesOnAir(), R.string.search_high_broadcaster);
        assertEquals(HotLiveVideoListAct.class, hot.getClass());
        String screen = AppHost.screen(hot);
        assertTrue(screen, screen.contains("Sketching a city") && screen.contains("Guitar chat"));
        AppHost.tap(((View) shown(hot, "Evening songs").getParent()).findViewById(R.id.img_video_shot));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(hot).getClass());
        controls(hot);
    }

    @Test
    public void theInterestRowOpensTheLivesOfThePreferredBroadcasters() throws Exception {
        AppServer.get().state().list("fonds").put(new JSONObject().put("uid", "10002").put("fond_broadcast_id", "10003"));
        Activity interest = more(searchWithFourGameLivesOnAir(), R.string.search_interest);
        assertEquals(InterestVideoListAct.class, interest.getClass());
        String screen = AppHost.screen(interest);
        assertTrue(screen, screen.contains("Sketching a city") && screen.contains("Morning sketches") && !screen.contains("Guitar chat"));
        AppHost.tap(((View) shown(interest, "Sketching a city").getParent()).findViewById(R.id.img_video_shot));
        assertEquals(CMVideoPlayerActivity.class, AppHost.follow(interest).getClass());
        controls(interest);
    }

    @Test
    public void theInterestListShowsTheLivesAfterOneItCannotRead() throws Exception {
        AppServer.get().state().list("fonds").put(new JSONObject().put("uid", "10002").put("fond_broadcast_id", "10003"));
        HomeSignedInListsTest.allLivesOnAirWithAGame();
        Activity home = signedInStart("10002");
        // Aiko's first live comes with its shop notice as an empty array, which the app reads as no live.
        AppServer.get().state().list("lives").getJSONObject(0).put("announcement_shop", new org.json.JSONArray());
        Activity search = AppHost.click(home, "home_search_img");
        AppHost.settle();
        String screen = AppHost.screen(more(search, R.string.search_interest));
        assertTrue(screen, screen.contains("Sketching a city") && !screen.contains("Morning sketches"));
    }

    @Test
    public void theGameRowOpensTheGameListByGame() throws Exception {
        Activity games = more(searchWithFourGameLivesOnAir(), R.string.search_games);
        assertEquals(GameVideoListActivity.class, games.getClass());
        String screen = AppHost.screen(games);
        assertTrue(screen, screen.contains("Evening songs") && screen.contains("Guitar chat"));
        AppHost.tap(shown(games, "Evening songs"));
        // On the mobile network the list asks first.
        AppHost.settle();
        assertEquals(CMVideoPlayerActivity.class, AppHost.click(games, "txt_ok").getClass());
        controls(games);
    }

    @Test
    public void theGameListShowsEachGameOnceAfterTheTypesLoadTwice() throws Exception {
        Activity search = searchWithFourGameLivesOnAir();
        // The types load again, as the game prepare page loads them each time it opens.
        java.util.concurrent.atomic.AtomicInteger loads = new java.util.concurrent.atomic.AtomicInteger();
        for (int i = 0; i < 2; i++) {
            com.cmcm.record.game.GameTypeListManager.getInstance().loadGameTypes((code, result) -> loads.incrementAndGet());
        }
        for (int i = 0; i < 20 && loads.get() < 2; i++) {
            AppHost.settle();
        }
        assertEquals(2, loads.get());
        ViewPager pager = (ViewPager) AppHost.view(more(search, R.string.search_games), "game_view_pager");
        java.util.Set<String> titles = new java.util.HashSet<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        assertEquals(titles.toString(), pager.getAdapter().getCount(), titles.size());
    }

    /** The screen's controls (each shown view the code makes clickable) have a size and a word. */
    public static void controls(Activity a) {
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(a.getWindow().getDecorView());
    }
}
