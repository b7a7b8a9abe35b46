/*
 * Lets the user choose one of three invite policies for a group, sends the choice to the server
 * and returns the group to the caller on close. A radio selection maps its button to a policy
 * value, writes it into the group at once and calls GroupPresenter.updateGroupInfo. The callback
 * is posted to the handler, which on success redraws the check marks through onClose and logs the
 * new value, and on failure shows a toast and restores the previous value. onClose only toggles
 * the three check images to match group.invitePolicy.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.letter.Presenter.GroupPresenter;
import com.cmcm.letter.view.BO.GroupDetailBo;
import com.cmcm.user.account.ExtendedRadioGroup;
import com.live.royal.R;
import com.sensorsdata.analytics.android.runtime.ViewOnClickListenerAspectj;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class GroupQuaSetActivity extends BaseActivity implements View.OnClickListener {
    private static final JoinPoint.StaticPart ON_CLICK_STATIC_PART;
    private RadioButton btnAll;
    private RadioButton btnFriend;
    private RadioButton btnNone;
    GroupDetailBo group;
    Handler handler = new Handler() {
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                GroupQuaSetActivity.this.hideLoading();
                if (message.arg1 == 1) {
                    GroupQuaSetActivity.this.onClose();
                    BaseTracer baseTracer = new BaseTracerImpl("kewl_fam011");
                    // Logs the policy shifted by one, so values 0, 1 and 2 are reported as 1, 2
                    // and 3.
                    baseTracer.put("kid", GroupQuaSetActivity.this.group.invitePolicy + 1);
                    baseTracer.report();
                    return;
                }
                GroupQuaSetActivity.showToastRes(R.string.network_unstable);
                // Undoes the early write so the group handed back in finish keeps the policy it
                // held before this selection.
                GroupQuaSetActivity.this.group.invitePolicy = GroupQuaSetActivity.this.previousQua;
            }
        }
    };
    private ImageView imgAll;
    private ImageView imgFriend;
    private ImageView imgNone;
    /**
     * Policy in force before the latest selection, captured at start and again before each change;
     * the handler rolls back to it when an update fails.
     */
    int previousQua;
    private ExtendedRadioGroup radioGroup;

    static {
        Factory factory = new Factory("GroupQuaSetActivity.java", GroupQuaSetActivity.class);
        ON_CLICK_STATIC_PART = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.cmcm.letter.view.activity.GroupQuaSetActivity", "android.view.View", "v", "", "void"), 152);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_group_qua);
        this.group = (GroupDetailBo) getIntent().getParcelableExtra("group");
        // Seeds the rollback value so a failure on the first selection restores the policy the
        // screen opened with.
        this.previousQua = this.group.invitePolicy;
        TextView textView = (TextView) findViewById(R.id.title_left);
        textView.setVisibility(View.VISIBLE);
        textView.setText(R.string.group_apply_qua);
        findViewById(R.id.img_left).setOnClickListener(this);
        ((TextView) findViewById(R.id.title_text)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title_right)).setVisibility(View.GONE);
        this.radioGroup = (ExtendedRadioGroup) findViewById(R.id.inv_group);
        this.btnNone = (RadioButton) findViewById(R.id.btn_none);
        this.btnFriend = (RadioButton) findViewById(R.id.btn_friend);
        this.btnAll = (RadioButton) findViewById(R.id.btn_all);
        this.imgAll = (ImageView) findViewById(R.id.img_all);
        this.imgFriend = (ImageView) findViewById(R.id.img_friend);
        this.imgNone = (ImageView) findViewById(R.id.img_none);
        this.radioGroup.setOnCheckedChangeListener(new ExtendedRadioGroup.OnCheckedChangeListener() {
            public final void onCheckedChanged(int i) {
                // Mapping: all is 0, friend is 1, none is 2; any other id leaves i2 at -1 and
                // nothing is sent.
                GroupQuaSetActivity.this.previousQua = GroupQuaSetActivity.this.group.invitePolicy;
                int i2 = -1;
                if (i == R.id.btn_all) {
                    i2 = 0;
                } else if (i == R.id.btn_friend) {
                    i2 = 1;
                } else if (i == R.id.btn_none) {
                    i2 = 2;
                }
                if (i2 != -1) {
                    GroupQuaSetActivity.this.showLoading();
                    // Written before the request so updateGroupInfo sends the new value; the
                    // handler reverts it if the server call fails.
                    GroupQuaSetActivity.this.group.invitePolicy = i2;
                    GroupPresenter.getInstance();
                    GroupPresenter.updateGroupInfo(GroupQuaSetActivity.this.group, null, new AsyncActionCallback() {
                        public final void onResult(int i, Object obj) {
                            Message obtain = Message.obtain();
                            obtain.obj = obj;
                            obtain.arg1 = i;
                            obtain.what = 1;
                            GroupQuaSetActivity.this.handler.sendMessage(obtain);
                        }
                    });
                }
            }
        });
        // Marks the policy the group arrived with; a value outside 0 to 2 leaves the images as the
        // layout set them.
        onClose();
    }

    /**
     * Shows exactly one check image, matching invitePolicy 0, 1 or 2; any other value changes
     * nothing.
     */
    private void onClose() {
        switch (this.group.invitePolicy) {
            case 0:
                this.imgAll.setVisibility(View.VISIBLE);
                this.imgFriend.setVisibility(View.GONE);
                this.imgNone.setVisibility(View.GONE);
                return;
            case 1:
                this.imgAll.setVisibility(View.GONE);
                this.imgFriend.setVisibility(View.VISIBLE);
                this.imgNone.setVisibility(View.GONE);
                return;
            case 2:
                this.imgAll.setVisibility(View.GONE);
                this.imgFriend.setVisibility(View.GONE);
                this.imgNone.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }
    }

    /**
     * The join point goes to the click aspect in finally, so the click is reported even when
     * finish throws.
     */
    public void onClick(View view) {
        JoinPoint joinPoint = Factory.makeJP(ON_CLICK_STATIC_PART, this, this, view);
        try {
            if (view.getId() == R.id.img_left) {
                finish();
            }
        } finally {
            ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
        }
    }

    public static void launch(Activity activity, GroupDetailBo groupDetailBo) {
        Intent intent = new Intent();
        intent.setClass(activity, GroupQuaSetActivity.class);
        intent.putExtra("group", groupDetailBo);
        // Uses the fixed request code 13, so callers match results from this screen by that value.
        activity.startActivityForResult(intent, 13);
    }

    /**
     * Returns RESULT_OK (-1) with the group, whose invitePolicy holds the last value the server
     * accepted, or the starting value if none was accepted.
     */
    public void finish() {
        Intent intent = new Intent();
        intent.putExtra("group", this.group);
        setResult(-1, intent);
        super.finish();
    }
}
