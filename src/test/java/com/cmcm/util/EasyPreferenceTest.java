package com.cmcm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.cm.common.runtime.ApplicationDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EasyPreferenceTest {

    @Test
    public void retrySettingsKeepTheirDefaultsAndPersistUnderTheirKeys() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationDelegate.init(app);
        assertEquals(5000L, EasyPreference.INSTANCE.getSingleRetryTimeout());
        assertFalse(EasyPreference.INSTANCE.getHasBatchCheckFail());

        EasyPreference.INSTANCE.setSingleRetryTimeout(7000L);
        EasyPreference.INSTANCE.setHasBatchCheckFail(true);

        SharedPreferences prefs = app.getSharedPreferences("app_simple_share_preference", Context.MODE_PRIVATE);
        assertEquals(7000L, prefs.getLong("singleRetryTimeout", 0L));
        assertTrue(prefs.getBoolean("hasBatchCheckFail", false));
        assertEquals(7000L, EasyPreference.INSTANCE.getSingleRetryTimeout());
    }
}
