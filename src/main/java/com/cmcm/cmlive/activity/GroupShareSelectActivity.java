/*
 * Hosts a GroupShareSelectFragment built from the video info, share type and source passed as
 * intent extras. start writes those three values under the keys onCreate reads, so the keys in the
 * two methods must stay in step.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cmcm.cmlive.activity.fragment.GroupShareSelectFragment;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class GroupShareSelectActivity extends BaseActivity {
    private VideoDataInfo videoInfo;
    private int shareType;
    private int source;


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_share_select);
        // A missing type extra defaults to 8 and a missing source extra defaults to 0.
        shareType = getIntent().getIntExtra("type", 8);
        videoInfo = getIntent().getParcelableExtra("data");
        source = getIntent().getIntExtra("source", 0);
        GroupShareSelectFragment groupShareSelectFragment = GroupShareSelectFragment.newInstance(videoInfo, shareType, source);
        // commitAllowingStateLoss lets the fragment be placed even after state was saved, but such
        // a transaction can be lost if the activity is later restored.
        this.getSupportFragmentManager().beginTransaction().replace(R.id.content, groupShareSelectFragment).commitAllowingStateLoss();

    }

    public static void start(Context context, VideoDataInfo videoDataInfo, int type, int source) {
        Intent intent = new Intent();
        // The extra flag is added only when the caller is not an Activity and
        // OSVersionUtils.requiresNewTaskFlag returns true.
        if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
            intent.addFlags(268435456);
        }

        intent.setClass(context, GroupShareSelectActivity.class);
        intent.putExtra("data", videoDataInfo);
        intent.putExtra("type", type);
        intent.putExtra("source", source);
        context.startActivity(intent);

    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
