/*
 * Fixed system-message entry in the conversation list with msgType 0; MsgData keys it as "-4_-3".
 */
package com.cmcm.letter.view.BO;

public class SysEntryMsgBO extends MsgBO {
    public SysEntryMsgBO() {
        msgType = 0;
        setUserId("-3");
        setUserKind(-4);
    }
}
