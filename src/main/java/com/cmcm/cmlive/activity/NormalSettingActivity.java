/*
 * Shows three on/off settings (swipe-live, letter translation and follow reminders), each drawn as
 * a check_on or check_off image. onCreate reads each state from its own manager and paints the
 * icons, and taps then go to onClick. Swipe is saved locally through ServiceConfigManager.
 * Translation and reminders flip the field and icon at once and send a server request; the posted
 * callback then either commits the value to the owning manager or flips it back. A ready flag for
 * each server-backed switch ignores taps while its request is pending.
 */
package com.cmcm.cmlive.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.base.DualTracerImpl;
import com.cmcm.BloodEyeApplication;
import com.cmcm.letter.translate.LetterTranslateReport;
import com.cmcm.letter.translate.LetterTranslateUpdateMessage;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.live.utils.Commons;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.follow.manager.FollowRemindManager;
import com.cmcm.user.switchsetting.SwitchSettingManager;
import com.cmcm.util.OSVersionUtils;
import com.live.royal.R;

public class NormalSettingActivity extends BaseActivity implements View.OnClickListener
{
    private ImageView swipeSwitchView;
    private ImageView translateSwitchView;
    private ImageView remindSwitchView;
    /**
     * Mirrors the per-user swipe-live preference; every change is written back to
     * ServiceConfigManager before onReplay2 repaints.
     */
    boolean swipeOn;
    private boolean translateOn;
    private boolean remindOn;
    /**
     * False from the moment a translate request is sent until its callback runs, so at most one
     * translate request is outstanding.
     */
    private boolean translateReady = true;
    /**
     * Same guard as translateReady, for the follow-reminder request.
     */
    private boolean remindReady = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_normal);
        this.findViewById(R.id.left_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        this.findViewById(R.id.title_text).setVisibility(View.GONE);
        TextView titleView = (TextView)this.findViewById(R.id.title_left);
        titleView.setText(R.string.normal_setting);
        titleView.setVisibility(View.VISIBLE);
        this.findViewById(R.id.title_right).setVisibility(View.GONE);

        swipeSwitchView = (ImageView)findViewById(R.id.switch_swipe);
        swipeSwitchView.setOnClickListener(this);
        translateSwitchView = (ImageView)findViewById(R.id.msg_set_trans);
        translateSwitchView.setOnClickListener(this);
        remindSwitchView = (ImageView)findViewById(R.id.switch_remind);
        remindSwitchView.setOnClickListener(this);

        // The swipe preference is stored per account, keyed by the current user id.
        swipeOn = ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                .isSwipeLive(AccountManager.getInstance().getUserId());
        onReplay2();
        translateOn = LetterDispatcher.getInstance().isReady();
        refreshTransIcon(translateOn);
        remindOn = FollowRemindManager.getInstance().enabled;
        // onClose only sets the reminder icon from remindOn; it closes nothing.
        this.onClose();
    }

    private void onClose() {
        if (remindOn) {
            remindSwitchView.setImageResource(R.drawable.check_on);
        } else {
            remindSwitchView.setImageResource(R.drawable.check_off);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_set_trans:
                // While Commons.isSdkFlagOne() returns true, this switch and the other two ignore
                // taps.
                if (!Commons.isSdkFlagOne()) {
                    if (!translateReady) return;
                    translateReady = false;
                    // prev keeps the state before the flip and is what the request carries: a tap
                    // while on sends 1, and translateOn becomes false.
                    int prev = translateOn ? 1 : 0;
                    translateOn = !translateOn;
                    // The icon changes before the server answers; a failed result undoes both the
                    // field and the icon.
                    refreshTransIcon(translateOn);
                    AsyncActionCallback cb = new AsyncActionCallback() {
                        @Override
                        public void onResult(final int result, Object data) {
                            // The callback does not touch the field or view itself; it posts the
                            // work to mainHandler.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    translateReady = true;
                                    // Only result 1 counts as success and is stored in
                                    // LetterDispatcher, which onCreate reads next time; any other
                                    // value restores the old state.
                                    if (result == 1) {
                                        LetterDispatcher.getInstance().setReady(translateOn);
                                    } else {
                                        translateOn = !translateOn;
                                        refreshTransIcon(translateOn);
                                    }
                                }
                            });
                        }
                    };
                    HttpManager.getInstance().send(new LetterTranslateUpdateMessage(prev, cb));
                    // Reported right after sending, before the result is known: 3 when the tap
                    // turned translation on, 2 when it turned it off.
                    LetterTranslateReport.reportClick(translateOn ? 3 : 2, "0");
                }
                break;
            case R.id.switch_swipe:
                if (!Commons.isSdkFlagOne()) {
                    // Turning swipe off goes through a confirmation dialog whose callback saves
                    // the new value; turning it on saves immediately.
                    if (swipeOn) {
                        DialogUtils.showLiveConfirmDialog(this, new AsyncActionCallback() {
                            @Override
                            public void onResult(int result, Object data) {
                                swipeOn = false;
                                ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                        .setSwipeLive(AccountManager.getInstance().getUserId(), swipeOn);
                                onReplay2();
                            }
                        }).show();
                    } else {
                        swipeOn = true;
                        ServiceConfigManager.getInstance(BloodEyeApplication.getInstance())
                                .setSwipeLive(AccountManager.getInstance().getUserId(), swipeOn);
                        onReplay2();
                    }
                }
                break;
            case R.id.switch_remind:
                if (!Commons.isSdkFlagOne() && remindReady) {
                    remindReady = false;
                    // The flip and repaint come first, so the user sees the change at once; a
                    // failed request reverses them.
                    remindOn = !remindOn;
                    this.onClose();
                    // The request carries only the switch key, and the new value lives only in
                    // remindOn until the callback confirms it.
                    SwitchSettingManager.changeSwitch("userfollowtipsoff",
                            new AsyncActionCallback() {
                                @Override
                                public void onResult(final int result, Object data) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            remindReady = true;
                                            if (result == 1) {
                                                // The report is sent on success only: kid is 1 when
                                                // reminders are now on and 2 when off, with act
                                                // fixed at 2 and the user id attached.
                                                BaseTracer reporter = DualTracerImpl.create("kewl_followed_switch")
                                                        .putString("userid2", AccountManager.getInstance().getUserId());
                                                reporter.put("kid", remindOn ? 1 : 2);
                                                reporter.put("act", 2);
                                                reporter.report();
                                                // FollowRemindManager changes only after the server
                                                // confirms, so a reopened screen shows the confirmed
                                                // state.
                                                FollowRemindManager.getInstance().enabled = remindOn;
                                            } else {
                                                remindOn = !remindOn;
                                                NormalSettingActivity.this.onClose();
                                            }
                                        }
                                    });
                                }
                            });
                }
                break;
        }
    }

    /**
     * The parameter shadows the field; callers pass the field, or its new value after a flip.
     */
    private void refreshTransIcon(boolean translateOn) {
        if (translateOn) {
            translateSwitchView.setImageResource(R.drawable.check_on);
        } else {
            translateSwitchView.setImageResource(R.drawable.check_off);
        }
    }

    final void onReplay2() {
        if (swipeOn) {
            swipeSwitchView.setImageResource(R.drawable.check_on);
        } else {
            swipeSwitchView.setImageResource(R.drawable.check_off);
        }
    }

    public static void start(Context from) {
        Intent intent = new Intent();
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
        // such as the application; here it is also added only when
        // OSVersionUtils.requiresNewTaskFlag() agrees.
        if (!(from instanceof Activity) && OSVersionUtils.requiresNewTaskFlag()){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setClass(from, NormalSettingActivity.class);
        from.startActivity(intent);
    }
}
