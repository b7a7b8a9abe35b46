/*
 * Holds one bag item's state as public fields and interprets it. Static predicates classify raw
 * type codes, and instance checks read status, validState and remainingSeconds. getCountdownText
 * turns the remaining time into a label, using app resources and the current layout direction.
 * Nested beans carry related display data.
 */
package com.cmcm.user.bag.model;

import com.cm.common.runtime.ApplicationDelegate;
import com.cmcm.livesdk.R;
import com.cmcm.user.fanscard.bean.FansCardInfo;
import com.cmcm.util.LanguageUtil;
import com.cmcm.util.MyCountDownTimer;

import java.util.Locale;

public class BagProduct{

    public FansCardInfo fansCardInfo;
    public Object payload;

    /**
     * Each static type check only compares the given code against fixed values; nothing here
     * validates the code.
     */
    public static boolean isType20(int type) {
        return type == 20;
    }

    public static boolean isLuckyType(int type) {
        return type == 25;
    }

    public static boolean isSilentType(int type) {
        return type == 0 || type == 2 || type == 6 || type == 22;
    }

    public static boolean isNonNegative(int type) {
        return type >= 0;
    }

    public static boolean isGiftType(int type) {
        return type == 13 || type == 24;
    }

    public static boolean isHighlightType(int type) {
        return type == 5 || type == 4 || type == 10 || type == 26 || type == 21;
    }

    public int level;

    public int type;
    public String icon;
    public String url;
    public String code;
    public String name;
    public int count;
    public int quantity;
    /**
     * Defaults to 1, which is the only value isEnabled accepts, so a newly built product counts as
     * enabled.
     */
    public int status = 1;

    public long expireTime = 0;
    public int expireFlag = 0;

    public int price;
    public String desc;
    public String extra;

    public long timestamp;

    public int sort;
    public boolean selected = false;      // default is no selected

    public String tag;

    /**
     * Read by isValid (2) and isPending (1); any other value makes both checks false.
     */
    public int validState;
    /**
     * -1 marks a permanent product (see isPermanent); other values are counted down and formatted
     * by getCountdownText.
     */
    public int remainingSeconds;//剩余时间

    public final boolean isSpecialType() {
        return isType20(type);
    }

    // Indicate if current product is enabled.
    public final boolean isEnabled() {
        return status == 1;
    }

    public final boolean isPermanent(){
        return remainingSeconds == -1;
    }

    public final boolean isValid(){
        return validState == 2;
    }

    public final boolean isPending(){
        return validState == 1;
    }

    // a counted-down product whose time has run out
    public final boolean isExpired(){
        // A pending product (validState 1) with remainingSeconds 0 or less also counts as expired,
        // since only the valid state and the permanent marker exempt it.
        return !isPermanent() && !isValid() && remainingSeconds <= 0;
    }

    public final String getKey(){
        // Int-plus-String concatenation: type 5 with code "abc" gives "5abc", and a null code
        // gives "5null".
        return type + code;
    }

    /**
     * Null input gives an empty string instead of failing. Permanent is checked before valid, so a
     * product that is both shows the permanent label.
     */
    public static String getCountdownText(BagProduct product){
        if (product == null) return "";
        if (product.isPermanent()) return ApplicationDelegate.getContext().getString(R.string.bag_countdown_permanent);
        if (product.isValid()) return ApplicationDelegate.getContext().getString(R.string.bag_countdown_valid);
        long days = MyCountDownTimer.toDays(product.remainingSeconds);
        StringBuilder builder = new StringBuilder();
        // With a positive day count only days are shown; the day word goes before the number in
        // right-to-left layouts and after it otherwise.
        if (days>0){
            if (LanguageUtil.isRtlLayout()){
                builder.append(ApplicationDelegate.getContext().getResources().getString(R.string.guard_days)).append(days).append(" ");
            }else {
                builder.append(days).append(" ").append(ApplicationDelegate.getContext().getResources().getString(R.string.guard_days));
            }
        }else{
            String dayDiff;
            if (LanguageUtil.isRtlLayout()){
                int h=0;
                int m=0;
                int s=0;
                // Negative remaining time leaves all three parts at 0.
                if (product.remainingSeconds >=0){
                    h =(int)( product.remainingSeconds/(60*60));
                    m = (int)(product.remainingSeconds%(60*60)/60);
                    s = (int)( product.remainingSeconds%60);
                }
                // The right-to-left order is seconds, minutes, then hours, and hours appear only
                // when positive: 3725 seconds gives h=1, m=2, s=5 and so "05:02:01". Locale.US
                // keeps the digits ASCII.
                dayDiff =String.format(Locale.US, "%02d",s)+":"+String.format(Locale.US, "%02d",m)+":";
                if (h>0){
                    dayDiff += String.format(Locale.US, "%02d",h);
                }
            }else {
                dayDiff = MyCountDownTimer.formatSeconds(product.remainingSeconds);
            }
            builder.append(dayDiff);
        }
        return builder.toString();
    }

    public static boolean isLimited(BagProduct product){
        if (product == null) return false;
        // Null counts as not limited; only expireFlag -1 counts as limited.
        return product.expireFlag == -1;
    }

    /**
     * Every string field starts as "" and every number as 0, so readers never see null before the
     * fields are filled.
     */
    public static class ProductSrcBean{
        public String name = "";
        public String content = "";
        public int start = 0;
        public int end = 0;
        public String iconUrl = "";
        public String link = "";
        public int width = 0;
        public int height = 0;
        public String source = "";
    }

    public static class ProductFragmentData {
        public int index;
    }
}
