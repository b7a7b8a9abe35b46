package com.cmcm.user.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.live.royal.R;
import com.live.royal.host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest {

    @Before
    public void setUp() {
        SignInSteps.device();
    }

    @Test
    public void countryPickerListsCountriesAndSetsTheCallingCode() {
        Activity login = SignInSteps.startAndAgree();
        AppHost.tap(((ViewGroup) AppHost.view(login, "top_login_layout")).getChildAt(0));
        Activity phone = AppHost.follow(login);
        assertEquals("1", SignInSteps.text(phone, "tv_country_code"));

        Activity picker = AppHost.click(phone, "layout_country_code");
        ListView list = (ListView) AppHost.view(picker, "lv_select_country");
        assertTrue(list.getAdapter().getCount() > 30);
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if ("CN".equals(((TextView) row.findViewById(R.id.tv_country_name)).getText().toString())) {
                assertEquals(" + 86", ((TextView) row.findViewById(R.id.country_code_tv)).getText().toString());
                position = i;
            }
        }
        list.performItemClick(null, position, 0);
        ShadowActivity shadow = Shadows.shadowOf(picker);
        assertTrue(picker.isFinishing());
        Shadows.shadowOf(phone).receiveResult(new Intent(phone, picker.getClass()), shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("86", SignInSteps.text(phone, "tv_country_code"));
    }

}
