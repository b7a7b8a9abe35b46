package com.cmcm.game.trivia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TriviaConfigureBoTest {

    @Test
    public void configParsesFlagsGuidesAndMoneyUnits() throws Exception {
        TriviaConfigureBo bo = TriviaConfigureBo.parse(new JSONObject("{\"vid\":\"v9\",\"nextmoney\":\"500\","
                + "\"hasStart\":1,\"is_obs\":2,\"answer_len\":10,"
                + "\"guide\":[{\"title\":\"T\",\"img_url\":\"i\"}],"
                + "\"money_unit_list\":[{\"money_unit_text\":\"coins\",\"money_unit_balance\":\"7\"},3]}"));
        assertEquals("v9", bo.videoId);
        assertTrue(bo.started);
        assertFalse(bo.obs);
        assertEquals(10, bo.answerLength);
        assertEquals("T", bo.guideList.get(0).title);
        assertEquals("i", bo.guideList.get(0).imgUrl);
        assertEquals(1, bo.moneyUnitList.size());
        assertEquals("7", bo.moneyUnitList.get(0).moneyUnitBalance);
        assertEquals("$500", bo.formatNextMoney());

        bo.moneyUnit = 1;
        bo.moneyUnitText = "coins";
        assertEquals("coins 500", bo.formatNextMoney());
        assertNull(TriviaConfigureBo.parse(new JSONObject("{}")).moneyUnitList);
    }

    @Test
    public void shareLinksPickTheUrlOfTheShareType() throws Exception {
        TriviaConfigureBo bo = TriviaConfigureBo.parse(new JSONObject("{\"vid\":\"v9\","
                + "\"short_host_share_url\":\"h?a=1\",\"short_success_share_url\":\"s?a=1\","
                + "\"short_fail_share_url\":\"f?a=1\","
                + "\"success_share_url\":\"http://x/s?pic=p2&title=Won%20it\","
                + "\"live_share_url\":\"http://x/l?pic=p4\"}"));
        assertEquals("s?a=1&videoid=v9&countryCode=US", bo.getShareUrl(2, "US"));
        assertEquals("f?a=1&videoid=v9&countryCode=US", bo.getShareUrl(3, "US"));
        assertEquals("h?a=1&videoid=v9&countryCode=US", bo.getShareUrl(9, "US"));
        assertEquals("p2", bo.getSharePic(2, "def"));
        assertEquals("p4", bo.getSharePic(4, "def"));
        assertEquals("def", bo.getSharePic(1, "def"));
        assertEquals("Won it", bo.getShareTitle(2, "dt"));
        assertEquals("dt", bo.getShareTitle(4, "dt"));
    }
}
