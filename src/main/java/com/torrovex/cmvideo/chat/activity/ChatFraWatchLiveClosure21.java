package com.torrovex.cmvideo.chat.activity;

import com.cmcm.user.dialog.CashDialog;

/**
 * Cash dialog callback: confirming dismisses the dialog, dismissing goes back to the fragment.
 */
final class ChatFraWatchLiveClosure21
    implements CashDialog.CashDialogCallBack
{

    final ChatFraWatchLive fragment;
    ChatFraWatchLiveClosure21(ChatFraWatchLive livefragment)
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
