package com.cmcm.user.checkin.presenter.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.user.checkin.presenter.info.CheckInInfo;
import com.cmcm.user.checkin.presenter.info.CheckInItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckInUtilTest {

    private static CheckInItem gift(String type, String image) {
        CheckInItem item = new CheckInItem();
        item.type = type;
        item.image = image;
        return item;
    }

    @Test
    public void rewardTextIsTheGiftAtTheSignedCount() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        CheckInInfo info = new CheckInInfo();
        info.giftList.add(gift("coin", "day1"));
        info.giftList.add(gift("coin", "day2"));
        info.giftList.add(gift("exp", "day3"));

        info.count = 2;
        assertEquals("day3", CheckInUtil.getRewardText(info));
        info.count = 1;
        assertEquals("day2", CheckInUtil.getRewardText(info));
        info.count = 0;
        assertEquals("", CheckInUtil.getRewardText(info));
        info.count = 3;
        assertEquals("", CheckInUtil.getRewardText(info));
        assertEquals("", CheckInUtil.getRewardText(null));
    }
}
