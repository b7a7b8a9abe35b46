/*
 * A lucky-draw panel with eight prize cells that runs a spinning highlight animation and sends the
 * draw request. A click listener calls access$7000, which disables the buttons, resets the
 * animation state, starts the handler's repeating message 1 and sends a DrawMsg. The reply's
 * callback picks the cell to stop on and posts it through setAwardPosition. The handler steps the
 * highlight every 100 ms until it has passed cell 0 five times and reaches that cell. It then
 * waits 800 ms, re-enables the buttons by price, hands the awards to awardInterface and clears the
 * highlight. itemViews, the buttons, the counts and the prices are public and never assigned here,
 * so they must be set before use.
 */
package com.cmcm.game.livestar;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cm.common.common.AsyncActionCallback;
import com.cm.common.http.HttpManager;
import com.cmcm.game.livestar.message.DrawMsg;
import com.cmcm.livesdk.R;
import com.cmcm.market.infoc.MallCenterReport;
import com.cmcm.view.LowMemImageView;

import java.util.ArrayList;

/**
 * lucky Draw公用的ui控件
 */
public class LuckyView extends LinearLayout{

    public TextView drawTenButton;
    public TextView drawOneButton;
    public TextView drawOneButtonAlt;
    public TextView drawTenButtonAlt;
    /**
     * These are the draw counts the two click listeners pass to access$7000; only the values 1 and
     * 10 trigger report actions there.
     */
    public int oneDrawCount;
    public int tenDrawCount;
    public LowMemImageView luckyImage;
    public LuckItemView[] itemViews;
    public Context context;
    /**
     * After each spin, a draw button stays enabled only while awardInterface.getAwardCount() is at
     * least its price.
     */
    public int oneDrawPrice;
    public int tenDrawPrice;
    public String activeId;
    /**
     * Animation state shared by access$7000, the request callback and the handler: currentIndex is
     * the lit cell, targetIndex the cell counted on each pass, hitCount the passes counted so far,
     * and targetPosition the cell to stop on, which is -1 until the reply arrives.
     */
    ArrayList<AwardInfo> currentAwards = null;
    int hitCount = 0;
    int currentIndex = 0;
    int targetIndex = 0;
    int targetPosition = 0;
    
    /**
     * Index i of this list is cell i, and only the first eight entries take part.
     */
    ArrayList<AwardInfo> prizeList;
    public int[] luckIds = {
            R.id.luck1,R.id.luck2,R.id.luck3,R.id.luck4,
            R.id.luck5,R.id.luck6,R.id.luck7,R.id.luck8,
    };
    public AnimationDrawable animation;
    DoDrawListener drawClickListener;
    DrawAwardInteface awardInterface;
    
    public LuckyView(Context context) {
        super(context);
        this.context = context;
    }
    
    public LuckyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
    public LuckyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    /**
     * Each button of the pair is optional; a null one is skipped.
     */
    public void setDrawOneEnable(boolean is){
    	if(drawOneButton != null)
    		drawOneButton.setEnabled(is);
    	if(drawOneButtonAlt != null)
    		drawOneButtonAlt.setEnabled(is);
    }
    
    public void setDrawTenEnable(boolean is){
    	if(drawTenButton != null)
    		drawTenButton.setEnabled(is);
    	if(drawTenButtonAlt != null)
    		drawTenButtonAlt.setEnabled(is);
    }
    
    public void setAwardInteface(DrawAwardInteface interfac){
        this.awardInterface = interfac;
    }
    
    public void setDrawClickListener(DoDrawListener listener){
        this.drawClickListener = listener;
    }
    
    public void setMyCoupon(int myCoupon) {
    }
    
