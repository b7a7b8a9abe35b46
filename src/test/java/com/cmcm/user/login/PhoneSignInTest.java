package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.presenter.ILoginRunner;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneSignInTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void phoneSignInRefusesAWrongPasswordAndResetsItWithTheSmsCode() {
        Activity home = SignInSteps.fillInfo(SignInSteps.signUp("2015550124", "secret12"), "Phil");
        String uid = AccountManager.getInstance().getUserId();

        Activity a = SignInSteps.enterNumber(SignInSteps.signOut(home), "2015550124");
        assertEquals("PhoneLoginAct", a.getClass().getSimpleName());
        AppHost.type(a, "et_password", "secret13");
        AppHost.click(a, "btn_bottom");
        assertEquals(a.getString(R.string.phone_login_pwd_error_tip), SignInSteps.text(a, "register_invalid_tip_tv"));
        // The app offers its customer service over the page: Back closes the offer.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().onBackPressed();

        a = AppHost.click(a, "txt_forget_password");
        assertEquals("PhoneVcodeAct", a.getClass().getSimpleName());
        // The other sign-ins, below the code on a small screen, scroll into view and open with their words.
        ((android.widget.ScrollView) ((android.view.ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).fullScroll(android.view.View.FOCUS_DOWN);
        AppHost.settle();
        assertTrue(AppHost.view(a, "title_layout").getLocalVisibleRect(new android.graphics.Rect()));
        AppHost.click(a, "title_layout");
        for (String id : new String[] {"login_facebook_icon", "login_twitter_icon", "login_ig_icon"}) {
            assertTrue(id, AppHost.view(a, id).getHeight() > 0 && !SignInSteps.text(a, id).isEmpty());
        }
        a = SignInSteps.typeCode(a, SignInSteps.smsCode("12015550124"));
        assertEquals("SetPwdAct", a.getClass().getSimpleName());
        AppHost.type(a, "et_password", "secret14");
        SignInSteps.opened.clear();
        AppHost.click(a, "btn_next");
        assertTrue(SignInSteps.opened.toString(), SignInSteps.opened.contains("VideoListActivity"));
        assertEquals(uid, AccountManager.getInstance().getUserId());
    }

    @Test
    public void theNextStartKeepsTheSavedPhoneNumber() {
        // What a phone sign-in saves for the next start, which reads it back.
        AccountInfo account = new AccountInfo();
        account.userId = "10001";
        account.mobile = "12015550125";
        account.loginType = new ILoginRunner.LOGIN_TYPE(102);
        assertEquals("12015550125", AccountInfo.fromJsonData(account.toJsonString(), 1).mobile);
    }
}
