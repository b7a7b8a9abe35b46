package com.torrovex.cmvideo.chat.gift_v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cm.common.runtime.ApplicationDelegate;
import com.cm.crash.ServiceConfigManager;
import com.cmcm.user.account.AccountManager;
import com.cmcm.util.CommonInfoImpl;
import com.torrovex.cmvideo.chat.msgcontent.GuideChargeMsgContent;

import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FirstRechargeManagerTest {

    private final List<MessageContent> sent = new ArrayList<>();

    @Before
    public void setUp() {
        ApplicationDelegate.init(RuntimeEnvironment.getApplication());
        ApplicationDelegate.setCommonInfo(CommonInfoImpl.getInstance());
    }

    @Test
    public void guideMessageGoesOutOnceOnlyToFirstRechargeUsersWithTheSwitchOn() {
        FirstRechargeManager manager = new FirstRechargeManager(null, null);
        manager.operationListener = new FirstRechargeManager.DialogOperationListener() {
            @Override public void onDialogButtonClick() { }
            @Override public void onBannerClose() { }
            @Override public void sendMessage(MessageContent msg) { sent.add(msg); }
        };

        AccountManager.getInstance().setRechargeStatus(0);
        manager.cloudEnabled = true;
        manager.sendGuideChargeMessage(2);
        assertTrue(sent.isEmpty());

        AccountManager.getInstance().setRechargeStatus(1);
        manager.cloudEnabled = false;
        manager.sendGuideChargeMessage(2);
        assertTrue(sent.isEmpty());

        manager.cloudEnabled = true;
        manager.sendGuideChargeMessage(2);
        manager.sendGuideChargeMessage(2);
        assertEquals(1, sent.size());
        assertTrue(sent.get(0) instanceof GuideChargeMsgContent);
    }

    @Test
    public void giftBannerShowsInCommonRoomsAtMostOncePerHour() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConfigManager config = ServiceConfigManager.getInstance(context);
        AccountManager.getInstance().setRechargeStatus(1);
        StringBuilder calls = new StringBuilder();
        FirstRechargeManager.GiftBannerInterface banner = new FirstRechargeManager.GiftBannerInterface() {
            @Override public void onShow() { calls.append('S'); }
            @Override public void onHide() { calls.append('H'); }
        };

        config.saveLong("first_recharge_gift_banner_show", System.currentTimeMillis() - 2 * 3600_000L);
        FirstRechargeManager.updateGiftBannerVisibility(false, banner);
        FirstRechargeManager.updateGiftBannerVisibility(true, banner);
        // shown just now: the same hour hides it
        FirstRechargeManager.updateGiftBannerVisibility(true, banner);
        // a user past the first recharge never sees it
        config.saveLong("first_recharge_gift_banner_show", 0);
        AccountManager.getInstance().setRechargeStatus(0);
        FirstRechargeManager.updateGiftBannerVisibility(true, banner);
        assertEquals("HSHH", calls.toString());
    }
}
