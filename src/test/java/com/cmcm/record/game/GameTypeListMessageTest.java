package com.cmcm.record.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GameTypeListMessageTest {

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void typesAreReadAndNonObjectEntriesSkipped() throws Exception {
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("gtype", 5).put("tname", "Racing").put("order", 2)
                        .put("status", 1).put("area", "icon"))
                .put("not an object");
        GameTypeListMessage message = new GameTypeListMessage(null);
        assertEquals(1, message.onRawResultContent(new JSONObject().put("data", data).toString()));
        GameTypeListMessage.Result result = (GameTypeListMessage.Result) message.getResultObj();
        assertEquals(1, result.types.size());
        GameType type = result.types.get(0);
        assertEquals(5, type.typeId);
        assertEquals("Racing", type.name);
        assertEquals(2, type.sortIndex);
        assertEquals(1, type.flag);
        assertEquals("icon", type.iconUrl);

        assertEquals(1, message.onRawResultContent("{}"));
        assertNull(((GameTypeListMessage.Result) message.getResultObj()).types);
        assertEquals(2, message.onRawResultContent(""));
        assertEquals(2, message.onRawResultContent("[oops"));
    }
}
