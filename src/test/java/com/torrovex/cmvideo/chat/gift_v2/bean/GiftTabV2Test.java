package com.torrovex.cmvideo.chat.gift_v2.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftTabV2Test {

    private static GiftV2 gift(String id, int lockType) {
        GiftV2 g = new GiftV2();
        g.id = id;
        g.lockType = lockType;
        return g;
    }

    private static GiftActivityInfo activity(String subTitle, int type, String title) {
        GiftActivityInfo a = new GiftActivityInfo();
        a.subTitle = subTitle;
        a.type = type;
        a.title = title;
        return a;
    }

    @Test
    public void giftParsesFromServerJson() throws Exception {
        GiftV2 g = GiftV2.fromJson(new JSONObject(
                "{\"id\":\"77\",\"name\":\"Rose\",\"gold\":10,\"lockType\":10,\"finanType\":102,"
                        + "\"expAdd\":1.5,\"rain\":2}"));
        assertEquals("77", g.getId());
        assertEquals("Rose", g.getName2());
        assertEquals("10", g.getGoldString());
        assertEquals(1.5, g.expAdd, 0);
        assertTrue(g.rain);
        assertTrue(g.isLocked10());
        assertTrue(g.isFinanTypeTarget());
    }

    @Test
    public void activityTabCopyDropsLockedGiftsAndLeadsWithTwoPlaceholders() {
        GiftTabV2 tab = new GiftTabV2();
        tab.activityType = 3;
        tab.activitySubTitle = "sub";
        GiftV2 a = gift("a", 0);
        GiftV2 b = gift("b", 0);
        tab.gifts = new ArrayList<>(Arrays.asList(a, gift("locked", 10), b));

        GiftTabV2 copy = tab.copyWithActivity(false, null,
                Arrays.asList(activity("sub", 3, "first"), activity("other", 3, "x"),
                        activity("sub", 3, "last")));

        assertEquals(4, copy.gifts.size());
        assertTrue(copy.gifts.get(0).placeholder);
        assertTrue(copy.gifts.get(1).placeholder);
        assertSame(a, copy.gifts.get(2));
        assertSame(b, copy.gifts.get(3));
        assertEquals("last", copy.activityInfo.title);
        assertEquals(3, tab.gifts.size());
    }

    @Test
    public void copyRulesForAllGiftsPlainTabsAndBestActivity() {
        GiftTabV2 tab = new GiftTabV2();
        tab.activityType = 0;
        tab.activitySubTitle = "sub";
        tab.gifts = new ArrayList<>(Arrays.asList(gift("a", 0), gift("locked", 10)));

        // all gifts keeps locked ones; a tab of no activity type gets no placeholders
        GiftTabV2 all = tab.copyWithActivity(true, null, null);
        assertEquals(2, all.gifts.size());
        assertEquals("locked", all.gifts.get(1).id);

        // a best activity that does not match is not replaced by the list's match
        tab.activityType = 9;
        GiftTabV2 best = tab.copyWithActivity(true, activity("sub", 1, "best"),
                Arrays.asList(activity("sub", 9, "listed")));
        assertNull(best.activityInfo.title);
        GiftTabV2 matched = tab.copyWithActivity(true, activity("sub", 9, "best"), null);
        assertEquals("best", matched.activityInfo.title);

        // an activity tab with one gift still gets both placeholders in front
        tab.activityType = 8;
        tab.gifts = new ArrayList<>(Arrays.asList(gift("a", 0)));
        GiftTabV2 one = tab.copyWithActivity(false, null, null);
        assertEquals(3, one.gifts.size());
        assertTrue(one.gifts.get(0).placeholder && one.gifts.get(1).placeholder);
        assertEquals("a", one.gifts.get(2).id);
    }
}
