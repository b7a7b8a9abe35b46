package com.cmcm.download;

import static org.junit.Assert.assertTrue;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The game sound packs, downloaded from the server's download host when the home screen opens. */
@RunWith(RobolectricTestRunner.class)
public class GameSoundPacksTest {

    @Test
    public void theHomeDownloadsTheGameSoundPacks() {
        SignInSteps.device();
        SignInSteps.signUpByEmail("packs@example.com", "Packs");
        for (int i = 0; i < 20 && !Mp3DownloadMgr.hasZipSoundsExist("eat_game_mp3.zip"); i++) {
            AppHost.settle();
        }
        for (String zip : new String[]{"trivia_mp3.zip", "catch_doll_mp3.zip", "eat_game_mp3.zip"}) {
            assertTrue(zip, Mp3DownloadMgr.hasZipSoundsExist(zip));
        }
    }
}
