package com.torrovex.cmvideo.chat.vcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.SevenVcallData;
import com.torrovex.cmvideo.chat.vcall.sevencontrol.msg.SevenHostGetPositionMessage;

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
public class GetPositionMessageTest {

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
    }

    private static String body(int roomType, JSONObject beamInfo) throws Exception {
        return new JSONObject().put("status", 200).put("data",
                new JSONObject().put("roomtype", roomType).put("beaminfo", beamInfo)).toString();
    }

    @Test
    public void sevenSeatRoomGivesSeatsWithUsersAndModes() throws Exception {
        JSONObject taken = new JSONObject().put("index", 2).put("curposition", 1).put("uid", "u7")
                .put("nickname", "Ann").put("mute", 1)
                .put("contribution_top3", new JSONArray().put("a").put("b"))
                .put("interviewx", 0).put("interviewy", 0).put("interviewwidth", 360)
                .put("interviewheight", 640).put("streamwidth", 720).put("streamheight", 1280);
        JSONObject empty = new JSONObject().put("index", 3).put("curposition", 0).put("uid", "")
                .put("streamwidth", 720).put("streamheight", 1280);
        JSONObject beam = new JSONObject().put("jointype", 2).put("talkmode", 1)
                .put("positioninfo", new JSONArray().put(taken).put(empty));

        GetPositionMessage message = new GetPositionMessage("vid", 720, 1280, null);
        assertEquals(1, message.onRawResultContent(body(8, beam)));
        GetPositionMessage.Result result = (GetPositionMessage.Result) message.getResultObj();
        assertEquals(8, result.roomType);
        assertEquals("vid", result.vid);
        SevenHostGetPositionMessage.Result seats = (SevenHostGetPositionMessage.Result) result.data;
        assertEquals(2, seats.jointype);
        assertEquals(1, seats.talkmode);
        assertEquals(2, seats.positions.size());

        SevenVcallData first = seats.positions.get(0);
        assertEquals(2, first.position);
        assertTrue(first.active);
        assertTrue(first.vcalling);
        assertEquals("u7", first.vCallUser.uid);
        assertEquals("Ann", first.vCallUser.nickname);
        assertTrue(first.vCallUser.talkControlOn);
        assertEquals(2, first.vCallUser.contributionTop3.size());
        assertEquals(360, first.interviewWidth);
        assertEquals(640, first.interviewHeight);

        SevenVcallData second = seats.positions.get(1);
        assertEquals(3, second.position);
        assertFalse(second.active);
        assertFalse(second.vcalling);
    }

    @Test
    public void unknownRoomTypeSucceedsWithoutDataAndBadStatusFails() throws Exception {
        GetPositionMessage message = new GetPositionMessage("vid", 720, 1280, null);
        assertEquals(1, message.onRawResultContent(body(99, new JSONObject())));
        assertNull(((GetPositionMessage.Result) message.getResultObj()).data);
        assertEquals(2, message.onRawResultContent("{\"status\":500}"));
        assertEquals(2, message.onRawResultContent(""));
    }
}
