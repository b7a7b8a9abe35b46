package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertTrue;

import com.cmcm.cmlive.activity.fragment.UpLiveGamePrepareFragment;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/** The game prepare page: the prepare page in Game mode, turned with the device (one signed-up account per process). */
@RunWith(RobolectricTestRunner.class)
public class GameUpLivePrepareTest {

    @Before
    public void setUp() throws Exception {
        new GameUpLiveTest().setUp();
    }

    @Test
    public void turnedInGameModeThePageShowsTheGamePreparePage() throws Exception {
        UpLiveActivity up = GameUpLiveTest.gameMode();
        up.recreate();
        AppHost.settle();
        // The turn makes a new activity under the same controller.
        ActivityController<?> controller = ReflectionHelpers.getField(Shadow.extract(up), "controller");
        UpLiveActivity again = (UpLiveActivity) controller.get();
        assertTrue(again != up && again.prepareFragment instanceof UpLiveGamePrepareFragment);
        android.view.View page = again.prepareFragment.getView();
        assertTrue(AppHost.view(again, "game_selector_root_layout").isShown());
        assertTrue(AppHost.view(again, "txt_video_start_live").isShown());
        // The game list opens from the topic row, which the game page words as its own.
        assertTrue(((android.widget.TextView) AppHost.view(again, "topic_select")).getText().toString()
                .equals(again.getString(com.torrovex.cmvideo.chat.R.string.live_game_mode_select_game)));
        LiveRoomChatTest.assertControlsHaveASizeAndAWord(page);
    }
}