    /**
     * Message 1 is one animation tick: the highlight moves one cell forward, wrapping from 7 to 0,
     * and the next tick is scheduled 100 ms later until the stop rule below holds.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                //开启动画,等待服务器返回来执行;
                currentIndex += 1;
                if(currentIndex>=8)
                    currentIndex = currentIndex%8;
                if(itemViews[0]!=null)
                for(int i=0;i<8;++i){
                    if(currentIndex == i)
                        ((LuckItemView)itemViews[i]).highlightView.setVisibility(VISIBLE);
                    else 
                        ((LuckItemView)itemViews[i]).highlightView.setVisibility(GONE);
                }
                // Example: after a previous draw currentIndex is -1, so the first tick lands on 0
                // and hitCount becomes 1, and the fifth pass over 0 is tick 33. With
                // targetPosition 3 the spin stops on tick 36, about 3.6 s in. It cannot stop
                // before the reply, because -1 matches no cell.
                if(currentIndex == targetIndex)
                    hitCount += 1;
                // Returning without posting message 1 ends the tick chain. The result is delivered
                // 800 ms later, so the stop cell stays lit during that time.
                if(hitCount>=5&& currentIndex == targetPosition){
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(awardInterface!=null){
                                setDrawOneEnable(awardInterface.getAwardCount()>=oneDrawPrice);
                                setDrawTenEnable(awardInterface.getAwardCount()>=tenDrawPrice);
                                awardInterface.onAwardsLoaded(currentAwards);
                            }
                            // currentIndex -1 matches no cell, so the loop hides every highlight
                            // and the next spin starts counting at cell 0.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    currentIndex = -1;
                                    if(itemViews[0]!=null)
                                    for(int i=0;i<8;++i){
                                        if(currentIndex == i)
                                            ((LuckItemView)itemViews[i]).highlightView.setVisibility(VISIBLE);
                                        else 
                                            ((LuckItemView)itemViews[i]).highlightView.setVisibility(GONE);
                                    }    
                                }
                            });
                        }
                    }, 800);
                    return;
                }
                else
                    handler.sendEmptyMessageDelayed(1, 100);
            }
        };
    };

    
    /**
     * Only the first eight prizes are shown, and cells are filled only when itemViews[0] is set. A
     * null or empty list leaves the cells as they were but still replaces prizeList.
     */
    public void setPrizeList(ArrayList<AwardInfo> prizeList){
        this.prizeList = prizeList;
        if(prizeList != null && prizeList.size()>0){
            for(int i=0;i<prizeList.size();++i){
                String iconUrl = prizeList.get(i).prizeIcon;
                prizeList.get(i);
                String prizeName = prizeList.get(i).prizeName;
                
                if(i>=0 && i<8){
                    if(itemViews[0]!=null){
                        itemViews[i].prizeIconView.displayImage(iconUrl, 0);
                        itemViews[i].prizeNameView.setText(prizeName);
                    }
                }
            }
        }
    }
    
