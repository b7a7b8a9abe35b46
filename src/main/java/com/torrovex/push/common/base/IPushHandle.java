/*
 * Callback contract with one method that receives a PushMessage, implemented by
 * PushNotificationHandler.
 */
package com.torrovex.push.common.base;

import com.torrovex.push.common.bean.PushMessage;

public interface IPushHandle {
    void handle(PushMessage pushMessage);
}
