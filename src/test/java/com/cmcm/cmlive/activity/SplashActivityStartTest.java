package com.cmcm.cmlive.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.login.view.activity.LoginMainAct;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityStartTest {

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
