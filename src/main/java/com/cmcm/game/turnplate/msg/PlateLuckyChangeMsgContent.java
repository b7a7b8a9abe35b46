/*
 * Holds a lucky-value update for one turntable: the plate type, the current value, the distance to
 * the next target, the target itself, the cap and the per-draw amount. It is filled either from an
 * incoming message JSON through parse() or from a TurnplateBo. The two paths compute next and
 * nextTo differently. The TurnplateBo path rounds up to a multiple of 100, while parse() derives
 * them from the server's "less" field.
 */
package com.cmcm.game.turnplate.msg;

import android.annotation.SuppressLint;

import com.cmcm.game.turnplate.data.TurnplateBo;
import com.calvatra.immsgmodel.CMBaseMsgContent;
import com.calvatra.immsgmodel.CMMessageTag;

import org.json.JSONObject;

@CMMessageTag("calvatra:truntable_lucky")
@SuppressLint("ParcelCreator")
public class PlateLuckyChangeMsgContent extends CMBaseMsgContent{

    /**
     * 0普通转盘，1钻石转盘
     */
    private int plateType;
    /**
     * 当前幸运值
     */
    private int lucky;
    /**
     * 离下一次最近福运礼物需要送的数量
     */
    private int next;
    /**
     * 下一个福运目标值
     */
    private int nextTo;
    /**
     * 福运最大上限
     */
    private int max;
    /**
     * 转盘抽一次的个数
     */
    private int once;

    /**
     * Every field is filled by parse(). Fields it could not read stay at 0.
     */
    public PlateLuckyChangeMsgContent(String msgContent){
        parse(msgContent);
    }


    /**
     * type is stored as given, with no conversion. Callers pass 0 for normal or 1 for diamond.
     */
    public PlateLuckyChangeMsgContent(TurnplateBo turnplateBo, int type){
        plateType = type;
        lucky = turnplateBo.myFireValue;
        once = turnplateBo.onceFireValue;
        max = turnplateBo.fullFireValue;
        // A lucky value of 0 aims at the first target of 100, with 100 still to go.
        if(lucky == 0){
            nextTo = 100;
            next = 100;
        }else if(lucky % 100 == 0){
            nextTo = lucky;
            next = nextTo - lucky;
        }else{
            // Otherwise the target is rounded up to the next multiple of 100. For example, lucky
            // 250 gives 250/100 = 2, then (2+1)*100 = 300 for nextTo and 300-250 = 50 for next.
            nextTo = (lucky / 100 + 1)*100;
            next = nextTo - lucky;
        }
    }

    /**
     * A parse failure is swallowed. Fields read before the failure keep their new values and the
     * rest keep their previous values.
     */
    public void parse(String msgContent){
        try {
            JSONObject jsonObject = new JSONObject(msgContent);
            //type: 1普通转盘，2钻石转盘
            plateType = jsonObject.optInt("type") - 1;
            // The server's type 1 becomes 0 and type 2 becomes 1. Anything else becomes 0,
            // including a missing type, which reads as 0 and then -1 after the subtraction.
            if(!(plateType == 0 || plateType == 1)) plateType = 0;
            //my: 当前福运值
            lucky = jsonObject.optInt("my");
            //less: 离下次的差值
            next = jsonObject.optInt("less");
            // The server's "less" is reduced by one before use. For example, my = 249 and less =
            // 51 give next = 50 and nextTo = 249 + 50 = 299.
            --next;
            nextTo = lucky + next;
            //full: 最大福运值
            max = jsonObject.optInt("full");
            //once: 一次抽奖的笔数
            once = jsonObject.optInt("once");
        } catch (Exception e) {
        }
    }

    public int getPlateType() {
        return plateType;
    }

    public void setPlateType(int plateType) {
        this.plateType = plateType;
    }

    public int getLucky() {
        return lucky;
    }

    public void setLucky(int lucky) {
        this.lucky = lucky;
    }

    public int getNext() {
        return next;
    }

    public void setNext(int next) {
        this.next = next;
    }

    public int getNextTo() {
        return nextTo;
    }

    public void setNextTo(int nextTo) {
        this.nextTo = nextTo;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getOnce() {
        return once;
    }

    public void setOnce(int once) {
        this.once = once;
    }

    /**
     * Produces a query-string-like form such as
     * "plateType=1&lucky=250&next=50&nextTo=300&max=...&once=...".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("plateType=").append("" + plateType);
        builder.append("&lucky=").append("" + lucky);
        builder.append("&next=").append("" + next);
        builder.append("&nextTo=").append("" + nextTo);
        builder.append("&max=").append("" + max);
        builder.append("&once=").append("" + once);
        return  builder.toString();
    }
}
