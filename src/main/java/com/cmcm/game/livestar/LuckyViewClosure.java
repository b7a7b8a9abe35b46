/*
 * Click listener that starts a draw of luckyView.oneDrawCount through LuckyView.access$7000, which
 * runs the animation and the request, and then reports click code 9.
 */
package com.cmcm.game.livestar;

import android.view.View;

import com.cmcm.market.infoc.MallCenterReport;

public class LuckyViewClosure implements View.OnClickListener{
    final LuckyView luckyView;
    public LuckyViewClosure(LuckyView luckyView) {
        this.luckyView = luckyView;
    }
    
    @Override
    public void onClick(View v) {
        final int drawCount = luckyView.oneDrawCount;
        final int usePrice = luckyView.oneDrawPrice;
        LuckyView.access$7000(luckyView, drawCount);
        
        //report 按钮点击次数
        MallCenterReport.reportClick(9);
    }
    
}
