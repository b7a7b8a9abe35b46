package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.dialog.CashDialog;

/**
 * Cash dialog callback: confirming dismisses the dialog, dismissing goes back to the fragment.
 */
final class ChatFraWatchLiveCashDialogCallback
    implements CashDialog.CashDialogCallBack
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveCashDialogCallback(ChatFraWatchLive livefragment)
    {
        super();
        fragment = livefragment;
    }

    @Override
    public final void onConfirm()
    {
        fragment.cashDialog.dismissDialog();
    }

    @Override
    public final void onDismissed()
    {
        fragment.releaseDialogLock(fragment.rechargeDialogLock);
    }
}
