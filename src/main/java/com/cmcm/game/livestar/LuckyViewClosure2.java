/*
 * Click listener that starts a draw of luckyView.tenDrawCount through LuckyView.access$7000, which
 * runs the animation and the request, and then reports click code 10.
 */
package com.cmcm.game.livestar;

import android.view.View;

import com.cmcm.market.infoc.MallCenterReport;

public class LuckyViewClosure2 implements View.OnClickListener{
    final LuckyView luckyView;
    public LuckyViewClosure2(LuckyView luckyView) {
        this.luckyView = luckyView;
    }
    
    @Override
    public void onClick(View v) {
        final int drawCount = luckyView.tenDrawCount;
        final int useGold = luckyView.tenDrawPrice;
        LuckyView.access$7000(luckyView, drawCount);
        
        //report 按钮点击次数
        MallCenterReport.reportClick(10);
    }
    
}
