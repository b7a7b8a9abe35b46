package com.cmcm.game.turnplate.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The plates of a live room: slot 0 the normal plate, slot 1 the diamond plate (null when the room
 * has none), with the tips and the pages shown beside them.
 */
public class TurnPlateData {
    public String tips = "";
    public int firstGoNotice;
    public List<TurnplateBo> plates = new ArrayList<>();
    public String rankUrl = "";
    public String recordUrl = "";
    public String playUrl = "";
    public boolean showFreeVoucher;

    /**
     * The number of plates that exist, null slots not counted.
     */
    public int getPlateCount() {
        int count = 0;
        for (TurnplateBo plate : plates) {
            if (plate != null) {
                count++;
            }
        }
        return count;
    }
}
