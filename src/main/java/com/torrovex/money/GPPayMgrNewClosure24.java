/*
 * Runnable that, when run, passes a purchase failure, the flag for whether to notify the user, and
 * its message to the owner's UI callback.
 */
package com.torrovex.money;

final class GPPayMgrNewClosure24 implements Runnable {
    private GPPayMgrNew owner;
    private boolean notifyUser;
    private String message;

    GPPayMgrNewClosure24(GPPayMgrNew owner, boolean notifyUser, String message) {
        this.owner = owner;
        this.notifyUser = notifyUser;
        this.message = message;
    }

    @Override
    public final void run() {
        owner.uiCallback.onPurchaseFailed(notifyUser, message);
    }
}
