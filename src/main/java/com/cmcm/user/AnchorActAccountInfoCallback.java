package com.cmcm.user;

import android.os.Message;

import com.cm.common.common.AsyncActionCallback;
import com.cmcm.user.account.AccountActionUtil;
import com.cmcm.user.account.AccountInfo;
import com.cmcm.user.account.AccountManager;
import com.cmcm.user.levelrating.LevelRatingManager;
import com.live.royal.R;

/**
 * Callback for loading the account info. The result is handled on the activity handler, and only
 * while the activity is alive.
 */
final class AnchorActAccountInfoCallback implements AsyncActionCallback {
    final AnchorAct activity;

    AnchorActAccountInfoCallback(final AnchorAct activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(final int n, final Object o) {
        this.activity.handler.post(new Runnable() {
            @Override
            public final void run() {
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.hideLoading();
                    if (n == 1) {
                        final AccountInfo accountInfo = (AccountInfo)o;
                        activity.accountInfo = accountInfo;
                        // isShow decides what happens: 0 shows the profile, 1 shows it as blocked,
                        // and 2 either offers recovery or closes the page. Any other value also
                        // closes the page.
                        if (accountInfo.isShow == 0) {
                            activity.adapter.accountInfo = activity.accountInfo;
                            activity.adapter.notifyDataSetChanged();
                            // The rating manager is created only once and reused when the data
                            // loads again.
                            if (activity.levelRatingManager == null) {
                                activity.levelRatingManager = new LevelRatingManager(activity.levelRatingStub, activity);
                            }
                            if (activity.accountInfo != null) {
                                activity.levelRatingManager.bindRatingInfo(activity.accountInfo.ratingInfo);
                                if (activity.decorationBar != null) {
                                    if (activity.accountInfo.skinEntity != null && activity.accountInfo.skinEntity.hasThemeName()) {
                                        activity.decorationBar.applySkin(activity.accountInfo.skinEntity);
                                        // setDecorationBarShown receives true only when a decoration bar
                                        // exists and the skin is valid. Every other path passes
                                        // false.
                                        AnchorAct.setDecorationBarShown(activity, true);
                                    }
                                    else {
                                        AnchorAct.setDecorationBarShown(activity, false);
                                    }
                                }
                                else {
                                    AnchorAct.setDecorationBarShown(activity, false);
                                }
                            }
                            else {
                                AnchorAct.setDecorationBarShown(activity, false);
                            }
                            // Accounts created before levelThreshold refresh their follow data
                            // first. The login type and token are kept from the current account,
                            // because the fetched info is used to replace it.
                            if (AccountManager.getInstance().getCurrentAccount().createTime < activity.levelThreshold) {
                                AccountActionUtil.queryFollowSdk(AccountManager.getInstance().getUserId(), new AsyncActionCallback() {
                                    @Override
                                    public final void onResult(final int n, final Object o) {
                                        if (n == 1) {
                                            final AccountInfo accountInfo = (AccountInfo)o;
                                            accountInfo.loginType.type = AccountManager.getInstance().getCurrentAccount().loginType.type;
                                            accountInfo.loginType.token = AccountManager.getInstance().getCurrentAccount().loginType.token;
                                            AccountManager.getInstance().setCurrentAccount(accountInfo);
                                        }
                                        // Message 1 is sent whether the query succeeded or failed,
                                        // so the page always continues.
                                        Message.obtain(activity.handler, 1).sendToTarget();
                                    }
                                });
                            }
                            else {
                                Message.obtain(activity.handler, 1).sendToTarget();
                            }
                        }
                        else if (accountInfo.isShow == 1) {
                            // The blocked flag is stored before showBlockadeDialog is called, and it is
                            // later reported by the blockade dialog callbacks.
                            activity.blocked = (accountInfo.blockState == 1);
                            AnchorAct.showBlockadeDialog(activity, true, false, 8);
                        }
                        else if (accountInfo.isShow == 2) {
                            // A recoverable relation code leads to showBlockadeDialog with mode 7. Any
                            // other code shows the system-ban toast and closes the page.
                            if (AccountInfo.isRecoverableCode(accountInfo.relation)) {
                                AnchorAct.showBlockadeDialog(activity, false, true, 7);
                            }
                            else {
                                AnchorAct.showToastMessage(activity.getString(R.string.banned_by_system));
                                activity.finishWithBackwardTransition();
                            }
                        }
                        else {
                            AnchorAct.showToastMessage(activity.getString(R.string.banned_by_system));
                            activity.finishWithBackwardTransition();
                        }
                    }
                    else {
                        // When the load fails, the page stays open with a network error toast.
                        AnchorAct.showToastMessage(activity.getString(R.string.tips_network_error));
                        AnchorAct.setDecorationBarShown(activity, false);
                    }
                }
            }
        });

    }
}
