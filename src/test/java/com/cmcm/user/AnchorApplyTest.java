package com.cmcm.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.anchor.level.AnchorApplyAct;
import com.live.royal.host.AppHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

/** The talent application, from its app link (page 33, apply=1), as Mira with her Facebook bound. */
@RunWith(RobolectricTestRunner.class)
public class AnchorApplyTest {

    /** Mira, with a bound Facebook account, opens the application page from its link and fills in her details. */
    static Activity filledApplication(String link) throws Exception {
        AppServer.get().state().list("binds").put(new JSONObject().put("uid", "10001").put("bind_type", "101")
                .put("bind_uid", "fb-mira").put("bind_uname", "@mira").put("bind_status", "1").put("isshow", "1"));
        Activity apply = HomeDeepLinksTest.startFromLink("10001", link);
        AppHost.settle();
        AppHost.type(apply, "name_apply_info", "Mira Lane");
        AppHost.type(apply, "email_apply_contact", "mira@example.com");
        AppHost.type(apply, "phone_apply_contact", "5550100");
        AppHost.type(apply, "address_apply_contact", "1 Main St");
        return apply;
    }

    @Test
    public void aTalentApplicationIsKeptAsApplying() throws Exception {
        Activity apply = filledApplication("cmlive://openapp/page_33?apply=1");
        assertEquals(AnchorApplyAct.class, apply.getClass());
        AppHost.click(apply, "next_talent_apply");
        AppHost.settle();
        // The server keeps the application as applying; the page says it was sent.
        JSONObject kept = AppServer.get().state().find("anchor_applies", "uid", "10001");
        assertEquals("t", kept.getString("apply_type"));
        assertEquals("1", kept.getString("status"));
        assertEquals("mira@example.com", kept.getString("email"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(com.live.royal.R.id.tv_got_it).isShown());
    }

    @Test
    public void anApplicationInProgressShowsItsHintAndNoForm() throws Exception {
        AppServer.get().state().list("anchor_applies").put(new JSONObject().put("uid", "10001").put("apply_type", "t").put("status", "1"));
        Activity apply = HomeDeepLinksTest.startFromLink("10001", "cmlive://openapp/page_33?apply=1");
        AppHost.settle();
        android.app.Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(apply.getString(com.live.royal.R.string.processing),
                ((android.widget.TextView) hint.findViewById(com.live.royal.R.id.tv_hint)).getText().toString());
        assertTrue(!AppHost.view(apply, "next_talent_apply").isShown());
        AppHost.tap(hint.findViewById(com.live.royal.R.id.tv_ok)); // OK leaves the page
        AppHost.settle();
        assertTrue(apply.isFinishing());
    }
}
