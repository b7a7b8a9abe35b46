package com.cmcm.user.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.cmcm.homepage.view.card.BaseCard;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.After;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The me tab and the pages its entries open, from the start as a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {

    /** Signs in as the app's own completed sign-in leaves it: the account of seed user 10001 saved. */
    static Activity startSignedIn() {
        return startSignedIn("10001", "Mira");
    }

    static Activity startSignedIn(String uid, String name) {
        return skipGuide(startWithAccount(uid, name));
    }

    /** The start with the account saved: the home, with the dialogs it shows over itself. */
    static Activity startWithAccount(String uid, String name) {
        AccountInfo account = new AccountInfo();
        account.userId = uid;
        account.nickname = name;
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        AccountManager.getInstance().setCurrentAccount(account);
        return AppHost.start();
    }

    /** The same for a seed user who checked in today: no check-in is offered over the home. */
    static Activity startCheckedIn(String uid, String name) throws Exception {
        AppServer.get().state().list("check_ins").put(new JSONObject().put("uid", uid)
                .put("day", new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date())));
        return startSignedIn(uid, name);
    }

    /** The me tab, scrolled down to its entry grid, then the entry of that word. */
    public static Activity meEntry(Activity home, String word) {
        Activity me = AppHost.click(home, "me_page");
        AppHost.settle();
        ((android.widget.ListView) me.findViewById(android.R.id.list)).setSelection(1);
        return clickText(me, word);
    }

    /** A new user is first offered users to follow, over the home screen: skipped; then the home's dialogs are closed. */
    public static Activity skipGuide(Activity home) {
        if (home.getClass().getSimpleName().equals("NewGuideFollowActivity")) {
            AppHost.click(home, "guide_skip_layout");
            for (Activity a : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
                home = a instanceof com.cmcm.cmlive.activity.VideoListActivity ? a : home;
            }
        }
        return com.cmcm.user.login.SignInSteps.closeDialogs(home);
    }

    /** Static state outlives a test (the class's tests share one sandbox): the next start has no account. */
    @After
    public void signOut() {
        AccountManager.getInstance().resetAccount();
    }

    @Test
    public void theMeTabHoldsTheEntryGrid() {
        Activity a = AppHost.click(startSignedIn(), "me_page");
        AppHost.settle();
        // The page's list: its header, then the entry grid card (1008).
        android.widget.ListView list = (android.widget.ListView) a.findViewById(android.R.id.list);
        assertEquals(BaseCard.CardType.CARD_PERSONAL_FIXED_ITEM.ordinal(), list.getAdapter().getItemViewType(1));
    }

    @Test
    public void theMomentsRowShowsMyMoments() throws Exception {
        AppServer.get().state().list("feeds").put(new JSONObject("{\"feed_id\": \"30021\", \"uid\": \"10001\", \"type\": \"SHORT_VIDEO\", "
                + "\"sid\": \"31021\", \"text\": \"Sunset\", \"path\": \"/video/file/31021.mp4\", \"add_time\": \"1700000200\"}"));
        Activity a = AppHost.click(startSignedIn(), "me_page");
        AppHost.settle();
        ((android.widget.ListView) a.findViewById(android.R.id.list)).setSelection(1);
        AppHost.settle();
        // Mira's moment (/feed/getlist): the row opens her moments instead of offering to shoot one.
        assertTrue(a.findViewById(com.live.royal.R.id.layout_my_feed_entry).isShown());
    }

    @Test
    public void theLevelBlockOpensMyLevelPage() {
        Activity me = AppHost.click(startSignedIn(), "me_page");
        Activity page = AppHost.click(me, "personal_level_layout");
        assertEquals(com.cmcm.notification.ActivityAct.class, page.getClass());
        String url = page.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/grade/dist/index.html#/?uid=10001"));
        // The star class beside it opens the star level page.
        url = AppHost.click(me, "ll_class_level").getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/star/"));
    }

    @Test
    public void theFansBlockListsWhoFollowsMe() {
        Activity fans = AppHost.click(AppHost.click(startSignedIn(), "me_page"), "personal_fans_layout");
        AppHost.settle();
        // Seed: Tomas (10002, followed back) and Aiko (10003) follow Mira.
        String screen = AppHost.screen(fans);
        assertTrue(screen, screen.contains("Tomas") && screen.contains("Aiko"));
        com.cmcm.user.HomeListsTest.controls(fans);
    }

    /** The mall's page of the product, for seed user 10001 with these coins (bought before: the billing stand-in answers unpaid). */
    private static Activity[] productPage(int coins, String product) throws Exception {
        AppServer.get().state().user("10001").put("gold", String.valueOf(coins));
        Activity mall = meEntry(startSignedIn(), "Personal mall entrance");
        return new Activity[]{mall, clickText(mall, product)};
    }

    @Test
    public void buyingInTheMallTakesCoinsAndFillsTheBag() throws Exception {
        Activity[] pages = productPage(500, "Star frame");
        Activity detail = pages[1];
        JSONObject buyer = AppServer.get().state().user("10001");
        // One frame is offered at first; + makes it two, at 200 coins each.
        assertEquals("1", ((android.widget.TextView) AppHost.view(detail, "purchase_quantity_number")).getText().toString());
        AppHost.click(detail, "purchase_quantity_add");
        assertEquals("400", ((android.widget.TextView) AppHost.view(detail, "mall_cast_total_tv")).getText().toString());
        AppHost.click(detail, "mall_purchase_btn");
        AppHost.click(detail, "result_ok");
        AppHost.settle();
        // The server took the price of two frames from the buyer's coins and put them in the bag.
        assertEquals(100, buyer.optInt("gold"));
        assertEquals(2, AppServer.get().state().find("bag", "goods_id", "1").optInt("count"));
        Activity bag = AppHost.click(pages[0], "result_view"); // the result dialog's way to the bag
        AppHost.settle();
        String screen = AppHost.screen(bag);
        assertTrue(screen, screen.contains("Star frame"));
    }

    @Test
    public void aQuantityPastTheCoinsIsRefusedByTheApp() throws Exception {
        Activity detail = productPage(500, "Star frame")[1];
        AppHost.click(detail, "purchase_quantity_add");
        AppHost.click(detail, "purchase_quantity_add"); // three frames: 600 coins
        AppHost.click(detail, "mall_purchase_btn");
        AppHost.click(detail, "result_ok");
        // The app's own check refuses and offers a recharge; nothing is asked of the server.
        String screen = AppHost.screen(detail);
        assertTrue(screen, screen.contains(detail.getString(com.live.royal.R.string.market_buy_content_money)));
        JSONObject buyer = AppServer.get().state().user("10001");
        assertEquals(500, buyer.optInt("gold"));
        assertEquals(null, AppServer.get().state().find("bag", "goods_id", "1"));
    }

    @Test
    public void myQrCardCarriesTheCodeOfMyPage() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(com.cmcm.util.PermissionUtil.cameraPermissions);
        Activity qr = AppHost.click(AppHost.click(startSignedIn(), "me_page"), "personal_qr");
        AppHost.settle();
        assertTrue(AppHost.screen(qr), AppHost.screen(qr).contains("user_name: Mira"));
        // The card's code (purple on tan: a global threshold reads it) is the address of Mira's page.
        android.graphics.Bitmap code = ((android.graphics.drawable.BitmapDrawable)
                ((android.widget.ImageView) AppHost.view(qr, "user_qr_img")).getDrawable()).getBitmap();
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        String read = new com.google.zxing.qrcode.QRCodeReader().decode(new com.google.zxing.BinaryBitmap(
                new com.google.zxing.common.GlobalHistogramBinarizer(new com.google.zxing.RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText();
        assertEquals("http://www.qrcard.example/user/index.html?s=10001", read);
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(qr.getWindow().getDecorView());
    }

    @Test
    public void scanningAUsersPageCodeOpensTheirPage() throws Exception {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(com.cmcm.util.PermissionUtil.cameraPermissions);
        Activity search = AppHost.click(startSignedIn(), "home_search_img");
        AppHost.view(search, "search_content").requestFocus(); // the empty search offers the scan
        AppHost.settle();
        Activity scan = AppHost.click(search, "layout_scan");
        AppHost.settle();
        assertEquals("ScanActivity", scan.getClass().getSimpleName());
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(scan.getWindow().getDecorView());
        // The device makes the preview's surface; the camera then shows a page's code, filling half the frame.
        android.view.SurfaceView surface = find(scan.getWindow().getDecorView(), android.view.SurfaceView.class);
        org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder holder = org.robolectric.Shadows.shadowOf(surface).getFakeSurfaceHolder();
        for (android.view.SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        AppHost.settle();
        java.lang.reflect.Field field = com.cmcm.user.lib_zxing.camera.CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) field.get(com.cmcm.user.lib_zxing.camera.CameraManager.get());
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 2;
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(
                "http://www.videoapp.example/user/index.html?s=10002", com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        Activity page = scan;
        for (int i = 0; i < 10 && page == scan; i++) { // the scanner asks for frames until one holds a code
            org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
            page = AppHost.follow(scan);
        }
        assertEquals(com.cmcm.user.AnchorAct.class, page.getClass());
        assertTrue(AppHost.screen(page), AppHost.screen(page).contains("Tomas"));
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(android.view.View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theFollowingBlockListsWhomIFollow() {
        Activity following = AppHost.click(AppHost.click(startSignedIn(), "me_page"), "personal_following_layout");
        AppHost.settle();
        // Seed: Mira follows Tomas back, and no one else.
        String screen = AppHost.screen(following);
        assertTrue(screen, screen.contains("following_name: Tomas") && !screen.contains("Aiko"));
    }

    @Test
    public void theDiamondsBlockOpensMyWalletPage() {
        Activity wallet = AppHost.click(AppHost.click(startSignedIn(), "me_page"), "personal_withdrawal_layout");
        assertEquals(com.cmcm.notification.ActivityAct.class, wallet.getClass());
        String url = wallet.getIntent().getStringExtra("url");
        assertTrue(url, url.startsWith(AppServer.get().url() + "/app/withdraw/?uid=10001&token="));
    }

    /** Clicks the shown text's nearest clickable view, as a user taps a word, and follows. */
    static Activity clickText(Activity activity, String text) {
        AppHost.settle();
        android.view.View view = find(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new IllegalStateException("no text " + text + " on " + AppHost.screen(activity));
        }
        while (!view.isClickable() && view.getParent() instanceof android.view.View) {
            view = (android.view.View) view.getParent();
        }
        AppHost.tap(view);
        return AppHost.follow(activity);
    }

    private static android.view.View find(android.view.View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) view).getText())) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
