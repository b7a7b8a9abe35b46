package com.cm.network.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LiveDnsCacheTest {

    @Test
    public void refreshedHostIsCachedAndReadAsAddressAndUnsignedLong() throws Exception {
        LiveDnsCache cache = new LiveDnsCache();
        assertNull(cache.getHostAddressString("200.1.2.3"));
        assertEquals(0L, cache.getIpAsLong("200.1.2.3"));

        cache.refresh("200.1.2.3", false);
        for (int i = 0; i < 200 && cache.getHostAddressString("200.1.2.3") == null; i++) {
            Thread.sleep(10);
        }
        assertEquals("200.1.2.3", cache.getHostAddressString("200.1.2.3"));
        // Bytes above 127 must not be sign-extended.
        assertEquals((200L << 24) + (1L << 16) + (2L << 8) + 3L, cache.getIpAsLong("200.1.2.3"));
        cache.executor.shutdownNow();
    }
}
