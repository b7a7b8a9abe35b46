/*
 * Callback pair for a confirm-or-cancel choice, one method per outcome.
 */
package com.cmcm.letter.util;

public interface BlockadeConfirmInterface {
    public void onConfirm();
    public void onCancel();
}
