package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.cmcm.cmlive.activity.AboutWebViewActivity;
import com.cmcm.cmlive.activity.dialog.UsageAgreeDialog;
import com.cmcm.live.utils.Commons;
import com.ixvatra.security.util.MyAlertDialog;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UsageAgreementTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void aFirstStartAsksForTheUsageAgreementOverTheSignIn() {
        Activity login = AppHost.start();
        assertEquals("LoginMainAct", login.getClass().getSimpleName());
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement instanceof UsageAgreeDialog && agreement.isShowing());
        String terms = login.getString(R.string.policy_login_term_of_service);
        String shown = AppHost.screen(login);
        assertTrue(shown, shown.contains("content: " + login.getString(R.string.dialog_usage_tip, terms,
                login.getString(R.string.policy_login_privacy_policy))));
        TextView content = agreement.findViewById(R.id.content);
        assertEquals(2, ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class).length);

        // The terms link opens its page. (The host's text layout places no letter where a finger
        // lands, so the tap goes to the link under the word, as the text view's link handling does.)
        assertTrue(content.isShown() && content.isClickable() && content.getHeight() > 0);
        int at = content.getText().toString().indexOf(terms);
        ((Spanned) content.getText()).getSpans(at, at + terms.length(), ClickableSpan.class)[0].onClick(content);
        Activity page = AppHost.follow(login);
        assertEquals(AboutWebViewActivity.class, page.getClass());
        String url = shadowOf((WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl();
        assertTrue(url, url.contains("/protocol/terms.html?"));

        // Disagree: the app's tip over the agreement, which stays; nothing is agreed.
        AppHost.click(login, "disagree_tv");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof MyAlertDialog && tip.isShowing());
        assertTrue(AppHost.screen(login).contains(login.getString(R.string.policy_tips_dialog_content)));
        AppHost.tap(((MyAlertDialog) tip).getButton(Dialog.BUTTON_POSITIVE));
        AppHost.settle();
        assertTrue(agreement.isShowing());
        assertFalse(Commons.isPrivacyAuthorized());

        // Agree (the tip is gone; the agreement is under the finger): recorded, closed, the sign-in goes on.
        AppHost.tap(agreement.findViewById(R.id.agree_tv));
        AppHost.follow(login);
        assertFalse(agreement.isShowing());
        assertTrue(Commons.isPrivacyAuthorized());
        assertEquals("EmailAct", SignInSteps.openEmail(login).getClass().getSimpleName());
    }
}
