/*
 * Parses the trivia configuration response into the shared TriviaSignController and, when it
 * carries a next time, takes the user through a chain of dialogs. The chain runs from the guide
 * video (only when the controller's useVideoGuide flag is set) to invite-code entry. A submitted
 * code is sent to the server, and a successful answer opens a success dialog whose confirm hands
 * the configuration's video id to the controller's callback. All dialog state lives in the
 * controller's fields. Each step checks those fields for null before creating a dialog and clears
 * them after dismissing it, so repeated calls don't stack dialogs.
 */
package com.cmcm.game.trivia.controller;

import android.app.Activity;
import android.widget.Toast;

import com.app.infoc.InfocSP;
import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cm.common.runtime.ApplicationDelegate;
import com.cm.common.util.ToastUtils;
import com.cmcm.game.trivia.data.TriviaConfigureBo;
import com.cmcm.game.trivia.message.TriviaGameUserInviteCodeMessage;
import com.cmcm.game.trivia.view.TriviaGuideVideoDialog;
import com.cmcm.game.trivia.view.TriviaInvitateSuccessDialog;
import com.cmcm.http.check.HostDefine;
import com.cmcm.livesdk.R;
import com.cmcm.user.dialog.DialogSdkUtil;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * Keeps no state of its own: every read and write goes through the controller it is given, so
 * instances built on one controller share the same dialogs and configuration.
 */
public final class ConfigResultCallback implements AsyncActionCallback {
        final TriviaSignController controller;

    public ConfigResultCallback(TriviaSignController controller){
            this.controller = controller;
    }

