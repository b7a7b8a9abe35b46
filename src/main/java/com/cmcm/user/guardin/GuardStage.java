/*
 * Holds the guard stage data that GuardStageMessage fills from a server reply, with nested charge
 * stages that each carry a list of time options. The accessors fall back to the first list entry
 * when no single item was set, so callers get a value whenever the list is non-empty.
 */
package com.cmcm.user.guardin;

import java.util.List;

public class GuardStage {
    int currentStageId;
    public ChargeStage chargeStage;
    int currentType;
    int exchangeDay;
    int leftDay;
    boolean renew;
    boolean showBuy;
    public List<ChargeStage> chargeStages;
    String currentStage = "";
    long leftTime;

    /**
     * The parser stores -1 when currentStageID is missing, so a missing id and an id of 0 both
     * count as no current stage.
     */
    public final boolean hasCurrentStage() {
        return currentStageId > 0;
    }

    public final ChargeStage getCurrentChargeStage() {
        if (chargeStage == null
                && chargeStages != null
                && chargeStages.size() > 0) {
            return chargeStages.get(0);
        }
        return chargeStage;
    }


    public static class ChargeStage {
        public final int getType() {
            return type;
        }

        public int type;
        List<GuardSelectTime> selectTimes;
        GuardSelectTime selectTime;


        /**
         * When neither selectTime nor selectTimes has an entry, this returns a new empty
         * GuardSelectTime rather than null; getSelfSelect() then gives 0.
         */
        public final GuardSelectTime getSelectTime() {
            if (selectTime != null) {
                return selectTime;
            }
            if (selectTimes != null && !selectTimes.isEmpty()) {
                return selectTimes.get(0);
            }
            return new GuardSelectTime();
        }

    }


    public static class GuardSelectTime {
        String stage;
        String stageId;
        int price;
        int discountPrice;

        int selfSelect;
        int type;


        public final int getSelfSelect() {
            return selfSelect;
        }

    }


}
