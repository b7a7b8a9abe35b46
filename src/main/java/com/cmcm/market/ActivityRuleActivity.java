/*
 * Shows the rules of one activity: the title and text come from intent extras set by
 * ActivityHomePage's rule button, and the back button closes the screen.
 */
package com.cmcm.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.util.LogUtils;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ActivityRuleActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    /**
     * Defaults to -10, the check-in marker, when the intent carries no type.
     */
    private int activityType = -10;
    private String ruleTitle = "";
    private String ruleContent = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rule_layout);
        this.titleView = (TextView) findViewById(R.id.activity_rule_title);
        this.contentView = (TextView) findViewById(R.id.activity_rule_content);
        Intent it = getIntent();
        if (it != null) {
            activityType = it.getIntExtra("extra_activity_type", -10);
            // getStringExtra can return null; the isEmpty checks below treat that like an empty
            // string and keep the layout's own text.
            ruleTitle = it.getStringExtra("extra_activity_rule_title");
            ruleContent = it.getStringExtra("extra_activity_rule_content");
        }
        new StringBuilder("start ").append(ActivityRuleActivity.class.getName()).append(", mActivityTemplateType=")
                .append(activityType);
        LogUtils.log();
        findViewById(R.id.activity_rule_top_back).setOnClickListener(this);

        if (!TextUtils.isEmpty(ruleTitle)) {
            this.titleView.setText(ruleTitle);
        }

        if (!TextUtils.isEmpty(ruleContent)) {
            this.contentView.setText(ruleContent);
        }
    }
    private static final JoinPoint.StaticPart onClickJoinPoint;
    static {
        Factory factory = new Factory("ActivityRuleActivity.java", ActivityRuleActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.market.ActivityRuleActivity", "android.view.View", "v", "", "void"), 64);
    }
    /**
     * Only the back button is handled, but the finally block still passes every click to the click
     * aspect.
     */
    @Override
    public void onClick(View v) {
        JoinPoint makeJP = Factory.makeJP(onClickJoinPoint, this, this, v);
        try {
            if (v.getId() == R.id.activity_rule_top_back) {
                finish();
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(makeJP);
        }
    }
}
