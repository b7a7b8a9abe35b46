/*
 * Contract for an item bound to a user that tracks its send state and can send itself.
 */
package com.cmcm.letter.message.rong;

import com.cmcm.letter.data.UserInfo;

public interface Transferable extends Sendable{
    void bindUser(UserInfo userInfo, boolean isRealName);

    /**
     *  设置发送状态
     */
    void setSendState(int state);

    void send();

    boolean isSendable();
}
