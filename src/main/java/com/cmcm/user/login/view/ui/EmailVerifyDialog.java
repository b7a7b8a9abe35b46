/*
 * A GeneralDialog subclass whose protected constructor passes null for both superclass arguments.
 */
package com.cmcm.user.login.view.ui;

public class EmailVerifyDialog extends GeneralDialog {
    protected EmailVerifyDialog() {
        super(null, null);
    }
}
