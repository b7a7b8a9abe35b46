package com.cmcm.cmim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CMIMJsonHelperTest {

    @Test
    public void messageBytesBecomeFlatStringMap() {
        Map<String, String> kv = CMIMJsonHelper.parseToMap(
                "{\"type\":7,\"text\":\"h\u00e9\",\"user\":{\"uid\":\"9\"},\"tags\":[1,2],\"gone\":null}"
                        .getBytes(StandardCharsets.UTF_8));
        assertEquals(5, kv.size());
        assertEquals("7", kv.get("type"));
        assertEquals("h\u00e9", kv.get("text"));
        assertEquals("{\"uid\":\"9\"}", kv.get("user"));
        assertEquals("[1,2]", kv.get("tags"));
        assertTrue(kv.containsKey("gone"));
        assertNull(kv.get("gone"));
    }

    @Test
    public void nonObjectInputGivesNull() {
        assertNull(CMIMJsonHelper.parseToMap(null));
        assertNull(CMIMJsonHelper.jsonToMap(""));
        assertNull(CMIMJsonHelper.jsonToMap("[1,2]"));
        assertNull(CMIMJsonHelper.jsonToMap("{broken"));
    }
}
