/*
 * Conversation-list entry with id "0" and kind -2, keyed in MsgData as "-2_0", that carries other
 * entries in its folded list.
 */
package com.cmcm.letter.view.BO;

import java.util.ArrayList;

public class UnFolEntryMsgBO extends MsgBO {
    public UnFolEntryMsgBO() {
        setUserId("0");
        setUserKind(-2);
    }

    // 折叠的项
    public ArrayList<MsgBO> folded = new ArrayList<>();
}
