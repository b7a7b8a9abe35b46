package com.cmcm.game.monsterfighting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonsterFightingGameTest {

    @Test
    public void configReadsServerKeysAsSpelled() throws Exception {
        GameConfig config = GameConfig.Companion.parse(new JSONObject(
                "{\"h5url\":\"page\",\"toast_danmage\":\"dmg\",\"toast_buttom\":\"ok\","
                        + "\"m_health\":\"500\",\"remain_time\":\"30\",\"m_escape_title\":\"gone\"}"));
        assertEquals("page", config.getH5Url());
        assertEquals("dmg", config.getToastDamage());
        assertEquals("ok", config.getToastButton());
        assertEquals("500", config.getMHealth());
        assertEquals("30", config.getRemainTime());
        assertEquals("gone", config.getMEscapeTitle());
        assertEquals("", config.getToastTitle());
        assertNull(GameConfig.Companion.parse(null));
    }

    @Test
    public void queuePlaysOneBeatAtATimeAndReportsEmpty() {
        MonsterFightingQueue queue = new MonsterFightingQueue();
        final int[] beats = new int[1];
        final int[] empties = new int[1];
        queue.setListener(new MonsterFightingQueue.OnTriggerAnimListener() {
            @Override
            public void onBeat() {
                beats[0]++;
            }

            @Override
            public void onQueueEmpty() {
                empties[0]++;
            }
        });
        queue.getBeatEvents().add(new MonsterFightingQueue.BeatEvent());
        queue.getBeatEvents().add(new MonsterFightingQueue.BeatEvent());

        queue.playNextBeat();
        queue.playNextBeat();
        ShadowLooper.idleMainLooper();
        assertEquals(1, beats[0]);
        assertEquals(1, queue.getBeatEvents().size());

        queue.setAnimating(false);
        queue.clearBeats();
        queue.playNextBeat();
        ShadowLooper.idleMainLooper();
        assertEquals(1, beats[0]);
        assertEquals(1, empties[0]);
    }
}
