package com.cmcm.game.turnplate.data;

import com.torrovex.money.util.Gift;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of one play of a plate: the gifts won, the prices and vouchers left, the gift sent to
 * the anchor and what to share.
 */
public class TurnplateResultBo {
    public String tid = "";
    public int type;
    public int score;
    public int gold;
    public List<BitWheelInfo> gifts = new ArrayList<>();
    public int priceOne;
    public int priceTen;
    public int voucherNumber;
    public String shareUrl = "";
    public String shareImage = "";
    public String shareTitle = "";
    public Gift anchorGift;
    public int anchorGiftCount;
    public String shareGiftIds = "";
    public String audienceArea = "";
    public boolean allFailed = true;
}
