/*
 * Holds the account and video that a whisper conversation concerns and serves them to any number
 * of attached views. attachView links each new view back to this presenter. isEnabled checks the
 * held account's user id against the signed-in user's id.
 */
package com.torrovex.cmvideo.chat.whisper.presenter;

import android.text.TextUtils;

import com.cmcm.cmlive.activity.VideoDataInfo;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;

import java.util.concurrent.CopyOnWriteArrayList;

public class WhisperConvPresenter implements WhisperContracts.ConvPresenter {
    private AccountInfo accountInfo;
    private CopyOnWriteArrayList<WhisperContracts.ConvView> views = new CopyOnWriteArrayList<>();

    private VideoDataInfo videoInfo;

    public WhisperConvPresenter(AccountInfo accountInfo, VideoDataInfo videoInfo) {
        this.accountInfo = accountInfo;
        this.videoInfo = videoInfo;
    }

    @Override
    public final void attachView(WhisperContracts.ConvView view) {
        // A view already in the list is skipped, so setPresenter is not called on it twice.
        if (!views.contains(view)) {
            view.setPresenter(this);
            views.add(view);
        }
    }

    @Override
    public final void detachView() {
        // Takes no argument and drops every attached view at once.
        this.views.clear();
    }

    // True when the account belongs to the currently logged-in user
    @Override
    public final boolean isEnabled() {
        // A null account yields false, and TextUtils.equals counts two null ids as equal.
        return accountInfo != null && TextUtils.equals(accountInfo.userId, AccountManager.getInstance().getUserId());
    }

    @Override
    public final AccountInfo getAccount() {
        return accountInfo;
    }

    @Override
    public final VideoDataInfo getVideoInfo() {
        return videoInfo;
    }
}
