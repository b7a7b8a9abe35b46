/*
 * A navigation target, described by its source, its type and its page index.
 */
package com.cmcm.cmlive.activity.adapter;

import com.cmcm.live.utils.GotoStaticUtil;

public interface GotoPage {
    GotoStaticUtil.SOURCE getSource() ;

    GotoStaticUtil.TYPE getType();

    int getPageIndex();

}
