/*
 * Turns a splash screen's goto type into an inner page jump tagged with the SPLASH source. Values
 * above 100 pass through unchanged, and small codes are translated with a fixed table.
 */
package com.cmcm.cmlive.activity.adapter;

import com.cmcm.live.utils.GotoStaticUtil;
import com.cmcm.user.login.view.BO.SplashGotoBO;

public class SplashGotoAdapter  implements GotoPage {
    private SplashGotoBO splashData;
    public SplashGotoAdapter (SplashGotoBO data ) {
        this.splashData = data;
    }

    @Override
    public GotoStaticUtil.TYPE getType() {
        return GotoStaticUtil.TYPE.INNER;
    }

    @Override
    public int getPageIndex() {
        int type = splashData.gotoType;  // values above 100 are already global page ids
        if (type > 100) {
            return type;
        }
        int gotoType;
        // Codes 0 to 6 map to 7, 5, 2, 4, 8, 10 and 40, so code 3 gives 4. Negative codes and
        // codes 7 to 100 give -1.
        switch (type) {
            case 0:
                gotoType = 7;
                break;
            case 1:
                gotoType = 5;
                break;
            case 2:
                gotoType = 2;
                break;
            case 3:
                gotoType = 4;
                break;
            case 4:
                gotoType = 8;
                break;
            case 5:
                gotoType = 10;
                break;
            case 6:
                gotoType = 40;
                break;
            default:
                gotoType = -1;
                break;
        }
        return gotoType;
    }

    @Override
    public GotoStaticUtil.SOURCE getSource() {
        return GotoStaticUtil.SOURCE.SPLASH;
    }

}
