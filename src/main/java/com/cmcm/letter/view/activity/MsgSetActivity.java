/*
 * Runs the settings screen for one private-message conversation. It is opened through start with
 * the chat partner's UserInfo, the current translate state and three report strings as Intent
 * extras. onCreate reads those extras, binds the views and sets the controls once, based on
 * userType and isSer. onClick then handles each control, sending requests through HttpManager,
 * DataController, NotifiManagerUtils and NetVideoStatUtils, and applies their results on
 * mainHandler. The fields transOpen, blocked and notifyEnabled hold what the screen shows, and
 * finish hands transOpen, plus a clear flag, back to the caller through resultIntent.
 */
package com.cmcm.letter.view.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.crash.ServiceConfigManager;
import com.cm.kinfoc.BaseTracer;
import com.cm.kinfoc.BaseTracerImpl;
import com.cm.kinfoc.base.InfocUtil;
import com.cmcm.cmlive.activity.BaseActivity;
import com.cmcm.cmlive.activity.NetVideoStatUtils;
import com.cmcm.letter.Presenter.util.MessageConst;
import com.cmcm.letter.data.DataController;
import com.cmcm.letter.data.UserInfo;
import com.cmcm.letter.translate.LetterMineTranslateUpdateMessage;
import com.cmcm.letter.util.BlockadeConfirmInterface;
import com.cmcm.letter.util.BlockadeDialog;
import com.cmcm.letter.util.BlockadeExitInterface;
import com.cmcm.letter.util.LetterDispatcher;
import com.cmcm.letter.util.NotifiSettingManager;
import com.cmcm.letter.view.chat.LetterChatAct;
import com.cmcm.live.utils.Commons;
import com.cmcm.notification.NotifiManagerUtils;
import com.cmcm.user.AnchorAct;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.dialog.DialogSdkUtil;
import com.cmcm.user.dialog.DialogUtils;
import com.cmcm.user.view.RoundImageView;
import com.live.royal.R;

import java.util.ArrayList;
import java.util.Iterator;
import com.cmcm.live.utils.CommonsSDK;

