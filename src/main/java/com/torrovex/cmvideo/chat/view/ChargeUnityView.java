/*
 * Layout holding an ad status that callers compare against the NONE, SHOW and HIDE constants 0, 1
 * and 2.
 */
package com.torrovex.cmvideo.chat.view;

import android.widget.RelativeLayout;

public class ChargeUnityView extends RelativeLayout {

    private int adStatus;
    public static int AD_STATUS_NONE = 0;
    public static int AD_STATUS_SHOW = 1;
    public static int AD_STATUS_HIDE = 2;

    public int getAdStatus() {
        return adStatus;
    }

    protected ChargeUnityView() {
        super(null);
    }
}
