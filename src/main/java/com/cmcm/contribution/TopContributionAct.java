/*
 * Shows a user's contribution ranking by hosting a single TopContributionFragmentNew in this
 * activity's container. Callers use the static starters, which pack uid, name, url and a vcall
 * flag into the intent. onCreate reads those extras back and hands them to the fragment factory.
 * The fragment is created only when the container has none, so a recreated activity keeps its
 * restored fragment.
 */
package com.cmcm.contribution;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.fragment.TopContributionFragmentNew;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class TopContributionAct extends BaseActivity {
    /**
     * Stays false when the activity is started without a "vcall" extra, as startByUid does.
     */
    private boolean isVcall = false;
    private FrameLayout layoutContainer;
    private String uid;
    private String url;
    private String userName;
    private TopContributionFragmentNew contributionFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_top_contribution_new);
        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            userName = intent.getStringExtra("name");
            url = intent.getStringExtra("url");
            isVcall = intent.getBooleanExtra("vcall", false);
        }
        layoutContainer = (FrameLayout) findViewById(R.id.layout_top_contribution);
        FragmentManager fm = getSupportFragmentManager();
        // After a configuration change or process restore, the fragment manager has already
        // re-added the fragment to this container. Reusing it keeps a second copy from stacking on
        // top.
        contributionFragment = (TopContributionFragmentNew) fm.findFragmentById(R.id.layout_top_contribution);
        if (contributionFragment == null) {
            contributionFragment = TopContributionFragmentNew.newInstanceDefault(uid, userName, url, isVcall);
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.layout_top_contribution, contributionFragment);
            // Lets the commit go through even if state was already saved, at the cost of this add
            // possibly being lost on restore.
            ft.commitAllowingStateLoss();
        }
        layoutContainer.setVisibility(View.VISIBLE);
    }

    /**
     * 启动贡献榜
     */
    public static void startByUid(Context context, String uid) {
        // A null or empty uid starts nothing. Otherwise the activity opens with name and url null
        // and vcall false.
        if (!TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.putExtra("uid", uid);
            intent.setClass(context, TopContributionAct.class);
            // Starting an activity from a non-Activity context, such as an application or service,
            // needs FLAG_ACTIVITY_NEW_TASK; the version check decides when it is added.
            if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }

    /**
     * 启动贡献榜
     */
    public static void startWithInfo(Context context, String uid, String userName, String url,
                                     boolean isVcall) {
        // Follows the same launch rules as startByUid. userName and url may be null and are passed
        // through as they are.
        if (!TextUtils.isEmpty(uid)) {
            Intent intent = new Intent();
            intent.putExtra("uid", uid);
            intent.putExtra("name", userName);
            intent.putExtra("url", url);
            intent.putExtra("vcall", isVcall);
            intent.setClass(context, TopContributionAct.class);
            if (!(context instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }
    }
}