    /**
     * Positions outside 0–7 are ignored, so targetPosition stays -1 and the spin keeps going. The
     * write is posted to the handler, so targetPosition changes on the same thread that reads it
     * in each tick.
     */
    final void setAwardPosition(final int position){
        if(position >= 0 && position < 8){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    targetPosition = position;
                }
            });
        }
    }
    
    // 开始抽奖：启动转盘动画并向服务器请求抽奖结果
    static void access$7000(final LuckyView luckyView, final int drawCount){
        // Buttons are disabled and targetPosition is set to -1 before the first tick is sent, so
        // the spin cannot stop until the callback supplies a position.
        luckyView.setDrawOneEnable(false);
        luckyView.setDrawTenEnable(false);
        luckyView.targetIndex = 0;
        luckyView.hitCount = 0;
        luckyView.targetPosition = -1;
        luckyView.currentAwards = null;
        luckyView.handler.sendEmptyMessage(1);
        DrawMsg msg = new DrawMsg(luckyView.activeId, new AsyncActionCallback() {
            @Override
            public void onResult(int resultCode, Object resultObject) {
                // The stop cell defaults to 0 and stays 0 when the request fails, the list is
                // empty or the first prize id is not among the first eight prizes.
                int position = 0;
                if(resultCode == 1 && resultObject != null && (resultObject instanceof DrawMsg.Result)){
                    DrawMsg.Result result = (DrawMsg.Result)resultObject;
                    luckyView.currentAwards = result.drawList;
                    final int usedgold = result.returnGold;
                    if(luckyView.currentAwards != null && luckyView.currentAwards.size()>0){
                        // Only the first award decides the stop cell; for example, a first prizeId
                        // equal to prizeList index 5's id stops the highlight on cell 5.
                        String prizeId = luckyView.currentAwards.get(0).prizeId;
                        if(!TextUtils.isEmpty(prizeId) && luckyView.prizeList!=null && luckyView.prizeList.size()>0){
                            for(int i=0;i<luckyView.prizeList.size() && i<8; i++){
                                if(TextUtils.equals(luckyView.prizeList.get(i).prizeId, prizeId)){
                                    position = i;
                                    break;
                                }
                            }
                        }
                        
                        //report 抽中奖的次数
                        if (drawCount == 1) {
                            MallCenterReport.reportAction(3);
                        } else if (drawCount == 10) {
                            MallCenterReport.reportAction(5);
                        }
                    }else{
                        // A successful reply with no awards becomes one AwardInfo with awardType
                        // -1, the same marker used when the request fails, so onAwardsLoaded
                        // receives a non-empty list in these cases too.
                        luckyView.currentAwards = new ArrayList<LuckyView.AwardInfo>();
                        LuckyView.AwardInfo awinfo = new LuckyView.AwardInfo();
                        awinfo.awardType = -1;
                        luckyView.currentAwards.add(awinfo);
                        
                        //report 抽奖次数
                        if (drawCount == 1) {
                            MallCenterReport.reportAction(4);
                        } else if (drawCount == 10) {
                            MallCenterReport.reportAction(6);
                        }
                        
                    }
                        
                    // onDraw receives result.returnGold and runs on the handler, only for
                    // resultCode 1 and whether or not a prize was won.
                    if(luckyView.drawClickListener!=null){
                        luckyView.handler.post(new Runnable() {
                            @Override
                            public void run() {
                                luckyView.drawClickListener.onDraw(usedgold);
                            }
                        });
                    }
                }else{
                    // This branch handles any other resultCode, a null result or a result of
                    // another type.
                    luckyView.currentAwards = new ArrayList<LuckyView.AwardInfo>();
                    LuckyView.AwardInfo awinfo = new LuckyView.AwardInfo();
                    awinfo.awardType = -1;
                    luckyView.currentAwards.add(awinfo);
                    
                    //report 抽奖次数
                    if (drawCount == 1) {
                        MallCenterReport.reportAction(4);
                    } else if (drawCount == 10) {
                        MallCenterReport.reportAction(6);
                    }
                }
                // setAwardPosition is called last, after currentAwards is set, so the awards are
                // ready when the spin reaches this cell.
                luckyView.setAwardPosition(position);
            }
        }, drawCount);
        
        HttpManager.getInstance();
        HttpManager.send(msg);
    }
    
    static public interface DoDrawListener{
        public void onDraw(int usedgold);
    }
    
    static public interface DrawAwardInteface{
        public int getAwardCount();
        public void onAwardsLoaded(ArrayList<AwardInfo> awards);
    }
    
    /**
     * Views of one prize cell; highlightView is the one the animation shows and hides.
     */
    static public class LuckItemView{
        public LowMemImageView frameView;
        public LowMemImageView prizeIconView;
        public LowMemImageView highlightView;
        public TextView prizeNameView;
    }
    
    /**
     * One prize or award; awardType -1 marks the placeholder access$7000 builds when no award
     * comes back.
     */
    static public class AwardInfo{
        public int awardType;
        public String prizeIcon;
        public String prizeName;
        public String prizeId;
        public int awardValue;
        public int awardCount;
    }
}
