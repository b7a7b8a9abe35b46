package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.cmcm.util.CMCDumper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SplashActivityStartTest.ShadowCMCDumper.class)
public class SplashActivityStartTest {

    /** The app's native crash-dump library (libcmcdumper) is not in the tree: it knows no CPU here. */
    @Implements(CMCDumper.class)
    public static class ShadowCMCDumper {
        @Implementation
        protected static int getRuntimeArchBit() {
            return 0;
        }

        @Implementation
        protected static int getCpuFamilyID() {
            return 0;
        }
    }

    @Test
    public void firstStartWithNoAccountRoutesToSignIn() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BloodEyeApplication);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginMainAct.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