    @Override
    public final void onResult(int resultCode, Object obj) {
        // Only result code 1 with a payload counts; any other code, or a null object, leaves
        // controller.configBo as it was.
        if (resultCode != 1 || obj == null) {
            return;
        }
        // The payload must be a JSONObject; any other type throws ClassCastException here.
        JSONObject objJson = (JSONObject) obj;
        // configBo is stored before the nextTime check, so even a response that opens no dialog
        // replaces the controller's previous configuration.
        controller.configBo = TriviaConfigureBo.parse(objJson);
        // optLong yields 0 when "nexttime" is absent, so a response without that key ends here and
        // opens no dialog.
        if (controller.configBo == null || controller.configBo.nextTime == 0) {
            return;
        }
        // The rest creates and shows dialogs, so it is posted to the controller's handler and runs
        // on that handler's thread, not on the thread that delivered the result.
        controller.handler.post(new Runnable() {
            @Override
            public void run() {
                // useVideoGuide is read from cloud config when the controller is built. When it is
                // false, the else branch opens the invite dialog directly, with the same handling
                // as below.
                if (controller.useVideoGuide) {
                    // Play the cached guide video if present, otherwise stream it from the server
                    File file = new File(TriviaSignController.getGuideVideoPath());
                    // A zero-length file at the cache path counts as missing, so an empty file
                    // leads to the remote URL.
                    boolean isFileExist = file.exists() && file.length() > 0;
                    String url = isFileExist ? TriviaSignController.getGuideVideoPath()
                            : HostDefine.replaceHost("http://media.example") ;

                    // The fixed path is appended only in the remote case, after
                    // HostDefine.replaceHost has produced the base; the cached file path is used
                    // as it is.
                    if(!isFileExist){
                        url +="/static/res/fixed/8d/WeChatSight632.mp4";
                    }

                    // Stored in the controller so that the invite handlers can still dismiss it
                    // later.
                    controller.guideVideoDialog = new TriviaGuideVideoDialog(controller.context, R.style.Dialog_Fullscreen, url);
                    // Finishing playback is what opens the invite step; without this listener the
                    // video would end without any invite dialog.
                    controller.guideVideoDialog.playListener = new TriviaGuideVideoDialog.OnPlayListener() {

                        @Override
                        public void onFinish() {
                            // The null check makes a repeated finish event harmless once the
                            // dialog has been dismissed and cleared.
                            if (controller.guideVideoDialog != null) {
                                controller.guideVideoDialog.dismiss();
                                controller.guideVideoDialog = null;
                            }
                            // An existing invite dialog is neither recreated nor shown again, so a
                            // repeated finish event or a second config response won't stack
                            // dialogs.
                            if (controller.inviteDialog == null) {
                                // Gets controller.inviteCode, which the controller loaded from the
                                // "infoc_invite_code" preference and which a successful bind later
                                // clears.
                                controller.inviteDialog = DialogSdkUtil.createTriviaInviteCodeDialog(controller.context, controller.inviteCode,
                                        new AsyncActionCallback(){

                                            @Override
                                            public void onResult(int resCode, Object obj) {
                                                // resCode 1 means the dialog returned an entered
                                                // code as a String in obj; any other code ends the
                                                // flow in the else branch.
                                                if(resCode == 1){
                                                    String inviteStr = (String)obj;
                                                    // The message carries the code and its own callback;
                                                    // the server's answer arrives through that callback
                                                    // once HttpManager sends it.
                                                    TriviaGameUserInviteCodeMessage m = new TriviaGameUserInviteCodeMessage(
                                                            inviteStr,
                                                            new AsyncActionCallback() {
                                                                @Override
                                                                public void onResult(final int resultCode, Object obj) {
                                                                    // The answer is posted to the handler again, because
                                                                    // it opens and closes dialogs.
                                                                    controller.handler.post(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // On success both earlier dialogs are closed and
                                                                            // their fields nulled before the success dialog
                                                                            // opens, so a later config response can create fresh
                                                                            // ones.
                                                                            if (resultCode == 1) {
                                                                                if (controller.inviteDialog != null) {
                                                                                    controller.inviteDialog.dismiss();
                                                                                    controller.inviteDialog = null;
                                                                                }

                                                                                if (controller.guideVideoDialog != null) {
                                                                                    controller.guideVideoDialog.dismiss();
                                                                                    controller.guideVideoDialog = null;
                                                                                }

                                                                                // successDialogRef also acts as a guard: while it is
                                                                                // set, a second success answer creates no new
                                                                                // dialog, but the code is still reported and cleared
                                                                                // below.
                                                                                if (controller.successDialogRef == null) {
                                                                                    TriviaInvitateSuccessDialog d = new TriviaInvitateSuccessDialog(controller.context);
                                                                                    controller.successDialogRef = new WeakReference<TriviaInvitateSuccessDialog>(d);

                                                                                    d.callBack = new TriviaInvitateSuccessDialog.TriviaGameOutDialogCallBack() {
                                                                                        @Override
                                                                                        public void onDismiss3() {
                                                                                            // Clearing the reference on dismiss lets a later
                                                                                            // success create a new dialog.
                                                                                            controller.successDialogRef = null;
                                                                                        }

                                                                                        @Override
                                                                                        public void onConfirm() {
                                                                                            controller.successDialogRef = null;

                                                                                            // Confirm passes configBo.videoId to the
                                                                                            // controller's callback, whereas leaving the invite
                                                                                            // dialog without a code passes an empty string.
                                                                                            controller.callBack.onResult(controller.configBo.videoId);
                                                                                        }
                                                                                    };
                                                                                    // show is called only when the success dialog object
                                                                                    // holds an inner dialog.
                                                                                    if (d.dialog != null) {
                                                                                        d.dialog.show();
                                                                                    }
                                                                                }
                                                                                // Reporting and clearing run on every success,
                                                                                // whether or not a success dialog was created this
                                                                                // time.
                                                                                TriviaDataReport.reportInvitationCode(null, inviteStr);
                                                                                controller.inviteCode = "";
                                                                                // The stored preference is cleared as well, so a
                                                                                // controller built later starts with an empty
                                                                                // inviteCode instead of the code just used.
                                                                                InfocSP.getInstance(
                                                                                        ApplicationDelegate.getContext()).putString2("infoc_invite_code", "");
                                                                            } else if (resultCode == 101) {
                                                                                // Codes 101, 102 and 103 each show their own toast,
                                                                                // and any other failure code shows a general one.
                                                                                // Nothing here dismisses the invite dialog on
                                                                                // failure.
                                                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back3, Toast.LENGTH_SHORT);
                                                                            } else if (resultCode == 102) {
                                                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back4, Toast.LENGTH_SHORT);
                                                                            } else if (resultCode == 103) {
                                                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back5, Toast.LENGTH_SHORT);

                                                                            } else {
                                                                                ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back2, Toast.LENGTH_SHORT);

                                                                            }
                                                                        }
                                                                    });
                                                                }
                                                            }
                                                    );

                                                    // The guide and invite dialogs stay as they are
                                                    // until the answer above is handled.
                                                    HttpManager.getInstance().send(m);
                                                }else{
                                                    // Any result other than 1 ends the flow: the guide
                                                    // video is dismissed if it is still held, and the
                                                    // callback receives an empty id.
                                                    if (controller.guideVideoDialog != null) {
                                                        controller.guideVideoDialog.dismiss();
                                                        controller.guideVideoDialog = null;
                                                    }
                                                    controller.callBack.onResult("");
                                                }
                                            }
                                        }
                                        );
                                // The context is cast to Activity, so the controller must be built
                                // with an Activity. The dialog is shown only while that activity
                                // is neither finishing nor destroyed, but the field is set either
                                // way.
                                if (!((Activity) controller.context).isFinishing()
                                        && !((Activity) controller.context)
                                        .isDestroyed()) {
                                    controller.inviteDialog.show();
                                }
                            }
                        }
                    };
                    // The same lifecycle check applies before the guide video is shown.
                    if (!((Activity) controller.context).isFinishing()
                            && !((Activity) controller.context)
                            .isDestroyed()) {
                        controller.guideVideoDialog.show();
                    }
                } else {
                    // Without the video guide, the invite dialog opens straight away. Its handling
                    // repeats the video branch, including dismissing guideVideoDialog, which is
                    // null here unless an earlier pass set it.
                    if (controller.inviteDialog == null) {
                        controller.inviteDialog = DialogSdkUtil.createTriviaInviteCodeDialog(controller.context, controller.inviteCode,
                                new AsyncActionCallback(){

                                    @Override
                                    public void onResult(int resCode, Object obj) {
                                        if(resCode == 1){
                                            String inviteStr = (String)obj;
                                            TriviaGameUserInviteCodeMessage m = new TriviaGameUserInviteCodeMessage(
                                                    inviteStr,
                                                    new AsyncActionCallback() {
                                                        @Override
                                                        public void onResult(final int resultCode, Object obj) {
                                                            controller.handler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Same success handling as in the video branch:
                                                                    // close both dialogs, open at most one success
                                                                    // dialog, report the code, then clear the stored
                                                                    // code.
                                                                    if (resultCode == 1) {
                                                                        if (controller.inviteDialog != null) {
                                                                            controller.inviteDialog.dismiss();
                                                                            controller.inviteDialog = null;
                                                                        }

                                                                        if (controller.guideVideoDialog != null) {
                                                                            controller.guideVideoDialog.dismiss();
                                                                            controller.guideVideoDialog = null;
                                                                        }

                                                                        if (controller.successDialogRef == null) {
                                                                            TriviaInvitateSuccessDialog d = new TriviaInvitateSuccessDialog(controller.context);
                                                                            controller.successDialogRef = new WeakReference<TriviaInvitateSuccessDialog>(d);

                                                                            d.callBack = new TriviaInvitateSuccessDialog.TriviaGameOutDialogCallBack() {
                                                                                @Override
                                                                                public void onDismiss3() {
                                                                                    controller.successDialogRef = null;
                                                                                }

                                                                                @Override
                                                                                public void onConfirm() {
                                                                                    controller.successDialogRef = null;

                                                                                    controller.callBack.onResult(controller.configBo.videoId);
                                                                                }
                                                                            };
                                                                            if (d.dialog != null) {
                                                                                d.dialog.show();
                                                                            }
                                                                        }
                                                                        TriviaDataReport.reportInvitationCode(null, inviteStr);
                                                                        controller.inviteCode = "";
                                                                        InfocSP.getInstance(
                                                                                ApplicationDelegate.getContext()).putString2("infoc_invite_code", "");
                                                                    } else if (resultCode == 101) {
                                                                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back3, Toast.LENGTH_SHORT);
                                                                    } else if (resultCode == 102) {
                                                                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back4, Toast.LENGTH_SHORT);
                                                                    } else if (resultCode == 103) {
                                                                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back5, Toast.LENGTH_SHORT);

                                                                    } else {
                                                                        ToastUtils.showResId(ApplicationDelegate.getContext(), R.string.trivia_invite_bound_back2, Toast.LENGTH_SHORT);

                                                                    }
                                                                }
                                                            });
                                                        }
                                                    }
                                            );

                                            HttpManager.getInstance().send(m);
                                        }else{
                                            // Any result other than 1 sends an empty id to the
                                            // callback, as in the video branch.
                                            if (controller.guideVideoDialog != null) {
                                                controller.guideVideoDialog.dismiss();
                                                controller.guideVideoDialog = null;
                                            }
                                            controller.callBack.onResult("");
                                        }
                                    }
                                }
                        );

                        // The dialog is shown only while the Activity is alive.
                        if (!((Activity) controller.context).isFinishing()
                                && !((Activity) controller.context)
                                .isDestroyed()) {
                            controller.inviteDialog.show();
                        }
                    }
                }

            }
        });
    }
}
