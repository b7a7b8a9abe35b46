package com.torrovex.cmvideo.chat.gift_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.util.CommonInfoImpl;
import com.torrovex.cmvideo.chat.gift_v2.bean.GiftV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GiftUtilsTest {

    private static GiftV2 gift(int lockType, int levelRequired) {
        GiftV2 g = new GiftV2();
        g.lockType = lockType;
        g.levelRequired = levelRequired;
        return g;
    }

    @Test
    public void lockedGiftsNameWhatTheSenderLacks() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());

        assertEquals("Vip required", GiftUtils.getLockReason(gift(2, 0), true, true, true, 200));
        assertEquals("Buy fansgourp required", GiftUtils.getLockReason(gift(5, 0), false, true, true, 200));
        assertNull(GiftUtils.getLockReason(gift(5, 0), true, false, false, 1));
        // a guardian gift takes either guardian; a super-guardian gift only the super one
        assertNull(GiftUtils.getLockReason(gift(3, 0), false, false, true, 1));
        assertEquals("Buy guardian required", GiftUtils.getLockReason(gift(3, 0), true, false, false, 1));
        assertEquals("Buy guardian required", GiftUtils.getLockReason(gift(4, 0), false, true, false, 1));
        // a lock type ignores the level
        assertNull(GiftUtils.getLockReason(gift(4, 50), false, false, true, 1));

        assertEquals("Level no reach: 30", GiftUtils.getLockReason(gift(0, 30), false, false, false, 29));
        assertNull(GiftUtils.getLockReason(gift(0, 30), false, false, false, 30));
        // level 120 gifts always carry a line, reached or not
        assertEquals("Level no reach 120", GiftUtils.getLockReason(gift(0, 120), false, false, false, 119));
        assertEquals("Level reach 120", GiftUtils.getLockReason(gift(0, 120), false, false, false, 120));
    }

    @Test
    public void batchSendingTakesOnlyPlainGiftsByDefault() {
        GiftV2 plain = gift(0, 0);
        GiftV2 animated = gift(0, 0);
        animated.animationType = 1000;
        GiftV2 type22 = gift(0, 0);
        type22.isType22 = true;

        assertEquals(false, GiftUtils.isBatchEligible(null));
        assertEquals(true, GiftUtils.isBatchEligible(plain));
        assertEquals(false, GiftUtils.isBatchEligible(animated));
        assertEquals(false, GiftUtils.isBatchEligible(type22));
    }
}
