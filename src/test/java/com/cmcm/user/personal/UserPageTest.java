package com.cmcm.user.personal;

import static com.cmcm.user.personal.MePageTest.skipGuide;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cmcm.user.login.SignInSteps;
import com.live.royal.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Another user's page, from the home screen's search, as a new user. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

    @Test
    public void aFoundUsersPageShowsTheirProfile() throws Exception {
        SignInSteps.device();
        Activity search = AppHost.click(skipGuide(SignInSteps.signUpByEmail("visitor@example.com", "Visitor")), "home_search_img");
        AppHost.view(search, "search_content").requestFocus(); // a user taps the field first
        AppHost.type(search, "search_content", "mi");
        Activity page = AppHost.click(search, "search_item");
        AppHost.settle();
        String screen = AppHost.screen(page);
        assertTrue(screen, page.getClass().getSimpleName().equals("AnchorAct") && screen.contains("Mira"));
        // Mira is on air: her page shows her live, in the card below her profile's header (the
        // list is scrolled down to it).
        assertTrue(AppHost.view(page, "Evening songs").isShown());
        // The top fans card's controls (the way to the fans list, the guardian's head) have a size and a word.
        int id = page.getResources().getIdentifier("layout_top_fans", "id", page.getPackageName());
        for (int i = 0; i < 20 && page.findViewById(id) == null; i++) {
            AppHost.settle(); // the card comes with the page's own requests, below her live's
            ((android.support.v7.widget.RecyclerView) AppHost.view(page, "list_anchor")).scrollToPosition(i);
        }
        android.view.View card = AppHost.view(page, "layout_top_fans");
        while (!(card.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            card = (android.view.View) card.getParent();
        }
        com.cmcm.cmlive.activity.LiveRoomChatTest.assertControlsHaveASizeAndAWord(card);
    }
}
