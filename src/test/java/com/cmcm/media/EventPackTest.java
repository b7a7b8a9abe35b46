package com.cmcm.media;

import static com.cmcm.media.MediaJobsTest.signedInStart;
import static org.junit.Assert.assertEquals;

import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

/** The running event's resource pack (one a class: its manager and the downloads outlive a test). */
@RunWith(RobolectricTestRunner.class)
public class EventPackTest {

    @Test
    public void theHomeDownloadsTheRunningEventsPackAndReadsIt() throws Exception {
        signedInStart();
        com.cmcm.game.leveltemplet.LevelTempletSrcManager templet = com.cmcm.game.leveltemplet.LevelTempletSrcManager.getInstance();
        for (int i = 0; i < 20 && templet.getString("activevid") == null; i++) {
            AppHost.settle();
        }
        assertEquals("51001", templet.getString("activevid"));
        assertEquals("Star of the week", templet.getString("activeName"));
        assertEquals(3, templet.getInt("levels"));
        assertEquals("10001", AppServer.get().state().list("templet_got").getJSONObject(0).getString("uid"));
    }
}
