/*
 * Handles the follow button: signed-out users are sent to the login screen, while signed-in users
 * toggle the follow state through the presenter and a click report is sent.
 */
package com.torrovex.cmvideo.chat.whisper.view;

import android.view.View;

import com.cmcm.BloodEyeApplication;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.login.view.activity.LoginMainAct;
import com.torrovex.cmvideo.chat.whisper.util.WhisperUtil;

class FollowClickListener implements View.OnClickListener {

    final WhisperChatFra fragment;

    FollowClickListener(WhisperChatFra fra) {
        fragment = fra;
    }

    @Override
    public void onClick(View v) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            // Login is opened from the application context with the flags 2 and 4.
            LoginMainAct.openWithFlag(BloodEyeApplication.getInstance(), 2, 4);
        } else {
            fragment.presenter.toggleFollow();
            if (fragment.presenter != null) {
                // Report arguments are the fixed codes 3 and 11, then role 1 when the presenter
                // says anchor and 2 otherwise, the anchor's user id or an empty string, the
                // current user id, and the video id or an empty string.
                WhisperUtil.reportFunctionClick(
                        3,
                        11,
                        fragment.presenter.isAnchor() ? 1 : 2,
                        fragment.presenter.getAnchorAccount() != null ?
                                fragment.presenter.getAnchorAccount().userId : "",
                        AccountManager.getInstance().getUserId(),
                        fragment.presenter.getVideoInfo() != null ?
                                fragment.presenter.getVideoInfo().vid : "");
            }
        }
    }
}
