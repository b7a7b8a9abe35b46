package com.cmcm.cmlive.activity.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.cmcm.cmlive.activity.VideoListActivity;
import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The policy prompt over an EU user's home, for a policy version newer than the one she agreed to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.live.royal.host.EuAccountApp.class)
public class PolicyPromptTest {

    @Test
    public void aNewerPolicyVersionIsAskedOverTheHomeUntilAgreedThenNotAgain() {
        // The sign-in check names version 10002 and its page; Elke (DE) agreed to 10001.
        Activity home = AppHost.start();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(AppHost.screen(home), home instanceof VideoListActivity && prompt instanceof PolicyInfoDialog && prompt.isShowing());
        String page = shadowOf((WebView) prompt.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(page, page.startsWith(AppServer.get().url() + "/protocol/privacy.html?"));

        // Disagree: the app's tip, and the prompt stays.
        AppHost.tap(prompt.findViewById(R.id.disagree_tv));
        AppHost.settle();
        String screen = AppHost.screen(home);
        assertTrue(screen, screen.contains(home.getString(R.string.policy_tips_dialog_content)) && prompt.isShowing());
        AppHost.click(home, home.getString(R.string.ok)); // the tip closes on the main thread's next turn

        AppHost.tap(prompt.findViewById(R.id.agree_tv));
        assertFalse(prompt.isShowing());
        // The next start: she agreed to the version the sign-in check names.
        assertTrue(AppHost.start() instanceof VideoListActivity);
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof PolicyInfoDialog && shown.isShowing());
        }
    }
}