public class MsgSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the partner's UserInfo in onCreate; the value 2 selects the branch with fixed
     * titles and icons and per-id disturb flags, while 1 and 4 pick different clear calls.
     */
    private int userType;
    private RoundImageView userImageView;
    private TextView usernameView, msgTextView, transTextView;
    private ImageView switchImageView, backImageView, transImageView;
    private LinearLayout blockLayout;
    private View transLayout;
    private TextView clearView, reportView;
    TextView blockView;
    /**
     * Starts false and is only loaded from the server in onResume when userType is 1; the block
     * dialog callbacks flip it and rewrite blockView's label to match.
     */
    boolean blocked = false;
    private UserInfo userInfo;
    /**
     * True means the conversation is muted: the switch shows check_on and the id is stored in the
     * no-disturb settings.
     */
    private boolean notifyEnabled = false;
    /**
     * Holds only the partner's id, and only when userType is not 2; the clear calls in onClick
     * pass this list to DataController, so for userType 2 it stays empty.
     */
    private ArrayList<String> userIds = new ArrayList<>();
    /**
     * Read once when the activity object is built, so onClose uses this snapshot for the whole
     * life of the screen.
     */
    private boolean translateAllowed = LetterDispatcher.getInstance().isTranslateEnabled();
    /**
     * translateReady blocks a second translate toggle until the server answer for the first one
     * has been handled.
     */
    boolean transOpen, translateReady = true;
    /**
     * Passed unchanged into sendPrivateReport when the user submits a report; any of them may be
     * null if the caller passed null.
     */
    private String reportImgUrls, reportVideoUrls, reportTextUrls;
    /**
     * Does nothing for a null userInfo; the caller receives the result built in finish through
     * onActivityResult with request code 11.
     */
    public static void start(Activity activity, UserInfo userInfo, boolean transOpen, String imgReason, String videoReason, String textReason){
        if(userInfo==null)
            return;
        Intent intent = new Intent(activity, MsgSetActivity.class);
        intent.putExtra("account", userInfo);
        intent.putExtra("isTransOpen", transOpen);
        intent.putExtra("REPORT_IMG_URLS", imgReason);
        intent.putExtra("REPORT_VIDEO_URLS", videoReason);
        intent.putExtra("REPORT_TEXT_URLS", textReason);
        activity.startActivityForResult(intent, 11);
    }

    /**
     * Each findViewById must run before the userType branch below, because that branch and onClose
     * write to these views.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_msg_set);
        userInfo = getIntent().getParcelableExtra("account");
        // Defaults to true when the extra is absent, so a launch without it shows translation on
        // (if translateAllowed).
        transOpen = getIntent().getBooleanExtra("isTransOpen", true);
        reportImgUrls = getIntent().getStringExtra("REPORT_IMG_URLS");
        reportVideoUrls= getIntent().getStringExtra("REPORT_VIDEO_URLS");
        reportTextUrls = getIntent().getStringExtra("REPORT_TEXT_URLS");
        userType = userInfo.userType;

        // Only the ids of types other than 2 go into userIds; the clear path for type 2 uses
        // userInfo.userId directly.
        if(userType != 2){
            userIds.clear();
            userIds.add(userInfo.userId);
        }

        usernameView = findViewById(R.id.msg_set_username);
        usernameView.setOnClickListener(this);

        userImageView = findViewById(R.id.msg_set_userimg);
        userImageView.setOnClickListener(this);

        msgTextView =  findViewById(R.id.msg_set_tv);
        switchImageView = findViewById(R.id.msg_set_switch);
        switchImageView.setOnClickListener(this);

        transImageView = findViewById(R.id.msg_set_trans);
        transImageView.setOnClickListener(this);
        transLayout = findViewById(R.id.layout_trans);

        clearView = findViewById(R.id.msg_set_clear);
        clearView.setOnClickListener(this);

        blockLayout = findViewById(R.id.msg_set_block_ll);
        blockView = findViewById(R.id.msg_set_block);
        blockView.setOnClickListener(this);

        reportView = findViewById(R.id.msg_set_report);
        reportView.setOnClickListener(this);

        backImageView = findViewById(R.id.msg_set_backIv);
        backImageView.setOnClickListener(this);

        transTextView = findViewById(R.id.txt_trans);

        // For type 2 the block and translate rows are hidden and the title and icon come from
        // MessageConst by id instead of from the user's profile.
        if(userType == 2){
            blockLayout.setVisibility(View.GONE);
            transLayout.setVisibility(View.GONE);
            usernameView.setText(MessageConst.getTitleRes(userInfo.userId));
            userImageView.setImageResource(MessageConst.getIconRes(userInfo.userId));
            userImageView.setVirefiedType(3);
            // Type 2 reads its mute state per id, while other types check membership in the shared
            // no-disturb list that the switch handler writes.
            notifyEnabled = NotifiSettingManager.getInstance(this).isDisturbEnabledForType(userInfo.userId);
        }else{
            usernameView.setText(userInfo.userNickName);
            userImageView.displayImage(userInfo.icon, R.drawable.default_icon);
            // onClose on the next line sets clickability again from translateAllowed and
            // transOpen, so this call has no lasting effect.
            transImageView.setClickable(false);
            onClose();
            notifyEnabled = NotifiSettingManager.getInstance(this).isInNoDisturbList(userInfo.userId);
        }

        // Must come after notifyEnabled is read so the switch image reflects the stored setting.
        refreshSwitch(notifyEnabled);

        if(userInfo!=null){
            // An isSer partner gets the mute switch, block and report rows disabled, with the same
            // disabled text color that onClose uses; clear and translate are left as set above.
            if(userInfo.isSer){
                msgTextView.setEnabled(false);
                switchImageView.setEnabled(false);
                blockView.setEnabled(false);
                reportView.setEnabled(false);
                msgTextView.setTextColor(0xffd3d3d3);
                blockView.setTextColor(0xffd3d3d3);
                reportView.setTextColor(0xffd3d3d3);
            } else {
                msgTextView.setEnabled(true);
                switchImageView.setEnabled(true);
                blockView.setEnabled(true);
                reportView.setEnabled(true);
                msgTextView.setTextColor(0xff333333);
                blockView.setTextColor(0xff333333);
                reportView.setTextColor(0xff333333);
            }
        }

        // Reports that the screen was opened, tagged with the chat's tracking kid, the partner's
        // id and the current account's id.
        BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_mset");
        tracer.put("kid", LetterChatAct.getChatTrackingKid(userInfo));
        tracer.putString("uid",userInfo.userId).putString("userid2", AccountManager.getInstance().getUserId()).report();
    }

    /**
     * Only changes the switch image; saving the setting is done by the caller. Every call with
     * true, including the one from onCreate, also reports a msetcl event with kid 0.
     */
    private void refreshSwitch(boolean notifyEnable){
        if(notifyEnable){
            switchImageView.setImageResource(R.drawable.check_on);
            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_msetcl");
            tracer.put("kid", 0);
            tracer.report();
        } else
            switchImageView.setImageResource(R.drawable.check_off);
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.msg_set_userimg:
            case R.id.msg_set_username:
                // Profile opening is skipped for type 2, whose title and icon come from
                // MessageConst rather than a user profile.
                if(userType != 2)
                    AnchorAct.startWithVideo(this, userInfo.userId, null, 0, true);

                break;
            case R.id.msg_set_trans:
                if(CommonsSDK.isDoubleClick() || !translateReady)
                    return;

                // The switch is flipped and redrawn before the request goes out, so the user sees
                // the new state at once.
                translateReady = false;
                boolean prev = transOpen;
                transOpen = !transOpen;
                onClose();

                // The request carries the state before the flip as 1 or 0: if transOpen was true
                // it is now false and 1 is sent.
                LetterMineTranslateUpdateMessage msgTrans = new LetterMineTranslateUpdateMessage(userInfo.userId, prev ? 1 : 0, new AsyncActionCallback() {
                    @Override
                    public void onResult(final int code, final Object data) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on mainHandler, so translateReady and the views are only
                                // changed there; any code other than 1 flips transOpen back and
                                // redraws, e.g. a failed turn-off leaves the switch on again.
                                translateReady = true;
                                // roll back the toggle when the server call failed
                                if(code != 1){
                                    transOpen = !transOpen;
                                    onClose();
                                }

                            }
                        });
                    }
                });

                HttpManager.getInstance().send(msgTrans);

                break;
            case R.id.msg_set_backIv:
                finish();
                break;
            case R.id.msg_set_block:
                if(userType != 2) {
                    // The dialog is given the current blocked flag; only a callback code of 1 goes
                    // on to the block or unblock step.
                    dialog = DialogUtils.showBlackListDialog(this, DialogSdkUtil.DEFAULT_TYPE, this.blocked, new AsyncActionCallback() {
                        @Override
                        public void onResult(int code, Object data) {
                            if (code == 1) {
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The callback can arrive after the user has left, so no
                                        // follow-up dialog is shown on a finishing or destroyed
                                        // activity.
                                        if (isFinishing() || isDestroyed())
                                            return;
                                        // When not yet blocked, a BlockadeDialog is shown and
                                        // blocked is only flipped in its onExit; when already
                                        // blocked, removeFromBlacklist flips it only in onConfirm,
                                        // and onCancel leaves it unchanged.
                                        if (!MsgSetActivity.this.blocked) {
                                            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_msetcl");
                                            tracer.put("kid", 2);
                                            tracer.report();
                                            BlockadeDialog blockadeDialog = new BlockadeDialog(MsgSetActivity.this, BlockadeDialog.TYPE_DEFAULT,
                                                    userInfo.userId, 2, new BlockadeExitInterface() {
                                                        @Override
                                                        public void onExit() {
                                                            MsgSetActivity.this.blocked = !MsgSetActivity.this.blocked;
                                                            if (MsgSetActivity.this.blocked) {
                                                                MsgSetActivity.this.blockView.setText(R.string.remove_block_list);
                                                            } else {
                                                                MsgSetActivity.this.blockView.setText(R.string.add_block_list);
                                                            }
                                                        }
                                                    });
                                            blockadeDialog.show();
                                            // Reports the block action as soon as the dialog is
                                            // shown, before the user finishes it.
                                            BlockadeDialog.reportBlockAction(2, 0, 1);
                                        } else {
                                            BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_msetcl");
                                            tracer.put("kid", 3);
                                            tracer.report();
                                            BlockadeDialog.removeFromBlacklist(MsgSetActivity.this, userInfo.userId, mainHandler, new BlockadeConfirmInterface() {
                                                @Override
                                                public void onConfirm() {
                                                    MsgSetActivity.this.blocked = !MsgSetActivity.this.blocked;
                                                    if (MsgSetActivity.this.blocked) {
                                                        MsgSetActivity.this.blockView.setText(R.string.remove_block_list);
                                                    } else {
                                                        MsgSetActivity.this.blockView.setText(R.string.add_block_list);
                                                    }
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            });
                                        }
                                    }
                                });
                            }
                        }
                    });
                    if (dialog != null)
                        dialog.show();
                }
                break;
            case R.id.msg_set_switch:
                // The new state is shown first, then saved locally and, for types other than 2,
                // sent to the server.
                notifyEnabled = !notifyEnabled;
                refreshSwitch(notifyEnabled);

                if (userType == 2) {
                    // official accounts keep one disturb flag each
                    NotifiSettingManager manager = NotifiSettingManager.getInstance(this);
                    // Each known official id has its own boolean key; an id not matched by any
                    // case is shown as toggled but nothing is saved.
                    switch (userInfo.userId) {
                        case "1":
                            ServiceConfigManager.getInstance(manager.context).saveBoolean("notifi_system_disturb", notifyEnabled);
                            break;

                        case "790643910363185152":
                            ServiceConfigManager.getInstance(manager.context).saveBoolean("notifi_calvatra_disturb", notifyEnabled);
                            break;

                        case "790647015033274368":
                            ServiceConfigManager.getInstance(manager.context).saveBoolean("notifi_shopme_disturb", notifyEnabled);
                            break;

                        case "790648249609879552":
                            ServiceConfigManager.getInstance(manager.context).saveBoolean("notifi_eventme_disturb", notifyEnabled);
                            break;
                    }
                } else {
                    NotifiSettingManager manager = NotifiSettingManager.getInstance(this);
                    StringBuilder builder = new StringBuilder();
                    // The list is reloaded from storage before editing, so this edit starts from
                    // the saved copy rather than a stale in-memory one.
                    manager.noDisturbList = manager.loadNoDisturbList();
                    if (notifyEnabled) {
                        if (manager.noDisturbList == null) {
                            manager.noDisturbList = new ArrayList<>();
                        }
                        manager.noDisturbList.add(userInfo.userId);
                    } else if (manager.noDisturbList != null && manager.noDisturbList.contains(userInfo.userId)) {
                        manager.noDisturbList.remove(userInfo.userId);
                    }
                    // stored as a comma separated list of user ids
                    if (manager.noDisturbList != null && manager.noDisturbList.size() > 0) {
                        Iterator<String> iterator = manager.noDisturbList.iterator();
                        while (iterator.hasNext()) {
                            builder.append(iterator.next() + ",");
                        }
                    }
                    ServiceConfigManager.getInstance(manager.context).setString("notifi_no_disturb", builder.toString());

                    if (notifyEnabled) {
                        // The server is told to turn this partner's messages off or on to match
                        // the local list; both callbacks ignore the result.
                        NotifiManagerUtils.setUserMessageOff(AccountManager.getInstance().getUserId(), 2, userInfo.userId, 0, 0, new AsyncActionCallback() {
                            @Override
                            public void onResult(int i, Object o) {

                            }
                        });
                    } else {
                        NotifiManagerUtils.setUserMessageOn(AccountManager.getInstance().getUserId(), 2, userInfo.userId, new AsyncActionCallback() {
                            @Override
                            public void onResult(int i, Object o) {

                            }
                        });
                    }
                }
                break;
            case R.id.msg_set_clear:
                // The click is tracked when the dialog opens, whether or not the user then
                // confirms the clear.
                BaseTracer tracer = new BaseTracerImpl("kewl_pmessage_msetcl");
                tracer.put("kid", 1);
                tracer.report();
                AsyncActionCallback clearMsgCb = new AsyncActionCallback() {
                    @Override
                    public void onResult(int code, Object data) {
                        // Any code other than 1 from the clear dialog stops here, so nothing is
                        // deleted.
                        if(code != 1)
                            return;

                        new BaseTracerImpl("kewl_clearm_sh").report();

                        // Each type has its own DataController call; a userType other than 2, 1 or
                        // 4 gets the kewl_clearm_sh event but nothing is cleared.
                        if(userType == 2){
                            DataController.getInstance().queryFollowState(userInfo.userId, new DataController.DataControllCb() {
                                @Override
                                public void onFollowState(boolean result) {
                                    if(result){
                                        // Marks resultIntent so finish returns msg_set_result = 1,
                                        // telling the caller that history was cleared.
                                        resultIntent.putExtra("msg_set_result", 1);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MsgSetActivity.showToastRes(R.string.history_deleted);
                                            }
                                        });
                                    }
                                }
                            });
                        } else if(userType == 1){
                            DataController.getInstance().setMsgContent(userIds, false, new DataController.DataControllCb() {
                                @Override
                                public void onFlagUpdated(boolean result) {
                                    if(result){
                                        resultIntent.putExtra("msg_set_result", 1);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MsgSetActivity.showToastRes(R.string.history_deleted);
                                            }
                                        });
                                    }
                                }
                            });
                            // Called right after setMsgContent is started, without waiting for its
                            // callback, so the delete does not depend on that result.
                            DataController.getInstance().deleteMessages(userIds);
                        } else if(userType == 4){
                            DataController.getInstance().clearMsgContent(userIds, false, new DataController.DataControllCb() {
                                @Override
                                public void onBoolResult(boolean result) {
                                    if(result){
                                        resultIntent.putExtra("msg_set_result", 1);
                                        mainHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                MsgSetActivity.showToastRes(R.string.history_deleted);
                                            }
                                        });
                                    }
                                }
                            });
                            // As in the type 1 branch, the delete starts without waiting for
                            // clearMsgContent to report back.
                            DataController.getInstance().deleteMessages(userIds);
                        }
                    }
                };

                dialog = DialogUtils.showClearMessageDialog(this, clearMsgCb);
                dialog.show();

                break;
            case R.id.msg_set_report:
                if(userType != 2) {
                    BaseTracer tracer1 = new BaseTracerImpl("kewl_pmessage_msetcl");
                    tracer1.put("kid", 4);
                    tracer1.report();

                    // The dialog's data on success is cast to String and used as the report reason
                    // for both requests below.
                    dialog = DialogUtils.showSdkDialog(this, DialogSdkUtil.DEFAULT_TYPE, new AsyncActionCallback() {
                        @Override
                        public void onResult(int code, final Object data) {
                            if (code == 1) {
                                final String reason = (String) data;
                                // Only this request's success shows the report_submit toast; the
                                // private report below only records its outcome through InfocUtil.
                                NetVideoStatUtils.sendVideoFeedback("", AccountManager.getInstance().getUserId(), userInfo.userId, 8, reason, new AsyncActionCallback() {
                                    @Override
                                    public void onResult(int code, Object data) {
                                        if (code == 1) {
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    MsgSetActivity.showToastRes(R.string.report_submit);
                                                }
                                            });
                                        }
                                    }
                                });
                                // Sends the report strings received in start along with the
                                // partner's id and type; a success and a failure each report a
                                // different InfocUtil code.
                                NetVideoStatUtils.sendPrivateReport(AccountManager.getInstance().getUserId(), userInfo.userId, userInfo.userType, reason, reportImgUrls, reportVideoUrls, reportTextUrls, new AsyncActionCallback() {
                                    @Override
                                    public void onResult(int infoCode, Object data) {
                                        if (infoCode == 1) {
                                            InfocUtil.report(12, 2, 2);
                                        } else {
                                            InfocUtil.report(12, 2, 1);
                                        }
                                    }
                                });
                            }
                        }
                    });
                    dialog.show();
                    // Recorded when the report dialog opens, separate from the later success or
                    // failure codes.
                    InfocUtil.report(12, 1, 0);
                }
                break;
        }
    }

    /**
     * Redraws the translate row from translateAllowed and transOpen: when translation is not
     * allowed the row is dimmed, off and not clickable whatever transOpen is; otherwise it is
     * clickable and shows check_on or check_off from transOpen.
     */
    final void onClose(){
        if(translateAllowed && transOpen){
            transTextView.setTextColor(0xff333333);
            transImageView.setImageResource(R.drawable.check_on);
            transImageView.setClickable(true);
        } else if(!translateAllowed) {
            transTextView.setTextColor(0xffd3d3d3);
            transImageView.setImageResource(R.drawable.check_off);
            transImageView.setClickable(false);
        } else {
            transTextView.setTextColor(0xff333333);
            transImageView.setImageResource(R.drawable.check_off);
            transImageView.setClickable(true);
        }
    }

    private Dialog dialog;
    /**
     * Kept for the activity's lifetime so that the clear callbacks can add msg_set_result before
     * finish sends it back.
     */
    private final Intent resultIntent = new Intent();
    /**
     * Every exit through finish returns RESULT_OK with the final transOpen, including after a
     * failed toggle was rolled back.
     */
    public void finish() {
        resultIntent.putExtra("isTransOpen", transOpen);
        setResult(RESULT_OK, resultIntent);
        super.finish();
    }

    /**
     * Runs on each resume, so a change made on the profile screen opened from here shows up when
     * the user returns; only userType 1 is queried.
     */
    public void onResume(){
        super.onResume();
        if(userType == 1){
            AccountActionUtil.queryFollowSdk(userInfo.userId, new AsyncActionCallback() {
                @Override
                public void onResult(int code, Object data) {
                    if(code == 1){
                        final AccountInfo info = (AccountInfo)data;
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // blockState 1 means blocked; the label offers removal when
                                // blocked and adding otherwise, matching what the block dialog
                                // callbacks write.
                                blocked = info.blockState == 1 ? true : false;
                                if (blocked) {
                                    blockView.setText(R.string.remove_block_list);
                                } else {
                                    blockView.setText(R.string.add_block_list);
                                }
                            }
                        });
                    }
                }
            });
        }
    }

}
