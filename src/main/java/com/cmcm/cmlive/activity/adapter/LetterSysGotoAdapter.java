package com.cmcm.cmlive.activity.adapter;

import com.cmcm.letter.view.chat.LetterChatInfo;
import com.cmcm.live.utils.GotoStaticUtil;

/**
 * Goto page for a link in a system letter: always inner, and the link's type is the page id
 * (e.g. 13 opens the PayPal page with the link's url).
 */
public class LetterSysGotoAdapter implements GotoPage {
    private final LetterChatInfo.SysSkipInfo skipInfo;

    public LetterSysGotoAdapter(LetterChatInfo.SysSkipInfo skipInfo) {
        this.skipInfo = skipInfo;
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.LETTER;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        return GotoStaticUtil.TYPE.INNER;
    }

    @Override
    public int getPageIndex() {
        return skipInfo.type;
    }
}
