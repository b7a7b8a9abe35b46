/*
 * Handles the server's nickname check that comes before a profile save; the "status" string in the
 * response JSON picks the outcome. Status 200 goes on to edit the profile, and on success it makes
 * the account current, clears the submitting flag, opens the video list for source type 1 and
 * finishes the screen. Either way, message 1 with the code and result goes to the handler.
 * Statuses -1, 400, 602 and 603 clear the submitting flag and post a runnable that dismisses the
 * loading UI and shows the matching toast; -1 also covers a missing or unparsable response.
 */
package com.cmcm.user.account;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.util.ToastUtils;
import com.cmcm.cmlive.activity.VideoListActivity;
import com.live.royal.R;

import org.json.JSONException;
import org.json.JSONObject;

final class EditAttribActivityNicknameCheckCallback implements AsyncActionCallback {
    final EditAttribActivity activity;
    final AccountInfo info;

    EditAttribActivityNicknameCheckCallback(EditAttribActivity activity, AccountInfo accountInfo) {
        this.activity = activity;
        this.info = accountInfo;
    }

    @Override
    public final void onResult(int code, Object resultObj) {
        // -1 also means no usable response: it stays when resultObj is null and is restored when
        // parsing throws JSONException.
        int editStatus = -1;
        if (resultObj != null) {
            try {
                // resultObj is read as a JSON string, e.g. {"status":"602"} parses to 602 and
                // leads to the sensitive-nickname toast.
                editStatus = Integer.parseInt(new JSONObject((String) resultObj).getString("status"));
            } catch (JSONException e) {
                e.printStackTrace();
                editStatus = -1;
            }
        }
        // A status matching no case does nothing, leaving isSubmitting and the loading state as
        // they were.
        switch (editStatus) {
            case -1:
                this.activity.isSubmitting = false;
                // Dismissing the loading UI and the toast go through the handler's post instead of
                // running directly in this callback.
                this.activity.messageHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        EditAttribActivity.dismissLoading(EditAttribActivityNicknameCheckCallback.this.activity);
                        ToastUtils.showResId(EditAttribActivityNicknameCheckCallback.this.activity, R.string.message_for_network_error, 0);
                    }
                });
                break;
            case 200:
                // The same info object that was checked is sent here and, on success, made the
                // current account.
                AccountActionUtil.editProfile(this.info, new AsyncActionCallback() {
                    @Override
                    public final void onResult(int code, Object resultObj) {
                        // Only code 1 changes the account and closes the screen; every code is
                        // still forwarded below as message 1.
                        if (code == 1) {
                            AccountManager.getInstance().setCurrentAccount(EditAttribActivityNicknameCheckCallback.this.info);
                            EditAttribActivityNicknameCheckCallback.this.activity.isSubmitting = false;
                            if (EditAttribActivityNicknameCheckCallback.this.activity.sourceType == 1) {
                                VideoListActivity.openWithSource(EditAttribActivityNicknameCheckCallback.this.activity, 4);
                            }
                            EditAttribActivityNicknameCheckCallback.this.activity.finish();
                        }
                        // Sent after finish, so the handler still gets the code and result object
                        // for its own handling.
                        Message msg = EditAttribActivityNicknameCheckCallback.this.activity.messageHandler.obtainMessage(1);
                        msg.arg1 = code;
                        msg.obj = resultObj;
                        EditAttribActivityNicknameCheckCallback.this.activity.messageHandler.sendMessage(msg);
                    }
                });
                break;
            case 400:
                this.activity.isSubmitting = false;
                this.activity.messageHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        EditAttribActivity.dismissLoading(EditAttribActivityNicknameCheckCallback.this.activity);
                        ToastUtils.showResId(EditAttribActivityNicknameCheckCallback.this.activity, R.string.nickname_empty, 0);
                    }
                });
                break;
            case 602:
                this.activity.isSubmitting = false;
                this.activity.messageHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        EditAttribActivity.dismissLoading(EditAttribActivityNicknameCheckCallback.this.activity);
                        ToastUtils.showResId(EditAttribActivityNicknameCheckCallback.this.activity, R.string.nickname_sensitive, 0);
                    }
                });
                break;
            case 603:
                this.activity.isSubmitting = false;
                this.activity.messageHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        EditAttribActivity.dismissLoading(EditAttribActivityNicknameCheckCallback.this.activity);
                        ToastUtils.showResId(EditAttribActivityNicknameCheckCallback.this.activity, R.string.nickname_exist, 0);
                    }
                });
                break;
        }
    }
}
