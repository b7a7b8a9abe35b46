package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.activity.bindphone.BindPhoneAct;
import com.live.royal.host.AppHost;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class BindPhoneTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void bindPhoneSendsACodeBindsAndReportsTheBind() {
        Activity home = SignInSteps.signUpByEmail("eve@example.com", "Eve");
        BindPhoneAct.startForResult(home);
        Activity a = AppHost.follow(home);
        assertEquals("BindPhoneAct", a.getClass().getSimpleName());

        AppHost.type(a, "et_phone", "2015550111");
        AppHost.click(a, "txt_get_code");
        String code = SignInSteps.smsCode("12015550111");
        SignInSteps.typeCode(a, code);

        assertTrue(a.isFinishing());
        JSONArray binds = AppServer.get().state().list("binds");
        JSONObject bind = binds.optJSONObject(binds.length() - 1);
        assertEquals(AccountManager.getInstance().getUserId(), bind.optString("uid"));
        assertEquals("104", bind.optString("bind_type"));
        assertEquals(1, bind.optInt("is_real_mobile"));
    }
}
