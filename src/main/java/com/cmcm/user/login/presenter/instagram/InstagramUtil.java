package com.cmcm.user.login.presenter.instagram;

/**
 * Instagram sign-in helpers.
 */
public class InstagramUtil {

    /**
     * Told when the sign-in dialog of a runner is shown and dismissed.
     */
    public interface OnDialogStateListener {
        void onDialogShown();

        void onDialogDismissed();
    }
}
