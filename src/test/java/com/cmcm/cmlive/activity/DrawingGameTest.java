package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.game.drawinggame.doodlepad.DoodlePad;
import com.cmcm.game.drawinggame.msgcontent.DrawingGameDoodlePadMsgContent;
import com.cmcm.game.drawinggame.view.AudioGameChooseDialog;
import com.cmcm.livesdk.R;
import com.cmcm.user.account.AccountManager;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.greenrobot.event.EventBus;
import stubserver.AppServer;

/** The audio room's drawing game, started by the room's host from its game entry (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class DrawingGameTest {

    @Before
    public void setUp() {
        new UpLiveStartTest().setUp();
    }

    /**
     * The host's Game entry lists the server's audio games; the drawing game asks the server for a game, whose
     * preparing panel takes the room; with three seated viewers Start begins it, the host picks the server's language
     * and word and her round shows her the word; her pad's strokes reach the server and the room, and when the round's
     * countdown runs out the server tells its answer; ending the game ends the server's and gives the room back.
     */
    /** What the room hears of the drawing pad (the room's own listener, as the game's controller is). */
    public static class Room {
        DrawingGameDoodlePadMsgContent doodle;

        public void onEventMainThread(DrawingGameDoodlePadMsgContent message) {
            doodle = message;
        }
    }

    @Test
    public void theHostStartsTheDrawingGamePlaysARoundAndEndsIt() throws Exception {
        UpLiveActivity up = AudioUpLiveTest.audioPreparePage("dora@example.com", "Dora");
        AppHost.click(up, "txt_video_start_live");
        AppHost.settle();

        // The bottom bar's Game entry (a dialog of the room's start may still be open over it).
        View entry = LiveRoomViewerTest.shown(up.getWindow().getDecorView(), up.getString(R.string.entry_game_out));
        while (!entry.isClickable()) {
            entry = (View) entry.getParent();
        }
        assertTrue(entry.getWidth() > 0 && entry.getHeight() > 0);
        AppHost.tap(entry);
        AppHost.settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AudioGameChooseDialog);
        LiveRoomViewerTest.tap(up, "Draw and guess");
        String me = AccountManager.getInstance().getUserId();
        JSONObject game = AppServer.get().state().find("gartic_games", "room", up.getVideoId());
        assertTrue(String.valueOf(game), game != null && me.equals(game.getString("examiner")));
        View start = AppHost.view(up, "game_start_btn");
        for (int i = 0; i < 10 && start.getHeight() == 0; i++) { // the panel's step comes from the server, then a frame lays it out
            AppHost.settle();
        }
        assertTrue(AppHost.screen(up), start.isShown() && start.getHeight() > 0 && !start.isEnabled());
        assertTrue(AppHost.view(up, "end_game_btn").isShown());
        assertFalse(AppHost.view(up, "vcall_union_viewstub").isShown());
        java.util.List<View> controls = new java.util.ArrayList<>();
        LiveRoomChatTest.controls(AppHost.view(up, "drawing_game_container"), controls);
        for (View control : controls) {
            assertTrue(String.valueOf(control), control.getWidth() > 0 && control.getHeight() > 0 && LiveRoomChatTest.word(control) != null);
        }

        // Three viewers take seats: Start begins the game; the host picks a language and a word from the server's,
        // and her round reaches the room.
        for (int seat = 1; seat <= 3; seat++) {
            AudioSeatOthersTest.post("/audioBeam/online", "tuid=1000" + seat + "&roomid=" + up.getVideoId() + "&position=" + seat);
        }
        assertTrue(start.isEnabled());
        AppHost.click(up, "game_start_btn");
        LiveRoomViewerTest.tap(up, "English");
        LiveRoomViewerTest.tap(up, "Cat");
        game = AppServer.get().state().find("gartic_games", "room", up.getVideoId());
        assertTrue(String.valueOf(game), game.getInt("step") == 4 && "Cat".equals(game.getString("word")));
        // The drawer is shown the word itself.
        TextView wordType = (TextView) AppHost.view(up, "word_type_tv");
        assertTrue(AppHost.screen(up), wordType.isShown() && "Cat".contentEquals(wordType.getText()));
        assertFalse(AppHost.view(up, "game_prepare_layout").isShown());

        // Her pad's page (shipped), loaded, is made writable for her; a stroke of her finger, handed to the bridge as the
        // page does (from the web view's thread), reaches the server, kept for the round, and the room.
        WebView web = (WebView) ((ViewGroup) AppHost.view(up, "doodle_pad_container")).getChildAt(0);
        up.getAssets().open(shadowOf(web).getLastLoadedUrl().replace("file:///android_asset/", "")).close();
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals("javascript:setReadOnly(0)", shadowOf(web).getLastEvaluatedJavascript());
        Room room = new Room();
        EventBus.getDefault().register(room);
        DoodlePad bridge = (DoodlePad) shadowOf(web).getJavascriptInterface("AndroidMessageHandler");
        String stroke = "{\"i\":0,\"color\":\"#212121\",\"width\":0.012,\"points\":[0.05,0.1,0.25,0.2]}";
        Thread page = new Thread(() -> {
            bridge.onJSStrokeChanged(stroke);
            bridge.onJSContentChanged("[" + stroke + "]");
        });
        page.start();
        page.join();
        for (int i = 0; i < 10 && room.doodle == null; i++) {
            AppHost.settle();
        }
        assertEquals(stroke, game.getJSONObject("pieces").getString("1"));
        assertTrue(String.valueOf(room.doodle), room.doodle != null && stroke.equals(room.doodle.mDoodleJson) && room.doodle.mDoodlePosition == 1);
        EventBus.getDefault().unregister(room);

        // The round's countdown (60 s of the app's clock) runs out: the server ends it and tells the room its answer.
        assertEquals(4, game.getInt("step"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AppHost.settle();
        assertEquals(5, game.getInt("step"));
        assertEquals(AppHost.screen(up), "Cat", ((TextView) AppHost.view(up, "correct_answer_tv")).getText().toString());

        // The host ends the game: the server's game is over and the seats come back.
        AppHost.click(up, "end_game_btn");
        AppHost.tap(((MyAlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppHost.settle();
        assertEquals(0, AppServer.get().state().find("gartic_games", "room", up.getVideoId()).getInt("step"));
        assertEquals(0, ((android.view.ViewGroup) AppHost.view(up, "drawing_game_container")).getChildCount());
        assertTrue(AppHost.screen(up), AppHost.view(up, "vcall_union_viewstub").isShown());
    }
}
