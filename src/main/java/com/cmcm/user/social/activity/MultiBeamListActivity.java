package com.cmcm.user.social.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.user.social.fragment.MultiBeamListFra;
import com.cmcm.util.OSVersionUtils;

/**
 * Screen that hosts the multi-beam video list outside the social tabs.
 */
public class MultiBeamListActivity extends BaseActivity {
    private MultiBeamListFra beamList;

    public static void launch(Context context) {
        Intent intent = new Intent(context, MultiBeamListActivity.class);
        // A non-activity context needs FLAG_ACTIVITY_NEW_TASK on the OS versions that require it.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        beamList = (MultiBeamListFra) getSupportFragmentManager().findFragmentByTag("beam_list");
        if (beamList == null) {
            beamList = new MultiBeamListFra();
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, beamList, "beam_list").commitAllowingStateLoss();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The list shows as a selected tab would: it loads when empty, else refreshes its adapter.
        beamList.setUserVisibleHint(true);
    }
}
