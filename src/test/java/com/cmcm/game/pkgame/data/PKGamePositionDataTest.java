package com.cmcm.game.pkgame.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PKGamePositionDataTest {

    @Test
    public void layoutPlayersTakeScoresOfTheSameUid() throws Exception {
        JSONObject data = new JSONObject();
        data.put("tqavinfo", "{\"pktitle\":\"Duel\",\"userinfo\":["
                + "{\"uid\":\"AB\",\"name\":\"a\",\"score\":1,\"vid\":\"v1\",\"interviewx\":10},"
                + "{\"uid\":\"cd\",\"name\":\"c\",\"vid\":\"v2\"}]}");
        data.put("score", new org.json.JSONArray("[{\"uid\":\"ab\",\"score\":7,\"vid\":\"\","
                + "\"streamid\":\"s1\",\"topthree\":[{\"uid\":\"t\",\"logo\":\"l\"}]},{\"uid\":\"cd\",\"score\":3,\"vid\":\"v9\"}]"));
        data.put("pkid", "g1");
        data.put("pktime", 100);
        data.put("ttl", 300);
        data.put("giftinfo", new JSONObject("{\"giftid\":\"5\",\"gifteffect\":20,\"giftprice\":2}"));

        PKGamePositionData result = PKGamePositionData.parseFromJson(data);
        assertEquals("Duel", result.gameInfo.pkTitle);
        assertEquals(2, result.users.size());
        PKGameUserData first = result.users.get(0);
        assertEquals(7, first.score);
        assertEquals("v1", first.vid);
        assertEquals("s1", first.streamId);
        assertEquals(10, first.interviewX);
        assertEquals("l", first.topThreeList.get(0).logo);
        assertEquals("v9", result.users.get(1).vid);
        assertEquals(3, result.users.get(1).score);
        assertEquals("g1", result.gameInfo.gameId);
        assertEquals(100, result.pkTime);
        assertEquals(100, result.gameInfo.startTime);
        assertEquals(300, result.gameInfo.pkTime);
        assertEquals(20, result.gameInfo.punishGift.giftValue);
        assertEquals(2, result.gameInfo.punishGift.giftNum);
    }

    @Test
    public void scoreOnlyTypeAndUnusableMessages() throws Exception {
        PKGamePositionData result = PKGamePositionData.parseFromJson(new JSONObject(
                "{\"pkType\":2,\"score\":[{\"uid\":\"u1\",\"score\":4,\"face\":\"f\",\"winstreak\":2},null]}"));
        assertEquals(1, result.users.size());
        assertEquals("f", result.users.get(0).headUrl);
        assertEquals(2, result.users.get(0).winStreakCount);
        assertEquals(2, result.gameInfo.pkType);

        assertNull(PKGamePositionData.parseFromJson(null));
        assertNull(PKGamePositionData.parseFromJson(new JSONObject("{\"score\":[]}")));
        assertNull(PKGamePositionData.parseFromJson(new JSONObject("{\"pkType\":2,\"score\":[]}")));
        assertNull(PKGamePositionData.parseFromJson(new JSONObject("{\"tqavinfo\":\"{broken\"}")));
    }

    @Test
    public void aSuccessMessageKeepsItsPositionDataThroughEncoding() throws Exception {
        JSONObject detail = new JSONObject();
        detail.put("tqavinfo", "{\"pktitle\":\"Duel\",\"userinfo\":[{\"uid\":\"ab\",\"name\":\"a\",\"vid\":\"v1\"}]}");
        detail.put("score", new org.json.JSONArray("[{\"uid\":\"ab\",\"score\":7}]"));
        detail.put("pkid", "g1");
        com.cmcm.game.pkgame.message.PKGameSuccessMsgContent received = new com.cmcm.game.pkgame.message.PKGameSuccessMsgContent(
                new JSONObject().put("data", "ok").put("detail", detail).toString().getBytes("UTF-8"));

        PKGamePositionData result = new com.cmcm.game.pkgame.message.PKGameSuccessMsgContent(received.encode()).getPkGamePositionData();
        assertEquals("Duel", result.gameInfo.pkTitle);
        assertEquals("g1", result.gameInfo.gameId);
        assertEquals(7, result.users.get(0).score);
        assertEquals("v1", result.users.get(0).vid);
    }
}
