package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignUpTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void phoneSignUpChecksTheSmsCodeSetsAPasswordAndFillsInTheProfile() {
        Activity a = SignInSteps.enterNumber(SignInSteps.startAndAgree(), "2015550123");
        assertEquals("PhoneVcodeAct", a.getClass().getSimpleName());
        String code = SignInSteps.smsCode("12015550123");

        // A wrong code is refused with the app's tip and the boxes are cleared for another try.
        String wrong = code.equals("1111") ? "2222" : "1111";
        a = SignInSteps.typeCode(a, wrong);
        assertEquals(a.getString(R.string.email_bind_checkcode_error), SignInSteps.text(a, "register_invalid_tip_tv"));

        a = SignInSteps.typeCode(a, code);
        assertEquals("SetPwdAct", a.getClass().getSimpleName());
        AppHost.type(a, "et_password", "secret12");
        a = AppHost.click(a, "btn_next");
        assertEquals("FillInfoAct", a.getClass().getSimpleName());
        assertEquals("2015550123", AccountManager.getInstance().getCurrentAccount().mobile);
    }
}
