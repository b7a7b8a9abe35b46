package com.cmcm.game.turnplate.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.game.turnplate.data.TurnPlateData;
import com.cmcm.game.turnplate.data.TurnplateBo;
import com.cmcm.util.CommonInfoImpl;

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
public class GetPlateMessageTest {

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
    }

    private static JSONObject plate(int gifts) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < gifts; i++) {
            array.put(new JSONObject().put("tgid", "t" + i).put("gid", "g" + i).put("price", "5")
                    .put("img", "img" + i).put("type", 3));
        }
        // a giveaway gift: both p_img and p_num set, so p_gold and p_img win
        array.optJSONObject(0).put("p_img", "pimg").put("p_num", "2").put("p_gold", "99");
        return new JSONObject().put("status", 1).put("gift", array).put("tid", "wheel")
                .put("fireVal", new JSONObject().put("my", 4).put("full", 40).put("once", 2));
    }

    @Test
    public void normalPlateGivesGiftsUrlsAndVoucherFlag() throws Exception {
        JSONObject normal = plate(8).put("isShowFreeVoucher", 1)
                .put("h5", new JSONObject().put("play", "play.html"));
        String body = new JSONObject().put("status", 200).put("data",
                new JSONObject().put("tips", "hi").put("normal", normal)).toString();

        GetPlateMessage message = new GetPlateMessage("vid", "u1", "", null);
        assertEquals(1, message.onRawResultContent(body));
        TurnPlateData data = (TurnPlateData) message.getResultObj();

        assertEquals(1, data.getPlateCount());
        assertNull(data.plates.get(1));
        TurnplateBo bo = data.plates.get(0);
        assertEquals(8, bo.gifts.size());
        assertEquals("99", bo.gifts.get(0).price);
        assertEquals("pimg", bo.gifts.get(0).imageUrl);
        assertEquals("5", bo.gifts.get(1).price);
        assertEquals("t1", bo.gifts.get(1).itemId);
        assertEquals("g1", bo.gifts.get(1).giftId);
        assertEquals("wheel", bo.turntableId);
        assertEquals(10, bo.oneDrawPrice);
        assertEquals(40, bo.fullFireValue);
        assertEquals("play.html?tuid=u1", data.playUrl);
        assertNotNull(data.rankUrl);
        assertTrue(data.rankUrl.length() > 0);
        assertTrue(data.showFreeVoucher);
        assertEquals("hi", data.tips);
    }

    @Test
    public void plateWithoutEightGiftsOrBadStatusIsRefused() throws Exception {
        GetPlateMessage message = new GetPlateMessage("vid", "u1", "", null);
        String sevenGifts = new JSONObject().put("status", 200).put("data",
                new JSONObject().put("normal", plate(7))).toString();
        assertEquals(2, message.onRawResultContent(sevenGifts));
        String noPlates = new JSONObject().put("status", 200).put("data", new JSONObject()).toString();
        assertEquals(2, message.onRawResultContent(noPlates));
        assertEquals(2, message.onRawResultContent("{\"status\":500}"));
        assertEquals(2, message.onRawResultContent("not json"));
    }
}
