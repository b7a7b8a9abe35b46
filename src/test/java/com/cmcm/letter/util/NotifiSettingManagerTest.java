package com.cmcm.letter.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.cm.crash.ServiceConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NotifiSettingManagerTest {

    @Test
    public void storedSenderListDecidesMembership() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConfigManager config = ServiceConfigManager.getInstance(context);
        NotifiSettingManager manager = NotifiSettingManager.getInstance(context);

        config.saveString("notifi_no_disturb", "u1,u2");
        assertTrue(manager.isInNoDisturbList("u2"));
        assertFalse(manager.isInNoDisturbList("u3"));
        // a leading empty entry drops the whole list
        config.saveString("notifi_no_disturb", ",u1");
        assertFalse(manager.isInNoDisturbList("u1"));
        config.saveString("notifi_no_disturb", "");
        assertFalse(manager.isInNoDisturbList("u1"));
    }

    @Test
    public void quietHoursBlockOnlyInsideTheNightWindowWhenSwitchedOn() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConfigManager config = ServiceConfigManager.getInstance(context);
        NotifiSettingManager manager = NotifiSettingManager.getInstance(context);
        config.saveInt("notifi_start_hour", 22);
        config.saveInt("notifi_end_hour", 8);
        config.saveInt("notifi_start_min", 0);
        config.saveInt("notifi_end_min", 0);

        config.setNotifiBlockTime(false);
        assertTrue(manager.isInBlockTime(23, 0));

        config.setNotifiBlockTime(true);
        assertTrue(manager.isInBlockTime(12, 30));
        assertTrue(manager.isInBlockTime(8, 0));
        assertTrue(manager.isInBlockTime(22, 0));
        assertFalse(manager.isInBlockTime(7, 59));
        assertFalse(manager.isInBlockTime(22, 1));
        assertFalse(manager.isInBlockTime(23, 0));
    }

    @Test
    public void officialSendersFollowTheirOwnSwitchOthersAreAlwaysOn() {
        Context context = RuntimeEnvironment.getApplication();
        ServiceConfigManager config = ServiceConfigManager.getInstance(context);
        NotifiSettingManager manager = NotifiSettingManager.getInstance(context);

        config.saveBoolean("notifi_system_disturb", true);
        config.saveBoolean("notifi_shopme_disturb", false);
        assertTrue(manager.isDisturbEnabledForType("1"));
        assertFalse(manager.isDisturbEnabledForType("790647015033274368"));
        assertTrue(manager.isDisturbEnabledForType("12345"));
    }
}
