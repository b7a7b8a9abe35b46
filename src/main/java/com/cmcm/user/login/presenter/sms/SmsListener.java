/*
 * Start and stop contract shared by SmsObserver and SmsReceiver, so callers switch either SMS
 * source on and off the same way.
 */
package com.cmcm.user.login.presenter.sms;

public interface SmsListener {

    void startListening();

    void stopListening();
}
