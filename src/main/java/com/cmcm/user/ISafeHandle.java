/*
 * Declares one callback that receives an Android Message to handle.
 */
package com.cmcm.user;

import android.os.Message;

public interface ISafeHandle {
    public void handle(Message msg);
}
